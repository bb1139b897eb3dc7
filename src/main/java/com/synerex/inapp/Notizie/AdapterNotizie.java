/*
 * Displays a list of Notizia items as cards in a RecyclerView and reports taps back through the
 * listener passed to the constructor. Each holder looks up its views once, and bind fills them
 * from one item and wires the row click to that item's position. Null text fields leave the
 * matching view unchanged, and the image is loaded asynchronously with a placeholder shown while
 * loading and on failure.
 */
package com.synerex.inapp.Notizie;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.R;
import com.synerex.inapp.Utility;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.model.Notizia;

import java.util.ArrayList;

public class AdapterNotizie extends RecyclerView.Adapter <AdapterNotizie.MyViewHolder>
{
    Context context;
    ArrayList<Notizia> lista;
    onItemClickListner listnerClick;

    /**
     * Holds the card views found in the inflated layout, so bind can fill them without searching
     * the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView textTitolo, textDescrizione, textData;
        ImageView image ;
        View itemView = null;
        private Notizia notizia = null;

        public MyViewHolder (View view)
        {
            super(view);
            textTitolo = view.findViewById(R.id.textTitoloNotizia) ;
            textData = view.findViewById(R.id.textDataNotizia) ;
            textDescrizione = view.findViewById(R.id.textDescrizioneNotizia) ;
            image = view.findViewById(R.id.imageNotizia);

            this.itemView = view;
        }

        /**
         * Called from onBindViewHolder for each position. The click listener captures pos, so a
         * tap reports the adapter position at bind time rather than the item itself.
         */
        public void bind (final Notizia val, final int pos)
        {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listnerClick.onItemClick(pos);
                }
            });

            // With a null item only the click listener is set, and the views keep whatever they
            // last showed.
            if (val != null)
            {
                if (val.getTitolo() != null)
                    textTitolo.setText(val.getTitolo());

                if (val.getData() != null)
                    textData.setText(Utility.stringToDate(val.getData()));

                if (val.getDescrizione() != null)
                    Utility.StringHTML(textDescrizione, val.getDescrizione());

                // Glide is bound to the main activity rather than to this view. A thumbnail at 10%
                // of full size appears first, and the list placeholder is shown while loading and
                // again if the load fails.
                Glide.with(MainActivity.getInstance()).load(val.getImmagine()).
                        centerCrop().
                        thumbnail( 0.1f ).
                        error(R.drawable.news_placeholder_list).
                        placeholder(R.drawable.news_placeholder_list)
                        .into(image);
            }
        }
    }


    /**
     * The list is kept by reference, so each bind shows whatever the caller's list holds at that
     * moment.
     */
    public AdapterNotizie(Context context, ArrayList<Notizia> lista, onItemClickListner clickListner)
    {
        this.context = context ;
        this.lista = lista ;
        this.listnerClick = clickListner ;
    }

    @NonNull
    @Override
    public AdapterNotizie.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_notizia_layout, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull AdapterNotizie.MyViewHolder holder, int position) {
        holder.bind(lista.get(position), position);
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    /**
     * Returning the position gives every row its own view type, so a holder created for one
     * position is never reused at another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
