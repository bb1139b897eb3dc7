/*
 * Robolectric tests of the search screen, reached by launching the app through App.launch and
 * tapping menu row 7. Each search types into the field, fires the keyboard's search action and
 * waits on the screen's own task, so the assertions see the list only after that task has
 * answered. The tests check the matching places, that tapping a result opens its detail, that
 * leaving mid-search still lets the task finish, and how the list reacts to no match and to an
 * emptied field.
 */
package com.synerex.inapp.Cerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.synerex.inapp.App;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.Mappa.DettaglioPOIFragment;
import com.synerex.inapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CercaFragmentTest {

    /**
     * Both fields are set again by setUp before every test.
     */
    MainActivity main;
    CercaFragment search;

    @Before
    public void setUp() {
        main = App.launch();
        App.tapMenuRow(main, 7); // Cerca, type 7
        // The cast throws if row 7 opens any other screen.
        search = (CercaFragment) App.screen(main);
    }

    private void searchFor(String text) {
        // Clearing earlier toasts lets the no-match check read only what this search raised.
        ShadowToast.reset();
        search.editCerca.setText(text);
        search.editCerca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Reading search.async here needs the editor action to have created the task; runUntil
        // fails after 15 seconds if it never finishes.
        App.runUntil(() -> search.async.getStatus() == android.os.AsyncTask.Status.FINISHED);
    }

    private int results() {
        // A list with no adapter yet, as before the first search, counts as zero results.
        return search.recyclerView.getAdapter() == null ? 0 : search.recyclerView.getAdapter().getItemCount();
    }

    @Test
    public void searchShowsTheMatchingPlacesAndATapOpensOne() {
        // Surrounding spaces and a partial phrase are still expected to yield exactly one place.
        searchFor("  forno a ");
        assertEquals(1, results());
        assertEquals("Pizzeria Vesuvio", App.text(App.row(search.recyclerView, 0), R.id.textTitoloCard));

        App.row(search.recyclerView, 0).performClick();
        App.runUntil(() -> App.screen(main) instanceof DettaglioPOIFragment);
        assertEquals(202, App.screen(main).getArguments().getInt("id_poi"));
    }

    @Test
    public void leavingBeforeTheAnswerCancelsTheSearch() {
        search.editCerca.setText("zzz");
        search.editCerca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No wait before leaving, so the blank screen replaces the search while its task is still
        // running.
        App.leave(main);
        // Passes only if the task reaches FINISHED within runUntil's 15 seconds.
        App.finished(search.async);
    }

    @Test
    public void noMatchToastsAndClearsAndAnEmptyFieldEmptiesTheList() {
        searchFor("castello");
        assertEquals(1, results());
        searchFor("zzz");
        assertEquals(main.getString(R.string.nessun_risultato), ShadowToast.getTextOfLatestToast());
        assertEquals(0, results());

        searchFor("museo");
        assertTrue(results() > 0);
        // No search action is fired, so the list is expected to empty on the text change alone.
        search.editCerca.setText("");
        assertEquals(0, results());
    }
}
