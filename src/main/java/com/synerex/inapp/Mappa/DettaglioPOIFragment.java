/*
 * Shows the detail screen of one point of interest whose id comes in the fragment arguments.
 * onCreate attaches to an activity-scoped SharedViewModel. onCreateView then binds the views,
 * wires the action buttons and starts a REST download, whose result returns through a Handler as a
 * serialized POI. mostraDati fills the texts, shows only buttons whose data exists and builds the
 * photo pager; until then the POI field is null and a loading overlay covers the screen. Favourite
 * toggles arrive as PREFERITO events and go to the database, and a shared TextToSpeech engine
 * reads the description aloud.
 */
package com.synerex.inapp.Mappa;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.synerex.inapp.Database.DatabaseClass;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.R;
import com.synerex.inapp.REST;
import com.synerex.inapp.Utility;
import com.synerex.inapp.config;
import com.synerex.inapp.custom.TextViewBold;
import com.synerex.inapp.custom.TextViewLight;
import com.synerex.inapp.custom.TextViewMedium;
import com.synerex.inapp.custom.TextViewRegular;
import com.synerex.inapp.model.POI;
import com.synerex.inapp.model.configurazione;
import com.synerex.inapp.wm.EventsClick;
import com.synerex.inapp.wm.SharedViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Views are looked up once in onCreateView and kept in fields. The parts that depend on the POI
 * are filled later by mostraDati, so until the download finishes these views keep their layout
 * defaults.
 */
public class DettaglioPOIFragment extends Fragment {

    /**
     * The description and listen areas are hidden together when there is no description. The
     * loading background covers the content until mostraDati hides it. The two arrow layouts hint
     * at further photos, and the two popup footers close their popups.
     */
    RelativeLayout popupfooterPOI, footerDettaglioPOI,
            layoutDescrizioneDettaglioPOI, layoutAscoltaDettaglioPOI, layoutSfondoCaricamento, layoutDettaglioPadre, layoutFrecciaSXDettaglioPOI, layoutFrecciaDXDettaglioPOI, popupMinifooterPOI;


    /**
     * Root of the inflated layout; every view below is looked up inside it.
     */
    View mainView;

    TextViewBold textTitoloDettaglioPOI, textSottoTitoloDettaglioPOI, textTitoloPopupPOI, textTitoloPopupMiniPOI;


    TextViewLight textIndirizzoDettaglioPOI, textDescrizioneDettaglioPOI;
    TextViewRegular textDescBreveDettaglioPOI, textDescPopupPOI, textDescPopupMiniPOI;
    TextViewMedium textAscoltaDettaglioPOI, textApprofDettaglioPOI;

    /**
     * Switches between the play and stop drawables through switchPlayStop.
     */
    ImageView imageAscolta;

    /**
     * Static, so each newly created view replaces this reference for every instance of the class;
     * the description area and the popup footer toggle it.
     */
    public static RelativeLayout popupDettaglioPOI;
    /**
     * Static like the popup above; the hours button and its footer show and hide it.
     */
    public static RelativeLayout popupMiniDettaglioPOI;

    /**
     * Null until handlerDati receives a downloaded POI; mostraDati, the speech methods and the
     * click handlers all read it.
     */
    POI poi = null;

    /**
     * Action buttons. mostraDati hides each one whose value in the POI configuration is missing or
     * empty, so in normal use only buttons backed by data can be tapped.
     */
    LinearLayout layoutFacebook, layoutInstagram, layoutTelefono, layoutNavigatore, layoutTripAdvisor, layoutWhatsapp, layoutGoogleBusiness, layoutSitoWeb, layoutCalendario, layoutMenu, layoutOrari;

    /**
     * Read from the arguments under config.ID_POI. A negative value skips the download, and the
     * favourite lookups use the id even before the POI arrives.
     */
    int idPoi;

    /**
     * Created on the first download and reused afterwards; the download task is an inner class of
     * it.
     */
    REST rest;
    /**
     * Kept so onDestroyView can cancel a download that is still running.
     */
    REST.DettaglioPOITask async;
    /**
     * Receives the download result on the thread that created it.
     */
    Handler handlerDati;

    ViewPagerAdapterFoto adapterFoto;
    /**
     * Photo pager; it gets a single placeholder entry when the POI has no images.
     */
    ViewPager viewPager;

    /**
     * Set in onCreate, which runs before onCreateView. It comes from MainActivity's ViewModel
     * store, so other fragments of that activity share it. It holds the toolbar icons, the
     * database handle, the favourites adapter and the TextToSpeech engine.
     */
    SharedViewModel model;

    /**
     * Relies on model already being set by onCreate. Views and listeners are set up before the
     * download starts, so the buttons exist when mostraDati later sets their visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.dettaglio_poi_layout, container, false);

        textTitoloDettaglioPOI = mainView.findViewById(R.id.textTitoloDettaglioPOI);
        textSottoTitoloDettaglioPOI = mainView.findViewById(R.id.textSottoTitoloDettaglioPOI);
        textIndirizzoDettaglioPOI = mainView.findViewById(R.id.textIndirizzoDettaglioPOI);
        textDescrizioneDettaglioPOI = mainView.findViewById(R.id.textDescrizioneDettaglioPOI);
        textDescBreveDettaglioPOI = mainView.findViewById(R.id.textDescBreveDettaglioPOI);

        textAscoltaDettaglioPOI = mainView.findViewById(R.id.textAscoltaDettaglioPOI);
        textApprofDettaglioPOI = mainView.findViewById(R.id.textApprofDettaglioPOI);

        layoutDescrizioneDettaglioPOI = mainView.findViewById(R.id.layoutDescrizioneDettaglioPOI);
        layoutAscoltaDettaglioPOI = mainView.findViewById(R.id.layoutAscoltaDettaglioPOI);

        layoutDettaglioPadre = mainView.findViewById(R.id.layoutDettaglioPOI);
        // A null listener still marks the view clickable, so taps on the detail body and on the
        // loading background are consumed instead of reaching views underneath.
        layoutDettaglioPadre.setOnClickListener(null);

        layoutSfondoCaricamento = mainView.findViewById(R.id.layoutSfondoCaricamento);
        layoutSfondoCaricamento.setOnClickListener(null);

        footerDettaglioPOI = mainView.findViewById(R.id.footerDettaglioPOI);

        imageAscolta = mainView.findViewById(R.id.imageAscolta);

        layoutFrecciaSXDettaglioPOI = mainView.findViewById(R.id.layoutFrecciaSXDettaglioPOI);
        layoutFrecciaDXDettaglioPOI = mainView.findViewById(R.id.layoutFrecciaDXDettaglioPOI);

        viewPager = mainView.findViewById(R.id.viewPagerDettaglioPOI);

        layoutFacebook = mainView.findViewById(R.id.layoutFfacebook);
        // Opens the page only when both id and URL are present, then records a tracker label made
        // of the title prefix from Utility.getTitoloPrimiCaratteri, the POI id and a suffix, e.g.
        // prefix_42_fb for id 42. Each button below records the same kind of label with its own
        // suffix.
        layoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (poi.getConfigurazione() != null && poi.getConfigurazione().getFacebook() != null && poi.getConfigurazione().getFacebook().getId() != null && poi.getConfigurazione().getFacebook().getUrl() != null) {
                    Utility.apriPaginaFacebook(poi.getConfigurazione().getFacebook().getId(), poi.getConfigurazione().getFacebook().getUrl());

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_fb");

                }
            }
        });

        layoutInstagram = mainView.findViewById(R.id.layoutFInstagram);
        layoutInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the Android link of the Instagram configuration is passed; the first
                // argument is null.
                if (poi.getConfigurazione() != null && poi.getConfigurazione().getInstagram() != null && poi.getConfigurazione().getInstagram().getAndroid() != null) {
                    Utility.apriPaginaInstagram(null, poi.getConfigurazione().getInstagram().getAndroid());

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_ig");

                }
            }
        });

        layoutTelefono = mainView.findViewById(R.id.layoutFChiama);
        layoutTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number goes to apriTelefono. An empty string passes this check, but
                // mostraDati hides the button in that case.
                if (poi.getConfigurazione() != null && poi.getConfigurazione().getTelefono() != null) {
                    apriTelefono(poi.getConfigurazione().getTelefono());

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_chiama");


                }
            }
        });

        layoutNavigatore = mainView.findViewById(R.id.layoutFNavigatore);
        layoutNavigatore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A coordinate of exactly 0 on either axis counts as absent, the same rule
                // mostraDati uses for the button's visibility.
                if (poi.getLatitudine() != 0 && poi.getLongitudine() != 0) {
                    apriNavigatore(poi.getLatitudine(), poi.getLongitudine());

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_mappa");


                }
            }
        });

        layoutTripAdvisor = mainView.findViewById(R.id.layoutFTripAdvisor);
        layoutTripAdvisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (poi.getConfigurazione() != null && poi.getConfigurazione().getTripadvisor() != null) {
                    apriPaginaTripAdvisor(poi.getConfigurazione().getTripadvisor());

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_ta");


                }
            }
        });


        layoutWhatsapp = mainView.findViewById(R.id.layoutFTripWhatsapp);
        layoutWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The WhatsApp, Google Business, website, calendar and menu values are all handed
                // to Utility.apriLink as plain links, each only when it is non-null and non-empty.
                if (poi.getConfigurazione() != null && poi.getConfigurazione().getWhatsapp() != null && !poi.getConfigurazione().getWhatsapp().equals("")) {
                    Utility.apriLink(poi.getConfigurazione().getWhatsapp());

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_wa");


                }
            }
        });

        layoutGoogleBusiness = mainView.findViewById(R.id.layoutFGoogleBusiness);
        layoutGoogleBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (poi.getConfigurazione() != null && poi.getConfigurazione().getGooglebusiness() != null && !poi.getConfigurazione().getGooglebusiness().equals("")) {
                    Utility.apriLink(poi.getConfigurazione().getGooglebusiness());

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_gb");


                }
            }
        });

        layoutSitoWeb = mainView.findViewById(R.id.layoutFSitoWeb);
        layoutSitoWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (poi.getConfigurazione() != null && poi.getConfigurazione().getSitoweb() != null && !poi.getConfigurazione().getSitoweb().equals("")) {
                    Utility.apriLink(poi.getConfigurazione().getSitoweb());

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_web");


                }
            }
        });

        layoutCalendario = mainView.findViewById(R.id.layoutFCalendario);
        layoutCalendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (poi.getConfigurazione() != null && poi.getConfigurazione().getCalendario() != null && !poi.getConfigurazione().getCalendario().equals("")) {
                    Utility.apriLink(poi.getConfigurazione().getCalendario());

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_calendario");


                }
            }
        });

        layoutMenu = mainView.findViewById(R.id.layoutFMenu);
        layoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (poi.getConfigurazione() != null && poi.getConfigurazione().getMenu() != null && !poi.getConfigurazione().getMenu().equals("")) {
                    Utility.apriLink(poi.getConfigurazione().getMenu());

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_menu");


                }
            }
        });


        layoutOrari = mainView.findViewById(R.id.layoutFOrari);
        layoutOrari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the small hours popup. When the popup is hidden, it fills the title and
                // the text built by setOrari and shows it; otherwise it hides it. The tracker
                // event is recorded only on opening.
                if (poi.getConfigurazione().getOrari() != null) {
                    if (popupMiniDettaglioPOI.getVisibility() == View.GONE) {

                        textTitoloPopupMiniPOI.setText(getString(R.string.orari));
                        textDescPopupMiniPOI.setText(setOrari(poi.getConfigurazione().getOrari()));

                        popupMiniDettaglioPOI.setVisibility(View.VISIBLE);


                        Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_orari");


                    } else {
                        popupMiniDettaglioPOI.setVisibility(View.GONE);
                    }
                }
            }
        });


        // Both popups and their text views are bound here; the listeners above read them only on
        // later taps, so this order is enough.
        popupDettaglioPOI = mainView.findViewById(R.id.popupDettaglioPOI);
        popupfooterPOI = mainView.findViewById(R.id.popupfooterPOI);
        textTitoloPopupPOI = mainView.findViewById(R.id.textTitoloPopupPOI);
        textDescPopupPOI = mainView.findViewById(R.id.textDescPopupPOI);

        popupMiniDettaglioPOI = mainView.findViewById(R.id.popupMiniDettaglioPOI);
        popupMinifooterPOI = mainView.findViewById(R.id.popupfooterPopupMiniPOI);
        textTitoloPopupMiniPOI = mainView.findViewById(R.id.textTitoloPopupMiniPOI);
        textDescPopupMiniPOI = mainView.findViewById(R.id.textDescPopupMiniPOI);

        // Hides the map, list, filter and share icons held in the shared model while this screen
        // is shown; switchPreferito below makes the favourite icon visible instead.
        model.getImageMappa().setVisibility(View.GONE);
        model.getImageLista().setVisibility(View.GONE);
        model.getImageFiltro().setVisibility(View.GONE);
        model.getImageCondividi().setVisibility(View.GONE);
        model.getImageMappaFlusso2().setVisibility(View.GONE);
        model.getImageListaFlusso2().setVisibility(View.GONE);


        // Bundle.getInt returns 0 when the key is absent.
        idPoi = getArguments().getInt(config.ID_POI);

        // The favourite state is read synchronously from the local database, so the toolbar icon
        // is right before the download finishes.
        boolean preferito = DatabaseClass.getPreferitoPOI(idPoi, model.getDb());
        switchPreferito(preferito);

        // The no-argument Handler binds to the looper of the thread running onCreateView, the main
        // thread, so handleMessage may touch views. The POI comes as a Serializable under the key
        // "poi". A null value means the load failed: the loader is hidden and a generic error
        // toast is shown.
        handlerDati = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                poi = (POI) msg.getData().getSerializable("poi");

                if (poi != null) {

                    mostraDati();
                } else {
                    Utility.showLoader(false);
                    Utility.showToast(getContext(), getResources().getString(R.string.errore_generico));

                }
            }
        };

        // Three outcomes: a valid id with connectivity shows the loader and starts the download. A
        // valid id without connectivity only shows a toast and leaves the loading background in
        // place. A negative id shows the generic error.
        if (idPoi >= 0) {

            if (Utility.controlloInternet(getContext())) {
                Utility.showLoader(true);

                if (rest == null)
                    rest = new REST(model);

                // rest.new binds the task to this REST instance; the handler and id let it post
                // the result back for idPoi.
                async = rest.new DettaglioPOITask(getContext(), handlerDati, idPoi);
                async.execute();
            } else {
                Utility.showToast(getContext(), getResources().getString(R.string.internet_assente));
            }
        } else {
            Utility.showToast(getContext(), getResources().getString(R.string.errore_generico));
        }


        // Toggles the full description popup. It refills the title and the HTML-rendered
        // description on every opening, so they always show the current POI, and records the
        // tracker event only when opening.
        layoutDescrizioneDettaglioPOI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupDettaglioPOI.getVisibility() == View.GONE) {

                    if (poi.getTitolo() != null) {
                        textTitoloPopupPOI.setText(poi.getTitolo());
                    }

                    if (poi.getDescrizione() != null) {
                        Utility.StringHTML(textDescPopupPOI, poi.getDescrizione());
                    }

                    popupDettaglioPOI.setVisibility(View.VISIBLE);

                    if (poi != null && poi.getTitolo() != null) {

                        Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_desc");


                    }

                } else {
                    popupDettaglioPOI.setVisibility(View.GONE);
                }

            }
        });

        // A tap on a popup's footer closes it, just as a second tap on the button that opened it
        // does.
        popupfooterPOI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDettaglioPOI.setVisibility(View.GONE);
            }
        });

        popupMinifooterPOI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupMiniDettaglioPOI.setVisibility(View.GONE);

            }
        });

        // If the engine is speaking, the tap stops it and restores the play label; otherwise
        // avviaTTS creates the engine when needed and speaks. With no engine yet, the speaking
        // check is skipped.
        layoutAscoltaDettaglioPOI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (model.getTTS() != null) {
                    if (model.getTTS().isSpeaking()) {
                        model.getTTS().stop();
                        switchPlayStop(true);
                    } else {

                        avviaTTS();
                    }
                }
                else
                {
                    avviaTTS();
                }
            }
        });

        // Hides the sponsored-POI footer through the shared model while this detail is shown.
        model.setVisibleFooterPOIsponsorizzati(false);

        return mainView;
    }


    /**
     * play=true shows the listen label and play icon, the state when nothing is speaking; false
     * shows the interrupt label and stop icon while speech runs.
     */
    public void switchPlayStop(boolean play) {

        if (play) {
            textAscoltaDettaglioPOI.setText(getResources().getString(R.string.ascolta_audioguida));
            imageAscolta.setBackgroundResource(R.drawable.ascolta);
        } else {
            textAscoltaDettaglioPOI.setText(getResources().getString(R.string.interrompi_audioguida));
            imageAscolta.setBackgroundResource(R.drawable.stop);
        }

    }


    /**
     * Runs before onCreateView, so model is ready for the view setup. The observer is tied to this
     * fragment's lifecycle: it gets events only while the fragment is at least started, and it is
     * removed when the fragment is destroyed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        model = ViewModelProviders.of(MainActivity.getInstance()).get(SharedViewModel.class);
        model.getSelected().observe(this, new Observer<EventsClick>() {
            @Override
            public void onChanged(@Nullable EventsClick eventsClick) {


                Log.d("DettaglioPOIFragment", "onChanged: ");
                // Only PREFERITO events are handled. The current state is read from the database
                // again rather than from the icon, so the toggle follows what is stored. Example:
                // for a stored POI, the event deletes it, reloads the favourites into the model
                // and the adapter, and switches to the not-favourite icon.
                if(eventsClick == EventsClick.PREFERITO)
                {
                    boolean preferito = DatabaseClass.getPreferitoPOI(idPoi, model.getDb());
                    try {



                        if (preferito) {
                            //IMPOSTO PREFERITO IN FALSE, LO RIMUOVO DAL DATABASE E AGGIORNO LA LISTA DEIPREFERITI
                            DatabaseClass.deletePreferitoPOI(idPoi, model.getDb());

                            if (model.getAdapterPreferiti() != null) {
                                model.setPoi(DatabaseClass.getPreferitiPOI(model.getDb()));
                                model.getAdapterPreferiti().setItems(model.getPoi());
                            }

                            //AGGIORNO LO STILE DEL TASTO PREFERITI
                            switchPreferito(false);
                        } else {
                            //IMPOSTO PREFERITO IN TRUE, LO AGGIUNGO AL DATABASE E AGGIORNO LA LISTA DEIPREFERITI
                            DatabaseClass.setPreferitoPOI(poi, model.getDb());

                            if (model.getAdapterPreferiti() != null) {
                                model.setPoi(DatabaseClass.getPreferitiPOI(model.getDb()));
                                model.getAdapterPreferiti().setItems(model.getPoi());
                            }

                            //AGGIORNO LO STILE DEL TASTO PREFERITI
                            switchPreferito(true);
                        }
                    } catch (IOException e) {
                        // On an IOException the icon keeps its previous state and only a toast is
                        // shown.
                        Utility.showToast(getContext(), getResources().getString(R.string.errore_generico));
                    }
                    // Replacing the event with ND removes PREFERITO from the shared model, so a
                    // later delivery of the current value to this observer does not toggle the
                    // favourite a second time.
                    model.select(EventsClick.ND);

                }

            }
        });

    }

    /**
     * Needs poi to be non-null; it is called only from handlerDati after that check. Each text is
     * hidden when its value is null, empty or the literal two-character string of two double
     * quotes. Each action button is shown only when the value its click handler reads is present.
     * It ends by hiding the loader and the loading background, which block the screen until then.
     */
    public void mostraDati() {

        if (poi.getTitolo() != null && !poi.getTitolo().equals("")) {
            textTitoloDettaglioPOI.setText(poi.getTitolo());

            // This tracker label has no suffix, only the title prefix and the id, and records that
            // the detail was viewed; it is sent only when a title exists.
            Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi());

        } else {
            textTitoloDettaglioPOI.setVisibility(View.GONE);
        }

        if (poi.getSottotitolo() != null && !poi.getSottotitolo().equals("") && !poi.getSottotitolo().equals("\"\"")) {
            textSottoTitoloDettaglioPOI.setText(poi.getSottotitolo());
        } else {
            textSottoTitoloDettaglioPOI.setVisibility(View.GONE);
        }

        if (poi.getDescrizioneBreve() != null && !poi.getDescrizioneBreve().equals("") && !poi.getDescrizioneBreve().equals("\"\"")) {
            Utility.StringHTML(textDescBreveDettaglioPOI, poi.getDescrizioneBreve());
        } else {
            textDescBreveDettaglioPOI.setVisibility(View.GONE);
        }

        if (poi.getDescrizione() != null && !poi.getDescrizione().equals("") && !poi.getDescrizione().equals("\"\"")) {
            Utility.StringHTML(textDescrizioneDettaglioPOI, poi.getDescrizione());

        } else {
            // Without a description, both the listen button and the expandable description are
            // hidden, because each of them reads that text.
            layoutAscoltaDettaglioPOI.setVisibility(View.GONE);
            layoutDescrizioneDettaglioPOI.setVisibility(View.GONE);
        }

        if (poi.getConfigurazione() != null && poi.getConfigurazione().getIndirizzo() != null && !poi.getConfigurazione().getIndirizzo().equals("")) {
            textIndirizzoDettaglioPOI.setText(poi.getConfigurazione().getIndirizzo());
        } else {
            textIndirizzoDettaglioPOI.setVisibility(View.GONE);
        }

        // The button shows when either the URL or the id is non-empty.
        if (poi.getConfigurazione() != null && poi.getConfigurazione().getFacebook() != null && ((poi.getConfigurazione().getFacebook().getUrl() != null && !poi.getConfigurazione().getFacebook().getUrl().equals("")) || (poi.getConfigurazione().getFacebook().getId() != null && !poi.getConfigurazione().getFacebook().getId().equals("")))) {
            layoutFacebook.setVisibility(View.VISIBLE);
        } else {
            layoutFacebook.setVisibility(View.GONE);
        }

        if (poi.getConfigurazione() != null && poi.getConfigurazione().getInstagram() != null && poi.getConfigurazione().getInstagram().getAndroid() != null && !poi.getConfigurazione().getInstagram().getAndroid().equals("")) {
            layoutInstagram.setVisibility(View.VISIBLE);
        } else {
            layoutInstagram.setVisibility(View.GONE);
        }

        if (poi.getConfigurazione() != null && poi.getConfigurazione().getTelefono() != null && !poi.getConfigurazione().getTelefono().equals("")) {
            layoutTelefono.setVisibility(View.VISIBLE);
        } else {
            layoutTelefono.setVisibility(View.GONE);
        }

        if (poi.getConfigurazione() != null && poi.getConfigurazione().getWhatsapp() != null && !poi.getConfigurazione().getWhatsapp().equals("")) {
            layoutWhatsapp.setVisibility(View.VISIBLE);
        } else {
            layoutWhatsapp.setVisibility(View.GONE);
        }

        if (poi.getConfigurazione() != null && poi.getConfigurazione().getSitoweb() != null && !poi.getConfigurazione().getSitoweb().equals("")) {
            layoutSitoWeb.setVisibility(View.VISIBLE);
        } else {
            layoutSitoWeb.setVisibility(View.GONE);
        }

        if (poi.getConfigurazione() != null && poi.getConfigurazione().getMenu() != null && !poi.getConfigurazione().getMenu().equals("")) {
            layoutMenu.setVisibility(View.VISIBLE);
        } else {
            layoutMenu.setVisibility(View.GONE);
        }

        if (poi.getConfigurazione() != null && poi.getConfigurazione().getCalendario() != null && !poi.getConfigurazione().getCalendario().equals("")) {
            layoutCalendario.setVisibility(View.VISIBLE);
        } else {
            layoutCalendario.setVisibility(View.GONE);
        }

        if (poi.getConfigurazione() != null && poi.getConfigurazione().getGooglebusiness() != null && !poi.getConfigurazione().getGooglebusiness().equals("")) {
            layoutGoogleBusiness.setVisibility(View.VISIBLE);
        } else {
            layoutGoogleBusiness.setVisibility(View.GONE);
        }


        // Hours count as present when any one of the closures, evening or morning lists has at
        // least one entry; setOrari formats whichever of them are filled.
        if (poi.getConfigurazione() != null && poi.getConfigurazione().getOrari() != null && ((poi.getConfigurazione().getOrari().getChiusure() != null && poi.getConfigurazione().getOrari().getChiusure().size() > 0) || (poi.getConfigurazione().getOrari().getSera() != null && poi.getConfigurazione().getOrari().getSera().size() > 0) || (poi.getConfigurazione().getOrari().getMattina() != null && poi.getConfigurazione().getOrari().getMattina().size() > 0))) {
            layoutOrari.setVisibility(View.VISIBLE);
        } else {
            layoutOrari.setVisibility(View.GONE);
        }

        if (poi.getConfigurazione() != null && poi.getConfigurazione().getTripadvisor() != null && !poi.getConfigurazione().getTripadvisor().equals("")) {
            layoutTripAdvisor.setVisibility(View.VISIBLE);
        } else {
            layoutTripAdvisor.setVisibility(View.GONE);
        }

        if (poi.getLatitudine() != 0 && poi.getLongitudine() != 0) {
            layoutNavigatore.setVisibility(View.VISIBLE);
        } else {
            layoutNavigatore.setVisibility(View.GONE);
        }


        // With no images, the list gets one empty string so the pager still has one page. The
        // arrows stay hidden because the check below needs more than one image.
        ArrayList<String> listaImmagini = new ArrayList<>();
        if (poi.getImmagini() != null && poi.getImmagini().size() > 0) {
            listaImmagini = poi.getImmagini();
        } else {
            listaImmagini.add("");
        }

        adapterFoto = new ViewPagerAdapterFoto(getContext(), listaImmagini, 1, poi.getIdCategoria());
        viewPager.setAdapter(adapterFoto);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Arrows follow the selected page: with three images, page 0 shows only the right
                // arrow, page 2 only the left, and page 1 both.
                if (position == 0 && poi.getImmagini().size() >= 2) {
                    layoutFrecciaDXDettaglioPOI.setVisibility(View.VISIBLE);
                    layoutFrecciaSXDettaglioPOI.setVisibility(View.GONE);
                } else if (position == poi.getImmagini().size() - 1) {
                    layoutFrecciaDXDettaglioPOI.setVisibility(View.GONE);
                    layoutFrecciaSXDettaglioPOI.setVisibility(View.VISIBLE);
                } else {
                    layoutFrecciaDXDettaglioPOI.setVisibility(View.VISIBLE);
                    layoutFrecciaSXDettaglioPOI.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener sees only page changes made after it is registered, so the right arrow for
        // the first page is set here when there is more than one image.
        if (poi.getImmagini() != null && poi.getImmagini().size() > 1) {
            layoutFrecciaDXDettaglioPOI.setVisibility(View.VISIBLE);
        }


        Utility.showLoader(false);
        layoutSfondoCaricamento.setVisibility(View.GONE);
    }

    /**
     * Sets the favourite image held by the shared model to the filled or empty drawable, then
     * makes the favourite view visible; called when the view is created and after each toggle.
     */
    public void switchPreferito(boolean preferito) {

        if (preferito) {
            model.getImgPreferito().setImageResource(R.drawable.icon_pref);

        } else {
            model.getImgPreferito().setImageResource(R.drawable.icon_no_pref);
        }


        model.getImagePreferito().setVisibility(View.VISIBLE);
    }

    /**
     * On first use it creates the engine, which speaks once initialisation succeeds; otherwise it
     * speaks at once with the stored engine.
     */
    public void avviaTTS() {
        if (model.getTTS() == null) {

            checkTTS();
        } else {
            startTTS();
        }
    }

    /**
     * Builds the engine with the application context and stores it in the shared model, so it
     * outlives this fragment and later instances reuse it. Initialisation is asynchronous: onInit
     * picks the locale from the app's language string and then either speaks or asks for voice
     * data.
     */
    public void checkTTS() {

        model.setTTS( new TextToSpeech(getContext().getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) { // if there is no error
                    // result stays LANG_AVAILABLE when the language string matches none of the
                    // known values, so speech starts with the engine's default language.
                    int result = TextToSpeech.LANG_AVAILABLE;


                    if (getResources().getString(R.string.lingua).equals(config.ITALIANO)) {
                        result = model.getTTS().setLanguage(Locale.ITALIAN);
                    } else if (getResources().getString(R.string.lingua).equals(config.INGLESE)) {
                        result = model.getTTS().setLanguage(Locale.ENGLISH);
                    } else if (getResources().getString(R.string.lingua).equals(config.RUSSO)) {
                        result = model.getTTS().setLanguage(new Locale("ru"));
                    }

                    // When the voice data is missing or the language is not supported, a toast
                    // says so and the system's TTS data installer is opened; speech does not
                    // start.
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                        Utility.showToast(DettaglioPOIFragment.this.getContext(), getResources().getString(R.string.tts_errore_lingua));

                        Intent installIntent = new Intent();
                        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        startActivity(installIntent);


                    } else {
                        startTTS();
                    }
                } else {
                    // A failed initialisation only shows a toast.
                    Utility.showToast(DettaglioPOIFragment.this.getContext(), getResources().getString(R.string.tts_errore));
                }
            }
        }));

    }

    /**
     * Switches the button to stop before speaking and reads the full description. QUEUE_FLUSH
     * drops anything still queued, so a new start replaces earlier speech.
     */
    public void startTTS() {

        switchPlayStop(false);
        Utility.setTracker(Utility.getTitoloPrimiCaratteri(poi.getTitolo()) + "_" + poi.getIdPoi() + "_ascolta");


        // The four-argument speak with an utterance id exists from API 21; older devices use the
        // three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            model.getTTS().speak(poi.getDescrizione(), TextToSpeech.QUEUE_FLUSH, null, "myTTSid");
        } else {
            model.getTTS().speak(poi.getDescrizione(), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public void apriTelefono(String numero) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numero));
        startActivity(intent);
    }


    /**
     * Builds a navigation URI in walking mode and limits the intent to the Google Maps package;
     * e.g. 45.5 and 9.2 give google.navigation:q=45.5,9.2&mode=w. Any exception, such as no app
     * able to handle it, is swallowed, so the tap then does nothing.
     */
    public void apriNavigatore(double latitudine, double longitudine) {
        try {
            String uri = "google.navigation:q=" + latitudine + "," + longitudine + "&mode=w";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        } catch (Exception ex) {

        }
    }

    /**
     * Opens the stored URL in whichever app handles ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK starts it
     * as a separate task.
     */
    public void apriPaginaTripAdvisor(String url) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }


    /**
     * Builds the hours popup text: morning entries on one line, evening entries on the next, then
     * a blank line, the closures heading and the translated day names. Each entry is followed by a
     * space, and separators are added only when text already comes before them. Example: morning
     * [9-13], evening [15-19], closures [lun] gives "9-13 \n15-19 \n\n", the heading, "\n", the
     * Monday name and a space.
     */
    public String setOrari(configurazione.Orari orari) {
        String listaOrari = "";

        if(orari.getMattina()!= null && orari.getMattina().size() > 0)
        {
            listaOrari = "";
            for (int i = 0; i < orari.getMattina().size(); i++) {
                listaOrari += orari.getMattina().get(i) + " ";
            }
        }

        if (orari.getSera() != null && orari.getSera().size() > 0) {

            if(!listaOrari.equals(""))
                listaOrari += "\n";

            for (int i = 0; i < orari.getSera().size(); i++) {
                listaOrari += orari.getSera().get(i) + " ";
            }
        }


        if (orari.getChiusure() != null && orari.getChiusure().size() > 0) {

            if(!listaOrari.equals(""))
                listaOrari += "\n\n";

            listaOrari += getString(R.string.chiusure) + "\n";

            for (int i = 0; i < orari.getChiusure().size(); i++) {
                if (orari.getChiusure() != null) {
                    listaOrari += convertiGiorno(orari.getChiusure().get(i)) + " ";
                }
            }
        }


        return listaOrari;
    }

    /**
     * Maps a three-letter Italian day abbreviation, ignoring case, to the localized day name; e.g.
     * "dom" and "DOM" both give the Sunday string. Anything else, full names included, gives an
     * empty string, which leaves only a space in the closures list.
     */
    public String convertiGiorno(String giorno) {

        if (giorno.toUpperCase().equals("LUN")) {
            return getResources().getString(R.string.lunedi);
        }else
        if (giorno.toUpperCase().equals("MAR")) {
            return getResources().getString(R.string.martedi);
        }else
        if (giorno.toUpperCase().equals("MER")) {
            return getResources().getString(R.string.mercoledi);
        }else
        if (giorno.toUpperCase().equals("GIO")) {
            return getResources().getString(R.string.giovedi);
        }else
        if (giorno.toUpperCase().equals("VEN")) {
            return getResources().getString(R.string.venerdi);
        }else
        if (giorno.toUpperCase().equals("SAB")) {
            return getResources().getString(R.string.sabato);
        }else
        if (giorno.toUpperCase().equals("DOM")) {
            return getResources().getString(R.string.domenica);
        }


        return "";
    }

    /**
     * Speech stops whenever the fragment is paused, resumed or stopped, so the screen always comes
     * back silent and showing the play label.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTTS();

    }

    @Override
    public void onResume() {
        super.onResume();
        stopTTS();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTTS();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A download still running would otherwise answer a screen that is gone.
        if (async != null)
            async.cancel(true);
    }

    /**
     * Does nothing when there is no engine or it is silent; otherwise it stops speech and restores
     * the play label. The engine is not shut down here and stays in the shared model.
     */
    public void stopTTS() {
        if (model.getTTS() != null && model.getTTS().isSpeaking()) {

            model.getTTS().stop();
            switchPlayStop(true);

        }
    }
}
