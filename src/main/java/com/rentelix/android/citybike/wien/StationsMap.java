/*
 * Shows bike stations as colored markers on a map that lives in an embedded tab activity, and
 * loads station data in the background. onCreate makes the controller and location manager, and
 * onCreateView adds the map activity as a tab. onActivityCreated then finds that tab's MapView,
 * centers it and starts the first load. GetDataAsyncShowData either reuses the stations already in
 * appState or downloads fresh ones, then CreateMarkers sorts every station into one of six
 * overlays by its icon type. Starting a load cancels any task still running, so only the newest
 * task redraws the markers.
 */
package com.rentelix.android.citybike.wien;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.rentelix.android.citybike.wien.domain.Controller;
import com.rentelix.android.citybike.wien.domain.IconType;
import com.rentelix.android.citybike.wien.domain.Station;
import com.rentelix.android.citybike.wien.domain.Stations;
import com.rentelix.android.citybike.wien.map.LocalActivityManagerFragment;
import com.rentelix.android.citybike.wien.map.MyMapActivity;
import com.rentelix.android.citybike.wien.map.MyOverlay;
import com.rentelix.android.citybike.wien.service.Tools;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;

public class StationsMap extends LocalActivityManagerFragment  {
	private TabHost mTabHost;
	/**
	 * Zoom used for the first GPS fix and for the last-known or fallback center; a restored saved
	 * position zooms one step closer, to 17.
	 */
	public static final int defaultZoom		= 16;
	private static final String unit = "";
	LocationManager		locationManager;
	MapView map;
	MapController mapController;
	GeoPoint point;
	MyOverlay	blueMarkers;
	MyOverlay	greenMarkers;
	MyOverlay	redMarkers;
	MyOverlay	yellowMarkers;
	MyOverlay	locksYellow;
	MyOverlay	unknown;
	MyLocationOverlay myLocationOverlay;
	GeoPoint centerPoint;
	GeoPoint userPoint;
	GetDataAsyncShowData asyncTask;
	List<Station> list;
	Location	currentLocation = null;
	int currentBounds[][] = null;
	int lat, lng;
	List<Station> currentStationsInView;
	/**
	 * Read by the background thread of the task. It is set before execute and cleared by the task
	 * after any run that was not cancelled.
	 */
	boolean	force;

	Controller controller;

	/**
	 * Request code passed to requestPermissions when the coarse-location check fails.
	 */
	public final int REQUEST_LOCATION = 100;

	public StationsMap(){
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		controller = new Controller();
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_map_fragment, container, false);
		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup(getLocalActivityManager());
		TabHost.TabSpec tab = mTabHost
				.newTabSpec("map")
				.setIndicator("map")
				.setContent(new Intent(getActivity(), MyMapActivity.class));
		mTabHost.addTab(tab);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The MapView lives inside the tab added in onCreateView, so it can only be looked up
		// here, after the view exists.
		map = controller.findMapView(mTabHost.getTabContentView());
		mapController = map.getController();

		myLocationOverlay = new MyLocationOverlay(getActivity(), map);
		// With no saved position, the map moves once, on the first GPS fix. Otherwise the saved
		// coordinates become currentLocation and are reset, so a later creation does not restore
		// them again.
		if(!appState.hasMapPos()) {
			myLocationOverlay.runOnFirstFix(new Runnable() {
				@Override	public void run() {
					mapController.animateTo(myLocationOverlay.getMyLocation());
					mapController.setZoom(defaultZoom);
				}
			});
		} else {
			currentLocation = new Location("gps");
			currentLocation.setLatitude(appState.tempLat);
			currentLocation.setLongitude(appState.tempLon);
			appState.resetMapPos();
		}
		myLocationOverlay.enableMyLocation();

		if(currentLocation!=null) {
			// GeoPoint takes integer microdegrees. For example, 48.190817 * 1E6 gives 48190817,
			// and the cast drops any further fraction.
			lat = (int)(currentLocation.getLatitude()  * 1E6);
			lng = (int)(currentLocation.getLongitude() * 1E6);
			mapController.setZoom(defaultZoom + 1);
			userPoint = new GeoPoint(lat,lng);
			centerPoint = userPoint;
			mapController.setCenter(centerPoint);
		} else {
			Location	location = null;


			// Without permission, a request is made and location stays null, so this run centers
			// on the fixed fallback point.
			if(!hasLocationPermission()) {
				requestLocationPermission(REQUEST_LOCATION);
			} else {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if(location!=null){
				lat = (int)(location.getLatitude()  * 1E6);
				lng = (int)(location.getLongitude() * 1E6);
			} else {
				//fixed fallback position in Vienna
				lat = 48190817;
				lng = 16325501;
			}

			mapController.setZoom(defaultZoom);
			userPoint = new GeoPoint(lat,lng);
			centerPoint = userPoint;
			mapController.setCenter(centerPoint);
		}

		// Passing false lets the task reuse stations that appState already holds instead of
		// downloading them.
		ExecuteGetDataAsync(false);
	}

	/**
	 * Does nothing when appState has no stations. The six overlays are built once; on later runs
	 * their points are cleared and refilled, so markers never pile up across refreshes.
	 */
	private synchronized void CreateMarkers(boolean firstRun) {
		Log.d("CityBike", "CreateMarkers!");
		if(appState.hasStations()) {
			list = appState.getStations().getStations();
			if(blueMarkers == null) {
				blueMarkers = new MyOverlay(getResources().getDrawable(R.drawable.icon), map, IconType.blue);
				greenMarkers = new MyOverlay(getResources().getDrawable(R.drawable.icon_green), map, IconType.green);
				redMarkers = new MyOverlay(getResources().getDrawable(R.drawable.icon_red), map, IconType.red);
				yellowMarkers = new MyOverlay(getResources().getDrawable(R.drawable.icon_yellow), map, IconType.yellow);
				locksYellow = new MyOverlay(getResources().getDrawable(R.drawable.lock_yellow), map, IconType.lock_yellow);
				unknown = new MyOverlay(getResources().getDrawable(R.drawable.unknown), map, IconType.unknown);
			} else {
				blueMarkers.clearPoints();
				greenMarkers.clearPoints();
				redMarkers.clearPoints();
				yellowMarkers.clearPoints();
				locksYellow.clearPoints();
				unknown.clearPoints();
			}

			// Each station lands in exactly one overlay. Any icon type not matched here goes to
			// the unknown overlay.
			for (Station s : list) {
				String readyBikesText = Integer.toString(s.getFree_bikes());
				String emptyLocksText = Integer.toString(s.getFree_boxes());
				IconType iconType = s.getIconType();
				point = Tools.latlon2geoPoint(s.getLatitude(), s.getLongitude());
				if (iconType == IconType.blue){
					blueMarkers.addPoint(point, s.getName(), s.getDescription(), readyBikesText, emptyLocksText);
				} else if (iconType == IconType.green){
					greenMarkers.addPoint(point, s.getName(), s.getDescription(), readyBikesText, emptyLocksText);
				} else if (iconType == IconType.red){
					redMarkers.addPoint(point, s.getName(), s.getDescription(), readyBikesText, emptyLocksText);
				} else if (iconType == IconType.yellow){
					yellowMarkers.addPoint(point, s.getName(), s.getDescription(), readyBikesText, emptyLocksText);
				} else if (iconType == IconType.lock_yellow){
					locksYellow.addPoint(point, s.getName(), s.getDescription(), readyBikesText, emptyLocksText);
				} else {
					unknown.addPoint(point, s.getName(), s.getDescription(), readyBikesText, emptyLocksText);
				}
			}

			// Called on all six overlays after the adds, even ones that received no station.
			blueMarkers.finishedAddingPoints();
			greenMarkers.finishedAddingPoints();
			redMarkers.finishedAddingPoints();
			yellowMarkers.finishedAddingPoints();
			locksYellow.finishedAddingPoints();
			unknown.finishedAddingPoints();

			// The map's overlay list is rebuilt from scratch with the location overlay first, so
			// the station markers are drawn on top of it.
			List<Overlay> listOfOverlays = map.getOverlays();
			listOfOverlays.clear();

			listOfOverlays.add(myLocationOverlay);
			listOfOverlays.add(blueMarkers);
			listOfOverlays.add(greenMarkers);
			listOfOverlays.add(redMarkers);
			listOfOverlays.add(yellowMarkers);
			listOfOverlays.add(locksYellow);
			listOfOverlays.add(unknown);

			Log.d("CityBike","CreateMarkers done.");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.activity_map, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Refresh forces a download even when cached stations exist. Center position animates to
		// the current fix, or shows a toast while there is none yet.
		if (item.getItemId() == R.id.refresh) {
			ExecuteGetDataAsync(true);
		} else if (item.getItemId() == R.id.centerPos) {
			GeoPoint loc = myLocationOverlay.getMyLocation();
			if(loc != null) {
				mapController.animateTo(loc);
			} else {
				Toast.makeText(getActivity(), R.string.noGPSyet, Toast.LENGTH_SHORT).show();
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a running load so its result does not arrive while paused, and stops location
		// updates. onResume turns location back on but does not restart the load.
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		myLocationOverlay.disableMyLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		myLocationOverlay.enableMyLocation();
	}

	public boolean hasLocationPermission() {
		boolean	hasPermission = true;
		// Below API 23, permissions are granted at install time, so the method returns true
		// without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (getContext().checkSelfPermission (android.Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
				Log.d("CityBike", "Has location-permission");
			} else {
				Log.d("CityBike", "Does not have location-permission");
				hasPermission = false;
			}
		}
		return hasPermission;
	}

	@SuppressLint("NewApi")
	public void requestLocationPermission(int REQUEST_CODE) {
		Log.d("CityBike", "Does not have location permission! Requesting with REQUEST_CODE " + REQUEST_CODE);
		// Asks for both coarse and fine location, although hasLocationPermission checks only
		// coarse.
		requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
	}

	private void ExecuteGetDataAsync(boolean forceRefresh){
		// Cancelling the old task makes it finish through onCancelled, which dismisses its own
		// dialog, instead of onPostExecute.
		if(asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}

		force = forceRefresh;

		asyncTask = new GetDataAsyncShowData(getActivity());
		// The parameters are ignored by doInBackground.
		asyncTask.execute("","","");

	}

	////////////////////////////////////////////////////////////////////
	//GetData asynchronously
	////////////////////////////////////////////////////////////////////
	public class GetDataAsyncShowData extends AsyncTask<String, String, String>{
		private Context     context;
		private ProgressDialog dialog;
		private Stations freshStations;

		GetDataAsyncShowData(Activity act){
			context = act;
			// Each task owns its own spinner dialog, tied to the activity it was given.
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		protected void onPreExecute(){
			// Wrapped in try so that a failure to show the dialog is only logged and does not stop
			// the load.
			try {
				dialog.setMessage(StationsMap.this.getText(R.string.gettingData));
				dialog.show();
			} catch(Exception e) {
				logEx(e);
			}
		}

		/**
		 * Returns "CACHE", "FRESH", or "NULL" after an exception. force is cleared in finally
		 * unless this run was cancelled, so a forced refresh applies to one run only.
		 */
		@Override
		protected  String	doInBackground(String...myParams) {
			String status = "";
			try{
				Log.d("CityBike","Starting async...");
				if(appState.hasStations() && !force) {
					status = "CACHE";
				} else {
					freshStations = controller.getStationsFromWeb();
					status = "FRESH";
				}
			}catch (Exception e) {
				status="NULL";
				Log.e("CityBike", "Could not get stations!", e);
			} finally {
				if(!isCancelled())
					force = false;
				Log.d("CityBike","Done async!");
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status){
			try{
				// Only a fresh result replaces the stored stations. CACHE and NULL redraw whatever
				// appState already holds, so a failed download keeps the previous markers and
				// shows a toast.
				if(status.equals("FRESH")) {
					appState.putStations(freshStations);
				} else if(status.equals("NULL")) {
					Toast.makeText(context, R.string.couldNotGetStations, Toast.LENGTH_SHORT).show();
				}
				// Runs for every status, then invalidate forces the map to redraw the rebuilt
				// overlays.
				CreateMarkers(true);
				map.invalidate();
			}catch (Exception e) {
				logEx(e);
			} finally {
				dismissDialog();
			}
		}

		@Override
		protected void onCancelled(String p) {
			Log.d("CityBike","onCancelled: "+p);
			dismissDialog();
		}

		void dismissDialog(){
			try{
				// Dismisses only a dialog that is showing, so calls from both onPostExecute and
				// onCancelled stay harmless.
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
			}catch (Exception e) {
				logEx(e);
			}
		}

		/**
		 * Uses an empty message when the exception carries none.
		 */
		private void logEx(Exception e) {
			if(e!=null) {
				String ex = e.getMessage();
				if (ex == null)
					ex = "";
				Log.e("CityBike", ex, e);
			}
		}
	}
}
