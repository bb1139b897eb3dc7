/*
 * Feeds a RecyclerView with one menu row per Sezione in the list it is given, inflating
 * riga_menu_layout for each position. Each row shows the section title, an icon looked up by name
 * among the app's drawables, a title colour that marks the selected section, and a background
 * chosen by the section's category. A tap goes to whichever listener the constructor set: the
 * position-based one or the one that receives the section.
 */
package com.synerex.inapp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.inapp.listner.OnItemClick;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.model.Sezione;

import java.util.ArrayList;

public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.MyViewHolder> {

    /**
     * Kept as the reference the caller passed, so getItemCount and binding read whatever the list
     * holds at that moment.
     */
    ArrayList<Sezione> lista;
    Context context;
    /**
     * Each constructor sets only one of these two listeners; bind tries listnerClick first and
     * otherwise hands the tap to mListener.
     */
    onItemClickListner listnerClick;
    OnItemClick<Sezione> mListener;

    //Costruttore
    public AdapterMenu(Context context, ArrayList<Sezione> lista, onItemClickListner listner) {
        this.context=context;
        this.lista=lista;
        this.listnerClick=listner;
    }

    /**
     * With this constructor a tapped row hands its section itself to onItemClick.
     */
    public AdapterMenu(Context context, ArrayList<Sezione> lista, OnItemClick<Sezione> onItemClick) {
        this.context=context;
        this.lista=lista;
        this.mListener = onItemClick;
    }


    @Override
    @NonNull
    public MyViewHolder  onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.riga_menu_layout, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        myViewHolder.bind(lista.get(i),i);

    }

    @Override
    public int getItemCount() {
        return  lista.size();
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position and one section's row state never lands on another section's
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTitolo;
        ImageView image;
        LinearLayout layout;
        View itemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            textTitolo = itemView.findViewById(R.id.txtTitolo);
            image = itemView.findViewById(R.id.iconasezione);
            layout = itemView.findViewById(R.id.layout);
            this.itemView=itemView;
        }

        /**
         * pos is captured when the row is bound, so the listener reports the position the row had
         * at its last bind.
         */
        public void bind(final Sezione sezione, final int pos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listnerClick != null)
                        listnerClick.onItemClick(pos);
                    else
                        mListener.onItemClick(sezione);
                }
            });
            if (sezione != null) {
                if (sezione.getTitolo() != null) {
                    textTitolo.setText(sezione.getTitolo());
                    // Both branches set a colour, so a rebound row never keeps the colour of its
                    // previous state.
                    if(sezione.getSelezionata()==true) {
                        textTitolo.setTextColor(context.getResources().getColor(R.color.colorMenu_aperta));
                    } else {
                        textTitolo.setTextColor(context.getResources().getColor(R.color.colorMenu));
                    }
                }

                if (sezione.getIcona() != null) {
                    // getIdentifier turns the icon name into a drawable resource ID at runtime: an
                    // icon value x resolves to R.drawable.x in the app's own package.
                    image.setImageResource(context.getResources().getIdentifier(sezione.getIcona(), "drawable", context.getPackageName()));
                }

            }

           // Attractions, itineraries, typical products and experiences get the highlighted row
           // background. This check sits outside the null test above, so a null sezione throws
           // here.
           if(sezione.getIDCategoria()==config.ATTRAZIONI ||  sezione.getIDCategoria()==config.ITINERARI || sezione.getIDCategoria()==config.PRODOTTI_TIPICI ||  sezione.getIDCategoria()==config.ESPERIENZE)
           {
               layout.setBackgroundColor(context.getResources().getColor(R.color.sfondo_riga_menu_evidenziata));
           } else layout.setBackgroundColor(context.getResources().getColor(R.color.sfondo_riga_menu));



        }
    }
}
