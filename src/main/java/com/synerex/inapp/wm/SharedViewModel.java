/*
 * Holds state shared by an activity and its fragments: header buttons and their state, loaded
 * itinerari, POI, sponsored POI and notizie lists, the user's position, a database and a
 * TextToSpeech handle. Header clicks go in through select and reach observers through the LiveData
 * from getSelected. Apart from select, getDb and setVisibleFooterPOIsponsorizzati, the methods are
 * plain getters and setters that store the caller's references without copying or checks. Every
 * reference field starts null and the coordinates start at 0, so readers depend on the owning
 * component calling the setters first.
 */
package com.synerex.inapp.wm;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.synerex.inapp.Mappa.AdapterCard;
import com.synerex.inapp.model.Itinerario;
import com.synerex.inapp.model.Notizia;
import com.synerex.inapp.model.POI;

import java.util.ArrayList;

//VIEWMODEL CONDIVISO TRA ACTIVITY E FRAGMENTS
public class SharedViewModel extends ViewModel {


    //ADAPTER PER POI PREFERITI
    AdapterCard adapterPreferiti;

    //STATO CORRENTE HEADER
    StatoHeader statoHeader;

    /**
     * Null until setStatoPOISPonsorizzati is called.
     */
    StatoPOISPonsorizzati statoPOISPonsorizzati;     //VALIDO SOLO PER MAPPA e LISTA_NEWS

    //LAYOUT FOOTER POI SPONSORIZZATI
    RelativeLayout layoutFooterPOI;

    //DATABASE POI
    SQLiteDatabase db;

    /**
     * 0,0 until the setters run, which cannot be told apart from a real fix at that point.
     */
    double latitudineMiaPosizione = 0d;
    double longitudineMiaPosizione = 0d;

    /**
     * Header containers stay null until their setters run, so getters may return null.
     */
    LinearLayout imagePreferito = null;
    LinearLayout imageCondividi = null;
    LinearLayout imageMappa = null;
    LinearLayout imageMappaFlusso2 = null;
    LinearLayout imageLista = null;
    LinearLayout imageListaFlusso2 = null;
    LinearLayout imageFiltro = null;

    ImageView imgPreferito = null;

    //ITINERARI
    ArrayList<Itinerario> itinerari;

    //POI
    ArrayList<POI> poi;

    //POI SPONSORIZZATI
    ArrayList<POI> poi_sponsorizzati;

    ArrayList<Notizia> notizie;

    /**
     * Only the reference is kept; this class never initialises or shuts down the engine.
     */
    TextToSpeech TTS;

    //SELEZIONATO
    private final MutableLiveData<EventsClick> selected = new MutableLiveData<EventsClick>();


    /**
     * LiveData.setValue must run on the main thread, and it notifies active observers even when
     * the same event is sent twice in a row.
     */
    public void select(EventsClick items) {
        selected.setValue(items);
    }

    //EVENTO SELEZIONATO BOTTONE DI HEADER
    public MutableLiveData<EventsClick> getSelected() {
        // Hands out the mutable object itself, so any holder can also post events.
        return selected;
    }


    public void setImagePreferito(LinearLayout imagePreferito) {
        this.imagePreferito = imagePreferito;
    }

    public LinearLayout getImagePreferito() {
        return imagePreferito;
    }


    public ImageView getImgPreferito() {
        return imgPreferito;
    }

    public void setImgPreferito(ImageView imgPreferito) {
        this.imgPreferito = imgPreferito;
    }

    public void setImageCondividi(LinearLayout imageCondividi) {
        this.imageCondividi = imageCondividi;
    }

    public LinearLayout getImageCondividi() {
        return imageCondividi;
    }


    public LinearLayout getImageMappa() {
        return imageMappa;
    }

    public void setImageMappa(LinearLayout imageMappa) {
        this.imageMappa = imageMappa;
    }

    public void setImageMappaFlusso2(LinearLayout imageMappaFlusso2) {
        this.imageMappaFlusso2 = imageMappaFlusso2;
    }

    public LinearLayout getImageMappaFlusso2() {
        return imageMappaFlusso2;
    }


    public LinearLayout getImageFiltro() {
        return imageFiltro;
    }

    public void setImageFiltro(LinearLayout imageFiltro) {
        this.imageFiltro = imageFiltro;
    }

    public LinearLayout getImageLista() {
        return imageLista;
    }

    public void setImageListaFlusso2(LinearLayout imageListaFlusso2) {
        this.imageListaFlusso2 = imageListaFlusso2;
    }

    public LinearLayout getImageListaFlusso2() {
        return imageListaFlusso2;
    }

    public void setImageLista(LinearLayout imageLista) {
        this.imageLista = imageLista;
    }

    public ArrayList<POI> getPoi() {
        return poi;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list are visible to every reader.
     */
    public void setPoi(ArrayList<POI> poi) {
        this.poi = poi;
    }

    public ArrayList<POI> getPoi_sponsorizzati() {
        return poi_sponsorizzati;
    }

    public void setPoi_sponsorizzati(ArrayList<POI> poi_sponsorizzati) {
        this.poi_sponsorizzati = poi_sponsorizzati;
    }

    public ArrayList<Notizia> getNotizie() {
        return notizie;
    }

    public void setNotizie(ArrayList<Notizia> notizie) {
        this.notizie = notizie;
    }

    public ArrayList<Itinerario> getItinerari() {
        return itinerari;
    }

    public void setItinerari(ArrayList<Itinerario> itinerari) {
        this.itinerari = itinerari;
    }

    public double getLatitudineMiaPosizione() {
        return latitudineMiaPosizione;
    }

    public void setLatitudineMiaPosizione(double latitudineMiaPosizione) {
        this.latitudineMiaPosizione = latitudineMiaPosizione;
    }

    public double getLongitudineMiaPosizione() {
        return longitudineMiaPosizione;
    }

    public void setLongitudineMiaPosizione(double longitudineMiaPosizione) {
        this.longitudineMiaPosizione = longitudineMiaPosizione;
    }


    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Same result as returning the field: null until setDb has been called.
     */
    public SQLiteDatabase getDb() {
        if (db != null) {
            return db;
        } else
            return null;
    }

    public TextToSpeech getTTS() {
        return TTS;
    }

    public void setTTS(TextToSpeech TTS) {
        this.TTS = TTS;
    }

    public StatoHeader getStatoHeader() {
        return statoHeader;
    }

    public void setStatoHeader(StatoHeader statoHeader) {
        this.statoHeader = statoHeader;
    }

    public void setStatoPOISPonsorizzati(StatoPOISPonsorizzati statoPOISPonsorizzati) {
        this.statoPOISPonsorizzati = statoPOISPonsorizzati;
    }

    public StatoPOISPonsorizzati getStatoPOISPonsorizzati() {
        return statoPOISPonsorizzati;
    }

    public void setLayoutFooterPOI(RelativeLayout layoutFooterPOI) {
        this.layoutFooterPOI = layoutFooterPOI;
    }

    public RelativeLayout getLayoutFooterPOI() {
        return layoutFooterPOI;
    }

    /**
     * Visibility changes only when sponsored POI exist; e.g. with 3 sponsored POI and visibile
     * false the footer becomes GONE, while a null or empty list leaves it as it was.
     */
    public void setVisibleFooterPOIsponsorizzati(boolean visibile)
    {
        // When this holds, layoutFooterPOI must already be set, or the visibility call throws
        // NullPointerException.
        if(poi_sponsorizzati!=null && poi_sponsorizzati.size()>0)
        {
            // GONE removes the footer from layout rather than leaving an empty gap.
            if (visibile)
                layoutFooterPOI.setVisibility(View.VISIBLE);
            else
                layoutFooterPOI.setVisibility(View.GONE);
        }
    }

    /**
     * Null until setAdapterPreferiti is called.
     */
    public AdapterCard getAdapterPreferiti() {
        return adapterPreferiti;
    }

    public void setAdapterPreferiti(AdapterCard adapterPreferiti) {
        this.adapterPreferiti = adapterPreferiti;
    }
}
