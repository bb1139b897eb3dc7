/*
 * Lists the itineraries of one section as large cards and opens the one tapped. onCreateView reads
 * the Sezione argument and, when online, starts ItinerariTask with its category id. The task
 * answers handlerDati, and mostraDati then reads the itineraries from the shared SharedViewModel.
 * Tapping a card adds a DettaglioCardGrandeFragment that receives the itinerary id as "id".
 */
package com.synerex.inapp.FlussoCardGrande;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synerex.inapp.MainActivity;
import com.synerex.inapp.R;
import com.synerex.inapp.REST;
import com.synerex.inapp.Utility;
import com.synerex.inapp.config;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.model.Sezione;
import com.synerex.inapp.wm.SharedViewModel;

public class ListaCardGrandeFragment extends Fragment
{
    View mainView;
    Sezione info_sezione;


    RecyclerView recyclerView;
    AdapterCardGrande adapter;

    Handler handlerDati;
    REST.ItinerariTask async;

    REST rest;

    SharedViewModel model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView=inflater.inflate(R.layout.lista_card_grande_fragment,container,false);

        // The caller must put a Sezione under config.SEZIONE, because its category id selects what
        // is downloaded.
        info_sezione = (Sezione) getArguments().getSerializable(config.SEZIONE);

        recyclerView = mainView.findViewById(R.id.recyclerViewCardGrande);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        handlerDati = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                // A failed reply or a null list shows the generic error. A successful reply with
                // an empty list is handled in mostraDati.
                if (((Boolean)msg.getData().getSerializable("esito")) && model.getItinerari() != null)
                    mostraDati();
                else
                {
                    Utility.showLoader(false);
                    Utility.showToast(getContext(), getResources().getString(R.string.errore_generico));
                }
            }
        };

        if (Utility.controlloInternet(getContext()))
        {
            Utility.showLoader(true);

            scaricaDati();
        }
        else
            Utility.showToast(getContext(), getResources().getString(R.string.internet_assente));

        return mainView;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so this fragment and the detail fragment share
        // the same instance.
        model = ViewModelProviders.of(MainActivity.getInstance()).get(SharedViewModel.class);
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A download still running would otherwise answer a screen that is gone.
        if (async != null)
            async.cancel(true);
    }
    public void scaricaDati()
    {
        if (rest == null)
            rest = new REST(model);

        async = rest.new ItinerariTask(getContext(),handlerDati, info_sezione.getIDCategoria());
        async.execute();
    }

    public void mostraDati()
    {
        // An empty result hides the loader and shows a "no results" message instead of an empty
        // list.
        if (model.getItinerari().size() == 0)
        {
            Utility.showLoader(false);
            Utility.showToast(getContext(), getResources().getString(R.string.nessun_risultato));
        }
        else
        {
            adapter = new AdapterCardGrande(getContext(), model.getItinerari());
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new onItemClickListner()
            {
                @Override
                public void onItemClick(int position)
                {
                    if (model.getItinerari()!=null && model.getItinerari().get(position)!=null)
                        apriDettaglio(model.getItinerari().get(position).getIdItinerario());
                }
            });
            Utility.showLoader(false);
        }
    }

    public void apriDettaglio(int id)
    {
        Bundle b = new Bundle();
        b.putInt("id", id);

        Fragment fr = new DettaglioCardGrandeFragment();
        fr.setArguments(b);
        // The detail is added on top rather than replacing this list, and the back stack entry
        // lets Back remove it and show the list again.
        MainActivity.getInstance().getSupportFragmentManager().beginTransaction().add(R.id.contaner, fr).addToBackStack(fr.getClass().getName()).commit();
    }
}
