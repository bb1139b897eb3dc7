/*
 * RecyclerView adapter that shows Itinerario items as large cards. Each bind fills the title, an
 * optional HTML subtitle and description, and the first image, which Glide loads center-cropped
 * with a placeholder chosen by category. A tap passes the card's position to the listener given
 * through setOnItemClickListener. The list is kept as the reference given to the constructor.
 */
package com.synerex.inapp.FlussoCardGrande;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.synerex.inapp.R;
import com.synerex.inapp.Utility;
import com.synerex.inapp.custom.TextViewBold;
import com.synerex.inapp.custom.TextViewLight;
import com.synerex.inapp.custom.TextViewRegular;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.model.Itinerario;

import java.util.ArrayList;

public class AdapterCardGrande extends RecyclerView.Adapter<AdapterCardGrande.MyViewHolder> {

    Context context;
    ArrayList<Itinerario> lista;
    onItemClickListner listnerClick;
    /**
     * Shared by all holders; each bind resets it before use.
     */
    String urlImmagine;

    public AdapterCardGrande(Context context, ArrayList<Itinerario> lista) {
        this.context = context;
        this.lista = lista;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_grande, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(lista.get(position), position);
    }

    public void setOnItemClickListener(onItemClickListner listnerClick) {
        this.listnerClick = listnerClick;
    }


    @Override
    public int getItemCount() {
        return lista.size();
    }

    /**
     * Every position gets its own view type, so RecyclerView only recycles a holder for the same
     * position and never reuses another row's views.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextViewBold textTitolo;
        TextViewLight textSottoTitolo;
        TextViewRegular textDescrizione;
        ImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);

            textTitolo = itemView.findViewById(R.id.textTitoloCardGrande);
            textSottoTitolo = itemView.findViewById(R.id.textSottoTitoloCardGrande);
            textDescrizione = itemView.findViewById(R.id.textDescrizioneCardGrande);
            image = itemView.findViewById(R.id.imageCardGrande);

            this.itemView =  itemView;
        }

        /**
         * pos is fixed at bind time, and the click reports that index.
         */
        public void bind(final Itinerario itinerario, final int pos) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the card is tapped, so one set after binding still
                    // applies.
                    listnerClick.onItemClick(pos);
                }
            });

            if (itinerario != null) {
                // A null title leaves the text view unchanged.
                if (itinerario.getTitolo() != null) {
                    textTitolo.setText(itinerario.getTitolo());
                }

                // A subtitle that is two double-quote characters counts as empty, like null or "",
                // and the view is hidden with GONE.
                if ((itinerario.getSottotitolo()!=null) && (!itinerario.getSottotitolo().equals("")) && (!itinerario.getSottotitolo().equals("\"\"") ) ) {
                    Utility.StringHTML(textSottoTitolo, itinerario.getSottotitolo());
                    textSottoTitolo.setVisibility(View.VISIBLE);
                }else{
                    textSottoTitolo.setVisibility(View.GONE);
                }

                // When the description is empty the text is cleared, but the view is not hidden
                // as the subtitle is.
                if ((itinerario.getDescrizione()!=null)  && (!itinerario.getDescrizione().equals("")) && (!itinerario.getDescrizione().equals("\"\"")) ) {
                    Utility.StringHTML(textDescrizione, itinerario.getDescrizione());
                } else {
                    textDescrizione.setText("");
                }


                // An empty string is passed to Glide when the itinerary has no images.
                urlImmagine="";
                if( (itinerario.getImmagini() != null) && (itinerario.getImmagini().size()> 0) ){
                    urlImmagine = itinerario.getImmagini().get(0);
                }
                // thumbnail(0.1f) first shows a version loaded at a tenth of the target size while
                // the full image loads.
                Glide.with(context)
                        .load(urlImmagine)
                        .centerCrop()
                        .thumbnail(0.1f)
                        .placeholder(Utility.getPlaceholderCardGrande(itinerario.getIdCategoria()))
                        .into(image);
            }
        }
    }
}
