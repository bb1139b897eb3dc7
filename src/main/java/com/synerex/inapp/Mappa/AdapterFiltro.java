/*
 * Lists subcategory filters in a RecyclerView, one row each with a title and an icon. The list is
 * kept by reference, so a caller can flip a Sottocategoria's selected flag and rebind to recolour
 * its row. A tap passes only the row position to the OnItemClick listener set through
 * setOnItemClickListener.
 */
package com.synerex.inapp.Mappa;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synerex.inapp.R;
import com.synerex.inapp.custom.TextViewRegular;
import com.synerex.inapp.listner.OnItemClick;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.model.Sottocategoria;

import java.util.ArrayList;

public class AdapterFiltro extends RecyclerView.Adapter<AdapterFiltro.MyViewHolder> {

    Context context;

    /**
     * Must be set before any row is tapped, because bind's click handler calls it directly.
     */
    OnItemClick<Integer> listnerClick;
    ArrayList<Sottocategoria> lista;

    public AdapterFiltro(Context context, ArrayList<Sottocategoria> lista, onItemClickListner listnerLongClick) {
        this.context = context;
        this.lista = lista;
    }

    @NonNull
    @Override
    public AdapterFiltro.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.riga_filtri_layout, parent, false);
        return new AdapterFiltro.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterFiltro.MyViewHolder holder, int position) {
        holder.bind(lista.get(position), position);
    }

    public void setOnItemClickListener(OnItemClick<Integer> listnerClick) {
        this.listnerClick = listnerClick;
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never shared between rows.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextViewRegular textTitolo;

        ImageView image;

        public MyViewHolder(View view) {
            super(view);

            textTitolo = view.findViewById(R.id.txtTitoloFiltro);
            image = view.findViewById(R.id.iconaFiltro);
            itemView = view;
        }

        public void bind(Sottocategoria sottocategoria, int pos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when the row was bound, not the Sottocategoria
                    // itself.
                    listnerClick.onItemClick(pos);
                }
            });

            textTitolo.setText(sottocategoria.getTitoloSottoCategoria());

            // Both branches set a colour, so a reused holder never keeps the previous row's
            // selected colour.
            if (sottocategoria.getSelezionata()) {
                textTitolo.setTextColor(context.getResources().getColor(R.color.colorMenu_aperta));
            } else {
                textTitolo.setTextColor(context.getResources().getColor(R.color.colorTesto));
            }

            if (sottocategoria.getIconaSottoCategoria() != null && !sottocategoria.getIconaSottoCategoria().equals("")) {
                // The icon name gets the suffix "_filtro", so an icon "museo" loads drawable
                // museo_filtro; if no drawable has that name, the id is 0 and the background is
                // cleared.
                image.setBackgroundResource(context.getResources().getIdentifier(sottocategoria.getIconaSottoCategoria() + "_filtro", "drawable", context.getPackageName()));
            } else image.setBackground(null);
        }
    }
}
