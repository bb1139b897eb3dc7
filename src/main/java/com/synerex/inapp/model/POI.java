/*
 * Serializable point-of-interest record, built either from a title and subtitle or from the
 * current row of a database cursor. Coordinates are kept as strings and parsed on each getter
 * call. Distance is set from outside through setDistanza. The configuration is kept as a JSON
 * string and parsed into a new configurazione object each time getConfigurazione is called.
 */
package com.synerex.inapp.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synerex.inapp.Database.DatabaseClass;

import java.io.Serializable;
import java.util.ArrayList;

public class POI implements Serializable {

    int idPoi, idSottoCategoria, idCategoria;
    String latitudine, longitudine, titolo, sottotitolo, descrizioneBreve;
    int time, secondi;
    String titoloSottoCategoria, icona, descrizione, configurazione;
    ArrayList<String> urlImg;
    double distanza;

    com.synerex.inapp.model.configurazione configurazioneOggetto;

    public POI(String titolo, String sottotitolo){
        this.titolo = titolo;
        this.sottotitolo = sottotitolo;
    }

    /**
     * The cursor must already be positioned on a row that has every column read below.
     */
    public POI(Cursor cursor){
        idPoi = cursor.getInt(cursor.getColumnIndex(DatabaseClass.IDPOI));
        idCategoria = cursor.getInt(cursor.getColumnIndex(DatabaseClass.IDCATEGORIA));
        idSottoCategoria = cursor.getInt(cursor.getColumnIndex(DatabaseClass.IDSOTTOCATEGORIA));
        titoloSottoCategoria = cursor.getString(cursor.getColumnIndex(DatabaseClass.TITOLOSOTTOCATEGORIA));
        titolo = cursor.getString(cursor.getColumnIndex(DatabaseClass.TITOLO));
        sottotitolo = cursor.getString(cursor.getColumnIndex(DatabaseClass.SOTTOTITOLO));
        latitudine = cursor.getString(cursor.getColumnIndex(DatabaseClass.LATITUDINE));
        longitudine = cursor.getString(cursor.getColumnIndex(DatabaseClass.LONGITUDINE));
        // A non-empty image value becomes a one-element list; an empty string leaves urlImg null,
        // so callers of getImmagini must handle null.
        if(!cursor.getString(cursor.getColumnIndex(DatabaseClass.IMAGE)).equals("")) {
            urlImg = new ArrayList<>();
            urlImg.add(cursor.getString(cursor.getColumnIndex(DatabaseClass.IMAGE)));
        }else
            urlImg = null;
    }

    public int getIdPoi(){
        return idPoi;
    }

    public int getIdSottoCategoria(){
        return idSottoCategoria;
    }

    public int getIdCategoria(){
        return idCategoria;
    }

    public void setIdCategoria(int categoria){
        idCategoria = categoria;
    }

    public String getTitoloSottoCategoria(){
        return titoloSottoCategoria;
    }

    public String getTitolo(){
        return titolo;
    }

    public String getSottotitolo(){
        return sottotitolo;
    }

    /**
     * For example, "45.07" gives 45.07, while null or "" gives 0; other non-numeric text makes
     * parseDouble throw NumberFormatException.
     */
    public double getLatitudine(){
        if(latitudine!= null && !latitudine.equals(""))
            return Double.parseDouble(latitudine);
        else
            return 0;
    }

    /**
     * Follows the same rule as getLatitudine: null or "" gives 0.
     */
    public double getLongitudine(){
        if(longitudine!= null && !longitudine.equals(""))
            return Double.parseDouble(longitudine);
        else
            return 0;
    }

    public int getTime(){    //tempo a piedi
        return time;
    }

    public String getIcona(){
        return icona;
    }

    public String getDescrizioneBreve(){
        return descrizioneBreve;
    }

    public int getSecondi(){
        return secondi;
    }

    public String getDescrizione(){
        return descrizione;
    }

    public double getDistanza(){
        return distanza;
    }

    public void setDistanza(double distanza){
        this.distanza = distanza;
    }

    /**
     * Returns the raw JSON text, without parsing it.
     */
    public String getConfigurazioneNormale(){
        return configurazione;
    }

    public ArrayList<String> getImmagini(){
        return urlImg;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getImmagini.
     */
    public void setImmagini(ArrayList<String> urls){
        this.urlImg = urls;
    }

    /**
     * Gson builds a new object on every call. Null or empty text gives null, and malformed JSON
     * makes Gson throw.
     */
    public configurazione getConfigurazione(){
        if(configurazione != null && !configurazione.equals(""))
            return new Gson().fromJson(configurazione, (new TypeToken<configurazione>(){}).getType());
        else
            return null;
    }
}
