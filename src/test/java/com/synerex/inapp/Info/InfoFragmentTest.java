/*
 * One Robolectric test of the info screen, opened from menu row 9 after App.launch. It checks the
 * version and subtitle texts, then taps each share and link control and reads the intent it
 * started, comparing its data with the matching string resource. Last, the contact control opens
 * the detail of place 501, awaited until its loading overlay is hidden.
 */
package com.synerex.inapp.Info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.synerex.inapp.App;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.Mappa.DettaglioPOIFragment;
import com.synerex.inapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    @Test
    public void showsTheVersionAndOpensShareLinksAndPlace501() {
        MainActivity main = App.launch();
        App.tapMenuRow(main, 9); // Info, type 99
        InfoFragment info = (InfoFragment) App.screen(main);

        // The version label is expected as "v. 1.0", with its prefix.
        assertEquals("v. 1.0", info.textVersion.getText().toString());
        assertEquals("OfficialCityGuideTour", info.textSottoLogo.getText().toString());

        info.layoutCondividi.performClick();
        // The share tap starts a chooser, so the actual share intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.download_app), share.getStringExtra(Intent.EXTRA_TEXT));
        info.layoutPrivacy.performClick();
        // getNextStartedActivity removes each intent it returns, so every check reads the one
        // started by the tap just before it.
        assertEquals(main.getString(R.string.privacy), shadowOf(main).getNextStartedActivity().getDataString());
        info.imageSitoWeb.performClick();
        assertEquals(main.getString(R.string.sito_web), shadowOf(main).getNextStartedActivity().getDataString());
        info.imageFB.performClick();
        assertEquals(main.getString(R.string.facebook_web), shadowOf(main).getNextStartedActivity().getDataString());
        info.imageIG.performClick();
        assertEquals(main.getString(R.string.instagram_web), shadowOf(main).getNextStartedActivity().getDataString());

        info.layoutContattaci.performClick();
        App.runUntil(() -> App.screen(main) instanceof DettaglioPOIFragment
                && App.screen(main).getView().findViewById(R.id.layoutSfondoCaricamento).getVisibility() != android.view.View.VISIBLE);
        assertEquals(501, App.screen(main).getArguments().getInt("id_poi"));
    }
}
