/*
 * Runs a barcode scanner that decodes continuously, parses each decoded text as an integer and
 * passes it to MainActivity.getInstance().apriDettaglioPOI, then records a tracker event and plays
 * the notification sound. The scanner is paused on every result and on onPause. It is resumed by
 * onResume, or right away when the code is not valid. The static scanner field is set in
 * onCreateView and cleared in onDestroyView, so any method that touches it has to run between
 * those two calls.
 */
package com.synerex.inapp.QrCode;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.R;
import com.synerex.inapp.Utility;

import java.util.List;

public class QRcodeFragment extends Fragment {
    View mainView;
    /**
     * Static, so it refers to the scanner of the view of this fragment while that view exists.
     */
    public static CompoundBarcodeView dbvScanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.qrcode_layout, container, false);

        dbvScanner = mainView.findViewById(R.id.barcode_scanner);
        // The callback fires for each decoded frame; updateText pauses the scanner so that one
        // code is handled at a time.
        dbvScanner.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // The beep follows updateText and plays whether or not the code was accepted.
                updateText(result.getText());
                beepSound();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });
        return mainView;
    }

    private void updateText(String testo) {
        // Pausing first stops further frames of the same code from firing again; after a valid
        // code the scanner stays paused until onResume.
        dbvScanner.pause();
        try {
            // parseInt throws for text such as "abc" or "". Any exception from here, including one
            // from the call it feeds, lands in the catch, and then the tracker is not called.
            MainActivity.getInstance().apriDettaglioPOI(Integer.parseInt(testo));
            Utility.setTracker("qrcode_" + testo);
        }catch (Exception e){
            Utility.showToast(getContext(), getResources().getString(R.string.qr_code_non_valido));
            // Restarting the scan lets the user try another code after the toast.
            resumeScanner();
        }
    }

    protected void beepSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getContext().getApplicationContext(), notification);
            // Any failure to get or play the sound is ignored, so scanning goes on without it.
            r.play();
        } catch (Exception e) {}
    }

    @Override
    public void onPause() {
        super.onPause();
        dbvScanner.pause();
    }


    @Override
    public void onResume() {
        super.onResume();
        resumeScanner();
    }

    protected void resumeScanner(){
        // resume is skipped while the view reports itself activated.
        if(!dbvScanner.isActivated())
            dbvScanner.resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static field stops referring to the destroyed view; the next onCreateView sets it
        // again.
        dbvScanner = null;
    }



}
