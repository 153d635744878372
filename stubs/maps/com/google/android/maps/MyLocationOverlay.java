// Stand-in for the Maps v1 add-on (served nowhere): takes fixes from the device's LocationManager
// and runs the first-fix runnables on the first one.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private final List<Runnable> onFirstFix = new ArrayList<Runnable>();
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				locationManager.requestLocationUpdates(provider, 0, 0, this);
				enabled = true;
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission or no such provider: no fixes from it
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public boolean runOnFirstFix(Runnable runnable) {
		if (myLocation != null) {
			runnable.run();
			return true;
		}
		onFirstFix.add(runnable);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		for (Runnable runnable : onFirstFix)
			runnable.run();
		onFirstFix.clear();
		mapView.invalidate();
	}
}
