/*
 * Fragment counterpart of BaseActivity. It has the same onCreate setup: the shared CityBike
 * object, a Controller, default preferences and one-time seeding of the stored location. It has
 * the same network, web link and ad helpers, and it also handles the About menu item for its
 * subclasses. Services and views are reached through getActivity(), so these methods need the
 * fragment attached to its activity.
 */
package com.rentelix.android.citybike.wien;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import com.rentelix.android.citybike.wien.domain.Controller;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BaseFragment extends Fragment {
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
		// getActivity() is non-null here because onCreate runs after the fragment is attached.
		appState = ((CityBike) getActivity().getApplicationContext());
		appState.initTracker();

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());	
		
		// Same rule as in the activity: the lookup runs only while no location is stored, and a
		// null result leaves it unset for the next create.
		if (!appState.gotLocation()) {
			if (locManager == null)
				locManager = (LocationManager) getActivity()
						.getSystemService(Context.LOCATION_SERVICE);
			Location loc = controller.getLastKnownLocation(locManager, appState);
			appState.setLocation(loc);
		}
		
	}
	
	public boolean isNetworkAvailable() {
		// Fetched once through the host activity and cached in the field.
		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager) getActivity()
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
		if (url != null && !url.equals("")) { 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent); 
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the About item is handled here. Subclasses that override this method pass other
        // items to super so that About keeps working.
        if (item.getItemId() == R.id.about) {
        	startActivity(new Intent(getActivity(), About.class));
        	return true;
        }
        
		return super.onOptionsItemSelected(item);
    }
    
	public void loadAd(int id, Location location)
	{
		// The ad view is searched in the activity's whole view tree, not just this fragment's
		// view. The fragment's layout must therefore be attached before the call, as it is once
		// onActivityCreated runs.
		ad = (AdView) getActivity()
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
			if (location != null)
				adRequestBuilder.setLocation(location);  
			AdRequest adRequest = adRequestBuilder.build();
			ad.loadAd(adRequest);
		} else { 
			Log.d(tag, "Unable to find adview in layout!!!");
		}
	}
}
