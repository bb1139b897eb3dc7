/*
 * Robolectric tests for the map-and-list screen, run against a MainActivity launched fresh before
 * each test, with the shown MappaFragment read through its RecyclerView of cards and through its
 * map object's markers, camera and style. Cards are ordered nearest first when the device has a
 * position and in the order received when it does not, and the camera and the position marker
 * change with it. A tap on a marker's info window or on a card leads to DettaglioPOIFragment with
 * the place id. Other tests cover data reaching the fragment before the map exists, the list/map
 * switch, empty and failed results, and the subcategory filter. The marker helpers look markers up
 * by title, so these tests rely on the titles being distinct.
 */
package com.synerex.inapp.Mappa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.synerex.inapp.App;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.R;
import com.synerex.inapp.config;
import com.synerex.inapp.model.TagPOI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MappaFragmentTest {

    /**
     * Reassigned before every test, and again in the no-position test, which needs an activity
     * built after the permission is denied.
     */
    MainActivity main;

    @Before
    public void setUp() {
        main = App.launch();
    }

    /**
     * The cast fails if another fragment is on screen, so tests that navigate away check with
     * instanceof before reading the new screen.
     */
    private MappaFragment shown() {
        return (MappaFragment) App.screen(main);
    }

    private List<String> markerTitles(MappaFragment mappa) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : mappa.mMap.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Returns the first marker with that exact title, or null when none matches.
     */
    private Marker marker(MappaFragment mappa, String title) {
        for (Marker marker : mappa.mMap.getMarkers()) {
            if (marker.getTitle().equals(title)) return marker;
        }
        return null;
    }

    @Test
    public void homeShowsItsPlacesNearestFirstOnMapAndList() {
        MappaFragment mappa = shown();

        // Nearest first: the no-position test shows the same three places in their received order,
        // Castello Angioino first.
        assertEquals(List.of("Cattedrale", "Castello Angioino", "Museo Civico"), App.cardTitles(mappa.recyclerView));
        // The nearest card's distance is a whole number followed by " mt".
        assertEquals("164 mt", App.text(App.row(mappa.recyclerView, 0), R.id.textDistanzaCard));
        // With a position the camera sits at zoom 18. Without one it keeps the same latitude but
        // uses zoom 11.
        assertEquals(41.2139, mappa.mMap.getCameraTarget().latitude, 1e-9);
        assertEquals(18f, mappa.mMap.getCameraZoom(), 0f);
        // The map style JSON carries a rule for the poi feature type.
        assertTrue(mappa.mMap.getMapStyle().json.contains("\"featureType\":\"poi\""));
        // The places' markers sit next to the "SONO QUI" marker, which appears only when a
        // position is known. containsAll is used so that extra markers do not fail the check.
        assertTrue(markerTitles(mappa).containsAll(List.of("Castello Angioino", "Cattedrale", "Museo Civico", "SONO QUI")));

        Marker castello = marker(mappa, "Castello Angioino");
        // The icon is chosen per place, and the marker's tag is a TagPOI holding the place id that
        // a later tap passes on.
        assertEquals(R.drawable.monumento_pin, castello.getIcon().resourceId);
        assertEquals(101, ((TagPOI) castello.getTag()).getIdPOI());
        // The info window is coloured with color_attrazioni, the colour that goes with this place.
        View window = mappa.mMap.showInfoWindow(castello);
        assertEquals(main.getResources().getColor(R.color.color_attrazioni),
                ((ColorDrawable) window.findViewById(R.id.layoutSfondoIM).getBackground()).getColor());
        // The position marker gets no info window: showInfoWindow gives null.
        assertNull(mappa.mMap.showInfoWindow(marker(mappa, "SONO QUI")));

        // Navigation is not immediate, so runUntil keeps the looper going until the detail
        // fragment is on screen.
        mappa.mMap.tapInfoWindow(castello);
        App.runUntil(() -> App.screen(main) instanceof DettaglioPOIFragment);
        Fragment detail = App.screen(main);
        // The detail receives the id read from the marker's tag, 101, under the "id_poi" argument.
        assertEquals(101, detail.getArguments().getInt("id_poi"));
    }

    @Test
    public void placesThatComeBeforeTheMapGetTheirMarkersWhenItIsReady() {
        // The fragment is shown with the network off, and a successful result is then passed
        // straight to handlerDati while mMap is still null.
        App.offline();
        MappaFragment mappa = (MappaFragment) main.getMappaFragment();
        App.show(main, mappa);
        mappa.handlerDati.handleMessage(App.esito(true)); // the home's places, before the map
        // The three places already fill the list even though no map exists yet.
        assertEquals(3, mappa.adapter.getItemCount());

        // Once the map is ready, markers are built from the places already held, with no second
        // load.
        App.runUntil(() -> mappa.mMap != null);
        assertTrue(markerTitles(mappa).containsAll(List.of("Castello Angioino", "Cattedrale", "Museo Civico")));
    }

    @Test
    public void leavingBeforeTheAnswerCancelsTheDownload() {
        // A new fragment is bound to a section with the regular card stream code before being
        // shown.
        MappaFragment empty = App.forSection(new MappaFragment(), 999, config.cod_FLUSSO_CARD_NORMALI);
        App.show(main, empty);
        // Leaving right after showing means no answer has arrived, and App.finished checks the
        // fragment's async task.
        App.leave(main);
        App.finished(empty.async);
    }

    @Test
    public void withoutPositionServerOrderNoDistanceAndTheCityCamera() {
        // Denying the permission only affects activities built afterwards, so a second
        // MainActivity is built here.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment and its adapter can appear at different times, so the test waits for both.
        App.runUntil(() -> shown() != null && shown().adapter != null);
        MappaFragment mappa = shown();

        assertEquals(List.of("Castello Angioino", "Cattedrale", "Museo Civico"), App.cardTitles(mappa.recyclerView));
        // With no position, each card's distance row is GONE instead of showing an empty value.
        assertEquals(View.GONE, App.row(mappa.recyclerView, 0).findViewById(R.id.layoutDistanza).getVisibility());
        assertEquals(11f, mappa.mMap.getCameraZoom(), 0f);
        assertEquals(41.2139, mappa.mMap.getCameraTarget().latitude, 1e-9);
        assertFalse(markerTitles(mappa).contains("SONO QUI"));
    }

    @Test
    public void listAndMapIconsSwitchTheView() {
        MappaFragment mappa = shown();
        // The list and map icons belong to the activity's layout, not to the fragment.
        main.findViewById(R.id.iconLista).performClick();
        assertEquals(View.VISIBLE, mappa.layoutLista.getVisibility());
        assertEquals(View.GONE, mappa.layoutMappa.getVisibility());
        // The footer is hidden in list mode and visible again in map mode.
        assertEquals(View.GONE, main.findViewById(R.id.layoutFooterPOI).getVisibility());

        main.findViewById(R.id.iconMappa).performClick();
        assertEquals(View.VISIBLE, mappa.layoutMappa.getVisibility());
        assertEquals(View.GONE, mappa.layoutLista.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFooterPOI).getVisibility());
    }

    @Test
    public void cardTapOpensTheDetailAndNoPlacesOrAnErrorToast() {
        MappaFragment mappa = shown();
        mappa.adapter.setItems(mappa.model.getPoi()); // the caller refreshes the cards with its own list
        assertEquals(3, mappa.adapter.getItemCount());
        // Row 2 is the third card in nearest-first order, Museo Civico, whose id is 103.
        App.row(mappa.recyclerView, 2).performClick();
        App.runUntil(() -> App.screen(main) instanceof DettaglioPOIFragment);
        assertEquals(103, App.screen(main).getArguments().getInt("id_poi"));

        // With the model's list cleared, caricaDati finds nothing and shows the nessun_risultato
        // toast.
        mappa.model.getPoi().clear();
        mappa.caricaDati();
        assertEquals(main.getString(R.string.nessun_risultato), ShadowToast.getTextOfLatestToast());
        // A failed result from the handler shows errore_generico instead.
        mappa.handlerDati.handleMessage(App.esito(false));
        assertEquals(main.getString(R.string.errore_generico), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterKeepsOneSubcategoryAndTheSameRowShowsAllAgain() {
        App.tapMenuRow(main, 1); // Da vedere, type 3
        // The section change rebuilds the screen, so the test waits for the new fragment's
        // adapter.
        App.runUntil(() -> shown().adapter != null);
        MappaFragment mappa = shown();

        main.findViewById(R.id.iconFiltro).performClick();
        assertEquals(View.VISIBLE, mappa.layoutFiltri.getVisibility());
        RecyclerView rows = mappa.recyclerViewFiltro;
        // This section offers two subcategories.
        assertEquals(2, rows.getAdapter().getItemCount());
        // The order of the filter rows is not fixed, so the Musei row's position is looked up
        // first.
        int musei = App.text(App.row(rows, 0), R.id.txtTitoloFiltro).equals("Musei") ? 0 : 1;

        // Choosing a subcategory keeps only the matching card and marker (the position marker
        // stays), closes the panel and colours that row colorMenu_aperta.
        App.row(rows, musei).performClick();
        assertEquals(List.of("Museo Civico"), App.cardTitles(mappa.recyclerView));
        assertEquals(List.of("Museo Civico", "SONO QUI"), markerTitles(mappa));
        assertEquals(View.GONE, mappa.layoutFiltri.getVisibility());
        assertEquals(main.getResources().getColor(R.color.colorMenu_aperta),
                ((TextView) App.row(rows, musei).findViewById(R.id.txtTitoloFiltro)).getCurrentTextColor());

        // The filter icon toggles the panel: one tap opens it and the next closes it.
        main.findViewById(R.id.iconFiltro).performClick();
        main.findViewById(R.id.iconFiltro).performClick();
        assertEquals(View.GONE, mappa.layoutFiltri.getVisibility());
        main.findViewById(R.id.iconFiltro).performClick();
        // Tapping the selected row again removes the filter, brings back all three cards and
        // returns the row to colorTesto.
        App.row(mappa.recyclerViewFiltro, musei).performClick();
        assertEquals(3, App.cardTitles(mappa.recyclerView).size());
        assertEquals(main.getResources().getColor(R.color.colorTesto),
                ((TextView) App.row(mappa.recyclerViewFiltro, musei).findViewById(R.id.txtTitoloFiltro)).getCurrentTextColor());
    }
}
