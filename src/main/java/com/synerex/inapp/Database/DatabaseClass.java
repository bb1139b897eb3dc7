package com.synerex.inapp.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.synerex.inapp.model.POI;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseClass extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    static String DB_NAME = "database.db";
    private Context myContext;
    String DB_PATH = "";
    private SQLiteDatabase db;


    /** Campi POI **/
    public static String IDPOI = "idPoi";
    public static String IDCATEGORIA = "idCategoria";
    public static String TITOLO = "titolo";
    public static String SOTTOTITOLO = "sottotitolo";
    public static String LATITUDINE = "latitudine";
    public static String LONGITUDINE = "longitudine";
    public static String IDSOTTOCATEGORIA = "idSottoCategoria";
    public static String TITOLOSOTTOCATEGORIA = "titoloSottoCategoria";
    public static String IMAGE = "image";


    public DatabaseClass(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
        DB_PATH = this.myContext.getDatabasePath(DB_NAME).getParent() + "/";
    }

    public SQLiteDatabase openDatabase() {
        // Percorso completo del database creato
        String mydb = DB_PATH + DB_NAME;
        try {
            // Apro il database in lettura scrittura
            db = SQLiteDatabase.openDatabase(mydb, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException sqle) {
            System.out.println("DB: errore apertura db");
            return null;
        }
        return db;
    }


    /* Verifica che il database è già stato copiato nel dispositivo */

    public SQLiteDatabase verificaDB() {
        // Percorso completo del database creato
        String mydb = DB_PATH + DB_NAME;
        boolean db_installato = false;
        try {

            //Apro il database in lettura e scrittura
            db = SQLiteDatabase.openDatabase(mydb, null, SQLiteDatabase.OPEN_READWRITE);

            if(db != null) {
                db_installato = true;
            }
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
        }

        // If the file is missing, getWritableDatabase() makes the databases directory and an empty
        // file, and close() releases it. The asset copy then overwrites that file before it is
        // opened again.
        if (db_installato == true) {
            //database presente
            System.out.println("DB: db gia presente");
        } else if (db_installato == false){
            //database non ancora installato
            System.out.println("DB: db non presente");
            this.getWritableDatabase();
            close();

            //creo il database  copiando quello gia creato nella mia app
            copyDatabase();

            //riapro il database
            db = openDatabase();

        }

        // This can still be null if both the copy and the reopen fail.
        return db;
    }

    /* Copia il mio db nella cartella del dispositivo */
    public void copyDatabase() {

        /* Apro il database da copiare dagli asset come stream di input */
        InputStream myinput;
        try {
            myinput = myContext.getAssets().open(DB_NAME);

            /* Apro il file che contiene il database appena creato come stream di output */
            String outFileName = DB_PATH + DB_NAME;
            OutputStream myoutput = new FileOutputStream(outFileName);

            /* Trasferisco i dati dal file in input al file in output */
            byte[] buffer = new byte[1024];
            int length;
            // A read of 0 or -1 ends the copy. A failure part way through leaves a partial file,
            // and the streams are left open.
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }

            // Chiudo i file aperti
            myoutput.flush();
            myoutput.close();
            myinput.close();



            // db here is the handle from the failed open attempt, usually null, so the version is
            // seldom written at this point.
            if(db != null) {
                /* Setto a 1 la versione di database */
                db.setVersion(DB_VERSION);
            }

            System.out.println("DB: db copiato");

        } catch (FileNotFoundException e) {
            System.out.println("DB: Errore durante la copia del db");
        } catch (IOException e) {
            System.out.println("DB: Errore durante la copia del db");
        }
    }

    /**
     * Left empty on purpose: the schema comes from the copied asset, not from CREATE statements.
     */
    public void onCreate(SQLiteDatabase db) {
        // Non fa nulla: il database viene copiato dagli asset
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Non fa nulla
    }


    /*############################################## POI PREFERITI ################################*/

    public static boolean getPreferitoPOI(int idPoi, SQLiteDatabase db){

        boolean esito = false;

        if(db != null) {
            try {
                // The id is an int, so joining it into the SQL cannot add extra syntax.
                Cursor cData = db.rawQuery("SELECT * FROM POI WHERE idPOI='" + idPoi + "'", null);

                if (cData.getCount() > 0) {
                    esito = true;
                }
                cData.close();

            } catch (Exception e) {
                esito = false;
            }
        }

        return esito;
    }

    public static ArrayList<POI> getPreferitiPOI(SQLiteDatabase db){

        // Callers get null, not an empty list, when there are no favourites or the query fails.
        ArrayList<POI> preferiti = null;

        if(db != null) {
            Cursor cData = null;
            try {
                cData = db.rawQuery("SELECT * FROM POI", null);

                if (cData.getCount() > 0) {
                     preferiti = new ArrayList<>();

                    cData.moveToFirst();

                    // A POI is built from each cursor row; after a failure part way through, the
                    // rows read so far are returned.
                    do {
                        preferiti.add(new POI(cData));
                    } while (cData.moveToNext());
                }

            } catch (Exception e) {
                // in caso di errore restituisco quanto letto finora
            } finally {
                if (cData != null)
                    cData.close();
            }
        }

        return preferiti;
    }

    public static void setPreferitoPOI(POI poi, SQLiteDatabase db) throws IOException {
        if( (db != null) && (poi != null) ) {

            ContentValues values = new ContentValues();
            values = setValues(values, poi);

            //inserisco o aggiorno; -1 means the row was not written
            if (db.insertWithOnConflict("POI", IDPOI, values, SQLiteDatabase.CONFLICT_REPLACE) == -1)
                throw new IOException("POI " + poi.getIdPoi() + " not saved");
        }
    }

    public static void deletePreferitoPOI(int idPoi, SQLiteDatabase db) throws IOException {
        if(db != null) {
            db.delete("POI", "idPOI='" + idPoi + "'" , null);
        }
    }

    public static ContentValues setValues(ContentValues values, POI poi){

        values.put(DatabaseClass.IDPOI, poi.getIdPoi());
        values.put(DatabaseClass.IDCATEGORIA, poi.getIdCategoria());
        values.put(DatabaseClass.TITOLO, poi.getTitolo());
        values.put(DatabaseClass.SOTTOTITOLO, poi.getSottotitolo());
        values.put(DatabaseClass.LATITUDINE, poi.getLatitudine());
        values.put(DatabaseClass.LONGITUDINE, poi.getLongitudine());
        values.put(DatabaseClass.IDSOTTOCATEGORIA, poi.getIdSottoCategoria());
        values.put(DatabaseClass.TITOLOSOTTOCATEGORIA, poi.getTitoloSottoCategoria());

        // Only the first image is stored; with no images an empty string is stored instead of
        // NULL.
        if( (poi.getImmagini() != null) && (poi.getImmagini().size() > 0) ) {
            values.put(DatabaseClass.IMAGE, poi.getImmagini().get(0));
        }else{
            values.put(DatabaseClass.IMAGE, "");
        }

        return values;
    }
}
