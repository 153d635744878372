package com.rentelix.android.citybike.wien;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feed.FeedServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start (see README), doing the host's part only: serves a station file through the
 * feed stand-in (-Dstations, the sample by default), grants the location permission, gives the
 * device a last known location (-Dlocation=LAT,LON), launches MainActivity and prints the list's
 * rows. The tests start the app through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer feed = FeedServer.start(new File(System.getProperty("stations", FeedServer.SAMPLE.getPath())));
		try {
			grantLocation();
			String at = System.getProperty("location", "");
			if (!at.isEmpty())
				setLastKnownLocation(Double.parseDouble(at.split(",")[0]), Double.parseDouble(at.split(",")[1]));
			MainActivity activity = launch();
			System.out.println("station | bikes | free boxes | distance");
			for (String row : rows(activity))
				System.out.println(row);
		} finally {
			feed.stop(0);
		}
	}

	static CityBike app() {
		return (CityBike) RuntimeEnvironment.getApplication();
	}

	static void grantLocation() {
		shadowOf(app()).grantPermissions(
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	static void setLastKnownLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(app().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** Launches the app and lets it load: a feed task runs its background work when it is handed on. */
	static MainActivity launch() {
		return launchControlled().get();
	}

	/** The same, keeping the activity's controller for the steps of leaving and returning. */
	static ActivityController<MainActivity> launchControlled() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return app;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of the station list as they show. */
	static List<String> rows(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.rackList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.desc) + " | " + text(row, R.id.ledigeSykler) + " | "
					+ text(row, R.id.ledigeLocks) + " | " + text(row, R.id.distance));
		}
		return rows;
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
