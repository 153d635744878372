/*
 * Base for the app's activities. onCreate creates a Controller, gets the shared CityBike
 * application object and the default preferences, and seeds the application's location from the
 * last known fix if none is stored yet. Subclasses then use the helpers to check and request the
 * location permission, test the network, open a link in another app, and load a banner ad into a
 * view of their layout. The ad request carries the stored location when one is known.
 */
package com.rentelix.android.citybike.wien;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rentelix.android.citybike.wien.domain.Controller;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends Activity {
	public static final String tag = "CityBike";
 
    ConnectivityManager connectivityManager;
    LocationManager locManager;
    protected SharedPreferences prefs;
    protected Controller controller;
	protected CityBike appState;
	AdView ad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new Controller();
		appState = ((CityBike) getApplicationContext());
		appState.initTracker();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);	
		
		// The lookup runs only while the application holds no location, so a fix stored by an
		// earlier screen is kept rather than replaced. If loc is null, gotLocation stays false and
		// the next onCreate tries again.
		if (!appState.gotLocation()) {
			if (locManager == null)
				locManager = (LocationManager) this
						.getSystemService(Context.LOCATION_SERVICE);
			Location loc = controller.getLastKnownLocation(locManager, appState);
			appState.setLocation(loc);
		}
		
	}
	
	public boolean hasLocationPermission() 
	{
	        boolean hasPermission = false;
	        // Runtime permissions exist only from API 23. Below that the permission is granted at
	        // install, so true is returned without a check. Only coarse location is checked here,
	        // although the request also asks for fine location.
	        if (Build.VERSION.SDK_INT >= 23) 
			{
				if (checkSelfPermission(
						android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					Log.d(tag, "Has location-permission");
					hasPermission = true;
				}
				else
						Log.d(tag, "Does not have location-permission");
			}
			else
			{
				hasPermission = true;
			}
	        return hasPermission;
	}
	
	/**
	 * requestPermissions needs API 23. Callers reach it only when hasLocationPermission returned
	 * false, which cannot happen below 23. The answer arrives in onRequestPermissionsResult with
	 * the same request code.
	 */
	public void requestLocationPermission(int REQUEST_CODE)
	{
		Log.d(tag, "Does not have location permission! Requesting with REQUEST_CODE " + REQUEST_CODE);
		requestPermissions(
				new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION },
				REQUEST_CODE);
	}
	
	public boolean isNetworkAvailable() {
		// The manager is fetched once and kept in the field for later calls.
		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
 
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	 
		// if no network is available networkInfo will be null
		// otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	
	}
	
	public void OpenWebPage(String url)
	{
		// Null or empty URLs are ignored. Any other string goes to whichever app handles
		// ACTION_VIEW for it, and startActivity throws if no app does.
		if (url != null && !url.equals("")) { 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent); 
		}
	}
	
	public void loadAd(int id, Location location)
	{
		// The AdView is looked up in the current content view, so this works only after
		// setContentView has placed a view with this id. Otherwise only a debug line is logged.
		ad = (AdView) this
				.findViewById(id);
		
		if (ad != null) { 
			ad.setAdListener(new AdListener(){
		    
				@Override
				public void onAdLoaded() {
		    }
			
				@Override
		    public void onAdFailedToLoad (int errorcode){
		    }
		
			});
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			// A null location just leaves location targeting out of the request.
			if (location != null)
				adRequestBuilder.setLocation(location);  
			AdRequest adRequest = adRequestBuilder.build();
			ad.loadAd(adRequest);
		} else { 
			Log.d(tag, "Unable to find adview in layout!!!");
		}
	}
}
