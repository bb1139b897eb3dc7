package com.synerex.inapp.wm;

//EVENTI DI CLICK AVVENUTI SULL'HEADER
public enum EventsClick {
    /**
     * ND is the value for no click.
     */
    ND,
    LISTA,
    MAPPA,
    PREFERITO,
    CONDIVIDI,
    FILTRO,
    NOTIZIA_CONDIVIDI,
    MAPPA_FLUSSO2,
    LISTA_FLUSSO2
}
