/*
 * Shows one itinerary, chosen by the "id" argument, as a header with photos and text, a list of
 * its places and a map of them. When the device is online, two REST tasks run side by side.
 * ItinerarioTask answers handlerDatiDettaglio, which calls mostraDatiDettaglio. POITask answers
 * handlerPOI, which calls mostraDatiPOI, reading the places from the activity-scoped
 * SharedViewModel. The itinerary, the places and the map can arrive in any order, so three paths
 * call caricaDatiMappa, and only the call that finds all three draws. The same view model delivers
 * header clicks that switch between the card list and the map.
 */
package com.synerex.inapp.FlussoCardGrande;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.Mappa.AdapterCard;
import com.synerex.inapp.Mappa.ViewPagerAdapterFoto;
import com.synerex.inapp.R;
import com.synerex.inapp.REST;
import com.synerex.inapp.Utility;
import com.synerex.inapp.config;
import com.synerex.inapp.custom.TextViewBold;
import com.synerex.inapp.custom.TextViewLight;
import com.synerex.inapp.custom.TextViewRegular;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.model.Itinerario;
import com.synerex.inapp.model.POI;
import com.synerex.inapp.model.TagPOI;
import com.synerex.inapp.wm.EventsClick;
import com.synerex.inapp.wm.SharedViewModel;
import com.synerex.inapp.wm.StatoHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DettaglioCardGrandeFragment extends Fragment implements OnMapReadyCallback
{
    View mainView;
    /**
     * Stays null until handlerDatiDettaglio receives a non-null itinerary; the header click, the
     * tracker labels and caricaDatiMappa all depend on it.
     */
    Itinerario itinerario = null;

    ImageView imageView;
    TextViewBold textTitolo;
    TextViewLight textSottotitolo;
    TextViewRegular textDescrizione;
    RecyclerView recyclerView;
    /**
     * Created only in mostraDatiPOI, so a non-null adapter is used elsewhere as the sign that the
     * places have already been shown.
     */
    AdapterCard adapter;
    ProgressBar progressBarPOI;
    ViewPagerAdapterFoto adapterFoto;

    RelativeLayout layoutDettaglio, layoutSuperiore, layoutSfondoCaricamento;

    /**
     * The running tasks are kept so that onDestroyView can cancel them.
     */
    REST.ItinerarioTask async;
    Handler handlerDatiDettaglio, handlerPOI;
    REST.POITask asyncPOI;

    GoogleMap mMap;
    SupportMapFragment mapFragment;
    RelativeLayout layoutMappa;
    NestedScrollView layoutCard;
    SharedViewModel model;

    RelativeLayout layoutFrecciaDXDettaglioPOI, layoutFrecciaSXDettaglioPOI;
    ViewPager viewPager;

    /**
     * Read from the arguments in onCreateView and sent to both downloads.
     */
    int id_itinerario;
    /**
     * Created lazily by whichever download starts first, then shared by both.
     */
    REST rest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView=inflater.inflate(R.layout.dettaglio_flusso2,container,false);

        imageView = mainView.findViewById(R.id.imageCardGrande);
        textTitolo = mainView.findViewById(R.id.textTitoloDettaglio2);
        textSottotitolo = mainView.findViewById(R.id.textSottoTitoloDettaglio2);
        textDescrizione = mainView.findViewById(R.id.textDescrizioneDettaglio2);
        progressBarPOI = mainView.findViewById(R.id.progressBarDettaglioFLusso2);
        recyclerView = mainView.findViewById(R.id.recyclerViewDettaglioFLusso2);
        // A RecyclerView shows nothing until it has a layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        layoutDettaglio = mainView.findViewById(R.id.layoutDettaglioPOI2);
        // Setting a null listener still marks the layout clickable, so touches on it are consumed
        // instead of reaching the views beneath.
        layoutDettaglio.setOnClickListener(null);
        layoutSuperiore = mainView.findViewById(R.id.layoutSuperiore);
        layoutSuperiore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (itinerario!=null)
                {
                    // Only one specific itinerary id reacts to a header tap, by opening another
                    // app and logging a tracker event; every other itinerary ignores the tap.
                    if (itinerario.getIdItinerario()==65)
                    {
                        Utility.apriAPP(getContext(), "com.synerex.luminariegaeta");
                        Utility.setTracker("click_app_luminarie");
                    }
                }
            }
        });
        layoutSfondoCaricamento = mainView.findViewById(R.id.layoutSfondoCaricamento);
        // Same trick as above: the loading background swallows taps while it covers the screen.
        layoutSfondoCaricamento.setOnClickListener(null);

        layoutMappa = mainView.findViewById(R.id.layoutDF2_mappa);
        layoutCard = mainView.findViewById(R.id.nestedScrollView);

        layoutFrecciaSXDettaglioPOI =  mainView.findViewById(R.id.layoutFrecciaSXDettaglio2POI);
        layoutFrecciaDXDettaglioPOI =  mainView.findViewById(R.id.layoutFrecciaDXDettaglio2POI);

        // Without Play services no map is requested, so mMap stays null and caricaDatiMappa never
        // draws, although the list still loads.
        if (!Utility.isGooglePlayServicesAvailable(getContext()))
            Utility.showToast(getContext(), getResources().getString(R.string.errore_play_services));
        else
        {
            //////inizializzo controllo mappa
            mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map_home);
            // onMapReady is called back later, possibly after one or both downloads have finished.
            mapFragment.getMapAsync(this);
        }

        viewPager = mainView.findViewById(R.id.viewPagerDettaglio2POI);

        // Bundle.getInt returns 0 when "id" is missing, so the caller must always set it, as
        // ListaCardGrandeFragment.apriDettaglio does.
        id_itinerario = getArguments().getInt("id");

        handlerDatiDettaglio = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // A null itinerary is treated as a failed download: the loader is hidden and an
                // error shown, and since itinerario stays null the map is never drawn.
                itinerario = (Itinerario)msg.getData().getSerializable("itinerario");

                if (itinerario !=null)
                    mostraDatiDettaglio();
                else
                {
                    Utility.showLoader(false);
                    Utility.showToast(getContext(), getResources().getString(R.string.errore_generico));
                }
            }
        };

        handlerPOI = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                // The places are read from the shared view model, not from the message. A
                // successful reply with an empty list is handled like a failure and only hides the
                // spinner.
                if (((Boolean)msg.getData().getSerializable("esito")) && model.getPoi() != null && model.getPoi().size() > 0)
                    mostraDatiPOI();
                else
                    setVisibilitaProgressPOI(false);
            }
        };

        // When offline, neither task starts, so the loading background stays up and only the toast
        // appears.
        if (Utility.controlloInternet(getContext()))
        {
            scaricaDatiDettaglio();
            scaricaDatiPOI();
        }
        else
            Utility.showToast(getContext(), getResources().getString(R.string.internet_assente));

        // model is non-null here because onCreate runs before onCreateView.
        model.setStatoHeader(StatoHeader.MAPPA_FLUSSO2);
        model.getImageMappaFlusso2().setVisibility(View.VISIBLE);

        return mainView;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ///rivevo i click da Hedear e  da mappa
        model = ViewModelProviders.of(MainActivity.getInstance()).get(SharedViewModel.class);
        // The observer is bound to this fragment's lifecycle. After acting on a click it resets
        // the event to ND, so a value delivered again is not acted on twice.
        model.getSelected().observe(this, new Observer<EventsClick>()
        {
            @Override
            public void onChanged(@Nullable EventsClick eventsClick)
            {
                if (eventsClick == EventsClick.LISTA_FLUSSO2)
                {
                    setVisibilitaVisualizzazione(config.VIS_LISTA);
                    model.select(EventsClick.ND);
                }
                else if (eventsClick == EventsClick.MAPPA_FLUSSO2)
                {
                    setVisibilitaVisualizzazione(config.VIS_MAPPA);
                    model.select(EventsClick.ND);
                }
            }
        });
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Downloads still running would otherwise answer a screen that is gone.
        if (async != null)
            async.cancel(true);
        if (asyncPOI != null)
            asyncPOI.cancel(true);
    }
    ///// DETTAGLIOO
    public void scaricaDatiDettaglio()
    {
        // Hidden again by mostraDatiDettaglio, by the failure branch of handlerDatiDettaglio, or
        // by caricaDatiMappa.
        Utility.showLoader(true);

        if (rest == null)
            rest = new REST(model);

        // ItinerarioTask is an inner class, so it needs a REST instance to be created.
        async = rest.new ItinerarioTask(getContext(),handlerDatiDettaglio,id_itinerario);
        async.execute();
    }

    public void setVisibilitaProgressPOI(boolean vis)
    {
        if (progressBarPOI != null)
        {
            if (vis)
            {
                // The indeterminate animation is switched on and off together with the visibility.
                progressBarPOI.setIndeterminate(true);
                progressBarPOI.setVisibility(View.VISIBLE);
            }
            else
            {
                progressBarPOI.setIndeterminate(false);
                progressBarPOI.setVisibility(View.GONE);
            }
        }
    }

    public void mostraDatiDettaglio()
    {
        // The tracker label is built from the title's first characters, an underscore and the
        // itinerary id.
        Utility.setTracker(Utility.getTitoloPrimiCaratteri(itinerario.getTitolo()) + "_" + itinerario.getIdItinerario());

        if (itinerario.getTitolo() != null)
            textTitolo.setText(itinerario.getTitolo());

        // The subtitle is hidden when it is null, empty, or exactly two double-quote characters;
        // otherwise it is rendered as HTML.
        if (itinerario.getSottotitolo() != null && !itinerario.getSottotitolo().equals("") && !itinerario.getSottotitolo().equals("\"\""))
            Utility.StringHTML(textSottotitolo, itinerario.getSottotitolo());
        else
            textSottotitolo.setVisibility(View.GONE);

        if (itinerario.getDescrizione() != null && !itinerario.getDescrizione().equals("") && !itinerario.getDescrizione().equals("\"\""))
            Utility.StringHTML(textDescrizione, itinerario.getDescrizione());
        else
            textDescrizione.setVisibility(View.GONE);

        // With no images, a single empty entry is used, so the pager still has one page, for
        // example [""].
        ArrayList<String> foto = new ArrayList<>();
        if (itinerario.getImmagini() != null && itinerario.getImmagini().size() > 0)
            foto = itinerario.getImmagini();
        else
            foto.add("");

        adapterFoto = new ViewPagerAdapterFoto(getContext(), foto, 2, itinerario.getIdCategoria());
        viewPager.setAdapter(adapterFoto);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1){}

            @Override
            public void onPageSelected(int i)
            {
                // The arrows follow the page. With 3 images, page 0 shows only the right arrow,
                // page 2 only the left, and page 1 both.
                if (i == 0 && itinerario.getImmagini().size() >= 2)
                {
                    layoutFrecciaDXDettaglioPOI.setVisibility(View.VISIBLE);
                    layoutFrecciaSXDettaglioPOI.setVisibility(View.GONE);
                } else if (i == itinerario.getImmagini().size() - 1)
                {
                    layoutFrecciaDXDettaglioPOI.setVisibility(View.GONE);
                    layoutFrecciaSXDettaglioPOI.setVisibility(View.VISIBLE);
                } else
                {
                    layoutFrecciaDXDettaglioPOI.setVisibility(View.VISIBLE);
                    layoutFrecciaSXDettaglioPOI.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int i){}
        });

        // onPageSelected is not called for the first page, so its initial right arrow is set here,
        // and only when there are at least two images.
        if (itinerario.getImmagini()!=null)
        {
            if (itinerario.getImmagini().size() > 1)
                layoutFrecciaDXDettaglioPOI.setVisibility(View.VISIBLE);
        }
        Utility.showLoader(false);
        // Removing the loading background reveals the filled-in screen.
        layoutSfondoCaricamento.setVisibility(View.GONE);
        // Places that arrived first get their markers and route now.
        if (adapter != null)
            caricaDatiMappa();
    }
    ///// POI
    public void scaricaDatiPOI()
    {
        setVisibilitaProgressPOI(true);

        if (rest == null)
            rest = new REST(model);

        asyncPOI = rest.new POITask(getContext(),handlerPOI, null, id_itinerario, null);
        asyncPOI.execute();
    }

    /**
     * This can run before the detail reply has arrived; caricaDatiMappa then waits for it. The
     * markers are added in the original order, before ordinaPOI sorts the list.
     */
    public void mostraDatiPOI()
    {
        caricaDatiMappa();

        ordinaPOI();

        // The adapter receives the user's current position from the view model, the same position
        // ordinaPOI uses.
        adapter = new AdapterCard(getContext(), new LatLng(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione()));
        adapter.setOnItemClickListener(new onItemClickListner()
        {
            @Override
            public void onItemClick(int position)
            {
                // position indexes the view model's list, which ordinaPOI has already sorted
                // before setItems, so each row and its index refer to the same place.
                if (model.getPoi()!=null && model.getPoi().size()>0 && model.getPoi().get(position)!=null)
                {
                    MainActivity.getInstance().apriDettaglioPOI(model.getPoi().get(position).getIdPoi());
                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(itinerario.getTitolo()) + "_" + itinerario.getIdItinerario() +
                            "_" + Utility.getTitoloPrimiCaratteri(model.getPoi().get(position).getTitolo()) + "_" + model.getPoi().get(position).getIdPoi());
                }
            }
        });

        // Disabled because the list sits inside a NestedScrollView, which does the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.setItems(model.getPoi());

        setVisibilitaProgressPOI(false);
    }

    private void ordinaPOI()
    {
        // A zero latitude or longitude counts as "no position", and the list then keeps the order
        // it arrived in. Otherwise, for example, distances 1.2, 0.4 and 3.0 are sorted to 0.4,
        // 1.2, 3.0.
        if (model.getLatitudineMiaPosizione()!=0 && model.getLongitudineMiaPosizione()!=0)
        {
            for (int i=0;i<model.getPoi().size();i++)
                model.getPoi().get(i).setDistanza(Utility.distanzaTraPunti(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione(), model.getPoi().get(i).getLatitudine(), model.getPoi().get(i).getLongitudine()));

            Collections.sort(model.getPoi(), new Comparator<POI>()
            {
                @Override
                public int compare(POI a, POI b)
                {
                    return Double.compare(a.getDistanza(),b.getDistanza());
                }
            });
        }
    }

    public void setVisibilitaVisualizzazione(String vis)
    {
        // Any value other than the two constants leaves both layouts as they were.
        if (vis.equals(config.VIS_LISTA))
        {
            layoutMappa.setVisibility(View.GONE);
            layoutCard.setVisibility(View.VISIBLE);
        }
        else if (vis.equals(config.VIS_MAPPA))
        {
            layoutCard.setVisibility(View.GONE);
            layoutMappa.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;

        // Turns off the map toolbar.
        mMap.getUiSettings().setMapToolbarEnabled(false);

        //////stile mappa
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style_map));

        // The starting centre comes from two string resources parsed as doubles, at zoom 13, until
        // markers are added.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(getResources().getString(R.string.latitudine_base)),
                Double.valueOf(getResources().getString(R.string.longitudine_base))), 13));
        // Places that arrived before the map get their markers now.
        if (adapter != null)
            caricaDatiMappa();
    }

    public void caricaDatiMappa()
    {
        // Markers are added once the POIs, the map and the itinerary are all there, by whichever
        // of them arrives last. The loader is hidden either way.
        if (model.getPoi() != null && model.getPoi().size()>0 && mMap!=null && itinerario!=null)
        {
            for (int i = 0; i< model.getPoi().size(); i++)
                aggiungiMarker(model.getPoi().get(i));

            // Only itineraries of this category type get a line. It joins the places in the list's
            // current order.
            if (itinerario.getIdTipoCategoria()==config.cod_FLUSSO_CARD_GRANDI2)
                disegnaLinea();

            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
            {
                @Override
                public View getInfoWindow(Marker marker)
                {
                    // The marker whose title, in upper case, matches the "sono_qui" string gets
                    // the default window. When both methods return null, the Maps library draws
                    // its standard window.
                    if (marker.getTitle().toUpperCase().equals(getResources().getString(R.string.sono_qui)))
                        return null;

                    // For every other marker, a custom window is inflated, coloured from the
                    // TagPOI that aggiungiMarker attached, and titled with the marker's title.
                    View v = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_info_marker, null);

                    if (marker!=null)
                    {
                        if (marker.getTag()!=null)
                        {
                            RelativeLayout layout = v.findViewById(R.id.layoutSfondoIM);
                            layout.setBackgroundResource(Utility.getColoreInfoWindow((TagPOI)marker.getTag()));
                        }
                    }

                    TextViewRegular text = v.findViewById(R.id.textView1);
                    text.setText(marker.getTitle());

                    return v;
                }
                @Override
                public View getInfoContents(Marker marker)
                {
                    return null;
                }
            });

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
            {
                @Override
                public void onInfoWindowClick(Marker marker)
                {
                    if (marker.getTitle().equals(getResources().getString(R.string.sono_qui)))
                        return;

                    // Every place marker carries the TagPOI set in aggiungiMarker, whose id opens
                    // that place's detail.
                    TagPOI tag = (TagPOI)marker.getTag();
                    MainActivity.getInstance().apriDettaglioPOI(tag.getIdPOI());
                }
            });
        }
        Utility.showLoader(false);
    }

    public void aggiungiMarker(POI item)
    {
        BitmapDescriptor bitmapIcon = null;
        int idImage = 0;

        // The drawable name is the icon name plus "_pin", for example "museo" becomes "museo_pin".
        // getIdentifier returns 0 when no such drawable exists, and the generic pin is then used.
        if (item.getIcona() != null && !item.getIcona().equals(""))
            idImage = getResources().getIdentifier(item.getIcona() + "_pin", "drawable", getContext().getPackageName());

        if (idImage != 0)
            bitmapIcon = BitmapDescriptorFactory.fromResource(idImage);
        else
            bitmapIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_generico);

        if (mMap != null)
        {
            try
            {
                // The tag stores the place id and category, read later by the info window's colour
                // and click handlers.
                mMap.addMarker(new MarkerOptions().title(item.getTitolo()).position(new LatLng(item.getLatitudine(), item.getLongitudine())).icon(bitmapIcon)).setTag(new TagPOI(item.getIdPoi(), item.getIdCategoria()));
            }
            catch (NullPointerException e) { }
        }
    }

    public void disegnaLinea()
    {
        PolylineOptions pol = new PolylineOptions();

        for (int i=0;i<model.getPoi().size();i++)
            pol.add(new LatLng(model.getPoi().get(i).getLatitudine(), model.getPoi().get(i).getLongitudine()));

        // The line uses the accent colour and a width of 5 pixels.
        pol = pol.color(this.getContext().getResources().getColor(R.color.colorAccent)).width(5);

        if (mMap != null)
            mMap.addPolyline(pol);
    }
}
