/*
 * Serializable pair that links a POI id to a category id, fixed at construction with no setters.
 */
package com.synerex.inapp.model;

import java.io.Serializable;

public class TagPOI implements Serializable {

    int idPOI, idCategoria;

    public TagPOI(int idPOI, int idCategoria){
        this.idPOI = idPOI;
        this.idCategoria = idCategoria;
    }

    public int getIdCategoria(){ return idCategoria;}

    public int getIdPOI(){ return idPOI;}

}
