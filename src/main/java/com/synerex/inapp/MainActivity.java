/*
 * Runs the app's main screen: a side-drawer menu built from config.lista_sezioni, with fragments
 * swapped into the R.id.contaner container according to each section's category code. The activity
 * shares one SharedViewModel with its fragments. Header icon views are registered in it at
 * startup, icon clicks are published as EventsClick values through model.select, and header and
 * sponsored-POI states are stored there so back navigation can re-apply icon and footer
 * visibility. A menu tap only records the position and closes the drawer; the drawer-closed
 * callback does the fragment replace. Sponsored POIs are fetched by a REST task that reports to a
 * Handler, which fills a ViewPager and, with more than one POI, starts a Timer that rotates its
 * pages.
 */
package com.synerex.inapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synerex.inapp.Cerca.CercaFragment;
import com.synerex.inapp.Database.DatabaseClass;
import com.synerex.inapp.FlussoCardGrande.DettaglioCardGrandeFragment;
import com.synerex.inapp.FlussoCardGrande.ListaCardGrandeFragment;
import com.synerex.inapp.Info.InfoFragment;
import com.synerex.inapp.Mappa.DettaglioPOIFragment;
import com.synerex.inapp.Mappa.MappaFragment;
import com.synerex.inapp.Notizie.DettaglioNotiziaFragment;
import com.synerex.inapp.Notizie.NotizieFragment;
import com.synerex.inapp.Preferiti.PreferitiFragment;
import com.synerex.inapp.QrCode.QRcodeFragment;
import com.synerex.inapp.listner.onItemClickListner;
import com.synerex.inapp.wm.EventsClick;
import com.synerex.inapp.wm.SharedViewModel;
import com.synerex.inapp.wm.StatoHeader;
import com.synerex.inapp.wm.StatoPOISPonsorizzati;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements onItemClickListner {
    /**
     * layout_tasto is the view whose clicks toggle the drawer; layout_left is the drawer panel
     * that gets opened and closed.
     */
    RelativeLayout layout_tasto, layout_left;
    DrawerLayout mDrawerLayout;
    RecyclerView mDrawerList;
    /**
     * Index into config.lista_sezioni of the section shown or about to be shown. selectItem and
     * cercaHome set it, and the fragment factories read it to put that section into the fragment
     * arguments, so it must be a valid index whenever they run.
     */
    int item_clicked;
    ProgressDialog dialog;
    /**
     * True only between a menu tap and the next drawer close, so closing the drawer by hand or
     * with the hamburger button does not navigate.
     */
    boolean menu_click;
    AdapterMenu adapterMenu;
    /**
     * Shared pending transaction. apriQRcode commits whatever this field holds, so a fresh
     * transaction must have been begun before it is called.
     */
    FragmentTransaction transaction;
    /**
     * The news, map and big-card fragments are rebuilt on every request; only the favourites and
     * info fragments are created once and then reused.
     */
    Fragment homeFragment;
    Fragment preferitiFragment;
    Fragment infoFragment;
    Fragment qrcodeFragment;
    Fragment listaCardGrandeFragment;
    Fragment notizieFragment;
    /**
     * Set in onCreate and returned by getInstance, so it refers to the most recently created
     * activity.
     */
    static MainActivity instance;
    REST rest;
    /**
     * Armed by the first back press at the root and cleared 2000 ms later; a second press while it
     * is set exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Request code for the first camera permission request; onRequestPermissionsResult tells it
     * apart from the retry under code 0.
     */
    final int MY_PERMISSIONS_REQUEST_CAMERA = 22;

    /**
     * Timer settings for the sponsored-POI slideshow: initial delay and rotation period in
     * milliseconds, reset on each load by caricaPOIsponsorizzati.
     */
    int DELAY_MS;
    int PERIOD_MS;
    /**
     * currentPage is the next page the rotation will show; NUM_PAGES is the POI count plus one
     * once rotation is active, which sets where the index wraps.
     */
    int currentPage = 0;
    int NUM_PAGES = 0;
    /**
     * Holds the rotation timer so onDestroy can cancel it; it stays null when no rotation was
     * started.
     */
    Timer timer = null;

    SharedViewModel model;
    Handler handlerDati;
    REST.POISponsorizzatiTask POIAsync;
    ViewPagerAdapterPOI adapterPOI;
    ViewPager viewPagerPOI;

    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set first because getInstance is used later in this method, by the POI task and by the
        // adapter built when it reports.
        instance = this;
        // ViewModelProviders.of(this) scopes the model to this activity, so fragments that ask for
        // the activity-scoped SharedViewModel get this same instance.
        model = ViewModelProviders.of(this).get(SharedViewModel.class);

        // REST receives the same model that the POI handler below reads its sponsored POIs from.
        rest = new REST(model);

        // A failure to get the analytics instance is swallowed and leaves mFirebaseAnalytics null.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
        }

        // Header icon views are stored in the shared model; the click listeners and the visibility
        // methods below fetch them back from there rather than from fields of this class.
        model.setLayoutFooterPOI(findViewById(R.id.layoutFooterPOI));

        layout_left = findViewById(R.id.layout_left);
        layout_tasto = findViewById(R.id.layoutHamb);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        mDrawerList.setLayoutManager(new LinearLayoutManager(this));
        model.setImagePreferito(findViewById(R.id.iconPref));
        model.setImgPreferito(findViewById(R.id.imgPref));
        model.setImageCondividi(findViewById(R.id.iconCondividi));
        model.setImageMappa(findViewById(R.id.iconMappa));
        model.setImageMappaFlusso2(findViewById(R.id.iconMappa2));
        model.setImageLista(findViewById(R.id.iconLista));
        model.setImageListaFlusso2(findViewById(R.id.iconLista2));
        model.setImageFiltro(findViewById(R.id.iconFiltro));

        DatabaseClass db = new DatabaseClass(getBaseContext());
        // The database handle from verificaDB is kept in the model; reset closes it when the user
        // leaves with a double back press.
        model.setDb(db.verificaDB());

        layout_tasto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The open state is checked by gravity, while open and close act on the drawer
                // panel view itself.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(layout_left);
                }
                else {
                    mDrawerLayout.openDrawer(layout_left);
                }
            }
        });

        // Menu navigation happens once the drawer has closed
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Navigates only if the close came from a menu tap; the flag is cleared first so a
                // later close does nothing.
                if (menu_click) {
                    menu_click = false;
                    transaction = getSupportFragmentManager().beginTransaction();
                    // Each branch replaces the container and sets header and footer state for one
                    // category. INTORNO_A_ME and FLUSSO_CARD_NORMALI both show the map fragment
                    // and differ only in header state: LISTA versus FILTRO_LISTA. The news and
                    // favourites branches leave the model's favourites adapter as it is; the other
                    // branches clear it.
                    if (config.lista_sezioni.get(item_clicked).getIDtipoCategoria() == config.cod_INTORNO_A_ME) { //HOME Mappa
                        transaction.replace(R.id.contaner, getMappaFragment()).commit();
                        setHeader(StatoHeader.LISTA);
                        setStatoPOIsponsorizzati(StatoPOISPonsorizzati.SOLO_MAPPA);
                        model.setVisibleFooterPOIsponsorizzati(true);
                        model.setAdapterPreferiti(null);
                    } else if (config.lista_sezioni.get(item_clicked).getIDtipoCategoria() == config.cod_FLUSSO_CARD_NORMALI) {
                        transaction.replace(R.id.contaner, getMappaFragment()).commit();
                        setHeader(StatoHeader.FILTRO_LISTA);
                        setStatoPOIsponsorizzati(StatoPOISPonsorizzati.SOLO_MAPPA);
                        model.setVisibleFooterPOIsponsorizzati(true);
                        model.setAdapterPreferiti(null);
                    }else if (config.lista_sezioni.get(item_clicked).getIDtipoCategoria() == config.cod_NOTIZIE) {
                        transaction.replace(R.id.contaner, getNotizieFragment()).commit();
                        setHeader(StatoHeader.CONDIVIDI);
                        setStatoPOIsponsorizzati(StatoPOISPonsorizzati.INVISIBILE);
                        model.setVisibleFooterPOIsponsorizzati(false);
                    }else if (config.lista_sezioni.get(item_clicked).getIDtipoCategoria() == config.cod_FLUSSO_CARD_GRANDI || config.lista_sezioni.get(item_clicked).getIDtipoCategoria() == config.cod_FLUSSO_CARD_GRANDI2) {
                        transaction.replace(R.id.contaner, getListaCardGrandeFragment()).commit();
                        setHeader(StatoHeader.NO_HEADER);
                        setStatoPOIsponsorizzati(StatoPOISPonsorizzati.INVISIBILE);
                        model.setVisibleFooterPOIsponsorizzati(false);
                        model.setAdapterPreferiti(null);
                    }else if (config.lista_sezioni.get(item_clicked).getIDtipoCategoria() == config.cod_QRCODE) {
                        // The transaction begun above is not committed here; apriQRcode commits it
                        // either at once or later, once the camera permission result arrives.
                        checkQRcode();
                        model.setAdapterPreferiti(null);
                    }else if (config.lista_sezioni.get(item_clicked).getIDtipoCategoria() == config.cod_CERCA) {
                        transaction.replace(R.id.contaner, getCercaFragment()).commit();
                        setHeader(StatoHeader.NO_HEADER);
                        setStatoPOIsponsorizzati(StatoPOISPonsorizzati.INVISIBILE);
                        model.setVisibleFooterPOIsponsorizzati(false);
                         model.setAdapterPreferiti(null);
                    }else if (config.lista_sezioni.get(item_clicked).getIDtipoCategoria() == config.cod_PREFERITI) {
                        transaction.replace(R.id.contaner, getPreferitiFragment()).commit();
                        setHeader(StatoHeader.NO_HEADER);
                        setStatoPOIsponsorizzati(StatoPOISPonsorizzati.INVISIBILE);
                        model.setVisibleFooterPOIsponsorizzati(false);
                         } else if (config.lista_sezioni.get(item_clicked).getIDtipoCategoria() == config.cod_INFO) {
                        transaction.replace(R.id.contaner, getInfoFragment()).commit();
                        setHeader(StatoHeader.NO_HEADER);
                        setStatoPOIsponsorizzati(StatoPOISPonsorizzati.INVISIBILE);
                        model.setVisibleFooterPOIsponsorizzati(false);
                        model.setAdapterPreferiti(null);
                    }

                    // Icons follow the category even if no branch matched; in that case the
                    // container keeps its current fragment but the menu selection still moves.
                    setIconeHeader(config.lista_sezioni.get(item_clicked).getIDtipoCategoria());

                    // Clearing every selection before marking the clicked one keeps exactly one
                    // section highlighted.
                    resetMenuSelezione();
                    config.lista_sezioni.get(item_clicked).setSelezionata(true);
                    adapterMenu.notifyDataSetChanged();

                    Utility.setTracker(Utility.getTitoloPrimiCaratteri(config.lista_sezioni.get(item_clicked).getTitolo()));
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // Any exception from the base callback is swallowed so opening the drawer cannot
                // crash the activity.
                try
                {
                    super.onDrawerOpened(drawerView);
                }
                catch (Exception e)
                {
                }
            }
        });

        // The activity is passed as the click listener, so menu taps arrive in onItemClick.
        adapterMenu = new AdapterMenu(this, config.lista_sezioni, this);
        mDrawerList.setAdapter(adapterMenu);

        // This transaction is committed only if a home section exists; otherwise the container
        // stays empty until the user picks a section.
        transaction = getSupportFragmentManager().beginTransaction();

        // cercaHome calls adapterMenu.notifyDataSetChanged, so it has to run after the adapter is
        // assigned above. It returns -1 when the list is null or has no INTORNO_A_ME section.
        item_clicked = cercaHome();
        if (item_clicked >= 0) {
            transaction.replace(R.id.contaner, getMappaFragment()).commit();
            setIconeHeader(config.lista_sezioni.get(item_clicked).getIDtipoCategoria());
            Utility.setTracker(Utility.getTitoloPrimiCaratteri(config.lista_sezioni.get(item_clicked).getTitolo()));
            setHeader(StatoHeader.LISTA);
            setStatoPOIsponsorizzati(StatoPOISPonsorizzati.SOLO_MAPPA);
        }

        // Every header icon publishes its click through model.select for fragments observing the
        // model; the map and list icons also swap icon visibility and header state here.
        model.getImageFiltro().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.select(EventsClick.FILTRO);
            }
        });

        model.getImageMappa().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.select(EventsClick.MAPPA);
                switchMappaLista(config.VIS_MAPPA);
            }
        });

        model.getImageMappaFlusso2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.select(EventsClick.MAPPA_FLUSSO2);
                switchMappaListaFlusso2(config.VIS_MAPPA);
            }
        });

        model.getImageLista().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.select(EventsClick.LISTA);
                switchMappaLista(config.VIS_LISTA);
            }
        });
        model.getImageListaFlusso2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.select(EventsClick.LISTA_FLUSSO2);
                switchMappaListaFlusso2(config.VIS_LISTA);
            }
        });

        model.getImagePreferito().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.select(EventsClick.PREFERITO);
            }
        });

        model.getImageCondividi().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.select(EventsClick.NOTIZIA_CONDIVIDI);
            }
        });

        // Sponsored POIs are loaded for the INTORNO_A_ME category at startup, whether or not a
        // home section was found.
        caricaPOIsponsorizzati(config.cod_INTORNO_A_ME);
    }

    /**
     * Clears the selected flag on every section; callers then mark one section and notify the
     * adapter.
     */
    private void resetMenuSelezione() {
        for (int i = 0; i < config.lista_sezioni.size(); i++) {
            config.lista_sezioni.get(i).setSelezionata(false);
        }
    }

    /**
     * If the camera permission is missing, it is requested under code 22 and the scanner opens
     * from onRequestPermissionsResult; otherwise it opens at once.
     */
    public void checkQRcode() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            apriQRcode();
        }
    }

    /**
     * Commits the shared transaction field with the scanner fragment and hides the header icons
     * and the POI footer.
     */
    public void apriQRcode() {
       transaction.replace(R.id.contaner, getQRCodeFragment()).commit();
       setHeader(StatoHeader.NO_HEADER);
       setStatoPOIsponsorizzati(StatoPOISPonsorizzati.INVISIBILE);
       model.setVisibleFooterPOIsponsorizzati(false);
    }

    /**
     * Returns null until the first onCreate has run.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Called by AdapterMenu with the tapped row's position in config.lista_sezioni.
     */
    public void onItemClick(int position) {
        selectItem(position);
    }

    /**
     * Only records the choice; navigation happens in onDrawerClosed. Example: tapping position 3
     * sets menu_click and item_clicked to 3, the drawer closes, and the callback replaces the
     * container with the fragment for section 3.
     */
    private void selectItem(int position) {
        menu_click = true;
        item_clicked = position;
        mDrawerLayout.closeDrawer(layout_left);
    }

    /**
     * Scans the sections in order, marks the first INTORNO_A_ME section as selected, refreshes the
     * menu and returns its index. Example: sections with categories INFO, INTORNO_A_ME and NOTIZIE
     * give 1. It returns -1 on a null list or when no section matches.
     */
    public int cercaHome()
    {
         if (config.lista_sezioni == null)
            return -1;

        for (int i = 0; i < config.lista_sezioni.size(); i++)
            if (config.lista_sezioni.get(i).getIDtipoCategoria() == config.cod_INTORNO_A_ME)
            {
                config.lista_sezioni.get(i).setSelezionata(true);
                adapterMenu.notifyDataSetChanged();
                return i;
            }
        return -1;
    }

    /**
     * Adds a map fragment for the current section on top of the container instead of replacing it,
     * and pushes the change on the back stack under the class name so a back press removes it.
     */
    public void apriMappa2Fragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(config.SEZIONE, config.lista_sezioni.get(item_clicked));
        MappaFragment fragment = new MappaFragment();
        fragment.setArguments(bundle);
        getInstance().getSupportFragmentManager().beginTransaction().add(R.id.contaner, fragment).addToBackStack(fragment.getClass().getName()).commit();
    }

    /**
     * Builds a new map fragment each time, with the section at item_clicked passed under
     * config.SEZIONE; the homeFragment field keeps only the latest one.
     */
    public Fragment getMappaFragment() {
        homeFragment = new MappaFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(config.SEZIONE, config.lista_sezioni.get(item_clicked));
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    public Fragment getNotizieFragment() {
        notizieFragment = new NotizieFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(config.SEZIONE, config.lista_sezioni.get(item_clicked));
        notizieFragment.setArguments(bundle);
        return notizieFragment;
    }

    /**
     * Created on first use and then reused, so the same instance goes back into the container on
     * each visit.
     */
    public Fragment getPreferitiFragment() {
        if (preferitiFragment == null)
            preferitiFragment = new PreferitiFragment();
        return preferitiFragment;
    }

    /**
     * The search and scanner fragments are created fresh on each call and get no arguments.
     */
    public Fragment getCercaFragment() {
        return  new CercaFragment();
    }

    public Fragment getQRCodeFragment() {
        return  new QRcodeFragment();
    }

    /**
     * Cached the same way as the favourites fragment.
     */
    public Fragment getInfoFragment() {
        if (infoFragment == null)
            infoFragment = new InfoFragment();
        return infoFragment;
    }

    /**
     * New instance on each call, with the section at item_clicked as its argument, as for the map
     * and news fragments.
     */
    public Fragment getListaCardGrandeFragment() {
        listaCardGrandeFragment = new ListaCardGrandeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(config.SEZIONE, config.lista_sezioni.get(item_clicked));
        listaCardGrandeFragment.setArguments(bundle);
        return  listaCardGrandeFragment;
    }

    /**
     * The decision rests on re-checking the permission rather than on the result arrays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // First answer to the request made by checkQRcode.
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // On denial, permission is requested again under request code 0, whose grant
                // opens the scanner below.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    apriQRcode();
                }
            }
            break;
            // Retry requested after a first denial: the scanner opens only on grant, and a second
            // denial ends the flow with nothing shown.
            case 0:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    apriQRcode();
            break;
        }
    }


    /**
     * Asks the REST task for the category's sponsored POIs and handles the answer in handlerDati.
     * Delay and period return to 500 and 3000 ms on each call before the reply can change the
     * period.
     */
    public void caricaPOIsponsorizzati(int tipoCategoria) {
        DELAY_MS = 500;
        PERIOD_MS = 3000;
        // The no-argument Handler binds to the looper of the calling thread, here the main thread
        // when called from onCreate, so handleMessage can touch views.
        handlerDati = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Success flag the task sends in the message data under the key "esito".
                Boolean esito = (Boolean) msg.getData().getSerializable("esito");

                // A failed load or an empty or missing POI list hides the footer instead of
                // building the pager.
                if (esito && model.getPoi_sponsorizzati() != null && model.getPoi_sponsorizzati().size() > 0) {
                    // The first POI's time sets the period: above 1000 it is used as milliseconds,
                    // below 100 it is multiplied by 100, and from 100 to 1000, or at zero or
                    // below, the 3000 ms default stays. Example: time 5 gives 500 ms, time 2500
                    // gives 2500 ms, time 400 keeps 3000 ms.
                    if (model.getPoi_sponsorizzati().get(0).getTime() > 0) {
                        if (model.getPoi_sponsorizzati().get(0).getTime() > 1000)
                            PERIOD_MS = model.getPoi_sponsorizzati().get(0).getTime();
                        else
                        if (model.getPoi_sponsorizzati().get(0).getTime() < 100)
                            PERIOD_MS = model.getPoi_sponsorizzati().get(0).getTime() * 100;
                    }

                    NUM_PAGES = model.getPoi_sponsorizzati().size();
                    currentPage =  0;
                    viewPagerPOI = findViewById(R.id.view_pagerPOI);
                    // The adapter gets the user's position from the model as a LatLng alongside
                    // the POI list.
                    adapterPOI = new ViewPagerAdapterPOI(MainActivity.getInstance(), model.getPoi_sponsorizzati(), new LatLng(model.getLatitudineMiaPosizione(), model.getLongitudineMiaPosizione()));
                    viewPagerPOI.setCurrentItem(currentPage);
                    viewPagerPOI.setPageMargin(20);
                    viewPagerPOI.setAdapter(adapterPOI);
                    model.setVisibleFooterPOIsponsorizzati(true);
                    // Rotation starts only with two or more POIs; a single POI stays on a still
                    // page.
                    if (NUM_PAGES > 1) {
                        NUM_PAGES++;  // in modo che cambi pagina in ogni caso
                        // The Timer runs its task on its own thread, so each tick posts the page
                        // change to this handler, created on the main thread, since pager views
                        // must be changed there.
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            public void run() {
                                // Trace with 3 POIs, so NUM_PAGES is 4: ticks show pages 0, 1 and
                                // 2 while currentPage climbs to 3; at 3, which equals NUM_PAGES -
                                // 1, it wraps to 0, so pages repeat 0, 1, 2, 0, 1, 2.
                                if (currentPage == NUM_PAGES - 1) {
                                    currentPage = 0;
                                }
                                viewPagerPOI.setCurrentItem(currentPage++, true);
                            }
                        };

                        // The new timer replaces the field, and onDestroy cancels the timer held
                        // there.
                        timer = new Timer(); // This will create a new Thread
                        timer.schedule(new TimerTask() { // task to be scheduled

                            @Override
                            public void run() {
                                handler.post(Update);
                            }
                        }, DELAY_MS, PERIOD_MS);
                    }
                }
                else
                    model.setVisibleFooterPOIsponsorizzati(false);
            }
        };

        // The task is an inner class of REST, built with this activity, the handler that gets its
        // result, and the category to load.
        POIAsync = rest.new POISponsorizzatiTask(getInstance(), handlerDati, tipoCategoria);
        POIAsync.execute();



    }

    /**
     * Sets the header icons for a section category: INTORNO_A_ME shows only the list icon,
     * FLUSSO_CARD_NORMALI shows filter and list, and the other listed categories hide all of them.
     * A category in no branch leaves the icons as they are.
     */
    public void setIconeHeader(int id_cat) {
        if (id_cat == config.cod_INTORNO_A_ME) {
            setVisibilitaImage(model.getImageFiltro(), View.GONE);
            setVisibilitaImage(model.getImageLista(), View.VISIBLE);
            setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
            setVisibilitaImage(model.getImageMappa(), View.GONE);
            setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
            setVisibilitaImage(model.getImagePreferito(), View.GONE);
            setVisibilitaImage(model.getImageCondividi(), View.GONE);
        } else if (id_cat == config.cod_FLUSSO_CARD_NORMALI) {
            setVisibilitaImage(model.getImageFiltro(), View.VISIBLE);
            setVisibilitaImage(model.getImageLista(), View.VISIBLE);
            setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
            setVisibilitaImage(model.getImageMappa(), View.GONE);
            setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
            setVisibilitaImage(model.getImagePreferito(), View.GONE);
            setVisibilitaImage(model.getImageCondividi(), View.GONE);
        } else if (id_cat == config.cod_FLUSSO_CARD_GRANDI || id_cat == config.cod_FLUSSO_CARD_GRANDI2) {
            setVisibilitaImage(model.getImageFiltro(), View.GONE);
            setVisibilitaImage(model.getImageLista(), View.GONE);
            setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
            setVisibilitaImage(model.getImageMappa(), View.GONE);
            setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
            setVisibilitaImage(model.getImagePreferito(), View.GONE);
            setVisibilitaImage(model.getImageCondividi(), View.GONE);

        } else if (id_cat == config.cod_NOTIZIE ||
                id_cat == config.cod_INFO ||
                id_cat == config.cod_CERCA ||
                id_cat == config.cod_PREFERITI ||
                id_cat == config.cod_QRCODE) {
            setVisibilitaImage(model.getImageFiltro(), View.GONE);
            setVisibilitaImage(model.getImageLista(), View.GONE);
            setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
            setVisibilitaImage(model.getImageMappa(), View.GONE);
            setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
            setVisibilitaImage(model.getImagePreferito(), View.GONE);
            setVisibilitaImage(model.getImageCondividi(), View.GONE);

        }
    }

    /**
     * Swaps the map and list icons after a click. The header state names the icon on offer, so
     * showing the list sets MAPPA (or FILTRO_MAPPA) and showing the map sets LISTA (or
     * FILTRO_LISTA); other header states stay unchanged.
     */
    public void switchMappaLista(String azione) {
        if (azione.equals(config.VIS_MAPPA)) {
            model.getImageLista().setVisibility(View.VISIBLE);
            model.getImageMappa().setVisibility(View.GONE);

            if (model.getStatoHeader() == StatoHeader.MAPPA)
                 model.setStatoHeader(StatoHeader.LISTA);
            else
            if (model.getStatoHeader() == StatoHeader.FILTRO_MAPPA)
                 model.setStatoHeader(StatoHeader.FILTRO_LISTA);

            // In both branches the footer state flips between SOLO_MAPPA and INVISIBILE, whichever
            // icon was clicked. Example: home starts at SOLO_MAPPA; tapping the list icon hides
            // the footer, and tapping the map icon shows it again. Any other POI state is left
            // alone.
            if (model.getStatoPOISPonsorizzati() == StatoPOISPonsorizzati.SOLO_MAPPA) {
                model.setStatoPOISPonsorizzati(StatoPOISPonsorizzati.INVISIBILE);
                model.setVisibleFooterPOIsponsorizzati(false);
            } else
                if (model.getStatoPOISPonsorizzati() == StatoPOISPonsorizzati.INVISIBILE) {
                    model.setStatoPOISPonsorizzati(StatoPOISPonsorizzati.SOLO_MAPPA);
                    model.setVisibleFooterPOIsponsorizzati(true);
                }
        }
        else
        if (azione.equals(config.VIS_LISTA)) {
            model.getImageLista().setVisibility(View.GONE);
            model.getImageMappa().setVisibility(View.VISIBLE);

            if (model.getStatoHeader() == StatoHeader.LISTA)
                 model.setStatoHeader(StatoHeader.MAPPA);
            else
            if (model.getStatoHeader() == StatoHeader.FILTRO_LISTA)
                model.setStatoHeader(StatoHeader.FILTRO_MAPPA);

            if (model.getStatoPOISPonsorizzati() == StatoPOISPonsorizzati.INVISIBILE) {
                model.setStatoPOISPonsorizzati(StatoPOISPonsorizzati.SOLO_MAPPA);
                model.setVisibleFooterPOIsponsorizzati(true);
            } else
            if (model.getStatoPOISPonsorizzati() == StatoPOISPonsorizzati.SOLO_MAPPA) {
                model.setStatoPOISPonsorizzati(StatoPOISPonsorizzati.INVISIBILE);
                model.setVisibleFooterPOIsponsorizzati(false);
            }
        }
    }

    /**
     * Same swap for the second flow's icons; only MAPPA_FLUSSO2 and LISTA_FLUSSO2 are exchanged,
     * and the footer state flips as in switchMappaLista.
     */
    public void switchMappaListaFlusso2(String azione) {
        if (azione.equals(config.VIS_MAPPA)) {
            model.getImageListaFlusso2().setVisibility(View.VISIBLE);
            model.getImageMappaFlusso2().setVisibility(View.GONE);
            if (model.getStatoHeader() == StatoHeader.MAPPA_FLUSSO2)
                model.setStatoHeader(StatoHeader.LISTA_FLUSSO2);

            if (model.getStatoPOISPonsorizzati() == StatoPOISPonsorizzati.SOLO_MAPPA) {
                model.setStatoPOISPonsorizzati(StatoPOISPonsorizzati.INVISIBILE);
                model.setVisibleFooterPOIsponsorizzati(false);
            } else
            if (model.getStatoPOISPonsorizzati() == StatoPOISPonsorizzati.INVISIBILE) {
                model.setStatoPOISPonsorizzati(StatoPOISPonsorizzati.SOLO_MAPPA);
                model.setVisibleFooterPOIsponsorizzati(true);
            }
        }
        else
        if (azione.equals(config.VIS_LISTA)) {
            model.getImageListaFlusso2().setVisibility(View.GONE);
            model.getImageMappaFlusso2().setVisibility(View.VISIBLE);
            if (model.getStatoHeader() == StatoHeader.LISTA_FLUSSO2)
                model.setStatoHeader(StatoHeader.MAPPA_FLUSSO2);

            if (model.getStatoPOISPonsorizzati() == StatoPOISPonsorizzati.INVISIBILE) {
                model.setStatoPOISPonsorizzati(StatoPOISPonsorizzati.SOLO_MAPPA);
                model.setVisibleFooterPOIsponsorizzati(true);
            } else
            if (model.getStatoPOISPonsorizzati() == StatoPOISPonsorizzati.SOLO_MAPPA) {
                model.setStatoPOISPonsorizzati(StatoPOISPonsorizzati.INVISIBILE);
                model.setVisibleFooterPOIsponsorizzati(false);
            }
        }
    }

    /**
     * Header icons are held as LinearLayout containers, so visibility is set on the whole
     * container.
     */
    public void setVisibilitaImage(LinearLayout img, int vis) {
        img.setVisibility(vis);
    }

    /**
     * Adds the POI detail over the current fragment with a back-stack entry, passing only the POI
     * id. Header and footer are left for the detail fragment or a later back press to set.
     */
    public void apriDettaglioPOI(int id_poi) {
        Bundle bundle = new Bundle();
        bundle.putInt(config.ID_POI, id_poi); //In questo modo, trasmetto solo l'id_poi, poi verrano fatti i vari riferimenti
        DettaglioPOIFragment fragment = new DettaglioPOIFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.contaner, fragment).addToBackStack(fragment.getClass().getName()).commit();
    }

    /**
     * Ignored while the model is null, that is, before onCreate has set it;
     * setStatoPOIsponsorizzati below is guarded the same way.
     */
    public void setHeader(StatoHeader statoHeader) {
        if (model != null) {
            model.setStatoHeader(statoHeader);
        }
    }


    public void setStatoPOIsponsorizzati(StatoPOISPonsorizzati statoPOISPonsorizzati) {
        if (model != null) {
            model.setStatoPOISPonsorizzati(statoPOISPonsorizzati);
        }
    }

    /**
     * Re-applies header icons from a stored header state after back navigation. Most states show a
     * single icon, FILTRO_LISTA and FILTRO_MAPPA show two, and NO_HEADER shows none; a state with
     * no case leaves the icons unchanged.
     */
    public void setVisibilitaHeaderComeBack(StatoHeader statoHeader) {
        switch(statoHeader){
            case NO_HEADER: setVisibilitaImage(model.getImageFiltro(), View.GONE);
                            setVisibilitaImage(model.getImageLista(), View.GONE);
                            setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
                    setVisibilitaImage(model.getImageMappa(), View.GONE);
                    setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
                    setVisibilitaImage(model.getImageCondividi(), View.GONE);
                    setVisibilitaImage(model.getImagePreferito(), View.GONE);
                break;
            case LISTA: setVisibilitaImage(model.getImageFiltro(), View.GONE);
                        setVisibilitaImage(model.getImageLista(), View.VISIBLE);
                        setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageMappa(), View.GONE);
                        setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageCondividi(), View.GONE);
                        setVisibilitaImage(model.getImagePreferito(), View.GONE);
                break;
            case LISTA_FLUSSO2: setVisibilitaImage(model.getImageFiltro(), View.GONE);
                        setVisibilitaImage(model.getImageLista(), View.GONE);
                        setVisibilitaImage(model.getImageListaFlusso2(), View.VISIBLE);
                        setVisibilitaImage(model.getImageMappa(), View.GONE);
                        setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageCondividi(), View.GONE);
                        setVisibilitaImage(model.getImagePreferito(), View.GONE);
                break;
            case MAPPA: setVisibilitaImage(model.getImageFiltro(), View.GONE);
                        setVisibilitaImage(model.getImageLista(), View.GONE);
                        setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageMappa(), View.VISIBLE);
                        setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageCondividi(), View.GONE);
                        setVisibilitaImage(model.getImagePreferito(), View.GONE);
                break;
            case MAPPA_FLUSSO2: setVisibilitaImage(model.getImageFiltro(), View.GONE);
                        setVisibilitaImage(model.getImageLista(), View.GONE);
                        setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageMappa(), View.GONE);
                        setVisibilitaImage(model.getImageMappaFlusso2(), View.VISIBLE);
                        setVisibilitaImage(model.getImageCondividi(), View.GONE);
                        setVisibilitaImage(model.getImagePreferito(), View.GONE);
                break;
            case FILTRO: setVisibilitaImage(model.getImageFiltro(), View.VISIBLE);
                        setVisibilitaImage(model.getImageLista(), View.GONE);
                        setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageMappa(), View.GONE);
                        setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageCondividi(), View.GONE);
                        setVisibilitaImage(model.getImagePreferito(), View.GONE);
                break;
            case FILTRO_LISTA: setVisibilitaImage(model.getImageFiltro(), View.VISIBLE);
                        setVisibilitaImage(model.getImageLista(), View.VISIBLE);
                        setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageMappa(), View.GONE);
                        setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageCondividi(), View.GONE);
                        setVisibilitaImage(model.getImagePreferito(), View.GONE);
                break;
            case FILTRO_MAPPA: setVisibilitaImage(model.getImageFiltro(), View.VISIBLE);
                        setVisibilitaImage(model.getImageLista(), View.GONE);
                        setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageMappa(), View.VISIBLE);
                        setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
                        setVisibilitaImage(model.getImageCondividi(), View.GONE);
                        setVisibilitaImage(model.getImagePreferito(), View.GONE);
                break;
            case CONDIVIDI: setVisibilitaImage(model.getImageFiltro(), View.GONE);
                setVisibilitaImage(model.getImageLista(), View.GONE);
                setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
                setVisibilitaImage(model.getImageMappa(), View.GONE);
                setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
                setVisibilitaImage(model.getImageCondividi(), View.VISIBLE);
                setVisibilitaImage(model.getImagePreferito(), View.GONE);
                break;
            case PREFERITO: setVisibilitaImage(model.getImageFiltro(), View.GONE);
                setVisibilitaImage(model.getImageLista(), View.GONE);
                setVisibilitaImage(model.getImageListaFlusso2(), View.GONE);
                setVisibilitaImage(model.getImageMappa(), View.GONE);
                setVisibilitaImage(model.getImageMappaFlusso2(), View.GONE);
                setVisibilitaImage(model.getImageCondividi(), View.GONE);
                setVisibilitaImage(model.getImagePreferito(), View.VISIBLE);
                break;


        }
    }


    /**
     * Only INVISIBILE hides the footer; SOLO_LISTA_NEWS and SOLO_MAPPA both show it, and other
     * states leave it as is.
     */
    public void setVisibilitaPOIsponsorizzatiComeBack(StatoPOISPonsorizzati statoPOISPonsorizzati){
        switch(statoPOISPonsorizzati){
            case INVISIBILE:     model.setVisibleFooterPOIsponsorizzati(false);
                                 break;
            case SOLO_LISTA_NEWS: model.setVisibleFooterPOIsponsorizzati(true);
                                 break;
            case SOLO_MAPPA:     model.setVisibleFooterPOIsponsorizzati(true);
                                 break;
        }
    }

    /**
     * Closes the model's database only if it exists and is still open, so a repeated call does
     * nothing.
     */
    public void reset() {

        if (model.getDb() != null && model.getDb().isOpen()) {
            model.getDb().close();
        }
    }

    /**
     * Shuts down the model's TTS object if one was created and cancels the slideshow timer,
     * swallowing any exception from cancel.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (model.getTTS() != null)
            model.getTTS().shutdown();

        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }

    }




    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFrag = fm.findFragmentById(R.id.contaner);
        // With back-stack entries, a back press closes an overlay or pops a fragment; at the root
        // it closes the drawer or counts toward exit.
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            // A visible POI detail popup is hidden first, and the fragment stays until the next
            // press.
            if ((currentFrag instanceof DettaglioPOIFragment) && DettaglioPOIFragment.popupDettaglioPOI.getVisibility() == View.VISIBLE )
                DettaglioPOIFragment.popupDettaglioPOI.setVisibility(View.GONE);
            else {
                // popBackStack is asynchronous, so currentFrag still refers to the fragment being
                // removed, and its type picks the state fix-up below.
                getSupportFragmentManager().popBackStack();
                if (currentFrag instanceof DettaglioNotiziaFragment)
                    setHeader(StatoHeader.NO_HEADER);
                else
                if (currentFrag instanceof DettaglioCardGrandeFragment) {
                    setHeader(StatoHeader.NO_HEADER);
                    model.setStatoPOISPonsorizzati(StatoPOISPonsorizzati.INVISIBILE);
                } else
                if (currentFrag instanceof DettaglioPOIFragment) {
                    // Resume the scanner when the detail was opened from the QR code screen
                    if ( (fm.getFragments().get(fm.getFragments().size()-2) instanceof QRcodeFragment || (fm.getFragments().size() > 2 && fm.getFragments().get(fm.getFragments().size()-3) instanceof QRcodeFragment))) {
                        if (QRcodeFragment.dbvScanner != null)
                            QRcodeFragment.dbvScanner.resume();
                    }
                }
                // After the branch updates, icons and footer are re-applied from whatever header
                // and POI states the model now holds.
                setVisibilitaHeaderComeBack(model.getStatoHeader());
                setVisibilitaPOIsponsorizzatiComeBack(model.getStatoPOISPonsorizzati());
            }
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        } else {
            // At the root, an open drawer is closed first, so exiting needs the drawer closed and
            // two presses.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
            else {
                // Example: the first press sets the flag and shows the exit toast; a second press
                // within 2000 ms finishes through the base class and then closes the database
                // through reset; once the 2000 ms pass, the flag is cleared and the count starts
                // over.
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    reset();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }
}
