/*
 * Shared helpers for the controllers: whole-string regex checks for email, phone and bank-account
 * input, location permission checks, picking the newest last-known fix, distances to stations,
 * finding the map view in a fixed layout, and decoding downsampled bitmaps. The only instance
 * state is the log tag and the three compiled patterns, each built on first use and then reused.
 */
package com.rentelix.android.citybike.wien.domain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.maps.MapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Pattern;

public class BaseController {
	
	/**
	 * Log tag used by the permission methods.
	 */
	String tag = "Citybike";
	
	private Pattern EMAIL_ADDRESS_PATTERN;

	private Pattern getEmailPattern() {
		if(EMAIL_ADDRESS_PATTERN == null){
			EMAIL_ADDRESS_PATTERN = Pattern
					.compile(
							"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
							"\\@" +
							"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
							"(" +
							"\\." +
							"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
							")+"
						);			
		}
		return EMAIL_ADDRESS_PATTERN;
	}
	
	private Pattern PHONE_PATTERN;

	private Pattern getPhonePattern() {
		if(PHONE_PATTERN == null){
			// The validators call matches(), so the whole string must be 5 to 11 digits: "0664123"
			// passes, while "+43664123" fails on the plus sign.
			PHONE_PATTERN = Pattern
				.compile("([0-9]{5,11})");
		}		
		
		return PHONE_PATTERN;
	}
	
	private Pattern BANK_PATTERN;

	private Pattern getBankPattern() {
		if(BANK_PATTERN == null){
			// Exactly 11 digits, with no spaces or separators.
			BANK_PATTERN = Pattern
				.compile("([0-9]{11})");
		}		
		return BANK_PATTERN;
	}
	
	/** 
	 * Finds the MapView by walking a fixed view hierarchy, which differs before and after API level 11.
	 * @param groups The Layout
	 * @return MapView
	 */
	public MapView findMapView(FrameLayout groups)
	{
		MapView mma = null;
		
		// Before API 11 the map sits four levels deep, each level reached through child 0; every
		// cast assumes exactly this nesting.
		if(Build.VERSION.SDK_INT < 11) {
			ViewGroup view0 = (ViewGroup) groups.getChildAt(0);
			FrameLayout frameL = (FrameLayout) view0.getChildAt(0);
			LinearLayout ll = (LinearLayout)frameL.getChildAt(0);
			mma = (MapView) ll.getChildAt(0);
		}
		else {
			// From API 11 the path is child 0, then child 0, then child 1 (a FrameLayout), then
			// child 0 twice.
			ViewGroup view0 = (ViewGroup) groups.getChildAt(0);
			LinearLayout ll = (LinearLayout) view0.getChildAt(0);
			FrameLayout frameL = (FrameLayout)ll.getChildAt(1);
			LinearLayout ll2 = (LinearLayout)frameL.getChildAt(0);
			mma = (MapView) ll2.getChildAt(0);
		}
		
		return mma;
	}

	
	/**
	 * Returns the epoch milliseconds of now minus the given minutes, so 15 at 12:00 gives the
	 * 11:45 timestamp for comparing cache entries against.
	 */
	public static long getMaxCacheAge(int minutes) {
		Calendar maxAge = Calendar.getInstance();
    	maxAge.add(Calendar.MINUTE, (minutes*-1));
		return maxAge.getTimeInMillis();
	}
	
	public boolean hasLocationPermission(Context context) {
		// Starts as true because runtime permissions exist only from API 23; older versions grant
		// them at install.
		boolean hasPermission = true;
		
		if (Build.VERSION.SDK_INT >= 23) {
		    // Only coarse location is checked, though both coarse and fine are requested below.
		    if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
		            PackageManager.PERMISSION_GRANTED) {
		        Log.d(tag, "Has location-permission");
		    } else {
		    	Log.d(tag, "Does not have location-permission");
		    	hasPermission = false;
		    }
		}
		
		return hasPermission;
	}
	
	public void requestLocationPermission(Activity context, int REQUEST_CODE) {
		Log.d(tag, "Does not have location permission! Requesting with REQUEST_CODE "+REQUEST_CODE);
		// The user's answer comes back to the activity's onRequestPermissionsResult with the same
		// REQUEST_CODE.
		context.requestPermissions(
				new String[] {
	  			  Manifest.permission.ACCESS_COARSE_LOCATION,
				  Manifest.permission.ACCESS_FINE_LOCATION
				},
				REQUEST_CODE
		);
	}
	
	public Location getLastKnownLocation(LocationManager locManager, Context context) {
		Location location_gps = null;
		Location location_net = null;
		Location location = null;
		// Without permission neither provider is queried, so the method returns null.
		if (hasLocationPermission(context)) {
			location_gps = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    location_net = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		// The newer fix by getTime wins; on equal times the network fix is used.
		if (location_gps != null && location_net != null) {
			if (location_gps.getTime() > location_net.getTime()) {
				location = location_gps;
			} else {
				location = location_net;
			}
		} else if (location_gps != null) {
			location = location_gps;
		} else if (location_net != null) {
			location = location_net;
		}
		
		//If we could not retrieve a location, we return null
	    
		return location;
	}
	
	
	/** Return distance in meters
	 * 
	 * @param myLocation
	 * @param stationLocation
	 * @return distance in m (or -1 if invalid location)
	 */
	public static float getDistanceFloat(Location myLocation, Location stationLocation) {
		
		
		// stationLocation must not be null, since its coordinates are read directly.
		return getDistanceFloat(myLocation, stationLocation.getLatitude(), stationLocation.getLongitude());
	}
	
	public static float getDistanceFloat(Location myLocation, double stationLat, double stationLong) {
				
		float ret = -1;
		// Length 4 leaves room for the distance and both bearings that distanceBetween writes.
		float [] result = new float [4];
		
		//Default location? return invalid distance...
		if (myLocation.getLatitude()==0) return ret;
		
		Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(),
			                                 stationLat, stationLong, result);
		
		// Results:
		// [0] distance in meters
		// [1] initial bearing
		// [2] final bearing 
		
		if (result[0] > 0) ret = result[0]; 
		
		
		
		// Identical coordinates give a distance of 0, which also returns -1.
		return ret;
	}
	
	/**
	 * Validate emailaddress
	 * 
	 * @param emailaddr
	 *            address to validate
	 * @return true if valid emailaddress
	 */
	public boolean isEmail(String emailaddr) {
		// A null argument makes matcher throw NullPointerException.
		return getEmailPattern().matcher(emailaddr).matches();
	}
	
	/**
	 * Validate phonenumber (5-11 numbers)
	 * 
	 * @param phone
	 * @return true if valid phone number
	 */
	public boolean isValidPhone(String phone) {
		return getPhonePattern().matcher(phone).matches();
	}
	
	/**
	 * Validate bank account number. Format: 11 numbers
	 * 
	 * @param accountnumber
	 * @return true if valid account number
	 */
	public boolean isBankAccount(String accountnumber) {
		return getBankPattern().matcher(accountnumber).matches();
	}
	

	/**
	 * decodes image and scales it to reduce memory consumption
	 */
	public Bitmap decodeFile(File f, int required_size){
	    try {
	        //decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // Only outWidth and outHeight are filled; no pixels are allocated.
	        o.inJustDecodeBounds = true;
	        FileInputStream stream1=new FileInputStream(f);
	        BitmapFactory.decodeStream(stream1, null, o);
	        stream1.close();
	                 
	        //Find the correct scale value. It should be the power of 2.
	    
	        int width_tmp=o.outWidth, height_tmp=o.outHeight;
	        // Halves while both halves stay at or above required_size: a 1000x800 image with 100
	        // halves to 500x400, 250x200 and 125x100, giving scale 8.
	        int scale=1;
	        while(true){
	            if(width_tmp/2 < required_size || height_tmp/2 < required_size)
	                break;
	            width_tmp/=2;
	            height_tmp /= 2;
	            scale*=2;
	        }
	                 
	        //decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        // The decoder keeps every scale-th pixel per dimension, so scale 8 cuts memory about
	        // 64 times.
	        o2.inSampleSize = scale;
	        // A new stream is opened because the bounds pass has already read and closed the first
	        // one.
	        FileInputStream stream2=new FileInputStream(f);
	        Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
	        stream2.close();
	        return bitmap;
	    } catch (FileNotFoundException e) {
	    	
	    }
	    catch (IOException ioe) {
	    	// A missing file is ignored without logging; other read errors are logged.
	    	Log.e("BaseController", ioe.getMessage(), ioe);
	    }
	    // Reached only on failure.
	    return null;
	}
}
