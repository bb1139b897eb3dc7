/*
 * Search screen for points of interest: the keyboard's search action starts a background REST
 * task, and its result comes back through a Handler as a boolean "esito" in the message data. The
 * REST helper is built with the activity-scoped SharedViewModel, and the handler then reads the
 * POI list from that model. mostraDati gives each POI its distance, sorts the list nearest first
 * and hands it to a card adapter that is created only once. Clearing the search field empties the
 * shared list and the adapter. The model is set in onCreate, before onCreateView installs the
 * callbacks that read it.
 */
package com.synerex.inapp.Cerca;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.Mappa.AdapterCard;
import com.synerex.inapp.R;
import com.synerex.inapp.REST;
import com.synerex.inapp.Utility;
import com.synerex.inapp.config;
import com.synerex.inapp.custom.EditTextRegular;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.model.POI;
import com.synerex.inapp.model.Sezione;
import com.synerex.inapp.wm.SharedViewModel;

import java.util.Collections;
import java.util.Comparator;

public class CercaFragment extends Fragment  {

    /**
     * Section with id -1 and the search code; it is passed to every POITask this fragment starts.
     */
    Sezione info_sezione;
    View mainView;
    RecyclerView recyclerView;
    REST rest;
    AdapterCard adapter;
    SharedViewModel model;
    EditTextRegular editCerca;
    /**
     * Trimmed query, captured on the search action and read by Cerca when it builds the task.
     */
    String stringaCercare;
    Handler handlerDati;
    /**
     * Only the most recent task is held, since each search overwrites it; onDestroyView cancels
     * just that one.
     */
    REST.POITask async;


    public CercaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mainView = inflater.inflate(R.layout.cerca_fragment, container, false);

        recyclerView = mainView.findViewById(R.id.recyclerViewCerca);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance()));

        editCerca = mainView.findViewById(R.id.editCerca);

        info_sezione = new Sezione(-1, config.cod_CERCA);

        // A Handler built with no Looper binds to the thread running onCreateView, the main
        // thread, so handleMessage can touch views and show toasts.
        handlerDati = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A display needs both a true flag and a non-null list in the model; any other
                // case hides the loader and shows the generic error.
                Boolean esito = (Boolean)msg.getData().getSerializable("esito");

                if( (esito) &&  ( model.getPoi() != null ) ){
                    //ok
                    mostraDati();
                }else{
                    //ko
                    Utility.showLoader(false);
                    Utility.showToast(getContext(), getResources().getString(R.string.errore_generico));
                }
            }
        };

        //invio stringa da cercare
        editCerca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // trim() never returns null, so the real test is the trimmed length; input made
                // only of spaces is not searched.
                if( (actionId == EditorInfo.IME_ACTION_SEARCH) && (editCerca.getText().toString().trim() != null) && (editCerca.getText().toString().trim().length() > 0)  ){
                    stringaCercare = editCerca.getText().toString().trim();
                    Utility.apritastiera(getContext(), false);
                    Cerca();
                    // Returning false lets the editor's default handling still run after a search;
                    // other actions, and an empty query, return true and are consumed.
                    return false;
                }

                return true;
            }
        });

        //controllo se cancello tutta la stinga da ricercare
        editCerca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This matches only when the field becomes empty with nothing inserted, e.g.
                // deleting the last character gives count 0 and length 0. The shared list is
                // cleared in place, so the adapter keeps the same list object.
                if( ( (count == 0) && (s.length() == 0) ) && (model.getPoi()!= null) ){
                     model.getPoi().clear();
                    if(adapter != null){
                        adapter.setItems(model.getPoi());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        return mainView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is scoped to the MainActivity instance, so every fragment of that activity
        // sees the same POI list and position.
        model = ViewModelProviders.of( MainActivity.getInstance()).get(SharedViewModel.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still running would otherwise answer a screen that is gone.
        if (async != null)
            async.cancel(true);
    }

    /*####################################################### RICERCA #################################*/

    public void Cerca() {

        // With no connection only a toast is shown, and the loader is never turned on.
        if(Utility.controlloInternet(getContext())) {

            Utility.showLoader(true);

            // REST is created once, on the first search, and reused by later searches.
            if(rest == null){
                rest = new REST(model);
            }

            // POITask is an inner class of REST, so it needs the rest instance; each search starts
            // a new task.
            async = rest.new POITask(getContext(), handlerDati, info_sezione, -1, stringaCercare);
            async.execute();
        } else {
            Utility.showToast(getContext(), getResources().getString(R.string.internet_assente));
        }
    }

    /*###################################### MOSTRA DATI ############################################*/

    public void mostraDati(){

        // With no results the adapter still gets the empty list, so cards from a previous search
        // disappear.
        if (model.getPoi().size() == 0){
            Utility.showToast(getContext(), getResources().getString(R.string.nessun_risultato));
            Utility.showLoader(false);
            if(adapter != null) {
                adapter.setItems(model.getPoi());
            }
        }else {
            //calcolo la distanza e la metto in ordine
            ordinaPOI();

            // The adapter is built on the first non-empty result with the user's position at that
            // moment; later searches reuse it and do not pass it a new LatLng.
            if(adapter == null) {
                adapter = new AdapterCard(getContext(), new LatLng(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione()));
                adapter.setOnItemClickListener(new onItemClickListner() {
                    @Override
                    public void onItemClick(int pos) {
                        // The click index is looked up in the current shared list, which is the
                        // list the adapter was last given.
                        if ((model.getPoi() != null) && (model.getPoi().get(pos) != null)) {
                            MainActivity.getInstance().apriDettaglioPOI(model.getPoi().get(pos).getIdPoi());
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
            }

            adapter.setItems(model.getPoi());

            Utility.showLoader(false);
        }
    }

    private void ordinaPOI(){
        // If either coordinate is exactly 0, distances are not updated and the list keeps the
        // order it arrived in.
        if ((model.getLatitudineMiaPosizione() != 0) && (model.getLongitudineMiaPosizione() != 0) ){
            //aggiorno la distanza
            for (int i=0; i<model.getPoi().size(); i++){
                model.getPoi().get(i).setDistanza(Utility.distanzaTraPunti(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione(), model.getPoi().get(i).getLatitudine(), model.getPoi().get(i).getLongitudine()));
            }

            //ordinare poi per distanza dall'utente
            Collections.sort(model.getPoi(), new Comparator<POI>() {
                @Override
                public int compare(POI poi1, POI poi2) {
                    return Double.compare(poi1.getDistanza(), poi2.getDistanza());
                }
            });
        }
    }
}
