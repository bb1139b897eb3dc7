/*
 * News item record. The constructor sets four of the six fields; pubDate and enclosure are never
 * assigned here, so getData and getImmagine return null unless code in this package assigns them.
 */
package com.synerex.inapp.model;

public class Notizia {

    String title, description, author, pubDate, link, enclosure;

    public Notizia(String title, String description, String author, String link){
        this.title = title;
        this.description = description;
        this.author = author;
        this.link = link;
    }

    public String getTitolo(){
        return title;
    }

    public String getDescrizione(){
        return description;
    }

    public String getAutore(){
        return author;
    }

    public String getLink(){
        return link;
    }

    public String getImmagine(){
        return enclosure;
    }

    public String getData(){
        return pubDate;
    }
    }
