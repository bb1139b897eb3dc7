/*
 * Serializable section holding a title, an icon, a category id, a category type id and a mutable
 * selection flag. The second constructor leaves title and icon null. The flag starts false and
 * changes only through setSelezionata.
 */
package com.synerex.inapp.model;

import java.io.Serializable;

public class Sezione  implements Serializable {

    String titolo, icona;
    int idCategoria, idTipoCategoria;
    boolean selezionata;

    public Sezione(String titolo, String icona, int idCategoria, int idTipoCategoria){
        this.titolo = titolo;
        this.icona = icona;
        this.idCategoria = idCategoria;
        this.idTipoCategoria = idTipoCategoria;
    }
    public Sezione(int idCategoria, int idTipoCategoria){
        this.idCategoria = idCategoria;
        this.idTipoCategoria = idTipoCategoria;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getIcona() {
        return icona;
    }

    public int getIDCategoria() {
        return idCategoria;
    }

    public int getIDtipoCategoria() {
        return idTipoCategoria;
    }

    public boolean getSelezionata(){ return selezionata; }

    public void setSelezionata(boolean valore){ selezionata = valore; }
}
