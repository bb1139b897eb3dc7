/*
 * Downloads the news for one section and lists them, opening a detail screen when a row is tapped.
 * onCreateView reads the Sezione from the arguments and builds a Handler for the download result.
 * When the device is online, it shows the loader and starts a REST.NotizieTask built on the shared
 * view model. The handler reads a boolean esito from the message: on success mostraDati attaches
 * an AdapterNotizie over the model's news list, otherwise the loader is hidden and an error is
 * shown. A tap passes the row position to apriDettaglio, and the detail screen resolves it against
 * the same model list.
 */
package com.synerex.inapp.Notizie;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class NotizieFragment extends Fragment implements onItemClickListner
{
    View mainView ;
    RecyclerView recyclerViewNotizie;
    Sezione info_sezione;
    AdapterNotizie adapter ;
    View boxspazio;
    REST rest;
    /**
     * Created with the no-argument constructor in onCreateView, so it uses the main thread's
     * looper and handleMessage may update views.
     */
    Handler handlerDati;
    REST.NotizieTask notizieAsync;

    SharedViewModel model;

    /**
     * Costruttore di default
     */
    public NotizieFragment ()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView =  inflater.inflate(R.layout.lista_notizie_fragment, container, false);
        boxspazio = mainView.findViewById(R.id.boxSpazio);
        recyclerViewNotizie = mainView.findViewById(R.id.recyclerViewNotizie);
        recyclerViewNotizie.setLayoutManager(new LinearLayoutManager(getContext()));
        info_sezione = (Sezione) getArguments().getSerializable(config.SEZIONE);

        // Must exist before scaricaDati runs, because the task is constructed with it.
        handlerDati = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // esito is read back as a Serializable and unboxed to a boolean. True leads to
                // mostraDati; false hides the loader and shows a generic error.
                boolean esito = (boolean) msg.getData().getSerializable("esito");

                if (esito)
                    mostraDati();

                else
                {
                    Utility.showLoader(false) ;
                    Utility.showToast(getContext(), getResources().getString(R.string.errore_generico));
                }
            }
        };

        // When offline, no task starts and the loader is never shown, so only the toast appears.
        if (Utility.controlloInternet(getContext()))
        {
            Utility.showLoader(true) ;
            scaricaDati();
        }
        else
            Utility.showToast(getContext(), getResources().getString(R.string.internet_assente));


        // The spacer is visible only when the model holds at least one sponsored POI. A null or
        // empty list hides it.
        if (model.getPoi_sponsorizzati() != null)
        {
            if (model.getPoi_sponsorizzati().size() > 0)
                boxspazio.setVisibility(View.VISIBLE);
            else
                boxspazio.setVisibility(View.GONE);
        }
        else
            boxspazio.setVisibility(View.GONE);

        return mainView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        model = ViewModelProviders.of(MainActivity.getInstance()).get(SharedViewModel.class);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A download still running would otherwise answer a screen that is gone.
        if (notizieAsync != null)
            notizieAsync.cancel(true);
    }

    public void scaricaDati()
    {
        // One REST instance is reused across downloads. Each call builds a new inner NotizieTask
        // from it and keeps it in notizieAsync so onDestroyView can cancel it.
        if (rest == null)
            rest = new REST(model);

        notizieAsync = rest.new NotizieTask(getContext(),handlerDati, info_sezione);
        notizieAsync.execute();
    }


    public void mostraDati()
    {
        // A null list and an empty list both end in the no-results toast. Every branch hides the
        // loader.
        if (model.getNotizie() != null)
        {
            if (model.getNotizie().size() > 0)
            {
                // The adapter gets the model's list itself, which is the same list
                // DettaglioNotiziaFragment indexes with the tapped position.
                adapter = new AdapterNotizie(getContext(), model.getNotizie(), this);
                recyclerViewNotizie.setAdapter(adapter) ;
                Utility.showLoader(false);
            }
            else
            {
                Utility.showToast(getContext(), getResources().getString(R.string.nessun_risultato));
                Utility.showLoader(false);
            }
        }
        else
        {
            Utility.showToast(getContext(), getResources().getString(R.string.nessun_risultato));
            Utility.showLoader(false);
        }

    }

    @Override
    public void onItemClick(int pos)
    {
        apriDettaglio(pos);
    }

    public void apriDettaglio (int pos)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("index", pos);
        // The category id is passed as a string. The detail screen uses it only to build its
        // tracking tags.
        bundle.putString("idCategoria", String.valueOf(info_sezione.getIDCategoria()));

        DettaglioNotiziaFragment fragment = new DettaglioNotiziaFragment();
        fragment.setArguments(bundle);

        FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
        // add keeps this list underneath the detail screen, and addToBackStack lets Back return to
        // it.
        fm.beginTransaction()
                .add(R.id.contaner, fragment)
                .addToBackStack( fragment.getClass().getName() )
                .commit();
    }
}
