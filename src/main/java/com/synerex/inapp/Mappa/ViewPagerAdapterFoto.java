/*
 * Pager adapter that shows one page per image URL in lista, each inflated from foto_layout and
 * loaded by Glide with center crop and a placeholder chosen from idCategoria. The page view itself
 * is returned as the page key, so isViewFromObject compares identity and destroyItem removes that
 * view.
 */
package com.synerex.inapp.Mappa;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.synerex.inapp.R;
import com.synerex.inapp.Utility;

import java.util.ArrayList;

public class ViewPagerAdapterFoto extends PagerAdapter {

    Context context;
    ArrayList<String> lista;
    /**
     * Overwritten on every instantiateItem, so these fields hold only the values of the most
     * recently created page.
     */
    ImageView image;
    int placeholder, type, idCategoria;

    public ViewPagerAdapterFoto(Context c, ArrayList<String> lista, int type, int idCategoria) {
        context = c; // Context
        this.lista = lista; // Link immagini
        this.type = type;
        this.idCategoria = idCategoria;
    }



    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.foto_layout, null);

        image = itemView.findViewById(R.id.imageFoto);
        placeholder = Utility.getPlaceholderCardGrande(idCategoria);

        // The image is taken from lista at this page's position, and the placeholder shows until
        // it loads.
        Glide.with(context).load(lista.get(position)).centerCrop().placeholder(placeholder).into(image);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
