/*
 * Fills a RecyclerView with POI cards that show a title, a subtitle, a distance, an image and a
 * subcategory icon. setItems replaces the backing list and notifies the view, and onBindViewHolder
 * hands each POI and its position to MyViewHolder.bind. A tap on a card passes only its position
 * to the listener set through setOnItemClickListener, so the receiver must map the position back
 * to its own copy of the list. The user position is fixed at construction and decides for every
 * card whether the distance row is shown.
 */
package com.synerex.inapp.Mappa;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.synerex.inapp.R;
import com.synerex.inapp.Utility;
import com.synerex.inapp.custom.TextViewBold;
import com.synerex.inapp.custom.TextViewLight;
import com.synerex.inapp.custom.TextViewMedium;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.model.POI;

import java.util.ArrayList;
import java.util.List;

public class AdapterCard extends RecyclerView.Adapter<AdapterCard.MyViewHolder> {

    Context context;

    onItemClickListner listnerClick;
    /**
     * Starts empty so that getItemCount returns 0 until setItems is called.
     */
    List<POI> lista = new ArrayList<>();
    /**
     * Shared by all holders; bind resets it before each use so that an earlier card's URL never
     * carries over.
     */
    String urlImmagine;
    /**
     * Never updated after construction, so a new user position needs a new adapter.
     */
    LatLng posizione_utente;

    public AdapterCard(Context context, LatLng posizione_utente) {
        this.context = context;
        this.posizione_utente = posizione_utente;
    }

    @NonNull
    @Override
    public AdapterCard.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
        return new AdapterCard.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterCard.MyViewHolder holder, int position) {
        holder.bind(lista.get(position), position);
    }

    public void setOnItemClickListener(onItemClickListner listnerClick) {
        this.listnerClick = listnerClick;
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    /**
     * A non-null list is kept by reference, not copied, so later changes by the caller show
     * through. A null list leaves this adapter with a new empty list; the caller's list is never
     * cleared.
     */
    public void setItems(List<POI> listaPOI) {
        lista = new ArrayList<>();
        if (listaPOI != null)
            lista = listaPOI;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextViewBold textTitolo;
        TextViewMedium textSottoTitolo;
        TextViewLight textDistanza;
        ImageView image, imageSottoCategoria;
        RelativeLayout layoutDistanza;

        public MyViewHolder(View view) {
            super(view);

            textTitolo = view.findViewById(R.id.textTitoloCard);
            textSottoTitolo = view.findViewById(R.id.textSottoTitoloCard);
            textDistanza = view.findViewById(R.id.textDistanzaCard);
            image = view.findViewById(R.id.imageCard);
            imageSottoCategoria = view.findViewById(R.id.imageSottoCategoria);
            layoutDistanza = view.findViewById(R.id.layoutDistanza);
            itemView = view;
        }

        /**
         * Every view is set again on each bind because holders are reused; a null poi leaves the
         * previous contents in place and only updates the click listener.
         */
        public void bind(POI poi, int pos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setOnItemClickListener must be called before a card is tapped, because the
                    // listener is called directly with the position captured at bind time.
                    listnerClick.onItemClick(pos);
                }
            });

            if (poi != null) {

                if (poi.getTitolo() != null)
                    textTitolo.setText(poi.getTitolo());

                // An empty subtitle, or one that is literally two quote characters, clears the
                // text a rebound holder showed before.
                if (poi.getSottotitolo() != null && !poi.getSottotitolo().equals("") && !poi.getSottotitolo().equals("\"\""))
                    textSottoTitolo.setText(poi.getSottotitolo());
                else
                    textSottoTitolo.setText("");

                // The distance is shown only when both coordinates are non-zero; for example, (0,
                // 12.5) hides the row and clears its text.
                if (posizione_utente.latitude != 0 && posizione_utente.longitude != 0) {
                    textDistanza.setText("" + Utility.distanzaToString(poi.getDistanza()));
                    layoutDistanza.setVisibility(View.VISIBLE);
                } else {
                    layoutDistanza.setVisibility(View.GONE);
                    textDistanza.setText("");
                }


                // A POI with no images loads the empty string, so Glide falls back to the category
                // placeholder.
                urlImmagine = "";
                if (poi.getImmagini() != null && poi.getImmagini().size() > 0)
                    urlImmagine = poi.getImmagini().get(0);


                // centerCrop fills the card, and thumbnail(0.1f) shows a tenth-size version first
                // while the full image loads.
                Glide.with(context)
                        .load(urlImmagine)
                        .centerCrop()
                        .thumbnail(0.1f)
                        .placeholder(Utility.getPlaceholder(poi.getIdCategoria()))
                        .into(image);

                // The icon name is resolved as a drawable in the app's package; if no drawable has
                // that name, getIdentifier returns 0 and the background is removed.
                if (poi.getIcona() != null) {
                    imageSottoCategoria.setBackgroundResource(context.getResources().getIdentifier(poi.getIcona(), "drawable", context.getPackageName()));
                }else imageSottoCategoria.setBackground(null);
            }
        }
    }
}
