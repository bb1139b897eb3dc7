package com.synerex.inapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synerex.inapp.model.Sezione;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/** What the host does around the app in a run: the backend stand-in, the device, the looper. */
public final class App {

    /**
     * Only static helpers; there are no instances.
     */
    private App() {
    }

    /** Starts the backend stand-in once for the whole run (another sandbox may have started it). */
    public static void startBackend() {
        try {
            Backend.start();
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        } catch (IOException e) {
            // Any other I/O failure aborts the run, wrapped because callers declare no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    /** What Android gives an app whose user allowed location: permission, services on, a fix. */
    public static void deviceWithLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, the enabled provider and the simulated fix are all needed for a location
        // check to succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper, with background work going on, until the condition holds. */
    public static void runUntil(Callable<Boolean> condition) {
        // After 15 seconds an unmet condition fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Runs what has been posted to the main thread, including results that background
                // tasks posted back.
                shadowOf(Looper.getMainLooper()).idle();
                // Gives background threads time to progress between rounds.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A final idle runs whatever the last round posted. A condition that is already true, such
        // as () -> true, skips the loop, so the call just idles once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a second of animation run: the frames of the looper, and the drawing that settles a drawer. */
    public static void animate(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so the window must already be laid
        // out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms is 960 ms, about one second.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    /**
     * The start: the backend stand-in up, a device whose user allowed location, the splash launched
     * as Android does and the activity it opens started; returns the main screen once loaded.
     */
    public static MainActivity launch() {
        startBackend();
        deviceWithLocation(41.2139, 13.5713);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the next activity asynchronously. peek waits for it without consuming
        // it.
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Consuming it here means later getNextStartedActivity calls in tests see only activities
        // started afterwards.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built from the splash's own intent, so its extras reach the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Tests rely on both lists being loaded when launch returns.
        runUntil(() -> main.model.getPoi() != null && main.model.getPoi_sponsorizzati() != null);
        return main;
    }

    /** Opens the drawer with the hamburger, taps a menu row and lets the drawer close. */
    public static void tapMenuRow(MainActivity main, int position) {
        main.findViewById(R.id.layoutHamb).performClick();
        animate(main);
        // The click goes through a freshly bound row's listener, not a view attached to the
        // drawer.
        row((RecyclerView) main.findViewById(R.id.left_drawer), position).performClick();
        animate(main);
    }

    /** The screen shown in the main screen's content area. */
    public static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contaner);
    }

    /** A task's answer as REST hands it to a screen's handler. */
    public static Message esito(boolean esito) {
        Message msg = new Message();
        Bundle b = new Bundle();
        // REST's handlers read a Boolean under "esito".
        b.putSerializable("esito", esito);
        msg.setData(b);
        return msg;
    }

    /** The view an adapter shows for a row, bound as the list binds it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each call builds a new holder outside the list's recycling, so two calls give two
        // different views.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The titles of the place cards a list shows, in order. */
    public static List<String> cardTitles(RecyclerView cards) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            titles.add(text(row(cards, i), R.id.textTitoloCard));
        }
        return titles;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Puts a screen in the content area at once, as a committed transaction does. */
    public static void show(MainActivity main, Fragment screen) {
        // commitNow applies the change synchronously, so screen(main) sees it at once. It puts
        // nothing on the back stack.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.contaner, screen).commitNow();
    }

    /** A section's screen as the menu builds it, here for a section of the given category and type. */
    public static <F extends Fragment> F forSection(F screen, int idCategoria, int idTipoCategoria) {
        Bundle args = new Bundle();
        args.putSerializable(config.SEZIONE, new Sezione(idCategoria, idTipoCategoria));
        screen.setArguments(args);
        return screen;
    }

    /** The user goes on to another screen, whatever the one shown is still doing. */
    public static void leave(MainActivity main) {
        // The shown screen is taken out of the fragment manager as soon as the plain Fragment
        // replaces it.
        show(main, new Fragment());
    }

    /** Runs the looper until the task has answered, or given up. */
    public static void finished(AsyncTask<?, ?, ?> task) {
        runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The device loses its network. */
    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    public static FrameLayout container() {
        return new FrameLayout(RuntimeEnvironment.getApplication());
    }
}
