/*
 * Robolectric tests of the main activity, each starting from App.launch on the home map. They
 * cover the drawer menu's highlighting and the selection flags kept in config.lista_sezioni, the
 * header icons and StatoHeader values for each section type, back navigation from a place detail,
 * the sponsored carousel's period and footer, and Utility helpers for tracker names and distances.
 * The last test checks that two back presses close together exit and close the database, while
 * presses further apart do not.
 */
package com.synerex.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synerex.inapp.Mappa.DettaglioPOIFragment;
import com.synerex.inapp.Mappa.MappaFragment;
import com.synerex.inapp.Notizie.NotizieFragment;
import com.synerex.inapp.listner.OnItemClick;
import com.synerex.inapp.model.POI;
import com.synerex.inapp.model.Sezione;
import com.synerex.inapp.wm.StatoHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity main;

    @Before
    public void setUp() {
        main = App.launch();
    }

    private void tapMenuRow(int position) {
        App.tapMenuRow(main, position);
    }

    private boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void menuRowOpensItsSectionAndBecomesSelected() {
        RecyclerView menu = main.findViewById(R.id.left_drawer);
        TextView home = App.row(menu, 0).findViewById(R.id.txtTitolo);
        // At launch, row 0, the home, is drawn as selected, in the open-menu text colour and the
        // highlighted background.
        assertEquals(main.getResources().getColor(R.color.colorMenu_aperta), home.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.sfondo_riga_menu_evidenziata),
                ((ColorDrawable) App.row(menu, 0).findViewById(R.id.layout).getBackground()).getColor());
        // Rows not selected keep the plain background.
        assertEquals(main.getResources().getColor(R.color.sfondo_riga_menu),
                ((ColorDrawable) App.row(menu, 3).findViewById(R.id.layout).getBackground()).getColor());
        assertTrue(App.screen(main) instanceof MappaFragment);

        tapMenuRow(3); // Notizie, type 5

        assertTrue(App.screen(main) instanceof NotizieFragment);
        // Selection lives in the shared config.lista_sezioni list: tapping row 3 moves the flag
        // there from row 0.
        assertTrue(config.lista_sezioni.get(3).getSelezionata());
        assertFalse(config.lista_sezioni.get(0).getSelezionata());
        TextView news = App.row(menu, 3).findViewById(R.id.txtTitolo);
        assertEquals(main.getResources().getColor(R.color.colorMenu_aperta), news.getCurrentTextColor());
        // A news section sets the share header state and hides the list icon and the sponsored
        // footer.
        assertEquals(StatoHeader.CONDIVIDI, main.model.getStatoHeader());
        assertFalse(visible(R.id.iconLista));
        assertFalse(visible(R.id.layoutFooterPOI));
    }

    @Test
    public void aMenuBuiltWithAnItemListenerHandsOnTheTappedSection() {
        List<Sezione> tapped = new ArrayList<>();
        // A standalone list tests AdapterMenu apart from the drawer: its listener just collects
        // what is tapped.
        RecyclerView menu = new RecyclerView(main);
        menu.setLayoutManager(new LinearLayoutManager(main));
        menu.setAdapter(new AdapterMenu(main, config.lista_sezioni, (OnItemClick<Sezione>) tapped::add));
        App.row(menu, 3).performClick();
        // Exactly one tap gives exactly the section of row 3, the same object held in config.
        assertEquals(List.of(config.lista_sezioni.get(3)), tapped);
    }

    @Test
    public void headerIconsFollowTheSectionType() {
        assertTrue(visible(R.id.iconLista));
        assertFalse(visible(R.id.iconFiltro));

        tapMenuRow(1); // Da vedere, type 3
        assertTrue(visible(R.id.iconLista));
        assertTrue(visible(R.id.iconFiltro));
        assertEquals(StatoHeader.FILTRO_LISTA, main.model.getStatoHeader());

        // In a filterable section, the list icon switches from FILTRO_LISTA to FILTRO_MAPPA, swaps
        // for the map icon and hides the footer.
        main.findViewById(R.id.iconLista).performClick();
        assertTrue(visible(R.id.iconMappa));
        assertFalse(visible(R.id.iconLista));
        assertEquals(StatoHeader.FILTRO_MAPPA, main.model.getStatoHeader());
        assertFalse(visible(R.id.layoutFooterPOI));

        tapMenuRow(4); // Itinerari, type 2
        // Itinerary sections show none of the three header icons.
        assertFalse(visible(R.id.iconLista));
        assertFalse(visible(R.id.iconMappa));
        assertFalse(visible(R.id.iconFiltro));
    }

    @Test
    public void backFromADetailRestoresHeaderAndFooter() {
        main.apriDettaglioPOI(101);
        App.runUntil(() -> App.screen(main) instanceof DettaglioPOIFragment);
        // A place detail shows the favourite star instead of the list icon.
        assertTrue(visible(R.id.iconPref));
        assertFalse(visible(R.id.iconLista));

        main.onBackPressed();
        // The condition holds at once, so this only idles the main looper to run what back posted.
        App.runUntil(() -> true);

        assertTrue(App.screen(main) instanceof MappaFragment);
        assertTrue(visible(R.id.iconLista));
        assertFalse(visible(R.id.iconPref));
        assertTrue(visible(R.id.layoutFooterPOI));
    }

    @Test
    public void backFromADetailWithOnlyTheHomeUnderneath() {
        FragmentManager fm = main.getSupportFragmentManager();
        // as before any picture loaded: the image loader has no fragment of its own yet
        fm.beginTransaction().remove(fm.findFragmentByTag("com.bumptech.glide.manager")).commitNow();
        main.apriDettaglioPOI(101);
        fm.executePendingTransactions();
        // Without the image loader's fragment, only the home and the detail remain.
        assertEquals(2, fm.getFragments().size());

        main.onBackPressed();
        App.runUntil(() -> true);
        assertTrue(App.screen(main) instanceof MappaFragment);
    }

    @Test
    public void sponsoredCarouselRotatesAndOpensTheTappedPlace() {
        ViewPager pager = main.findViewById(R.id.view_pagerPOI);
        assertTrue(visible(R.id.layoutFooterPOI));
        assertEquals(2, pager.getAdapter().getCount());
        // The page is built into a throwaway container, outside the pager, to read its title and
        // tap it.
        View first = (View) pager.getAdapter().instantiateItem(App.container(), 0);
        assertEquals("Pizzeria Vesuvio", App.text(first, R.id.textTitoloCard));
        assertEquals(3000, main.PERIOD_MS);

        // The carousel is expected to advance to its second page on its own timer.
        App.runUntil(() -> pager.getCurrentItem() == 1);

        first.performClick();
        App.runUntil(() -> App.screen(main) instanceof DettaglioPOIFragment);
        assertEquals(202, App.screen(main).getArguments().getInt(config.ID_POI));
        // The tap also logs an event named after the place id, here "banner_202".
        assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().contains("banner_202"));
    }

    private void sponsoredArrive(boolean esito, String json) {
        // The JSON is parsed the way the sponsored download fills the model, before the handler
        // hears the outcome.
        main.model.setPoi_sponsorizzati(new Gson().fromJson(json, new TypeToken<ArrayList<POI>>() {}.getType()));
        main.handlerDati.handleMessage(App.esito(esito));
    }

    @Test
    public void carouselPeriodComesFromTheFirstPlaceAndAFailureHidesTheFooter() {
        // Only the first element's time sets the period: 500 leaves 3000, 2500 gives 2500 and 45
        // gives 4500.
        sponsoredArrive(true, "[{\"time\":500},{}]");
        assertEquals(3000, main.PERIOD_MS);
        sponsoredArrive(true, "[{\"time\":2500},{}]");
        assertEquals(2500, main.PERIOD_MS);
        sponsoredArrive(true, "[{\"time\":45},{}]");
        assertEquals(4500, main.PERIOD_MS);

        sponsoredArrive(false, "[{\"time\":45}]");
        // A failed answer hides the sponsored footer.
        assertFalse(visible(R.id.layoutFooterPOI));
    }

    @Test
    public void trackerNamesTakeUnderscoresLoseApostrophesAndStayUnderForty() {
        // "Caffe' del porto" loses its apostrophe and takes underscores for spaces, giving
        // "Caffe_del_porto".
        Utility.setTracker("Caffe' del porto");
        // This 43-character name is expected logged as its first 39 characters.
        Utility.setTracker("abcdefghij0123456789abcdefghij0123456789xyz");
        assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().containsAll(java.util.List.of(
                "Caffe_del_porto", "abcdefghij0123456789abcdefghij012345678")));
    }

    @Test
    public void distancesShowInMetresThenTwoDecimalsThenWholeKilometres() {
        // 0.35 km shows as "350 mt", 2.345 rounds to "2.35 km", 5 keeps "5.00 km" and 12.4 drops
        // to "12 km".
        assertEquals("350 mt", Utility.distanzaToString(0.35));
        assertEquals("2.35 km", Utility.distanzaToString(2.345));
        assertEquals("5.00 km", Utility.distanzaToString(5));
        assertEquals("12 km", Utility.distanzaToString(12.4));
        // One degree of latitude along the same longitude is about 111.19 km.
        assertEquals(111.19, Utility.distanzaTraPunti(41, 13, 42, 13), 0.01);
    }

    @Test
    public void twoBacksWithinTwoSecondsExitAndCloseTheDatabase() {
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // After 2.1 seconds of looper time the first press no longer counts, so the next press
        // only toasts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());

        // A press right after the previous one exits and closes the model's database.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(main.model.getDb().isOpen());
    }
}
