/*
 * Configuration data that POI.getConfigurazione fills from JSON through Gson. Fields are matched
 * to JSON keys by their names, and any absent key leaves its field null, so every getter,
 * including the ones on the nested objects, can return null. The nested classes hold opening hours
 * as lists of strings for morning, evening and closures, a Facebook id and URL, and an Instagram
 * value under the key android.
 */
package com.synerex.inapp.model;

import java.util.List;

public class configurazione {

    String sitoweb, telefono,menu;
    String calendario, googlebusiness, tripadvisor, indirizzo;
    String whatsapp;
    Orari orari;
    Facebook facebook;
    Instagram instagram;

    public String getWhatsapp(){
        return whatsapp;
    }

    public String getIndirizzo(){
        return indirizzo;
    }

    public String getTelefono(){ return telefono; }

    public Instagram getInstagram(){
        return instagram;
    }
    public Facebook getFacebook(){
        return facebook;
    }
    public Orari getOrari(){
        return orari;
    }
    public String getTripadvisor(){
        return tripadvisor;
    }
    public String getSitoweb(){
        return sitoweb;
    }
    public String getMenu(){
        return menu;
    }
    public String getCalendario(){
        return calendario;
    }
    public String getGooglebusiness(){
        return googlebusiness;
    }

    public class Facebook {
        String id;
        String url;

        public String getId(){
            return id;
        }

        public String getUrl(){
            return url;
        }
    }

    /**
     * Each list holds the strings exactly as they appear in the JSON array; there is no parsing of
     * times here.
     */
    public class Orari {
        List<String> mattina;
        List<String> sera;
        List<String> chiusure;

        public List<String> getSera(){
            return sera;
        }

        public List<String> getMattina(){
            return mattina;
        }

        public List<String> getChiusure(){
            return chiusure;
        }

    }

    public class Instagram {
        String android;

        public String getAndroid(){
            return android;
        }
    }
}
