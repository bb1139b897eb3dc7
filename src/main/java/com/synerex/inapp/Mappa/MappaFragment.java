/*
 * Shows the points of interest of one section both as a list and as map markers, with a panel that
 * filters them by subcategory. onCreate binds to the activity-wide SharedViewModel and reacts to
 * list, map and filter events. onCreateView starts the map asynchronously and a REST download
 * whose handler copies model.getPoi() into lista_backup and calls caricaDati. Map and data can
 * arrive in either order, so caricaDati stops before the map-only steps while mMap is null, and
 * onMapReady calls it again once adapter exists. Filtering rebuilds model.getPoi() in place from
 * lista_backup.
 */
package com.synerex.inapp.Mappa;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.synerex.inapp.MainActivity;
import com.synerex.inapp.R;
import com.synerex.inapp.REST;
import com.synerex.inapp.Utility;
import com.synerex.inapp.config;
import com.synerex.inapp.custom.TextViewRegular;
import com.synerex.inapp.listner.OnItemClick;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.model.POI;
import com.synerex.inapp.model.Sezione;
import com.synerex.inapp.model.Sottocategoria;
import com.synerex.inapp.model.TagPOI;
import com.synerex.inapp.wm.EventsClick;
import com.synerex.inapp.wm.SharedViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class MappaFragment extends Fragment implements LocationListener, OnMapReadyCallback {



    View mainView;
    SharedViewModel model;
    /**
     * Null until onMapReady; aggiungiMarker and mostroMiaPosizione draw nothing while it is null.
     */
    GoogleMap mMap;
    /**
     * Set only when Play Services are available, the same branch that requests the map, so
     * onMapReady can rely on it.
     */
    FusedLocationProviderClient mFusedLocationClient;

    // VISUALIZZAZIONE
    RelativeLayout layoutMappa, layoutLista;
    RecyclerView recyclerView, recyclerViewFiltro;
    AdapterCard adapter;
    SupportMapFragment mapFragment;

    // FILTRI
    RelativeLayout layoutFiltri;
    AdapterFiltro adapterFiltro;

    // ASYNC TASK
    REST.POITask async;
    /**
     * Created once and kept across view recreations; a new POITask is made on each onCreateView.
     */
    REST rest = null;

    //handler
    Handler handlerDati;

    Sezione info_sezione;
    /**
     * A temporary set used only while getSottocategorie builds the list below, then cleared and
     * set back to null.
     */
    Set<Sottocategoria> set_sottocategorie = null;
    /**
     * The cached filter entries; positions reported by the filter adapter index this list in
     * filtraPOI.
     */
    ArrayList<Sottocategoria> sottocategorie = null;
    /**
     * The full unfiltered download; filtraPOI always rebuilds the shown list from it, so it must
     * be filled before any filter is applied.
     */
    ArrayList<POI> lista_backup;

    /**
     * The active filter, or null; choosing the same subcategory again turns filtering off.
     */
    Sottocategoria last_sottocategoria;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.intorno_a_me_fragment, container, false);

        // MAPPA
        if (Utility.isGooglePlayServicesAvailable(getContext())) {
            // The layout must contain a SupportMapFragment with id map_home, otherwise the cast
            // result is null and the next call fails.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_home);
            mapFragment.getMapAsync(this);
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        } else {
            Utility.showToast(getContext(), getResources().getString(R.string.errore_play_services));
        }

        // Reset on each view creation so the filter list is rebuilt from the new POI data, with
        // no filter active.
        set_sottocategorie = null;
        sottocategorie = null;
        last_sottocategoria = null;


        // SEZIONE
        info_sezione = (Sezione)getArguments().getSerializable(config.SEZIONE);

        layoutMappa = mainView.findViewById(R.id.intornoAMe_mappa);
        layoutLista = mainView.findViewById(R.id.intornoAMe_lista);
        layoutFiltri = mainView.findViewById(R.id.layoutFiltri);

        recyclerView = mainView.findViewById(R.id.recyclerViewIntornoAMe);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerViewFiltro = mainView.findViewById(R.id.recyclerViewFiltriIntornoAMe);
        recyclerViewFiltro.setLayoutManager(new LinearLayoutManager(getContext()));




        // Created without a Looper, so it runs on the thread that builds the view, the main
        // thread, where UI updates are allowed.
        handlerDati = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The task reports only success here; the data itself is read from the shared
                // model. The Boolean must be present, since a null would fail when unboxed.
                Boolean esito_chiamata = (Boolean)msg.getData().getSerializable("esito");

                if (esito_chiamata) {
                    if (model.getPoi() != null) {
                        // A separate copy, so clearing and refilling model.getPoi() in filtraPOI
                        // does not lose the full result.
                        lista_backup = new ArrayList<>(model.getPoi());
                        caricaDati();
                    } else {
                        Utility.showLoader(false);
                        // The reply can arrive after the fragment is detached, when getContext()
                        // is null.
                        if (getContext() != null) {
                            Utility.showToast(getContext(), getResources().getString(R.string.errore_generico));
                        }
                    }
                } else {
                    Utility.showLoader(false);
                    if (getContext() != null) {
                        Utility.showToast(getContext(), getResources().getString(R.string.errore_generico));
                    }
                }
            }
        };

        // Without a connection no request is made and the loader is never shown.
        if (Utility.controlloInternet(getContext())) {
            Utility.showLoader(true);
            if (rest == null) {
                rest = new REST(model);
            }
           async = rest.new POITask(getContext(), handlerDati, info_sezione, -1, null);
            async.execute();
        } else {
            Utility.showToast(getContext(), getResources().getString(R.string.internet_assente));
        }

        return mainView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this fragment shares the model, POI list and user position
        // with the activity's other fragments.
        model = ViewModelProviders.of(MainActivity.getInstance()).get(SharedViewModel.class);

        // Each handled event is set back to ND, so the stored value does not replay the same
        // action when the observer is registered again after the fragment is recreated.
        model.getSelected().observe(this, new Observer<EventsClick>() {
            @Override
            public void onChanged(@Nullable EventsClick eventsClick) {
                if (eventsClick == EventsClick.LISTA) {
                    setVisibilitaVisualizzazione(config.VIS_LISTA);
                    model.select(EventsClick.ND);
                } else if (eventsClick == EventsClick.MAPPA) {
                    setVisibilitaVisualizzazione(config.VIS_MAPPA);
                    model.select(EventsClick.ND);
                } else if (eventsClick == EventsClick.FILTRO) {
                    Filtro();
                    model.select(EventsClick.ND);
                }
            }
        });




    }

    /**
     * Fills the list and the map markers from model.getPoi(). It is called after a successful
     * download, and again from onMapReady when the map came later. With zero results, only the
     * loader is hidden and a toast shown.
     */
    public void caricaDati() {

        if (model.getPoi().size() == 0) {
            Utility.showLoader(false);
            Utility.showToast(getContext(), getResources().getString(R.string.nessun_risultato));
        } else {

            // Sorting before the adapter is filled makes list positions match model.getPoi(),
            // which the click handler indexes.
            ordinaPOI();


            // Takes the position known now; before a location fix it is 0,0.
            adapter = new AdapterCard(getContext(), new LatLng(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione()));
            adapter.setOnItemClickListener(new onItemClickListner() {
                @Override public void onItemClick(int position) {
                    // The position is looked up in model.getPoi() as it is at click time, which
                    // filtraPOI may have rewritten.
                    if (model.getPoi() != null && model.getPoi().size() > 0 && model.getPoi().get(position) != null) {
                        MainActivity.getInstance().apriDettaglioPOI(model.getPoi().get(position).getIdPoi());
                    }
                }
            });
            recyclerView.setAdapter(adapter);

            adapter.setItems(model.getPoi());


            // Runs before the map check; while mMap is null these calls add nothing, and the later
            // call from onMapReady draws them.
            for (int i = 0; i < model.getPoi().size(); i++) {
                aggiungiMarker(model.getPoi().get(i));
            }

            // Without the map yet, onMapReady calls this again for the markers and listeners.
            if (mMap == null) {
                Utility.showLoader(false);
                return;
            }

            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {

                    // The user's own marker is recognised by its title; returning null here and
                    // from getInfoContents leaves it the map's default window.
                    if (marker.getTitle().toUpperCase().equals(getResources().getString(R.string.sono_qui))) {
                        return null;
                    } else {
                        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = li.inflate(R.layout.layout_info_marker, null);

                        RelativeLayout layout = v.findViewById(R.id.layoutSfondoIM);
                        // The TagPOI set in aggiungiMarker picks the background colour of the
                        // window.
                        if (marker != null && marker.getTag() != null) {
                            layout.setBackgroundResource(Utility.getColoreInfoWindow((TagPOI)marker.getTag()));
                        }

                        TextViewRegular titolo = v.findViewById(R.id.textView1);
                        titolo.setText(marker.getTitle());



                        return v;
                    }

                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (!marker.getTitle().equals(getResources().getString(R.string.sono_qui))) {
                        // Every marker other than the user's gets a TagPOI in aggiungiMarker, so
                        // the cast and lookup find an id.
                        TagPOI tag = (TagPOI)marker.getTag();
                        MainActivity.getInstance().apriDettaglioPOI(tag.getIdPOI());

                    }
                }
            });

        }  // FINE ELSE - NON ZERO RISULTATI

        Utility.showLoader(false);

    }

    public void aggiungiMarker(POI poi) {
        // 0 is what getIdentifier returns when no drawable exists. For icona "bar" it looks up
        // "bar_pin"; if that is missing, or icona is null or empty, pin_generico is used.
        int id_icona = 0;
        if (poi.getIcona() != null && !poi.getIcona().equals("")) {
            try {
                id_icona = getResources().getIdentifier(poi.getIcona()+"_pin", "drawable", getContext().getPackageName());
            } catch (Exception ex) {

            }
        }

        // Stays null if loading the bitmap throws; the marker is then added with that null icon.
        BitmapDescriptor icon = null;
        try {
            if (id_icona != 0) {
                icon = BitmapDescriptorFactory.fromResource(id_icona);
            } else {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_generico);
            }
        } catch (Exception ex) {}

        if (mMap != null) {
            try {
                // The tag carries the POI and category ids read back by the info window and its
                // click listener.
                mMap.addMarker(new MarkerOptions()
                        .title(poi.getTitolo())
                        .position(new LatLng(poi.getLatitudine(), poi.getLongitudine()))
                        .icon(icon))
                        .setTag(new TagPOI(poi.getIdPoi(), poi.getIdCategoria()));
            } catch (NullPointerException ex) {}

        }
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setMapToolbarEnabled(false);

        // The map style is read from the raw resource style_map.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style_map));

        // controllo permesso + posizione attiva
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                Utility.checkPosizione(getContext())) {
            // The answer is asynchronous, so the call to caricaDati below can run before the
            // position is set and sort with the old or zero coordinates.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(MainActivity.getInstance(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A null location leaves the model's coordinates and the camera unchanged.
                    if (location != null) {
                        model.setLatitudineMiaPosizione(location.getLatitude());
                        model.setLongitudineMiaPosizione(location.getLongitude());

                        mostroMiaPosizione();
                        System.out.println("Posizione coordinate: "+model.getLatitudineMiaPosizione()+" "+model.getLongitudineMiaPosizione());

                        try {
                            Utility.getIndirizzo(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione());
                        } catch (IOException ex) {

                        }
                        // Zoom 18 centres closely on the user; the fallback below shows the
                        // default area at zoom 11.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione()), 18));
                    }

                }
            });
        } else {
            // Zero coordinates mean "no position", which makes ordinaPOI skip sorting.
            model.setLatitudineMiaPosizione(0d);
            model.setLongitudineMiaPosizione(0d);
            // The default centre comes from two string resources parsed as doubles, so they must
            // hold valid numbers.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(getResources().getString(R.string.latitudine_base)), Double.valueOf(getResources().getString(R.string.longitudine_base))), 11));
        }

        // Places that arrived before the map get their markers now.
        if (adapter != null)
            caricaDati();
    }

    /**
     * Adds the marker titled sono_qui at the model's position; filtraPOI calls it after clearing
     * the map to put it back.
     */
    public void mostroMiaPosizione() {
        if (mMap != null) {
            try {
                mMap.addMarker(new MarkerOptions()
                        .title(getResources().getString(R.string.sono_qui))
                        .position(new LatLng(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_generico)));
            } catch (NullPointerException ex) {}

        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Any value other than the two config constants leaves both layouts as they are.
     */
    public void setVisibilitaVisualizzazione(String visibilita) {
        if (visibilita.equals(config.VIS_LISTA)) {
            layoutMappa.setVisibility(View.GONE);
            layoutLista.setVisibility(View.VISIBLE);
        } else if (visibilita.equals(config.VIS_MAPPA)) {
            layoutLista.setVisibility(View.GONE);
            layoutMappa.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the panel: when hidden it builds and shows it, when shown it hides it.
     */
    public void Filtro() {
        if (layoutFiltri.getVisibility() == View.GONE) {
            getSottocategorie();
        } else {
            layoutFiltri.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with filter A active, choosing A again restores lista_backup, clears every
     * selection and sets last_sottocategoria to null; choosing B keeps only POIs with B's id and
     * marks B selected.
     */
    public void filtraPOI(int position) {
        Sottocategoria sottocat = sottocategorie.get(position);

        if (mMap != null) {
            // Clearing removes every marker, the user's included, which is why mostroMiaPosizione
            // runs at the end.
            mMap.clear();
        }

        // Empties the shared list in place; lista_backup is a separate list and keeps the full
        // result.
        model.getPoi().clear();

        // Subcategories are compared by id, not by object.
        if (last_sottocategoria != null && sottocat.getIdSottoCategoria() == last_sottocategoria.getIdSottoCategoria()) {
            sottocat = null;
        }

        if (sottocat == null) {
            model.getPoi().addAll(lista_backup);

            for (int i = 0; i < model.getPoi().size(); i++) {
                aggiungiMarker(model.getPoi().get(i));
            }

            resetSottocategorieSel(-1);


        } else {

            for (int j = 0; j < lista_backup.size(); j++) {
                if (lista_backup.get(j).getIdSottoCategoria() == sottocat.getIdSottoCategoria()) {
                    model.getPoi().add(lista_backup.get(j));
                    aggiungiMarker(lista_backup.get(j));
                }
            }


            resetSottocategorieSel(position);

        }

        // The filtered list is built in the order of lista_backup, so it is sorted by distance
        // again.
        ordinaPOI();
        last_sottocategoria = sottocat;

        // adapterFiltro exists here because this method is reached only through the listener
        // getSottocategorie sets on it.
        adapterFiltro.notifyDataSetChanged();
        layoutFiltri.setVisibility(View.GONE);
        // The shown list is redrawn after model.getPoi() has been rebuilt and sorted.
        adapter.notifyDataSetChanged();

        mostroMiaPosizione();
    }

    private void ordinaPOI() {
        // se non ho la posizione dell'utente, è inutile ordinare i risultati
        if (model.getLatitudineMiaPosizione() != 0 && model.getLongitudineMiaPosizione() != 0) {
            for (int i = 0; i < model.getPoi().size(); i++) {
                model.getPoi().get(i).setDistanza(
                        Utility.distanzaTraPunti(
                                model.getLatitudineMiaPosizione(),
                                model.getLongitudineMiaPosizione(),
                                model.getPoi().get(i).getLatitudine(),
                                model.getPoi().get(i).getLongitudine()
                        )
                );
            }

            // Sorts the shared list in place, nearest first, by the distance just stored on each
            // POI.
            Collections.sort(model.getPoi(), new Comparator<POI>() {
                @Override
                public int compare(POI poi1, POI poi2) {
                    return Double.compare(poi1.getDistanza(), poi2.getDistanza());
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        Log.d("Mappa", "onPause: ");

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("Mappa", "onStop: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A download still running would otherwise answer a screen that is gone.
        if (async != null)
            async.cancel(true);
    }

    /**
     * Raccoglie le sottocategorie dai POI e mostra il pannello dei filtri.
     */
    public void getSottocategorie() {
        if (model.getPoi() != null) {
            // Built once per view, since onCreateView resets it; later openings reuse it, so the
            // filter entries come from the full list seen at the first opening.
            if (sottocategorie == null) {
                set_sottocategorie = new HashSet<>();

                for (int i = 0; i < model.getPoi().size(); i++) {
                    // POIs without a subcategory title add no filter entry; they are hidden by any
                    // filter and come back when it is cleared.
                    if (model.getPoi().get(i) != null && model.getPoi().get(i).getTitoloSottoCategoria() != null)
                        set_sottocategorie.add(new Sottocategoria(model.getPoi().get(i).getIdSottoCategoria(), model.getPoi().get(i).getTitoloSottoCategoria(), model.getPoi().get(i).getIcona()));
                }

                // Duplicates are dropped only as far as Sottocategoria's equals and hashCode treat
                // entries as equal, and the list follows the set's iteration order.
                sottocategorie = new ArrayList<Sottocategoria>(set_sottocategorie);

                set_sottocategorie.clear();
                set_sottocategorie = null;
            }

            // A new adapter each time, but over the same list, so selection flags set by
            // resetSottocategorieSel stay visible.
            adapterFiltro = new AdapterFiltro(getContext(), sottocategorie, null);
            recyclerViewFiltro.setAdapter(adapterFiltro);

            layoutFiltri.setVisibility(View.VISIBLE);

            adapterFiltro.setOnItemClickListener(new OnItemClick<Integer>() {
                @Override
                public void onItemClick(Integer position) {
                    filtraPOI(position);
                }
            });




        }
    }

    /**
     * Marks only the entry at position as selected; -1 clears every selection.
     */
    public void resetSottocategorieSel(int position) {
        if (sottocategorie != null) {
            for (int i = 0; i < sottocategorie.size(); i ++) {
                if (position != -1 && i == position) {
                    sottocategorie.get(i).setSelezionata(true);
                } else {
                    sottocategorie.get(i).setSelezionata(false);
                }
            }
        }
    }
}
