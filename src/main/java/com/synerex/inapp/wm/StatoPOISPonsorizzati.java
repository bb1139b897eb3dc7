package com.synerex.inapp.wm;

/**
 * Which screens show sponsored POI images.
 */
public enum StatoPOISPonsorizzati {
    INVISIBILE,//nessuna immagine
    SOLO_MAPPA,//solo immagine su mappa
    SOLO_LISTA_NEWS//solo immagine su lista poi e news
}
