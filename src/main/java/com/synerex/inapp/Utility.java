/*
 * Collects static helpers shared by the app's screens. They cover connectivity, location-provider
 * and Play services checks, haversine distance and its km or metre label, and category-to-drawable
 * and category-to-color lookups keyed on the ids in config. They also handle HTML text, date
 * reformatting, analytics events, and intents that open links, social pages or other apps. The
 * class keeps no state of its own. Several helpers reach the running activity through
 * MainActivity.getInstance() and read or write its dialog and mFirebaseAnalytics fields, so they
 * must run only while that instance exists.
 */
package com.synerex.inapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synerex.inapp.model.TagPOI;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utility {

	/**
	 * Returns true only when there is an active network that is both available and connected; no
	 * active network (null) gives false. getActiveNetworkInfo is queried again for each condition,
	 * so the three checks can read slightly different moments.
	 */
	public static boolean controlloInternet(Context getBaseContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public static void showToast(Context appContext, String messaggio) {
		Toast.makeText(appContext, messaggio, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the great-circle distance in kilometres between two points given in degrees, using
	 * the haversine formula on a sphere of radius 6371 km. Example: two points one degree of
	 * latitude apart on the same meridian give sin(0.00873)≈0.00873, so a≈7.6e-5 and
	 * d≈2·6371·0.00873≈111.2 km.
	 */
	public static double distanzaTraPunti(double lat1, double lng1, double lat2,
	                                      double lng2) {
		lat1 = toRadian(lat1);
		lng1 = toRadian(lng1);
		lat2 = toRadian(lat2);
		lng2 = toRadian(lng2);

		double dLat = Math.sin((lat2 - lat1) / 2);
		double dLng = Math.sin((lng2 - lng1) / 2);

		// a is the haversine of the central angle. getMin caps its square root at 1, so
		// floating-point rounding near antipodal points cannot push asin out of its domain and
		// yield NaN.
		double a = dLat * dLat + Math.cos(lat1) * Math.cos(lat2) * (dLng * dLng);

		// Haversine, raggio terrestre 6371 km
		double d = 2 * 6371 * Math.asin(getMin(Math.sqrt(a)));

		return d;
	}

	/**
	 * Formats a distance in km for display. Under 1 km it is shown in metres with no decimals,
	 * from 1 to 5 km with two decimals, and above 5 km rounded to whole km. Examples: 0.35 gives
	 * "350 mt", 3.456 gives "3.46 km", 12.6 gives "13 km". String.format uses the default locale,
	 * so the decimal separator follows the device settings.
	 */
	public static String distanzaToString(double km_dist) {
		String km= "";
		String st_dist= "";

		if(km_dist >= 1){
			String pattern;
			if(km_dist >= 1 && km_dist <= 5){
				pattern = "%.2f";
			}else{
				pattern = "%.0f";
			}

			km = String.format(pattern,km_dist);
			st_dist = km+" km";


		}else{
			km = String.format("%.0f",km_dist*1000);
			st_dist = km + " mt";

		}
		return st_dist;
	}

	/**
	 * Caps a value at 1; anything below 1, including negatives, passes through unchanged.
	 */
	public static double getMin(double val) {
		if (val < 1) {
			return val;
		} else {
			return 1;
		}
	}

	public static double toRadian(double val) {
		return (val * Math.PI) / 180;
	}

	/**
	 * Shows or hides the shared loading spinner held in MainActivity's dialog field. Each true
	 * call builds a new ProgressDialog and overwrites the field, so only the most recent one can
	 * be dismissed by a later false call; show and hide calls need to come in pairs. The user can
	 * cancel it with back but not by touching outside it.
	 */
	public static void showLoader(boolean flag) {
		if (flag) {
			MainActivity.getInstance().dialog = new ProgressDialog(MainActivity.getInstance(), ProgressDialog.THEME_HOLO_LIGHT);
			MainActivity.getInstance().dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			MainActivity.getInstance().dialog.setMessage(MainActivity.getInstance().getResources().getString(R.string.caricamento_in_corso));
			MainActivity.getInstance().dialog.setCancelable(true);
			MainActivity.getInstance().dialog.setCanceledOnTouchOutside(false);
			MainActivity.getInstance().dialog.show();
		} else {
			// A false call with no dialog ever created, or one already gone, does nothing.
			if(MainActivity.getInstance().dialog != null && MainActivity.getInstance().dialog.isShowing()) {
				MainActivity.getInstance().dialog.dismiss();
			}
		}
	}

	/**
	 * Language and city codes come from string resources, so they vary only with the resource
	 * configuration; a null context yields an empty string.
	 */
	public static String getLingua(Context context) {
		if(context != null) {
			return context.getResources().getString(R.string.lingua);
		}
		return "";
	}

	public static String getCodCitta(Context context) {
		if(context != null) {
			return context.getResources().getString(R.string.codice_citta);
		}
		return "";
	}

	/**
	 * Builds a parameter string of the form codLingua=<lingua resource>&idCitta=<codice_citta
	 * resource>. A null context gives an empty string rather than a partial one.
	 */
	public static String getParamentriDefault(Context context) {
		if(context != null) {
			return "codLingua=" + getLingua(context)+"&idCitta="+getCodCitta(context);
		}
		return "";

	}

	/**
	 * Reads versionName from the package info of the running MainActivity, and returns null when
	 * the package lookup fails, so callers must handle null.
	 */
	public static String getVersionApp() {
		Context cont= MainActivity.getInstance();
		PackageInfo pInfo = null;
		try {
			pInfo = cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps a category id to its list-row placeholder drawable. Only seven categories have one; any
	 * other id, such as EVENTI or ITINERARI, returns 0.
	 */
	public static int getPlaceholder(int cod_categoria) {
		int id_icona=0;
		if(cod_categoria == config.ATTRAZIONI){
			id_icona= R.drawable.attrazioni_placeholder_list;
		}else if(cod_categoria == config.SERVIZI){
			id_icona= R.drawable.servizi_placeholder_list;
		}else if(cod_categoria == config.RISTORI){
			id_icona= R.drawable.ristori_placeholder_list;
		}else if(cod_categoria == config.NEGOZI){
			id_icona= R.drawable.negozi_placeholder_list;
		}else if(cod_categoria == config.TRASPORTI){
			id_icona= R.drawable.trasporti_placeholder_list;
		}else if(cod_categoria == config.ACCOGLIENZA){
			id_icona= R.drawable.accoglienza_placeholder_list;
		}else if(cod_categoria == config.CURIOSITA){
			id_icona= R.drawable.curiosita_placeholder_list;
		}

		return id_icona;
	}

	/**
	 * Same lookup for large-card placeholders, covering ten categories; EVENTI, VIABILITA and
	 * unknown ids return 0.
	 */
	public static int getPlaceholderCardGrande(int cod_categoria) {
		int id_icona=0;
		if(cod_categoria == config.ITINERARI){
			id_icona= R.drawable.itinerari_placeholder;
		}else if(cod_categoria == config.TRASPORTI){
			id_icona= R.drawable.trasporti_placeholder;
		}else if(cod_categoria == config.PRODOTTI_TIPICI){
			id_icona= R.drawable.prodotti_tipici_placeholder;
		}else if(cod_categoria == config.ACCOGLIENZA){
			id_icona= R.drawable.accoglienza_placeholder;
		}else if(cod_categoria == config.ESPERIENZE){
			id_icona= R.drawable.esperienze_placeholder;
		}else if(cod_categoria == config.CURIOSITA){
			id_icona= R.drawable.curiosita_placeholder;
		}else if(cod_categoria == config.ATTRAZIONI){
			id_icona= R.drawable.attrazioni_placeholder;
		}else if(cod_categoria == config.SERVIZI){
			id_icona= R.drawable.servizi_placeholder;
		}else if(cod_categoria == config.RISTORI){
			id_icona= R.drawable.ristori_placeholder;
		}else if(cod_categoria == config.NEGOZI){
			id_icona= R.drawable.negozi_placeholder;
		}
		return id_icona;
	}

	/**
	 * Returns a color resource id, not a resolved color, so callers still resolve it through
	 * resources. Each of the twelve category ids in config has its own entry, and any other id
	 * falls back to colorPrimary. poi must be non-null.
	 */
	public static int getColoreInfoWindow(TagPOI poi) {
		int color = R.color.colorPrimary;

		if(poi.getIdCategoria() == config.ATTRAZIONI){
			color= R.color.color_attrazioni;
		}else if(poi.getIdCategoria() == config.ACCOGLIENZA){
			color= R.color.color_accoglienza;
		}
		else if(poi.getIdCategoria() == config.SERVIZI){
			color= R.color.color_servizi;
		}
		else if(poi.getIdCategoria() == config.TRASPORTI){
			color= R.color.color_trasporti;
		}
		else if(poi.getIdCategoria() == config.ESPERIENZE){
			color= R.color.color_esperienze;
		}
		else if(poi.getIdCategoria() == config.ITINERARI){
			color= R.color.color_itinerari;
		}
		else if(poi.getIdCategoria() == config.CURIOSITA){
			color= R.color.color_cuorisita;
		}
		else if(poi.getIdCategoria() == config.RISTORI){
			color= R.color.color_ristori;
		}
		else if(poi.getIdCategoria() == config.EVENTI){
			color= R.color.color_eventi;
		}
		else if(poi.getIdCategoria() == config.PRODOTTI_TIPICI){
			color= R.color.color_prodottitipici;
		}
		else if(poi.getIdCategoria() == config.NEGOZI){
			color= R.color.color_negozi;
		}
		else if(poi.getIdCategoria() == config.VIABILITA){
			color= R.color.color_viabilita;
		}

		return color;
	}

	/**
	 * The millisecond clock is cast to int, keeping only its low 32 bits, so the value wraps about
	 * every 49.7 days and can be negative.
	 */
	public static int getTS() {
		Date dateobj = new Date();
		return (int)dateobj.getTime();
	}


	/**
	 * Returns true if either the GPS or the network provider is enabled. A provider whose query
	 * throws counts as disabled, so a failure on one does not hide the other.
	 */
	public static boolean checkPosizione(Context context) {

		// Controllo Posizione

		boolean isGPSEnabled = false;
		boolean isNetworkEnabled = false;
		LocationManager Loc = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try{
			isGPSEnabled = Loc.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}catch (Exception ex){
			isGPSEnabled = false;
		}
		try{
			isNetworkEnabled = Loc.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch (Exception ex){
			isNetworkEnabled = false;

		}
		if(isNetworkEnabled || isGPSEnabled)
		{
			return true;
		}
		else
		{
			return false;

		}

	}

	/**
	 * Any status other than SUCCESS, including services that are installed but need an update,
	 * gives false.
	 */
	public static boolean isGooglePlayServicesAvailable(Context context) {
		GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		int result = api.isGooglePlayServicesAvailable(context);
		return result == ConnectionResult.SUCCESS;
	}

	/**
	 * Reverse-geocodes a point into its first two address lines joined by a newline. A coordinate
	 * of exactly 0 on either axis is treated as unknown and returns null without a lookup, and an
	 * empty result also returns null. The Geocoder call is synchronous and may do network I/O; its
	 * IOException reaches the caller.
	 */
	public static String getIndirizzo(double lat, double lng) throws IOException {
		String returnedAddress = null;
		if(lat != 0 && lng != 0) {
			Geocoder geocoder = new Geocoder(MainActivity.getInstance().getApplicationContext(), Locale.getDefault());

			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
			if (addresses.size() > 0) {
				returnedAddress = addresses.get(0).getAddressLine(0) + "\n" + addresses.get(0).getAddressLine(1);
			}
		}

		return returnedAddress;
	}

	/**
	 * true toggles the soft keyboard, so it also closes one that is already open. false hides it
	 * using the window token of the decor view, which needs context to be an Activity or the cast
	 * throws.
	 */
	public static void apritastiera(Context context, boolean aprichiudi) {
		if(aprichiudi) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}else{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Renders value as HTML into testo: API 24 and up passes the compact mode flag, while older
	 * releases use the single-argument form available there. Returns the same view for chaining.
	 */
	public static TextView StringHTML(TextView testo, String value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			testo.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT));
		} else {
			testo.setText(Html.fromHtml(value));
		}
		return testo;
	}

	/**
	 * Titles longer than 15 characters are cut to their first 14; shorter ones are returned
	 * unchanged. A null title throws.
	 */
	public static String getTitoloPrimiCaratteri(String titolo){


		if(titolo.length() > 15){
			return titolo.substring(0,14);
		}else{
			return titolo;
		}

	}

	/**
	 * Returns the text unchanged when its length is at most numero_caratteri, otherwise its first
	 * numero_caratteri - 1 characters; with 10, an 11-character text becomes 9 characters.
	 */
	public static String getPrimi_n_caratteri(String testo, int numero_caratteri){


		if(testo.length() > numero_caratteri){
			return testo.substring(0,numero_caratteri-1);

		}else{
			return testo;
		}

	}


	/**
	 * Logs an analytics event named after the given string, with the same string as ITEM_NAME.
	 * Spaces become underscores and apostrophes are removed, then names of 40 or more characters
	 * are cut to 39. Nothing is logged when the analytics instance is unset. Any exception,
	 * including one from a null name, is swallowed so tracking never interrupts the caller.
	 */
	public static void setTracker(String nome) {
		try {
			nome = nome.replace(" ", "_").replace("'", "").replace("''", "").replace("'/'", "");

			if (nome.length() >= 40) {
				nome = nome.substring(0, 39);
			}

			if (MainActivity.getInstance().mFirebaseAnalytics != null) {
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nome);
				MainActivity.getInstance().mFirebaseAnalytics.logEvent(nome, bundle);
			}
		}catch (Exception ex){

		}
	}

	/**
	 * Opens the address through ACTION_VIEW, starting from the MainActivity instance, so no
	 * new-task flag is added.
	 */
	public static void apriLink(String webAdress) {

		Intent browsintent = new Intent(Intent.ACTION_VIEW, Uri.parse(webAdress));
		MainActivity.getInstance().startActivity(browsintent);

	}

	/**
	 * Opens web_adress through ACTION_VIEW in a new task.
	 */
	public static void apriPaginaInstagram(String pagina, String web_adress) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_adress));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainActivity.getInstance().startActivity(intent);
	}


	public static void apriPaginaFacebook(String idPagina, String urlPagine) {
		try {
			MainActivity. getInstance().getPackageManager()
					.getPackageInfo("com.facebook.katana", 0);
			MainActivity. getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+idPagina)));
		} catch (Exception e) {
			MainActivity. getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlPagine)));
		}
	}

	public static void apriAPP(Context context, String nomeBundle){
		Intent i = null;
		PackageManager manager = context.getPackageManager();
		i = manager.getLaunchIntentForPackage(nomeBundle);
		if (i != null) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			// PlayStore
			Intent playStore = new Intent(Intent.ACTION_VIEW);
			playStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			playStore.setData(Uri.parse("market://details?id=" + nomeBundle));
			context.startActivity(playStore);
		}
	}

	/**
	 * Parses a string of the form EEE, d MMM yyyy HH:mm:ss Z, with English day and month names and
	 * a numeric zone, and rewrites it as "d MMM yyyy - HH:mm" in the default locale and time zone.
	 * Any parse failure, including null input, returns an empty string.
	 */
	public static String stringToDate(String data_inizio) {
		String output = "";

		try{
			SimpleDateFormat input = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

			Date date = input.parse(data_inizio);

			output = (String) DateFormat.format("d MMM yyyy - HH:mm",date);
		}catch(Exception ex){
		}
		return output;
	}
}
