/*
 * Shows the full detail of one news item, picked by its index in the list held by the shared view
 * model, and handles sharing its link. onCreate gets the activity-scoped SharedViewModel and
 * observes its selected event; because onCreate runs first, the model is ready when onCreateView
 * reads the item. onCreateView takes the index and category id from the arguments, fills the text,
 * image and link area, and reveals the share icon held by the model. A NOTIZIA_CONDIVIDI event
 * sends the link through a system chooser and then resets the event. Opening the link and sharing
 * are both tracked with the category id.
 */
package com.synerex.inapp.Notizie;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.R;
import com.synerex.inapp.Utility;
import com.synerex.inapp.custom.TextViewBold;
import com.synerex.inapp.custom.TextViewLight;
import com.synerex.inapp.custom.TextViewRegular;
import com.synerex.inapp.model.Notizia;
import com.synerex.inapp.wm.EventsClick;
import com.synerex.inapp.wm.SharedViewModel;

public class DettaglioNotiziaFragment extends Fragment
{
    View mainView ;
    ImageView image ;
    TextViewBold textTitolo;
    TextViewLight textData, textAutore ;
    TextViewRegular textTesto;
    SharedViewModel model;
    Notizia notizia = null;
    /**
     * Stays -1 until it is read from the arguments. Any negative value skips filling the view and
     * shows a generic error toast instead.
     */
    int index = -1;
    RelativeLayout layoutLink;
    String idCategoria;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.dettaglio_notizia_layout, container, false);

        // The arguments come from apriDettaglio in NotizieFragment. If the key is missing, getInt
        // returns 0.
        index = getArguments().getInt("index");
        idCategoria = getArguments().getString("idCategoria");

        if (index >= 0)
        {
            // The index is a position in the same model list that the list fragment's adapter
            // shows, so it selects the row that was tapped.
            notizia = model.getNotizie().get(index);

            textData = mainView.findViewById(R.id.textDataNotiziaDett);
            textTitolo = mainView.findViewById(R.id.textTitoloNotiziaDett);
            textTesto = mainView.findViewById(R.id.textDescrizioneNotiziaDett);
            textAutore = mainView.findViewById(R.id.textAutoreNotiziaDett);
            image = mainView.findViewById(R.id.imageNotiziaDett);
            layoutLink = mainView.findViewById(R.id.layoutLink);

            if (notizia.getData() != null)
                textData.setText(Utility.stringToDate(notizia.getData()));

            // Without an author the author line is removed from the layout instead of being left
            // blank.
            if (notizia.getAutore() != null)
                textAutore.setText(notizia.getAutore());
            else
                textAutore.setVisibility(View.GONE);

            if (notizia.getTitolo() != null)
                textTitolo.setText(notizia.getTitolo());

            if (notizia.getDescrizione() != null)
                Utility.StringHTML(textTesto, notizia.getDescrizione());

            // Without a link the link row is hidden, so the click listener set below cannot be
            // reached.
            if (notizia.getLink() ==  null)
            {
                layoutLink.setVisibility(View.GONE);
            }

            layoutLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tracks the link opening under a tag built from the category id, for example
                    // nw_l_12 for category 12.
                    Utility.setTracker("nw_l_" + idCategoria);
                    Utility.apriLink(notizia.getLink());
                }
            });

            Glide.with(this).
            load(notizia.getImmagine()).
            centerCrop().
            error(R.drawable.news_placeholder).
            placeholder(R.drawable.news_placeholder).
            into(image);

            // The share icon belongs to the activity layout and is reached through the model. It
            // becomes visible only when an item was found.
            model.getImageCondividi().setVisibility(View.VISIBLE);
        }
        else
            Utility.showToast(getContext(), getResources().getString(R.string.errore_generico));

        // Runs in both branches, so the sponsored-POI footer is always hidden on this screen.
        model.setVisibleFooterPOIsponsorizzati(false);
        return mainView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        model = ViewModelProviders.of(MainActivity.getInstance()).get(SharedViewModel.class);

        model.getSelected().observe(this, new Observer<EventsClick>()
        {
            @Override
            public void onChanged(@Nullable EventsClick eventsClick)
            {
                // Only the share event is handled here. Without a link nothing is sent, but the
                // event is still reset.
                if (eventsClick == EventsClick.NOTIZIA_CONDIVIDI)
                {
                    if (notizia.getLink() != null)
                    {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, notizia.getLink());
                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.condividi)));
                        // Recorded after the chooser opens, for example as nw_s_12 for category
                        // 12.
                        Utility.setTracker("nw_s_" + idCategoria);
                    }

                    // Resetting to ND keeps the same share event from being handled again when the
                    // selection is observed later.
                    model.select(EventsClick.ND);
                }
            }
        });
    }
}
