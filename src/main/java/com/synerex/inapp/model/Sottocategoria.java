/*
 * Subcategory holding an id, a title, an icon and a mutable selection flag. equals and hashCode
 * both use only the id, so in a HashSet two objects with id 3 and different titles count as one
 * element.
 */
package com.synerex.inapp.model;

import android.support.annotation.NonNull;

public class Sottocategoria implements Comparable<Sottocategoria> {
    int idSottoCategoria;
    String titoloSottoCategoria, iconaSottoCategoria;
    boolean selezionata;

    public Sottocategoria(int idSottoCategoria, String titolo, String icona){
        this.idSottoCategoria = idSottoCategoria;
        titoloSottoCategoria = titolo;
        iconaSottoCategoria = icona;
    }

    public int getIdSottoCategoria(){
        return idSottoCategoria;
    }

    public String getTitoloSottoCategoria(){
        return titoloSottoCategoria;
    }

    public String getIconaSottoCategoria(){
        return iconaSottoCategoria;
    }

    @Override
    public int hashCode() {
        return idSottoCategoria;
    }

    /**
     * Returns false for null or for any other type; otherwise only the ids are compared.
     */
    public boolean equals(Object o) {
        boolean equal = false;
        if (o != null && o instanceof Sottocategoria)
            equal = (this.idSottoCategoria == ((Sottocategoria) o).getIdSottoCategoria());
        return equal;
    }

    public void setSelezionata(boolean selezionata){
        this.selezionata = selezionata;
    }

    public boolean getSelezionata(){
        return selezionata;
    }

    @Override
    public int compareTo(@NonNull Sottocategoria sottocategoria) {
       // Every pair compares equal, so a stable sort such as Collections.sort leaves the list
       // order unchanged.
       return 0;
    }

}
