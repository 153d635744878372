/*
 * Application-wide state shared by all screens: the last known location, a position for the map to
 * centre on, and a cached station list stamped when stored. hasStations drops the cache once it is
 * no longer fresh, so callers check it before calling getStations.
 */
package com.rentelix.android.citybike.wien;

import android.content.Context;
import android.location.Location;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.rentelix.android.citybike.wien.domain.Controller;
import com.rentelix.android.citybike.wien.domain.Stations;

public class CityBike extends MultiDexApplication {
	Location location;
	
	private static final int maxCacheAge = 2;
	private long timeStamp;
    public Double tempLat = null;
    public Double tempLon = null;

    private Stations stations;
	@Override
	public void onCreate() {
		super.onCreate();
		MultiDex.install(this);
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before code from secondary dex files is needed.
        MultiDex.install(this);
    }
    
	public void initTracker()
	{
	}
	public void stopTracker()
	{
	}
	public void setMapPos(double latitude, double longitude)
	{
		tempLat = latitude;
		tempLon = longitude;
	}
	public void resetMapPos()
	{
		tempLat = null;
		tempLon = null;
	}
	
	public void putStations(Stations stations)
	{
		this.stations = stations;
		timeStamp = System.currentTimeMillis();
	}
	
	public boolean hasStations()
	{
		boolean result = true;
		// A missing or stale list clears both the stations and the timestamp, so getStations
		// returns null until putStations runs again.
		if (stations == null || !cacheFresh()){
			stations = null;
			timeStamp = 0;
			result = false;
		}
		return result;
	}
	
	private boolean cacheFresh()
	{
	    // The Controller turns maxCacheAge into a cutoff. The cache counts as fresh only when the
	    // stored timestamp is greater than that cutoff.
	    if (timeStamp > Controller.getMaxCacheAge(maxCacheAge))
	            return true;
	    else
	            return false;
	}
	
	public Stations getStations()
	{
		return stations;
	}
	
	public boolean hasMapPos()
	{
		// Testing tempLat is enough because setMapPos and resetMapPos always set both coordinates
		// together.
		return (tempLat != null);
	}
	public void setLocation(Location location)
	{
		this.location = location;
	}
	public boolean gotLocation()
	{
		return (location != null);
	}
	public Location getLocation()
	{
		return location;
	}
}
