/*
 * Robolectric tests for the news list and its detail screen, reached by tapping the news menu row
 * on a newly launched MainActivity. The tests check the card fields, open a detail, then follow
 * its link and share intents along with the analytics events they log, and check that back
 * restores the list and hides the share icon. Other tests cover hidden author and link rows, the
 * empty and error toasts, cancelling the download on leaving, and how Utility.stringToDate handles
 * input it can and cannot parse. The default time zone is fixed first because the dates shown
 * depend on it.
 */
package com.synerex.inapp.Notizie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synerex.inapp.App;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.R;
import com.synerex.inapp.Utility;
import com.synerex.inapp.config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotizieFragmentTest {

    MainActivity main;
    NotizieFragment news;

    @Before
    public void setUp() {
        // Set before launch so the dates are formatted in Rome time. For example, "Mon, 3 Aug 2026
        // 09:00:00 +0200" has the same offset as Rome in August and shows as "3 Aug 2026 - 09:00".
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        main = App.launch();
        App.tapMenuRow(main, 3); // Notizie, type 5
        news = (NotizieFragment) App.screen(main);
        App.runUntil(() -> news.adapter != null);
    }

    /**
     * Taps a card and waits until the detail fragment is on screen, since the switch happens
     * asynchronously.
     */
    private DettaglioNotiziaFragment openNews(int position) {
        App.row(news.recyclerViewNotizie, position).performClick();
        App.runUntil(() -> App.screen(main) instanceof DettaglioNotiziaFragment);
        return (DettaglioNotiziaFragment) App.screen(main);
    }

    @Test
    public void listsTheNewsAndTheDetailOpensAndSharesItsLink() {
        RecyclerView list = news.recyclerViewNotizie;
        assertEquals(2, list.getAdapter().getItemCount());
        View card = App.row(list, 0);
        assertEquals("Festa del mare", App.text(card, R.id.textTitoloNotizia));
        // The card date is day, short month and year, then " - " and 24-hour time.
        assertEquals("1 Aug 2026 - 21:30", App.text(card, R.id.textDataNotizia));
        // trim() makes the check ignore whitespace around the description text.
        assertEquals("Fuochi e musica sul lungomare.", App.text(card, R.id.textDescrizioneNotizia).trim());
        assertEquals(View.VISIBLE, news.boxspazio.getVisibility());

        DettaglioNotiziaFragment detail = openNews(0);
        assertEquals("Redazione", detail.textAutore.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iconCondividi).getVisibility());

        // The link row starts an activity whose data is the news URL.
        detail.layoutLink.performClick();
        assertEquals("https://example.org/notizie/festa-del-mare", shadowOf(main).getNextStartedActivity().getData().toString());
        // Sharing goes through a chooser, whose EXTRA_INTENT carries the same URL as EXTRA_TEXT.
        main.findViewById(R.id.iconCondividi).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/notizie/festa-del-mare", share.getStringExtra(Intent.EXTRA_TEXT));
        // Following the link and sharing each log their own event.
        assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().containsAll(java.util.List.of("nw_l_4", "nw_s_4")));

        // After back, pending work runs, then the list is checked again and the share icon is
        // found hidden.
        main.onBackPressed();
        App.runUntil(() -> true);
        assertTrue(App.screen(main) instanceof NotizieFragment);
        assertEquals(View.GONE, main.findViewById(R.id.iconCondividi).getVisibility());
    }

    @Test
    public void withoutAuthorOrLinkThoseRowsHide() {
        // The second news item has no author and no link, so both rows are GONE.
        DettaglioNotiziaFragment detail = openNews(1);
        assertEquals("Nuovi orari del museo", detail.textTitolo.getText().toString());
        assertEquals(View.GONE, detail.textAutore.getVisibility());
        assertEquals(View.GONE, detail.layoutLink.getVisibility());
    }

    @Test
    public void noNewsOrABackendErrorToast() {
        // An empty list set on the model gives the nessun_risultato toast.
        news.model.setNotizie(new ArrayList<>());
        news.mostraDati();
        assertEquals(main.getString(R.string.nessun_risultato), ShadowToast.getTextOfLatestToast());

        // A failed result gives errore_generico.
        news.handlerDati.handleMessage(App.esito(false));
        assertEquals(main.getString(R.string.errore_generico), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheAnswerCancelsTheDownload() {
        // A fresh fragment is bound to a section with the news code, then left right away so its
        // task can be checked.
        NotizieFragment empty = App.forSection(new NotizieFragment(), 999, config.cod_NOTIZIE);
        App.show(main, empty);
        App.leave(main);
        App.finished(empty.notizieAsync);
    }

    @Test
    public void datesThatDoNotParseBecomeEmpty() {
        // A string with only a date does not parse and yields "" instead of throwing. A full
        // date-time string is formatted as on the cards.
        assertEquals("", Utility.stringToDate("2026-08-01"));
        assertEquals("3 Aug 2026 - 09:00", Utility.stringToDate("Mon, 3 Aug 2026 09:00:00 +0200"));
    }
}
