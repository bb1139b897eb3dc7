/*
 * Supplies the pages of a ViewPager of point-of-interest cards. Each page inflates poi_card and
 * fills it from the POI at that position: title, subtitle, distance label, first image loaded
 * through Glide with a category placeholder from Utility, and a sub-category icon looked up by
 * name. Tapping a card logs a tracker event and asks MainActivity to open that POI's detail. Each
 * page is keyed by its own card view, added to the container on creation and removed on destroy.
 */
package com.synerex.inapp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.synerex.inapp.custom.TextViewBold;
import com.synerex.inapp.custom.TextViewLight;
import com.synerex.inapp.custom.TextViewMedium;
import com.synerex.inapp.model.POI;

import java.util.ArrayList;

public class ViewPagerAdapterPOI extends PagerAdapter {

	Context context;
	ArrayList<POI> lista;
	/**
	 * Scratch value reset for every page; it carries nothing between pages.
	 */
	String urlImmagine;
	/**
	 * Must be non-null; 0 on either axis means the user's position is unknown and hides the
	 * distance.
	 */
	LatLng posizione_utente;

	public ViewPagerAdapterPOI(Context context, ArrayList<POI> lista, LatLng posizione_utente) {
		this.context = context;
		this.lista = lista;
		this.posizione_utente = posizione_utente;
	}


	@Override
	public int getCount() {
		return lista.size();
	}


	/**
	 * Pages are keyed by the card view itself, so a view matches only the object instantiateItem
	 * returned for it.
	 */
	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		RelativeLayout card = null;

		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		card = (RelativeLayout) layoutinflater.inflate(R.layout.poi_card, null);
		TextViewBold textTitolo = card.findViewById(R.id.textTitoloCard);
		TextViewMedium textSottotitolo = card.findViewById(R.id.textSottoTitoloCard);
		TextViewLight textDistanza = card.findViewById(R.id.textDistanzaCard);
		ImageView immagine = card.findViewById(R.id.imageCard);
		ImageView immagine_sottocategoria = card.findViewById(R.id.imageSottoCategoria);
		RelativeLayout layoutDistanza = card.findViewById(R.id.layoutDistanza);

		// A null entry still yields an empty card, so the page count stays equal to the list size.
		if(lista.get(position) != null) {


			// Titolo
			if(lista.get(position).getTitolo() != null) {
				textTitolo.setText(lista.get(position).getTitolo());
			}

			// Sottotitolo
			if(lista.get(position).getSottotitolo() != null && !lista.get(position).getSottotitolo().equals("") && !lista.get(position).getSottotitolo().equals("\"\"") ) {
				// Reached only for a subtitle that is non-empty and not the literal two-character
				// string of double quotes.
				textSottotitolo.setText(lista.get(position).getSottotitolo());
			}

			// Distanza

			if(posizione_utente.latitude != 0 && posizione_utente.longitude != 0 ) {
				// The distance comes precomputed on the POI and Utility formats it, e.g. 0.35 km
				// shows as 350 mt.
				textDistanza.setText(""+ Utility.distanzaToString(lista.get(position).getDistanza()));
				layoutDistanza.setVisibility(View.VISIBLE);
			}else{
				layoutDistanza.setVisibility(View.GONE);
				textDistanza.setText("");
			}

			// Immagine Card

			urlImmagine = "";
			if(lista.get(position).getImmagini() != null && lista.get(position).getImmagini().size() > 0){
				urlImmagine = lista.get(position).getImmagini().get(0);
			}

			// With no images urlImmagine stays empty. The placeholder follows the POI's category
			// and is 0 for categories getPlaceholder does not cover.
			Glide.with(context).load(urlImmagine).centerCrop().thumbnail(0.1f).placeholder(Utility.getPlaceholder(lista.get(position).getIdCategoria())).into(immagine);

			// Immagine sottocategoria

			if(lista.get(position).getIcona()!= null) {
				String cod_icona = lista.get(position).getIcona();
				// getIdentifier resolves the icon code as a drawable name and returns 0 when none
				// exists, and setBackgroundResource(0) removes the background.
				int drawable_icona = context.getResources().getIdentifier(cod_icona, "drawable", context.getPackageName());
				immagine_sottocategoria.setBackgroundResource(drawable_icona);
			}else{
				immagine_sottocategoria.setBackground(null);
			}

			card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the page is built, but the list is read again at
					// click time.
					if(lista.get(position) != null) {
						Utility.setTracker("banner_" + lista.get(position).getIdPoi());
						MainActivity.getInstance().apriDettaglioPOI(lista.get(position).getIdPoi());
					}
				}
			});

		}

		// The card must be added to the container here; destroyItem later removes this same view.
		container.addView(card);

		return card;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
