/*
 * Runs the startup sequence shown before the main screen. It subscribes to the "default" messaging
 * topic, checks connectivity, fetches the section list with REST.SezioniTask, and on success asks
 * for fine-location permission and then checks that the location service is on. Each step either
 * moves to the next or stops on the splash with a toast; every path that moves on ends in
 * apriHome, which opens MainActivity and closes this activity.
 */
package com.synerex.inapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

public class SplashActivity extends Activity {

    /**
     * Request code for the location permission, matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    REST rest;
    REST.SezioniTask sezioniTask;
    Handler handlerSezioni;

    //controllo della posizione Service
    final int PERMESSO_POSIZIONE = 11;
    /**
     * Becomes true once the user accepts the explanation dialog, so a second refusal moves on
     * instead of showing the dialog again.
     */
    boolean richiedoPermesso = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout della nostra animazione
        setContentView(R.layout.splash_layout);

        //il layout si estende sotto le barre del sistema
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        richiedoPermesso=false;

        FirebaseMessaging.getInstance().subscribeToTopic("default");


        // Without a connection the activity stops here and stays on the splash; no task is
        // started.
        if(Utility.controlloInternet(this) == false) {
            Toast.makeText(this,getResources().getString(R.string.internet_assente),Toast.LENGTH_SHORT).show();
            return;
        }

        //Recupero l'elenco delle sezioni
        handlerSezioni = new Handler(){
            // The Handler is created on the main thread, so handleMessage runs there once
            // SezioniTask posts its result.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle b = msg.getData();
                Boolean result = (Boolean) b.getSerializable("esito");
                // Stops on a false result or on a list that arrived empty; a null list is not
                // treated as empty here and goes on to the permission check.
                if(result ==false || (config.lista_sezioni !=null && config.lista_sezioni.size()==0))  {
                    Toast.makeText(getBaseContext(),getResources().getString(R.string.errore_generico),Toast.LENGTH_SHORT).show();
                    return;
                }

                checkPermessi();
            }
        };

        // The no-argument REST is enough because SezioniTask writes to config, not to a model.
        rest=new REST();
        sezioniTask = rest.new SezioniTask(this,handlerSezioni);
        sezioniTask.execute();

    }

    //Verifica se la app ha il permesso per accedere al GPS
    public void checkPermessi() {
        // When the permission is already granted the request is skipped and the location-service
        // check runs at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);

        } else {
            checkPosizioneAttiva();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: { // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    checkPosizioneAttiva();


                }

            } else {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_DENIED) {

                    // After the first refusal an explanation dialog asks again; a refusal that
                    // follows the dialog goes on to the location-service check and so to the home
                    // screen.
                    if(richiedoPermesso) checkPosizioneAttiva();
                    else {
                        //Chiedo conferma
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.permesso_posizione_splash1))
                                .setTitle(getResources().getString(R.string.app_name));


                        // This is the dialog's only button; if the dialog is dismissed another way
                        // nothing further runs and the activity stays on the splash.
                        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                richiedoPermesso = true;
                                //richiedo nuovamente il permesso
                                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        });
                        //costruisco ed apro l'alert
                        builder.show();
                    }
                    }

                else {
                    // Reached when the request reports no grant while the permission is not in the
                    // denied state either.
                    Toast.makeText(this, getResources().getString(R.string.permesso_posizione_splash3), Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        }

             }
    public void  apriHome()
    {
        if(Utility.controlloInternet(this)) {
            // finish comes first so the splash leaves the back stack and Back from MainActivity
            // does not return here; without a connection a toast shows and the splash stays.
            finish();
            Intent intentHome = new Intent(getBaseContext(),MainActivity.class);
            startActivity(intentHome);
        }else Toast.makeText(this,getResources().getString(R.string.internet_assente),Toast.LENGTH_SHORT).show();

    }

    public void checkPosizioneAttiva() {
        // With the service off the user chooses between the location settings screen and going on
        // now; either choice ends in apriHome.
        if(Utility.checkPosizione(this)==false) {
//Verifica se il servizio della posizione e' attivo
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getResources().getString(R.string.permesso_posizione_splash2));
            dialog.setPositiveButton(getResources().getString(R.string.vai), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(myIntent, PERMESSO_POSIZIONE);
                }

            });
            dialog.setNegativeButton(getResources().getString(R.string.dopo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    apriHome();
                }
            });
            dialog.show();
        }else    apriHome();

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the user did on the settings screen, coming back opens the home screen without
        // checking the location service again.
        if (requestCode == PERMESSO_POSIZIONE) {
            apriHome();
        }
    }}
