package com.synerex.inapp.FlussoCardGrande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.synerex.inapp.App;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.Mappa.DettaglioPOIFragment;
import com.synerex.inapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardGrandeTest {

    MainActivity main;

    @Before
    public void setUp() {
        main = App.launch();
    }

    private ListaCardGrandeFragment section(int row) {
        App.tapMenuRow(main, row);
        ListaCardGrandeFragment list = (ListaCardGrandeFragment) App.screen(main);
        App.runUntil(() -> list.adapter != null);
        return list;
    }

    private DettaglioCardGrandeFragment open(ListaCardGrandeFragment list, int position) {
        App.row(list.recyclerView, position).performClick();
        App.runUntil(() -> App.screen(main) instanceof DettaglioCardGrandeFragment
                && ((DettaglioCardGrandeFragment) App.screen(main)).adapter != null);
        return (DettaglioCardGrandeFragment) App.screen(main);
    }

    @Test
    public void itineraryDetailShowsItsPlacesNearestFirstWithoutARoute() {
        ListaCardGrandeFragment list = section(4); // Itinerari, type 2
        assertEquals(2, list.recyclerView.getAdapter().getItemCount());
        assertEquals("Centro storico", App.text(App.row(list.recyclerView, 0), R.id.textTitoloCardGrande));
        assertEquals(View.GONE, App.row(list.recyclerView, 1).findViewById(R.id.textSottoTitoloCardGrande).getVisibility());

        DettaglioCardGrandeFragment detail = open(list, 0);
        assertEquals("Centro storico", detail.textTitolo.getText().toString());
        assertEquals("Due ore a piedi", detail.textSottotitolo.getText().toString());
        assertEquals(2, detail.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.layoutFrecciaDXDettaglioPOI.getVisibility());
        assertEquals(List.of("Cattedrale", "Castello Angioino", "Museo Civico"), App.cardTitles(detail.recyclerView));
        assertEquals(3, detail.mMap.getMarkers().size());
        assertTrue(detail.mMap.getPolylines().isEmpty());

        Marker castello = detail.mMap.getMarkers().get(0);
        assertEquals(main.getResources().getColor(R.color.color_attrazioni),
                ((android.graphics.drawable.ColorDrawable) detail.mMap.showInfoWindow(castello).findViewById(R.id.layoutSfondoIM).getBackground()).getColor());
        detail.mMap.tapInfoWindow(castello);
        App.runUntil(() -> App.screen(main) instanceof DettaglioPOIFragment);
        assertEquals(101, App.screen(main).getArguments().getInt("id_poi"));
    }

    @Test
    public void walkingRouteDrawsALineInListOrderAndTheHeaderSwitchesMapAndList() {
        DettaglioCardGrandeFragment detail = open(section(5), 0); // Percorsi a piedi, type 1

        assertEquals(1, detail.mMap.getPolylines().size());
        PolylineOptions route = detail.mMap.getPolylines().get(0);
        assertEquals(3, route.getPoints().size());
        assertEquals(41.2100, route.getPoints().get(0).latitude, 1e-9); // Trattoria del Porto, first in the itinerary
        assertEquals(main.getResources().getColor(R.color.colorAccent), route.getColor());
        assertEquals(5f, route.getWidth(), 0f);

        main.findViewById(R.id.iconMappa2).performClick();
        assertEquals(View.VISIBLE, detail.layoutMappa.getVisibility());
        assertEquals(View.GONE, detail.layoutCard.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iconLista2).getVisibility());
        main.findViewById(R.id.iconLista2).performClick();
        assertEquals(View.GONE, detail.layoutMappa.getVisibility());
        assertEquals(View.VISIBLE, detail.layoutCard.getVisibility());
    }

    @Test
    public void noItinerariesOrABackendErrorToast() {
        ListaCardGrandeFragment list = section(4);
        list.model.setItinerari(new java.util.ArrayList<>());
        list.mostraDati();
        assertEquals(main.getString(R.string.nessun_risultato), ShadowToast.getTextOfLatestToast());
        list.handlerDati.handleMessage(App.esito(false));
        assertEquals(main.getString(R.string.errore_generico), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itinerary65OpensTheOtherAppOrItsStorePage() {
        DettaglioCardGrandeFragment detail = open(section(4), 1);
        App.runUntil(() -> detail.itinerario != null);
        detail.layoutSuperiore.performClick();
        Uri store = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("market", store.getScheme());
        assertEquals("details", store.getHost());
        assertTrue(store.getQueryParameter("id").startsWith("com.synerex."));
    }
}
