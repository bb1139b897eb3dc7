/*
 * Serializable itinerary record holding ids, texts and image URLs, with getters only. With no
 * constructor or setters, fields keep their defaults unless they are assigned from this package or
 * by reflection.
 */
package com.synerex.inapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Itinerario implements Serializable {
    /**
     * iditinerari is the value that getIdItinerario returns.
     */
    int iditinerari, idCategoria, idTipoCategoria;
    String titolo, tipoItinerario, sottoTitolo, descrizione;
    ArrayList<String> urlImg;

    public int getIdItinerario(){
        return iditinerari;
    }
    public String getTitolo(){
        return titolo;
    }
    public int getIdTipoCategoria(){
        return idTipoCategoria;
    }
    public String getSottotitolo(){
        return sottoTitolo;
    }
    public String getDescrizione(){
        return descrizione;
    }
    public String getTipoItinerario(){
        return tipoItinerario;
    }
    public int getIdCategoria(){return idCategoria;}
    /**
     * Returns the stored list itself, not a copy, and it may be null.
     */
    public ArrayList<String> getImmagini(){return urlImg;}
}
