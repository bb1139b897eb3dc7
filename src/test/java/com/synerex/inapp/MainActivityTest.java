package com.synerex.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synerex.inapp.Mappa.DettaglioPOIFragment;
import com.synerex.inapp.Mappa.MappaFragment;
import com.synerex.inapp.Notizie.NotizieFragment;
import com.synerex.inapp.wm.StatoHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity main;

    @Before
    public void setUp() {
        App.startBackend();
        App.deviceWithLocation(41.2139, 13.5713);
        main = App.launch();
    }

    private void tapMenuRow(int position) {
        main.findViewById(R.id.layoutHamb).performClick();
        App.animate(main);
        App.row((RecyclerView) main.findViewById(R.id.left_drawer), position).performClick();
        App.animate(main);
    }

    private boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void menuRowOpensItsSectionAndBecomesSelected() {
        RecyclerView menu = main.findViewById(R.id.left_drawer);
        TextView home = App.row(menu, 0).findViewById(R.id.txtTitolo);
        assertEquals(main.getResources().getColor(R.color.colorMenu_aperta), home.getCurrentTextColor());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contaner) instanceof MappaFragment);

        tapMenuRow(3); // Notizie, type 5

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contaner) instanceof NotizieFragment);
        assertTrue(config.lista_sezioni.get(3).getSelezionata());
        assertFalse(config.lista_sezioni.get(0).getSelezionata());
        TextView news = App.row(menu, 3).findViewById(R.id.txtTitolo);
        assertEquals(main.getResources().getColor(R.color.colorMenu_aperta), news.getCurrentTextColor());
        assertEquals(StatoHeader.CONDIVIDI, main.model.getStatoHeader());
        assertFalse(visible(R.id.iconLista));
        assertFalse(visible(R.id.layoutFooterPOI));
    }

    @Test
    public void headerIconsFollowTheSectionType() {
        assertTrue(visible(R.id.iconLista));
        assertFalse(visible(R.id.iconFiltro));

        tapMenuRow(1); // Da vedere, type 3
        assertTrue(visible(R.id.iconLista));
        assertTrue(visible(R.id.iconFiltro));
        assertEquals(StatoHeader.FILTRO_LISTA, main.model.getStatoHeader());

        main.findViewById(R.id.iconLista).performClick();
        assertTrue(visible(R.id.iconMappa));
        assertFalse(visible(R.id.iconLista));
        assertEquals(StatoHeader.FILTRO_MAPPA, main.model.getStatoHeader());
        assertFalse(visible(R.id.layoutFooterPOI));

        tapMenuRow(4); // Itinerari, type 2
        assertFalse(visible(R.id.iconLista));
        assertFalse(visible(R.id.iconMappa));
        assertFalse(visible(R.id.iconFiltro));
    }

    @Test
    public void backFromADetailRestoresHeaderAndFooter() {
        main.apriDettaglioPOI(101);
        App.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.contaner) instanceof DettaglioPOIFragment);
        assertTrue(visible(R.id.iconPref));
        assertFalse(visible(R.id.iconLista));

        main.onBackPressed();
        App.runUntil(() -> true);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contaner) instanceof MappaFragment);
        assertTrue(visible(R.id.iconLista));
        assertFalse(visible(R.id.iconPref));
        assertTrue(visible(R.id.layoutFooterPOI));
    }

    @Test
    public void twoBacksWithinTwoSecondsExitAndCloseTheDatabase() {
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(main.model.getDb().isOpen());
    }
}
