/*
 * Holds app-wide constants read by other classes: language and view-mode codes, numeric codes for
 * activities and feed types, the category ids that Utility maps to placeholders and colors, and a
 * shared section list with two string keys. All fields are public static and non-final, so any
 * class can change them at run time.
 */
package com.synerex.inapp;

import com.synerex.inapp.model.Sezione;

import java.util.ArrayList;

public class config {

    public static String ITALIANO="IT";
    public static String INGLESE="EN";
    public static String RUSSO="RU";

    public static String VIS_LISTA="LISTA";
    public static String VIS_MAPPA="MAPPA";

    // COD ATTIVITA ACTVITY
    public static int cod_CERCA=7;
    public static int cod_NOTIZIE=5;
    public static int cod_INTORNO_A_ME=6;
    public static int cod_INFO=99;
    public static int cod_PREFERITI=9;
    public static int cod_QRCODE=8;
    // TIPOLOGIA FLUSSI
    public static int cod_FLUSSO_CARD_NORMALI=3;
    public static int cod_FLUSSO_CARD_GRANDI=2;
    public static int cod_FLUSSO_CARD_GRANDI2=1;
    //IDENTIFICATIVI CATEGORIE
    public static int ATTRAZIONI = 1;
    public static int PRODOTTI_TIPICI = 2;
    public static int ESPERIENZE = 3;
    public static int EVENTI = 4;
    public static int RISTORI = 5;
    public static int NEGOZI = 6;
    public static int SERVIZI = 7;
    /**
     * Category ids are neither contiguous nor in order: ACCOGLIENZA is 9 and TRASPORTI 8, and 10,
     * 12 and 14 to 18 have no entry.
     */
    public static int ACCOGLIENZA = 9;
    public static int TRASPORTI = 8;
    public static int CURIOSITA = 13;
    public static int ITINERARI = 11;
    public static int VIABILITA = 19;


    /**
     * Null until some other code assigns it.
     */
    public static ArrayList<Sezione> lista_sezioni;
    public static String SEZIONE = "info_sezione";
    public static String ID_POI = "id_poi";
}
