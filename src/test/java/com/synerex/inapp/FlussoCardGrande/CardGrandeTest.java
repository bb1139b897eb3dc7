/*
 * Robolectric tests of the itinerary list and detail screens, reached through menu rows 4 and 5.
 * section() taps a row and waits for the list's adapter, and open() taps a card and waits for the
 * detail and its adapter, so assertions run on loaded data. Some tests go offline and call the
 * detail's handlers themselves to choose the order in which places and itinerary arrive. They
 * check cards, markers, the walking route, the header's map and list switch, downloads that end
 * after leaving, toasts, and a link that starts another activity.
 */
package com.synerex.inapp.FlussoCardGrande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.synerex.inapp.App;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.Mappa.DettaglioPOIFragment;
import com.synerex.inapp.R;
import com.synerex.inapp.config;
import com.synerex.inapp.model.Itinerario;
import com.synerex.inapp.model.POI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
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
        // A non-null adapter is the sign that the list's data has arrived.
        App.runUntil(() -> list.adapter != null);
        return list;
    }

    private DettaglioCardGrandeFragment open(ListaCardGrandeFragment list, int position) {
        // App.row binds a fresh holder the way the list does, so the click reaches the adapter's
        // own listener.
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
        // The second itinerary is expected to hide its subtitle rather than show it empty.
        assertEquals(View.GONE, App.row(list.recyclerView, 1).findViewById(R.id.textSottoTitoloCardGrande).getVisibility());

        DettaglioCardGrandeFragment detail = open(list, 0);
        assertEquals("Centro storico", detail.textTitolo.getText().toString());
        assertEquals("Due ore a piedi", detail.textSottotitolo.getText().toString());
        assertEquals(2, detail.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.layoutFrecciaDXDettaglioPOI.getVisibility());
        // Order depends on the fix App.launch sets at 41.2139, 13.5713.
        assertEquals(List.of("Cattedrale", "Castello Angioino", "Museo Civico"), App.cardTitles(detail.recyclerView));
        assertEquals(3, detail.mMap.getMarkers().size());
        // An itinerary of type 2 gets markers but no route line.
        assertTrue(detail.mMap.getPolylines().isEmpty());

        Marker castello = detail.mMap.getMarkers().get(0);
        // The info window's background takes the category colour of the place behind the marker.
        assertEquals(main.getResources().getColor(R.color.color_attrazioni),
                ((android.graphics.drawable.ColorDrawable) detail.mMap.showInfoWindow(castello).findViewById(R.id.layoutSfondoIM).getBackground()).getColor());
        // Tapping the info window is expected to open the detail of place 101.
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
        // The first route point is the itinerary's first place, not the nearest one.
        assertEquals(41.2100, route.getPoints().get(0).latitude, 1e-9); // Trattoria del Porto, first in the itinerary
        assertEquals(main.getResources().getColor(R.color.colorAccent), route.getColor());
        assertEquals(5f, route.getWidth(), 0f);

        // The map and list icons live in the activity's header, not the fragment, so they are
        // found on main.
        main.findViewById(R.id.iconMappa2).performClick();
        assertEquals(View.VISIBLE, detail.layoutMappa.getVisibility());
        assertEquals(View.GONE, detail.layoutCard.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iconLista2).getVisibility());
        main.findViewById(R.id.iconLista2).performClick();
        assertEquals(View.GONE, detail.layoutMappa.getVisibility());
        assertEquals(View.VISIBLE, detail.layoutCard.getVisibility());
    }

    /** A detail opened while offline, so the test hands it the answers in the order it chooses. */
    private DettaglioCardGrandeFragment offlineDetail(ListaCardGrandeFragment list, int id) {
        list.apriDettaglio(id);
        // Running the pending transaction now makes App.screen return the new detail at once.
        main.getSupportFragmentManager().executePendingTransactions();
        return (DettaglioCardGrandeFragment) App.screen(main);
    }

    private void placesArrive(DettaglioCardGrandeFragment detail, List<POI> places) {
        // A fresh copy keeps the detail's list apart from the one the test holds.
        detail.model.setPoi(new ArrayList<>(places));
        // An esito of true tells the detail that the places are in its model.
        detail.handlerPOI.handleMessage(App.esito(true));
    }

    private void detailArrives(DettaglioCardGrandeFragment detail, Itinerario itinerario) {
        // The detail handler reads the itinerary from the message data under the key "itinerario".
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putSerializable("itinerario", itinerario);
        msg.setData(b);
        detail.handlerDatiDettaglio.handleMessage(msg);
    }

    @Test
    public void placesBeforeTheDetailWaitForItForMarkersAndRoute() {
        ListaCardGrandeFragment list = section(5);
        DettaglioCardGrandeFragment online = open(list, 0);
        // The online detail supplies a real itinerary and its places to replay later.
        App.runUntil(() -> online.itinerario != null);
        Itinerario itinerario = online.itinerario;
        List<POI> places = new ArrayList<>(online.model.getPoi());
        // With no active network, the offline detail's own downloads cannot answer first.
        App.offline();

        DettaglioCardGrandeFragment detailLast = offlineDetail(list, itinerario.getIdItinerario());
        App.runUntil(() -> detailLast.mMap != null);
        placesArrive(detailLast, places);
        // Places alone draw nothing: markers wait for the itinerary.
        assertTrue(detailLast.mMap.getMarkers().isEmpty());
        detailArrives(detailLast, itinerario);
        // Once both have arrived, the same three markers and one route appear as online.
        assertEquals(3, detailLast.mMap.getMarkers().size());
        assertEquals(1, detailLast.mMap.getPolylines().size());
    }

    @Test
    public void leavingTheListOrADetailBeforeTheirAnswersCancelsTheDownloads() {
        // Category 999 with the large-card type is used so that the list's download is still
        // pending when the user leaves.
        ListaCardGrandeFragment list = App.forSection(new ListaCardGrandeFragment(), 999, config.cod_FLUSSO_CARD_GRANDI);
        App.show(main, list);
        App.leave(main);
        App.finished(list.async);

        DettaglioCardGrandeFragment detail = new DettaglioCardGrandeFragment();
        Bundle id = new Bundle();
        // The detail takes its itinerary id under the plain key "id".
        id.putInt("id", 999);
        detail.setArguments(id);
        App.show(main, detail);
        App.leave(main);
        App.finished(detail.async);
        // Both of the detail's tasks, itinerary and places, must reach FINISHED.
        App.finished(detail.asyncPOI);
    }

    @Test
    public void noItinerariesOrABackendErrorToast() {
        ListaCardGrandeFragment list = section(4);
        list.model.setItinerari(new java.util.ArrayList<>());
        // Showing an empty itinerary list raises the no-result toast.
        list.mostraDati();
        assertEquals(main.getString(R.string.nessun_risultato), ShadowToast.getTextOfLatestToast());
        // An esito of false from the list's download raises the generic error toast.
        list.handlerDati.handleMessage(App.esito(false));
        assertEquals(main.getString(R.string.errore_generico), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itinerary65OpensTheOtherAppOrItsStorePage() {
        DettaglioCardGrandeFragment detail = open(section(4), 1);
        App.runUntil(() -> detail.itinerario != null);
        // The header of this itinerary starts an activity whose URI has the market scheme and the
        // details host, pointing at a package of the same vendor.
        detail.layoutSuperiore.performClick();
        Uri store = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("market", store.getScheme());
        assertEquals("details", store.getHost());
        assertTrue(store.getQueryParameter("id").startsWith("com.synerex."));
    }
}
