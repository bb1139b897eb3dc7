/*
 * Builds the info screen from the info_fragment layout and wires each of its tappable areas to an
 * action. onCreateView fills in the version label and the styled subtitle, then attaches click
 * listeners that share the app, open the privacy or website link through Utility, open the
 * Facebook or Instagram page, or ask MainActivity to open a POI detail. The view references are
 * kept in fields for the fragment's lifetime, and the resource strings are read only when a tap
 * happens.
 */
package com.synerex.inapp.Info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synerex.inapp.MainActivity;
import com.synerex.inapp.R;
import com.synerex.inapp.Utility;
import com.synerex.inapp.custom.TextViewLight;

public class InfoFragment extends Fragment {

    View mainView;
    TextViewLight  textSottoLogo;
    RelativeLayout layoutCondividi, layoutPrivacy, layoutAderisci,layoutContattaci;
    ImageView imageFB, imageIG,imageSitoWeb;
    TextViewLight textVersion;

    /**
     * Runs each time the fragment's view is created, so every field is reassigned and every
     * listener is attached again to the new views.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.info_fragment, container, false);

        textVersion=mainView.findViewById(R.id.textVersion);
        // The label is "v. " followed by whatever Utility.getVersionApp returns.
        textVersion.setText("v. "+Utility.getVersionApp());

        textSottoLogo=mainView.findViewById(R.id.textSottologo);
        // The <b> tags mark "Official" and "Guide" for bold, while "City" and "Tour" stay plain;
        // Utility.StringHTML applies the markup to the view.
        Utility.StringHTML(textSottoLogo, "<b>Official</b>City<b>Guide</b>Tour");

        layoutCondividi = mainView.findViewById(R.id.layoutCondividi);
        layoutCondividi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                condividi();
            }
        });

        layoutPrivacy= mainView.findViewById(R.id.layoutPrivacy);
        layoutPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.apriLink(getResources().getString(R.string.privacy));
            }
        });

        layoutAderisci= mainView.findViewById(R.id.layoutAderisci);
        layoutAderisci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The join row and the contact row both reach MainActivity through its static
                // instance and open the same POI detail, with id 501.
                MainActivity.getInstance().apriDettaglioPOI(501);
            }
        });

        layoutContattaci=mainView.findViewById(R.id.layoutContattaci);
        layoutContattaci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().apriDettaglioPOI(501);
            }
        });


        imageFB=mainView.findViewById(R.id.imageFB);
        imageFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page id and the web address are both read from string resources at click
                // time, which needs the fragment to still be attached.
                Utility.apriPaginaFacebook(getResources().getString(R.string.facebook_idpage), getResources().getString(R.string.facebook_web));
            }
        });


        imageIG=mainView.findViewById(R.id.imageIG);
        imageIG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.apriPaginaInstagram(getResources().getString(R.string.instagram_idpage), getResources().getString(R.string.instagram_web));
            }
        });

        imageSitoWeb=mainView.findViewById(R.id.imageSitoWeb);
        imageSitoWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.apriLink(getResources().getString(R.string.sito_web));
            }
        });

        return mainView;
    }

    /**
     * Sends the download_app text as a plain-text ACTION_SEND intent to any app that can receive
     * it.
     */
    public void condividi() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download_app));
        // Wrapping the intent in createChooser shows the picker, titled with the condividi string,
        // on every share rather than reusing a default app.
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.condividi)));

    }

}
