/*
 * Robolectric tests for SplashActivity, which loads the sections into the static
 * config.lista_sezioni, subscribes to a messaging topic and opens MainActivity. Other tests cover
 * no network, failed or empty section results, a denied location permission with its explanation
 * dialog, and location services being off. Several tests replace the AsyncTask executor with one
 * that runs nothing, then feed section results through handlerSezioni by hand. nextActivity
 * ignores started intents that point outside the app's package, such as the system permission
 * screen.
 */
package com.synerex.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.synerex.inapp.model.Sezione;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        App.startBackend();
        // The static list would otherwise carry one test's sections into the next.
        config.lista_sezioni = null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Sends a result message straight to the splash's section handler.
     */
    private static void sectionsArrive(SplashActivity splash, boolean esito) {
        splash.handlerSezioni.handleMessage(App.esito(esito));
    }

    @Test
    public void loadsSectionsAndOpensMainScreen() {
        MainActivity main = App.launch();

        // The launch subscribes to the "default" topic.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("default"));
        // Ten sections are loaded, and the first, "Intorno a me", starts selected.
        assertEquals(10, config.lista_sezioni.size());
        assertEquals("Intorno a me", config.lista_sezioni.get(0).getTitolo());
        assertTrue(config.lista_sezioni.get(0).getSelezionata());
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutNetworkToastsAndStays() {
        // With no network the splash shows internet_assente, never creates sezioniTask and starts
        // no activity.
        App.offline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(string(R.string.internet_assente), ShadowToast.getTextOfLatestToast());
        assertNull(splash.sezioniTask);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The next activity the splash started, past the system's permission screen. */
    private static String nextActivity(SplashActivity splash) {
        // Drains the started intents in order and returns the class of the first one in this app's
        // package, or null when none is left.
        for (Intent next = shadowOf(splash).getNextStartedActivity(); next != null; next = shadowOf(splash).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(splash.getPackageName())) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void failedOrEmptySectionsToastAndStay() {
        // A device with a location lets the flow get past location checks, and the no-op executor
        // keeps the real download from running.
        App.deviceWithLocation(41.2139, 13.5713);
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // A failed result shows errore_generico and nothing is opened.
        sectionsArrive(splash, false);
        assertEquals(string(R.string.errore_generico), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(splash));

        // The toast is reset so the next check sees a new toast, not the previous one.
        ShadowToast.reset();
        config.lista_sezioni = new ArrayList<Sezione>();
        // A successful result with an empty list is treated as an error too.
        sectionsArrive(splash, true);
        assertEquals(string(R.string.errore_generico), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(splash));
    }

    @Test
    public void deniedPermissionExplainsAsksAgainThenGoesOn() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // checkPermessi asks for fine location. A denial shows the first explanation dialog and
        // stops there.
        splash.checkPermessi();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        splash.onRequestPermissionsResult(SplashActivity.MY_PERMISSIONS_REQUEST_LOCATION, permission, denied);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(string(R.string.permesso_posizione_splash1), shadowOf(dialog).getMessage().toString());
        assertNull(nextActivity(splash));

        // The dialog's positive button sets richiedoPermesso and asks again. A second denial no
        // longer blocks, and MainActivity opens.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.runUntil(() -> true);
        assertTrue(splash.richiedoPermesso);
        splash.onRequestPermissionsResult(SplashActivity.MY_PERMISSIONS_REQUEST_LOCATION, permission, denied);

        assertEquals(MainActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void locationServicesOffAsksVaiOrDopo() {
        App.deviceWithLocation(41.2139, 13.5713);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are off, which triggers the location-services dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        splash.checkPosizioneAttiva();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(string(R.string.permesso_posizione_splash2), shadowOf(dialog).getMessage().toString());
        // The positive button opens the location settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.runUntil(() -> true);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Returning from settings with result code 0, which is RESULT_CANCELED, still continues to
        // MainActivity.
        shadowOf(splash).receiveResult(settings, 0, null);
        assertEquals(MainActivity.class.getName(), nextActivity(splash));

        splash.checkPosizioneAttiva();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.runUntil(() -> true);
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
    }
}
