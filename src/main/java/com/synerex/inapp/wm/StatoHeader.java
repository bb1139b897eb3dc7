/*
 * Header states stored through SharedViewModel's getStatoHeader and setStatoHeader.
 */
package com.synerex.inapp.wm;

public enum StatoHeader {
    NO_HEADER,
    LISTA,
    MAPPA,
    PREFERITO,
    CONDIVIDI,
    FILTRO,
    FILTRO_MAPPA,
    FILTRO_LISTA,
    MAPPA_FLUSSO2,
    LISTA_FLUSSO2

}
