/*
 * Fetches the app's content from a web service, with one AsyncTask per kind of request: news,
 * sponsored POIs, a POI's detail, itineraries, an itinerary's detail, POI lists and the section
 * list. Each task builds a GET URL from url_base, an endpoint string resource and Utility's
 * default parameters, parses the JSON reply with Gson in doInBackground, and in onPostExecute
 * posts a Message whose Bundle carries the outcome to the Handler it was given. List results go
 * into the SharedViewModel held in model, the section list into config.lista_sezioni, and single
 * details travel in the Bundle itself. The tasks are inner classes, created as rest.new
 * XTask(...), so they reach the model of the REST instance that made them.
 */
package com.synerex.inapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synerex.inapp.model.Itinerario;
import com.synerex.inapp.model.Notizia;
import com.synerex.inapp.model.POI;
import com.synerex.inapp.model.Sezione;
import com.synerex.inapp.wm.SharedViewModel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class REST {
    /**
     * HTTP method name that every task passes to setRequestMethod.
     */
    String GET="GET";
    /**
     * Set only by the one-argument constructor, so the tasks that store results into it need a
     * REST built that way.
     */
    public SharedViewModel model;

    /**
     * Leaves model null, which is enough for SezioniTask, DettaglioPOITask and ItinerarioTask
     * because none of them touches it.
     */
    public REST() {
    }

    public REST(SharedViewModel sharedModel) {
        model = sharedModel;
    }

    //Task per ricevere elenco notizie
    public class NotizieTask extends AsyncTask<Void, Void, Boolean> {

        Context context;
        Handler handler;
        Sezione sezione;

        /**
         * sezione supplies the category ID that is appended to the query as idCategoria.
         */
        public NotizieTask(Context con, Handler handl, Sezione sezione){
            context = con;
            handler = handl;
            this.sezione=sezione;
        }


        @Override
        protected void onPreExecute() {
        }


        /**
         * Runs off the main thread and returns true only when the reply is HTTP 200 and the parsed
         * list has been handed to model.setNotizie; any other status, or any exception, gives
         * false.
         */
        @Override
        protected Boolean doInBackground(Void... p) {
            URL url = null;
            HttpURLConnection conn = null;
            int code;
            String msg_response;
            ArrayList<Notizia> lista=null;

            try {
                // For a section whose category ID is 7 the URL is url_base + url_notizie + "?" +
                // the default parameters + "&idCategoria=7".
                String urlString = context.getString(R.string.url_base)+ context.getString(R.string.url_notizie)
                        + "?"+Utility.getParamentriDefault(context)+"&idCategoria="+sezione.getIDCategoria();
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(GET);
                code = conn.getResponseCode();
                msg_response = conn.getResponseMessage();
                // Only the status text is printed; the numeric status code alone decides the
                // outcome.
                System.out.println("msg_response: " + msg_response);
                if (code == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    InputStreamReader reade = new InputStreamReader(in);

                    if(reade != null){
                        Gson gS = new Gson();
                        // The TypeToken carries the full List<Notizia> type, so Gson builds
                        // Notizia objects rather than generic maps.
                        lista = gS.fromJson(reade, new TypeToken<List<Notizia>>() {}.getType());
                        reade.close();
                        conn.disconnect();
                        // With a REST made by the no-argument constructor model is null, this call
                        // throws, and the generic catch below turns that into false.
                        model.setNotizie(lista);
                        return true;
                    }
                    return false;
                }else return false;
            } catch (MalformedURLException e) {
                conn.disconnect();
                return false;
            } catch (IOException e) {
                conn.disconnect();
                return false;
            } catch (Exception e){
                // Any other exception, such as a Gson parse error, ends here and is reported as
                // false like the I/O cases.
                conn.disconnect();
                return  false;
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        /**
         * Runs on the main thread after doInBackground; the message is then delivered on the
         * Handler's own thread.
         */
        @Override
        protected void onPostExecute(Boolean risultato) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            // A Boolean is Serializable, so the result travels under the key "esito"; every
            // Boolean task uses this same key.
            b.putSerializable("esito", risultato);
            msg.setData(b);
            handler.sendMessage(msg);
        }

        @Override
        protected void onCancelled() {

        }
    }

    //Task per ricevere elenco POI sponsorizzati
    public class POISponsorizzatiTask extends AsyncTask<Void, Void, Boolean> {

        Context context;
        Handler handler;
        int codSezione;

        /**
         * The handler receives its result under "esito" exactly as with the news task.
         */
        public POISponsorizzatiTask(Context con, Handler handl, int codSezione){
            context = con;
            handler = handl;
            this.codSezione=codSezione;
        }


        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(Void... p) {
            URL url = null;
            HttpURLConnection conn = null;
            int code;
            String msg_response;
            ArrayList<POI> lista=null;

            try {
                // Sponsored POIs are requested with the default parameters only, with no category
                // or item ID in the query.
                String urlString = context.getString(R.string.url_base)+ context.getString(R.string.poi_sponsorizzati)
                        + "?"+Utility.getParamentriDefault(context);
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(GET);
                code = conn.getResponseCode();
                msg_response = conn.getResponseMessage();
                System.out.println("msg_response: " + msg_response);
                if (code == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    InputStreamReader reade = new InputStreamReader(in);

                    if(reade != null){
                        Gson gS = new Gson();
                        lista = gS.fromJson(reade, new TypeToken<List<POI>>() {}.getType());
                        reade.close();
                        conn.disconnect();
                        // Stores the list as the model's sponsored POIs, which again needs model
                        // to have been set.
                        model.setPoi_sponsorizzati(lista);
                        return true;
                    }
                    return false;
                }else return false;
            } catch (MalformedURLException e) {
                conn.disconnect();
                return false;
            } catch (IOException e) {
                conn.disconnect();
                return false;
            } catch (Exception e){
                conn.disconnect();
                return  false;
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Boolean risultato) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putSerializable("esito", risultato);
            msg.setData(b);
            handler.sendMessage(msg);
        }

        @Override
        protected void onCancelled() {

        }
    }

    //Task per ricevere il dettaglio di un POI
    public class DettaglioPOITask extends AsyncTask<Void, Void, POI> {

        Context context;
        Handler handler;
        int id_poi;

        /**
         * id_poi becomes the idPoi query parameter, e.g. 42 gives "&idPoi=42".
         */
        public DettaglioPOITask(Context con, Handler handl, int id_poi){
            context = con;
            handler = handl;
            this.id_poi=id_poi;
        }


        @Override
        protected void onPreExecute() {
        }


        /**
         * Returns the parsed POI, or null on a non-200 status or any exception, so null is the
         * only failure signal the receiver gets; nothing is written to model.
         */
        @Override
        protected POI doInBackground(Void... p) {
            URL url = null;
            HttpURLConnection conn = null;
            int code;
            String msg_response;

            try {
                String urlString = context.getString(R.string.url_base)+ context.getString(R.string.url_dettaglio_poi)
                        + "?"+Utility.getParamentriDefault(context)+"&idPoi="+id_poi;
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(GET);
                code = conn.getResponseCode();
                msg_response = conn.getResponseMessage();
                System.out.println("msg_response: " + msg_response);
                if (code == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    InputStreamReader reade = new InputStreamReader(in);

                    if(reade != null){
                        Gson gS = new Gson();
                        // The reply must be a single JSON object, not a list, for Gson to map it
                        // onto one POI.
                        POI poi = gS.fromJson(reade, new TypeToken<POI>() {}.getType());
                        reade.close();
                        conn.disconnect();
                        return poi;
                    }
                    return null;
                }else return null;
            } catch (MalformedURLException e) {
                conn.disconnect();
                return null;
            } catch (IOException e) {
                conn.disconnect();
                return null;
            } catch (Exception e){
                conn.disconnect();
                return  null;
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(POI poi) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            // putSerializable takes the POI directly, which requires POI to be Serializable; on
            // failure null is stored under "poi".
            b.putSerializable("poi", poi);
            msg.setData(b);
            handler.sendMessage(msg);
        }

        @Override
        protected void onCancelled() {

        }
    }

    //Task per ricevere dettaglio itinerario
    public class ItinerarioTask extends AsyncTask<Void, Void, Itinerario> {

        Context context;
        Handler handler;
        int id_itinerario;

        /**
         * id_itinerario selects the itinerary through the idItinerario parameter of the
         * url_card_grande_det endpoint.
         */
        public ItinerarioTask(Context con, Handler handl, int id_itinerario){
            context = con;
            handler = handl;
            this.id_itinerario=id_itinerario;
        }


        @Override
        protected void onPreExecute() {
        }


        /**
         * Works like the POI detail task: the parsed Itinerario on success, null otherwise, and
         * model left untouched.
         */
        @Override
        protected Itinerario doInBackground(Void... p) {
            URL url = null;
            HttpURLConnection conn = null;
            int code;
            String msg_response;

            try {
                String urlString = context.getString(R.string.url_base)+ context.getString(R.string.url_card_grande_det)
                        + "?"+Utility.getParamentriDefault(context)+"&idItinerario="+id_itinerario;
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(GET);
                code = conn.getResponseCode();
                msg_response = conn.getResponseMessage();
                System.out.println("msg_response: " + msg_response);
                if (code == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    InputStreamReader reade = new InputStreamReader(in);

                    if(reade != null){
                        Gson gS = new Gson();
                        Itinerario itinerario = gS.fromJson(reade, new TypeToken<Itinerario>() {}.getType());
                        reade.close();
                        conn.disconnect();
                        return itinerario;
                    }
                    return null;
                }else return null;
            } catch (MalformedURLException e) {
                conn.disconnect();
                return null;
            } catch (IOException e) {
                conn.disconnect();
                return null;
            } catch (Exception e){
                conn.disconnect();
                return  null;
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Itinerario itinerario) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            // The receiver finds the itinerary, or null on failure, under the key "itinerario".
            b.putSerializable("itinerario", itinerario);
            msg.setData(b);
            handler.sendMessage(msg);
        }

        @Override
        protected void onCancelled() {

        }
    }


    //Task per ricevere gli itinerari
    public class ItinerariTask extends AsyncTask<Void, Void, Boolean> {

        Context context;
        Handler handler;
        int id_categoria;

        /**
         * id_categoria is sent as idCategoria to the url_card_grande endpoint, which answers with
         * a list of itineraries.
         */
        public ItinerariTask(Context con, Handler handl, int id_categoria){
            context = con;
            handler = handl;
            this.id_categoria=id_categoria;
        }


        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(Void... p) {
            URL url = null;
            HttpURLConnection conn = null;
            int code;
            String msg_response;
            ArrayList<Itinerario> lista=null;

            try {
                String urlString = context.getString(R.string.url_base)+ context.getString(R.string.url_card_grande)
                        + "?"+Utility.getParamentriDefault(context)+"&idCategoria="+id_categoria;
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(GET);
                code = conn.getResponseCode();
                msg_response = conn.getResponseMessage();
                System.out.println("msg_response: " + msg_response);
                if (code == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    InputStreamReader reade = new InputStreamReader(in);

                    if(reade != null){
                        Gson gS = new Gson();
                        lista = gS.fromJson(reade, new TypeToken<List<Itinerario>>() {}.getType());
                        reade.close();
                        conn.disconnect();
                        // Success stores the list with model.setItinerari and returns true.
                        model.setItinerari(lista);
                        return true;
                    }
                    // Every failure path of this task returns null rather than false.
                    return null;
                }else return null;
            } catch (MalformedURLException e) {
                conn.disconnect();
                return null;
            } catch (IOException e) {
                conn.disconnect();
                return null;
            } catch (Exception e){
                conn.disconnect();
                return  null;
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Boolean risultato) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            // esito therefore holds either true or null for this task, never false.
            b.putSerializable("esito", risultato);
            msg.setData(b);
            handler.sendMessage(msg);
        }

        @Override
        protected void onCancelled() {

        }
    }

    //Task per ricevere POI di una categoria, di un itinerario o di una ricerca
    public class POITask extends AsyncTask<Void, Void, Boolean> {

        Context context;
        Handler handler;
        Sezione sezione;
        String stringadaCercare;
        int id_itinerario;

        /**
         * An id_itinerario of -1 means no itinerary: the URL then depends on the section's type
         * and, for a search, on stringadaCercare; any other value fetches that itinerary's POIs
         * and leaves sezione unread.
         */
        public POITask(Context con, Handler handl, Sezione sezione, int id_itinerario, String stringadaCercare){
            context = con;
            handler = handl;
            this.sezione=sezione;
            this.id_itinerario=id_itinerario;
            this.stringadaCercare=stringadaCercare;
        }


        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(Void... p) {
            URL url = null;
            HttpURLConnection conn = null;
            int code;
            String msg_response;
            ArrayList<POI> lista=null;

            try {
                // Stays empty when the section type matches no branch, or when a search has a null
                // string, and then the request goes to url_base alone with no query.
                String parte_url="";
                if(id_itinerario==-1)
                {
                    // Both the around-me and the normal-card section types list POIs by the
                    // section's category ID.
                    if(sezione.getIDtipoCategoria()==config.cod_INTORNO_A_ME || sezione.getIDtipoCategoria()==config.cod_FLUSSO_CARD_NORMALI)
                    {
                        parte_url=context.getString(R.string.url_poi_categoria)+ "?"+Utility.getParamentriDefault(context)+"&idCategoria="+sezione.getIDCategoria();
                    } else if(sezione.getIDtipoCategoria()==config.cod_CERCA)
                    {
                        if(stringadaCercare!=null) {
                            // URLEncoder applies form encoding in UTF-8, e.g. "caffè bar" becomes
                            // "caff%C3%A8+bar", so spaces and accented letters survive in the
                            // query.
                            parte_url = context.getString(R.string.url_ricerca) + "?" + Utility.getParamentriDefault(context) + "&search=" + URLEncoder.encode(stringadaCercare, "UTF-8");
                        }
                    }


                } else parte_url=context.getString(R.string.url_card_grande_poi)+ "?"+Utility.getParamentriDefault(context)+"&idItinerario="+id_itinerario;

                String urlString = context.getString(R.string.url_base)+ parte_url;
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(GET);
                code = conn.getResponseCode();
                msg_response = conn.getResponseMessage();
                System.out.println("msg_response: " + msg_response);
                if (code == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    InputStreamReader reade = new InputStreamReader(in);

                    if(reade != null){
                        Gson gS = new Gson();
                        lista = gS.fromJson(reade, new TypeToken<List<POI>>() {}.getType());
                        reade.close();
                        conn.disconnect();
                        // All three URL choices, category, search and itinerary, store their
                        // result through the same model.setPoi call.
                        model.setPoi(lista);
                        return true;
                    }
                    return false;
                }else return false;
            } catch (MalformedURLException e) {
                conn.disconnect();
                return false;
            } catch (IOException e) {
                conn.disconnect();
                return false;
            } catch (Exception e){
                conn.disconnect();
                return  false;
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Boolean risultato) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putSerializable("esito", risultato);
            msg.setData(b);
            handler.sendMessage(msg);
        }

        @Override
        protected void onCancelled() {

        }
    }

    //Task per ricevere l'elenco delle sezioni
    public class SezioniTask extends AsyncTask<Void, Void, Boolean> {

        Context context;
        Handler handler;

        /**
         * Needs no model: the parsed sections go to the static config.lista_sezioni, which
         * SplashActivity reads once the message arrives.
         */
        public SezioniTask(Context con, Handler handl){
            context = con;
            handler = handl;
        }


        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(Void... p) {
            URL url = null;
            HttpURLConnection conn = null;
            int code;
            String msg_response;

            try {
                String urlString = context.getString(R.string.url_base)+ context.getString(R.string.sezioni)
                        + "?"+Utility.getParamentriDefault(context);
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(GET);
                code = conn.getResponseCode();
                msg_response = conn.getResponseMessage();
                System.out.println("msg_response: " + msg_response);
                if (code == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    InputStreamReader reade = new InputStreamReader(in);

                    if(reade != null){
                        Gson gS = new Gson();
                        // Assigned before true is returned, so by the time onPostExecute reports
                        // success the list is already in place.
                        config.lista_sezioni = gS.fromJson(reade, new TypeToken<List<Sezione>>() {}.getType());
                        reade.close();
                        conn.disconnect();
                        return true;
                    }
                    return false;
                }else return false;
            } catch (MalformedURLException e) {
                conn.disconnect();
                return false;
            } catch (IOException e) {
                conn.disconnect();
                return false;
            } catch (Exception e){
                conn.disconnect();
                return  false;
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Boolean risultato) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            // Reports true or false under "esito", like the other Boolean tasks.
            b.putSerializable("esito", risultato);
            msg.setData(b);
            handler.sendMessage(msg);
        }

        @Override
        protected void onCancelled() {

        }
    }
}
