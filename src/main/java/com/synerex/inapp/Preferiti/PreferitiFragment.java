/*
 * Lists the POIs saved as favourites, sorted by distance when the user's position is known, and
 * opens a POI's detail on tap. onCreateView loads the favourites from the database held by the
 * shared view model into the model's POI list; if that list is null or empty, an error text
 * appears instead. mostraDati computes each POI's distance, sorts the list in place, stores a new
 * AdapterCard in the model, and then hands it that same list.
 */
package com.synerex.inapp.Preferiti;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.synerex.inapp.Database.DatabaseClass;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.Mappa.AdapterCard;
import com.synerex.inapp.R;
import com.synerex.inapp.Utility;
import com.synerex.inapp.custom.TextViewRegular;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.model.POI;
import com.synerex.inapp.wm.SharedViewModel;

import java.util.Collections;
import java.util.Comparator;

public class PreferitiFragment extends Fragment
{
    View mainView;
    RecyclerView recyclerViewPref;
    SharedViewModel model;
    TextViewRegular textErrore;

    /**
     * Costruttore di default
     */
    public PreferitiFragment ()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView =  inflater.inflate(R.layout.lista_preferiti_fragment, container, false);
        recyclerViewPref = mainView.findViewById(R.id.recyclerViewPreferiti);
        recyclerViewPref.setLayoutManager(new LinearLayoutManager(getContext()));

        // Replaces the model's POI list on every view creation, so the favourites are read again
        // each time this screen is shown.
        model.setPoi(DatabaseClass.getPreferitiPOI(model.getDb()));

        if (model.getPoi() != null && model.getPoi().size() > 0)
            mostraDati();
        else
        {
            textErrore = mainView.findViewById(R.id.textErrorePref);
            textErrore.setVisibility(View.VISIBLE);
        }

        return mainView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        model = ViewModelProviders.of(MainActivity.getInstance()).get(SharedViewModel.class);
    }


    public void mostraDati()
    {
        // Position counts as known only when both coordinates are non-zero. Otherwise distances
        // are left untouched and the order returned by getPreferitiPOI is kept.
        if (model.getLatitudineMiaPosizione() != 0d && model.getLongitudineMiaPosizione() != 0d)
        {
            for (int i = 0; i < model.getPoi().size(); i++)
            {
                // Each POI's distance from the user is written back onto the POI, so the adapter
                // and the sort below both read the stored value.
                model.getPoi().get(i).setDistanza(Utility.distanzaTraPunti(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione(), model.getPoi().get(i).getLatitudine(), model.getPoi().get(i).getLongitudine()));
            }

            //Ordino distanza crescente
            Collections.sort(model.getPoi(), new Comparator<POI>() {
                @Override
                public int compare(POI poi_sx, POI poi_dx)
                {
                    // Sorts in ascending order; POIs at 2.5 and 0.8 end up as 0.8 then 2.5.
                    // Because the sort works on the model's own list, every later read of that
                    // list sees this order.
                    return Double.compare(poi_sx.getDistanza(), poi_dx.getDistanza());
                }
            });
        }

        // The adapter gets the same position, which is 0,0 when the position is unknown.
        model.setAdapterPreferiti(new AdapterCard(getContext(), new LatLng(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione())));


        model.getAdapterPreferiti().setOnItemClickListener(new onItemClickListner()
        {
            @Override
            public void onItemClick(int pos) {
                // The position comes from the adapter and indexes the model list, which is the
                // list passed to setItems below.
                if (model.getPoi() != null)
                {
                    if (model.getPoi().size() > 0)
                    {
                        if (model.getPoi().get(pos) != null)
                        {
                            MainActivity.getInstance().apriDettaglioPOI(model.getPoi().get(pos).getIdPoi());
                        }
                    }
                }
            }
        });

        // The adapter is attached first and filled afterwards by setItems.
        recyclerViewPref.setAdapter(model.getAdapterPreferiti());

        model.getAdapterPreferiti().setItems(model.getPoi());
    }

}
