/*
 * Robolectric tests for the QR scanning screen, which opens from a menu row only after the camera
 * permission is granted. scan passes a decoded QR result to the scanner's callback as the camera
 * would, by reading BarcodeView's private callback field through reflection. Text that is a number
 * opens DettaglioPOIFragment for that place id and logs an analytics event, and back returns to
 * the scanner. Other text shows an invalid-code toast and stays on the scanner. The tests also
 * cover the preview stopping on pause and the permission being requested again after a denial.
 */
package com.synerex.inapp.QrCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CameraPreview;
import com.synerex.inapp.App;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.Mappa.DettaglioPOIFragment;
import com.synerex.inapp.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class QRcodeFragmentTest {

    MainActivity main;

    @Before
    public void setUp() {
        main = App.launch();
    }

    /** What the camera hands on when it decodes a code. */
    private static void scan(String text) throws Exception {
        // The callback is private inside BarcodeView, so reflection is the only way to reach it.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        // dbvScanner is read statically, so this targets whichever scanner the fragment last
        // assigned.
        BarcodeCallback callback = (BarcodeCallback) field.get(QRcodeFragment.dbvScanner.getBarcodeView());
        // The Result carries only the text and the QR format: no raw bytes, result points or
        // source image.
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    private void openScanner() {
        // The menu tap triggers a camera permission request instead of opening the scanner
        // directly.
        App.tapMenuRow(main, 6); // QR code, type 8
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded on the application and also reported to the activity, which then
        // opens the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(22, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        App.runUntil(() -> App.screen(main) instanceof QRcodeFragment);
    }

    @Test
    public void aScannedNumberOpensThatPlaceAndBackResumesTheScanner() throws Exception {
        openScanner();

        // The text "101" becomes place id 101 and logs "qrcode_101".
        scan("101");
        App.runUntil(() -> App.screen(main) instanceof DettaglioPOIFragment);
        assertEquals(101, App.screen(main).getArguments().getInt("id_poi"));
        assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().contains("qrcode_101"));

        // Back from the detail goes to the scanner, not to an earlier screen.
        main.onBackPressed();
        App.runUntil(() -> App.screen(main) instanceof QRcodeFragment);
    }

    @Test
    public void theScannerStopsWhenTheScreenPauses() {
        openScanner();
        // A one-element array lets the anonymous listener set a flag the test can read, since
        // captured locals must be effectively final.
        boolean[] stopped = {false};
        QRcodeFragment.dbvScanner.getBarcodeView().addStateListener(new CameraPreview.StateListener() {
            public void previewSized() {}
            public void previewStarted() {}
            public void previewStopped() { stopped[0] = true; }
            public void cameraError(Exception error) {}
            public void cameraClosed() {}
        });
        assertFalse(stopped[0]);

        // Pausing the activity stops the preview, and the listener's previewStopped records it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertTrue(stopped[0]);
    }

    @Test
    public void otherTextIsNotValidAndADenialAsksAgain() throws Exception {
        App.tapMenuRow(main, 6);
        // Denying the camera leads to a new permission request, made with request code 0.
        main.onRequestPermissionsResult(22, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);

        openScanner();
        // A URL is not a number, so no detail opens and the scanner stays on screen.
        scan("https://example.org");
        assertEquals(main.getString(R.string.qr_code_non_valido), ShadowToast.getTextOfLatestToast());
        assertTrue(App.screen(main) instanceof QRcodeFragment);
    }
}
