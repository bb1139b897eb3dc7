/*
 * Robolectric tests of the place detail screen, run with a speech shadow that reports speaking
 * from speak() until stop(). open() asks the activity for a place and waits until the detail holds
 * it, and started() pops the intent the last tap launched. Place 101 is expected with a full
 * configuration and place 102 with none, and 999 is unknown. The tests check texts, photo arrows,
 * which buttons show and what they start, the hours and description popups and back's order, hours
 * text building, favourites kept in the database and listed, and the spoken guide.
 */
package com.synerex.inapp.Mappa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.synerex.inapp.App;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.R;
import com.synerex.inapp.config;
import com.synerex.inapp.model.configurazione;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * The annotation makes every TextToSpeech in these tests use the shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DettaglioPOIFragmentTest.SpeakingTextToSpeech.class)
public class DettaglioPOIFragmentTest {

    /** The device's speech engine: speaking from speak() until stop(). */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Speaking means something has been spoken and stop() has not followed it.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    MainActivity main;

    @Before
    public void setUp() {
        main = App.launch();
    }

    private DettaglioPOIFragment open(int idPoi) {
        main.apriDettaglioPOI(idPoi);
        // Waiting for poi makes sure the place's data, not just the screen, has arrived.
        App.runUntil(() -> App.screen(main) instanceof DettaglioPOIFragment
                && ((DettaglioPOIFragment) App.screen(main)).poi != null);
        return (DettaglioPOIFragment) App.screen(main);
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void leavingBeforeAFailedAnswerCancelsTheDownload() {
        DettaglioPOIFragment unknown = new DettaglioPOIFragment();
        Bundle args = new Bundle();
        args.putInt(config.ID_POI, 999);
        unknown.setArguments(args);
        App.show(main, unknown);
        App.leave(main);
        // Passes only if the download for the unknown place ends within runUntil's 15 seconds
        // after leaving.
        App.finished(unknown.async);
    }

    @Test
    public void showsThePlaceAndTheButtonsItsConfigurationAllows() {
        DettaglioPOIFragment detail = open(101);

        assertEquals("Castello Angioino", detail.textTitoloDettaglioPOI.getText().toString());
        assertEquals("Fortezza sul mare", detail.textSottoTitoloDettaglioPOI.getText().toString());
        assertEquals("Il castello domina il golfo.", detail.textDescBreveDettaglioPOI.getText().toString().trim());
        assertEquals("Via del Castello 1", detail.textIndirizzoDettaglioPOI.getText().toString());
        // Two photos, so the right arrow shows on the first page.
        assertEquals(2, detail.viewPager.getAdapter().getCount());
        assertTrue(shown(detail.layoutFrecciaDXDettaglioPOI));
        assertFalse(shown(detail.layoutSfondoCaricamento));
        for (View button : new View[]{detail.layoutFacebook, detail.layoutInstagram, detail.layoutTelefono, detail.layoutNavigatore,
                detail.layoutTripAdvisor, detail.layoutWhatsapp, detail.layoutGoogleBusiness, detail.layoutSitoWeb,
                detail.layoutCalendario, detail.layoutOrari}) {
            assertTrue(shown(button));
        }
        // Place 101 shows every action except the menu.
        assertFalse(shown(detail.layoutMenu));

        detail.viewPager.setCurrentItem(1);
        assertTrue(shown(detail.layoutFrecciaSXDettaglioPOI));
        // Page 1 is the last of two, so only the left arrow shows.
        assertFalse(shown(detail.layoutFrecciaDXDettaglioPOI));

        detail.layoutTelefono.performClick();
        assertEquals(Uri.parse("tel:0771000001"), started().getData());
        detail.layoutNavigatore.performClick();
        Intent navigator = started();
        assertEquals("com.google.android.apps.maps", navigator.getPackage());
        // The navigator intent is expected to ask for walking directions to the place's
        // coordinates.
        assertEquals("google.navigation:q=41.212,13.572&mode=w", navigator.getData().toString());
        detail.layoutFacebook.performClick();
        assertEquals("https://www.facebook.com/castello", started().getData().toString());
        detail.layoutSitoWeb.performClick();
        assertEquals("https://example.org/castello", started().getData().toString());
    }

    @Test
    public void withoutConfigurationOnlyTheNavigatorShowsAndOnePlaceholderPhoto() {
        DettaglioPOIFragment detail = open(102);

        assertFalse(shown(detail.textSottoTitoloDettaglioPOI));
        assertFalse(shown(detail.textDescBreveDettaglioPOI));
        assertFalse(shown(detail.textIndirizzoDettaglioPOI));
        // With no photos, a single placeholder page is shown and no arrow.
        assertEquals(1, detail.viewPager.getAdapter().getCount());
        assertFalse(shown(detail.layoutFrecciaDXDettaglioPOI));
        for (View button : new View[]{detail.layoutFacebook, detail.layoutInstagram, detail.layoutTelefono, detail.layoutTripAdvisor,
                detail.layoutWhatsapp, detail.layoutGoogleBusiness, detail.layoutSitoWeb, detail.layoutCalendario,
                detail.layoutMenu, detail.layoutOrari}) {
            assertFalse(shown(button));
        }
        // The navigator needs only the place's position, so it shows even without a configuration.
        assertTrue(shown(detail.layoutNavigatore));
    }

    @Test
    public void unknownPlaceToastsAnError() {
        main.apriDettaglioPOI(999);
        // Any toast ends the wait; the next line checks that it is the generic error.
        App.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.errore_generico), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hoursAndDescriptionPopupsToggleAndBackClosesTheDescriptionFirst() {
        DettaglioPOIFragment detail = open(101);

        detail.layoutOrari.performClick();
        // The popups are static fields of DettaglioPOIFragment, so they are read through the
        // class.
        assertTrue(shown(DettaglioPOIFragment.popupMiniDettaglioPOI));
        // Morning and evening times each end with a space and a newline, then a blank line, then
        // the closing days.
        assertEquals("9:00-13:00 \n15:00-19:00 \n\nChiusure\nLunedì ", detail.textDescPopupMiniPOI.getText().toString());
        detail.layoutOrari.performClick();
        assertFalse(shown(DettaglioPOIFragment.popupMiniDettaglioPOI));

        detail.layoutDescrizioneDettaglioPOI.performClick();
        assertTrue(shown(DettaglioPOIFragment.popupDettaglioPOI));
        main.onBackPressed();
        // The first back only closes the open description popup and keeps the detail.
        assertFalse(shown(DettaglioPOIFragment.popupDettaglioPOI));
        assertTrue(App.screen(main) instanceof DettaglioPOIFragment);
        main.onBackPressed();
        App.runUntil(() -> true);
        assertTrue(App.screen(main) instanceof MappaFragment);
    }

    @Test
    public void hoursTextListsMorningEveningAndClosedDays() {
        DettaglioPOIFragment detail = open(102);
        configurazione.Orari onlyClosures = new Gson().fromJson("{\"orari\":{\"chiusure\":[\"dom\",\"XYZ\"]}}", configurazione.class).getOrari();
        // The closing line shows Domenica for "dom", while the unknown code "XYZ" adds no day name
        // of its own.
        assertEquals("Chiusure\nDomenica  ", detail.setOrari(onlyClosures));
        configurazione.Orari eveningOnly = new Gson().fromJson("{\"orari\":{\"sera\":[\"19-23\"],\"mattina\":[]}}", configurazione.class).getOrari();
        // An evening time with an empty morning list yields only that time, with no closing line.
        assertEquals("19-23 ", detail.setOrari(eveningOnly));
        String[] codes = {"LUN", "MAR", "MER", "GIO", "VEN", "SAB", "DOM"};
        int[] days = {R.string.lunedi, R.string.martedi, R.string.mercoledi, R.string.giovedi, R.string.venerdi, R.string.sabato, R.string.domenica};
        for (int i = 0; i < codes.length; i++) {
            // Day codes are looked up in lower case, each mapping to its day-name string.
            assertEquals(main.getString(days[i]), detail.convertiGiorno(codes[i].toLowerCase(Locale.ROOT)));
        }
    }

    @Test
    public void starAddsAndRemovesTheFavourite() {
        DettaglioPOIFragment detail = open(101);
        // Place 101 starts out not starred.
        assertFalse(com.synerex.inapp.Database.DatabaseClass.getPreferitoPOI(101, detail.model.getDb()));

        // The star is in the activity header; tapping it stores the favourite and switches the
        // image to the filled icon.
        main.findViewById(R.id.iconPref).performClick();
        assertTrue(com.synerex.inapp.Database.DatabaseClass.getPreferitoPOI(101, detail.model.getDb()));
        assertEquals(R.drawable.icon_pref, shadowOf(detail.model.getImgPreferito().getDrawable()).getCreatedFromResId());

        main.onBackPressed();
        App.runUntil(() -> true);
        open(101);
        // The filled star comes back when the place is reopened, since the favourite is stored.
        assertEquals(R.drawable.icon_pref, shadowOf(detail.model.getImgPreferito().getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.iconPref).performClick();
        assertFalse(com.synerex.inapp.Database.DatabaseClass.getPreferitoPOI(101, detail.model.getDb()));
        assertEquals(R.drawable.icon_no_pref, shadowOf(detail.model.getImgPreferito().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouritesListTheStarredPlacesNearestFirstOrSayThereAreNone() {
        App.tapMenuRow(main, 8); // Preferiti, type 9
        View screen = App.screen(main).getView();
        // With no favourites, the screen shows its error text.
        assertTrue(shown(screen.findViewById(R.id.textErrorePref)));

        App.tapMenuRow(main, 0);
        // 103 is starred before 101, so the list order below does not follow insertion.
        for (int id : new int[]{103, 101}) {
            open(id);
            main.findViewById(R.id.iconPref).performClick();
            main.onBackPressed();
            App.runUntil(() -> true);
        }
        App.tapMenuRow(main, 8);
        RecyclerView list = App.screen(main).getView().findViewById(R.id.recyclerViewPreferiti);
        assertEquals(2, list.getAdapter().getItemCount());
        // 101 comes first, as the nearer place to the launch fix.
        assertEquals("Castello Angioino", App.text(App.row(list, 0), R.id.textTitoloCard));
        assertEquals("Museo Civico", App.text(App.row(list, 1), R.id.textTitoloCard));

        App.row(list, 1).performClick();
        App.runUntil(() -> App.screen(main) instanceof DettaglioPOIFragment);
        // Tapping the second row opens place 103.
        assertEquals(103, App.screen(main).getArguments().getInt("id_poi"));
    }

    @Test
    public void listenReadsTheDescriptionAndSecondTapStops() {
        // Marking Italian available lets the guide set that language once the engine is ready.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALIAN);
        DettaglioPOIFragment detail = open(101);

        detail.layoutAscoltaDettaglioPOI.performClick();
        TextToSpeech tts = detail.model.getTTS();
        // The shadow never calls the init listener itself, so the test does it.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device's engine is ready
        assertEquals(Locale.ITALIAN, shadowOf(tts).getCurrentLanguage());
        assertEquals(detail.poi.getDescrizione(), shadowOf(tts).getLastSpokenText());
        // While reading, the button offers to stop the guide.
        assertEquals(main.getString(R.string.interrompi_audioguida), detail.textAscoltaDettaglioPOI.getText().toString());

        detail.layoutAscoltaDettaglioPOI.performClick();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(main.getString(R.string.ascolta_audioguida), detail.textAscoltaDettaglioPOI.getText().toString());
        // Stopping restores the listen text and the listen icon.
        assertEquals(R.drawable.ascolta, shadowOf(detail.imageAscolta.getBackground()).getCreatedFromResId());
    }
}
