/*
 * Drives the map tab of MainActivity under Robolectric with a served feed. It covers centring on
 * the last network location or a default, and the markers and balloons for each icon type. It also
 * covers refreshes that succeed or fail, overlapping refreshes, and following the location after
 * the app is left and resumed. The helpers open the map, tap at a geographic point, and read the
 * shown balloons and the per-overlay marker counts, so each test asserts on plain strings and
 * lists.
 */
package com.rentelix.android.citybike.wien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.rentelix.android.citybike.wien.map.BallonOverlayView;
import com.rentelix.android.citybike.wien.map.MyOverlay;
import com.rentelix.android.citybike.wien.service.Tools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends ServedFeed {

	/**
	 * Selecting the map tab swaps in the StationsMap fragment. Idling the main looper lets that
	 * finish before the fragment is looked up in the content container.
	 */
	static StationsMap openMap(MainActivity activity) {
		activity.getActionBar().setSelectedNavigationItem(MainActivity.mapTab);
		Start.idle();
		return (StationsMap) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * Compares in microdegrees, as GeoPoint stores them, so 48.21 is expected as 48210000.
	 */
	static void assertCentre(int latitudeE6, int longitudeE6, int zoom, MapView map) {
		assertEquals(latitudeE6, map.getMapCenter().getLatitudeE6());
		assertEquals(longitudeE6, map.getMapCenter().getLongitudeE6());
		assertEquals(zoom, map.getZoomLevel());
	}

	/** Taps the map at a point, after centring it there. */
	static void tap(MapView map, double latitude, double longitude) {
		// Centring the map on the point first means a touch at the view's middle lands on that
		// point, whatever size the map has.
		map.getController().setCenter(Tools.latlon2geoPoint(latitude, longitude));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.getWidth() / 2, map.getHeight() / 2, 0));
	}

	/**
	 * Balloons stay children of the MapView when hidden, so only those whose title is shown are
	 * counted.
	 */
	static List<View> visibleBalloons(MapView map) {
		List<View> shown = new ArrayList<View>();
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i) instanceof BallonOverlayView
					&& map.getChildAt(i).findViewById(R.id.balloon_item_title).isShown())
				shown.add(map.getChildAt(i));
		return shown;
	}

	/**
	 * Joins title, description, bikes, boxes and the resource entry name of the drawable the
	 * balloon's icon was created from, separated by " | ".
	 */
	static String balloon(View balloon) {
		int icon = shadowOf(((ImageView) balloon.findViewById(R.id.call_button)).getDrawable()).getCreatedFromResId();
		return ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText() + " | "
				+ ((TextView) balloon.findViewById(R.id.balloon_item_desc)).getText() + " | "
				+ ((TextView) balloon.findViewById(R.id.balloon_item_ready_bikes_value)).getText() + " | "
				+ ((TextView) balloon.findViewById(R.id.balloon_item_empty_locks_value)).getText() + " | "
				+ balloon.getResources().getResourceEntryName(icon);
	}

	/**
	 * Returns one count per MyOverlay, in overlay order. The sample gives six overlays with one
	 * marker each.
	 */
	static List<Integer> markerCounts(MapView map) {
		List<Integer> counts = new ArrayList<Integer>();
		for (Overlay overlay : map.getOverlays())
			if (overlay instanceof MyOverlay)
				counts.add(((MyOverlay) overlay).size());
		return counts;
	}

	@Test
	public void mapCentresOnTheLastNetworkLocationElseOnVienna() {
		MainActivity activity = Start.launch();
		// With no permission and no last location, the map uses its fixed default centre at the
		// default zoom.
		assertCentre(48190817, 16325501, StationsMap.defaultZoom, openMap(activity).map);

		Start.grantLocation();
		Start.setLastKnownLocation(48.21, 16.36);
		// Switching to the station tab and back makes openMap show the map again, which now reads
		// the newly set last network location.
		activity.getActionBar().setSelectedNavigationItem(MainActivity.rackTab);
		assertCentre(48210000, 16360000, StationsMap.defaultZoom, openMap(activity).map);
	}

	@Test
	public void aTappedMarkerShowsItsStationInTheBalloonOfItsIconType() {
		MapView map = openMap(Start.launch()).map;
		assertEquals(List.of(1, 1, 1, 1, 1, 1), markerCounts(map));

		String[] expected = { "Karlsplatz | Resselpark, by the church | 12 | 9 | icon_green",
				"Stephansplatz | Corner of Graben | 0 | 20 | icon_red",
				"Westbahnhof | Europaplatz | 2 | 15 | icon_yellow",
				"Praterstern | North exit | 18 | 1 | lock_yellow",
				"Rathausplatz | Felderstrasse | 4 | 6 | icon",
				"Schwedenplatz | Closed for works | 0 | 0 | unknown" };
		// Each pair is the coordinate of the station at the same index in expected.
		double[][] at = { { 48.2003, 16.3701 }, { 48.2085, 16.3724 }, { 48.1966, 16.3381 },
				{ 48.2183, 16.3918 }, { 48.2108, 16.357 }, { 48.2116, 16.3779 } };
		for (int i = 0; i < at.length; i++) {
			// Each tap lands on a marker in a different overlay. Expecting exactly one shown
			// balloon checks that the previous balloon was hidden.
			tap(map, at[i][0], at[i][1]);
			List<View> shown = visibleBalloons(map);
			// a tap in another overlay hides the balloon shown before
			assertEquals(1, shown.size());
			assertEquals(expected[i], balloon(shown.get(0)));
		}

		// The balloon's close button hides it without another tap.
		visibleBalloons(map).get(0).findViewById(R.id.close_img_button).performClick();
		assertEquals(0, visibleBalloons(map).size());
	}

	@Test
	public void refreshFetchesAgainAndAFailedFetchKeepsTheMarkers() throws Exception {
		MainActivity activity = Start.launch();
		MapView map = openMap(activity).map;
		// From here the served file holds only Karlsplatz. After the refresh, only the second
		// overlay keeps a marker.
		serveFirstStationOnly();

		shadowOf(activity).clickMenuItem(R.id.refresh);
		Start.idle();
		assertEquals(List.of(0, 1, 0, 0, 0, 0), markerCounts(map));

		// With the server stopped the fetch fails, and the markers from the last successful fetch
		// must remain.
		feed.stop(0);
		shadowOf(activity).clickMenuItem(R.id.refresh);
		Start.idle();
		assertEquals(List.of(0, 1, 0, 0, 0, 0), markerCounts(map));
	}

	@Test
	public void aRefreshDuringAFetchClosesBothSpinners() {
		MainActivity activity = Start.launch();
		openMap(activity);
		List<Runnable> fetches = new ArrayList<Runnable>();
		// Fetch tasks are queued instead of run, so both refreshes start before either fetch
		// finishes. Running them afterwards checks that no progress dialog is left open.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);

		shadowOf(activity).clickMenuItem(R.id.refresh);
		shadowOf(activity).clickMenuItem(R.id.refresh);
		fetches.forEach(Runnable::run);
		Start.idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
	}

	static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		return fix;
	}

	@Test
	public void theMapFollowsTheLocationAgainAfterTheAppIsLeftAndResumed() {
		Start.grantLocation();
		ActivityController<MainActivity> app = Start.launchControlled();
		MainActivity activity = app.get();
		StationsMap stationsMap = openMap(activity);
		// Runs the full leave-and-return lifecycle. Location updates must be active again after
		// resume for the simulated position below to move the map.
		app.pause().stop().restart().start().resume();

		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix(48.2, 16.37));
		Start.idle();
		assertCentre(48200000, 16370000, StationsMap.defaultZoom, stationsMap.map);
	}

	@Test
	public void centreOnMyPositionWaitsForTheFirstFix() {
		Start.grantLocation();
		MainActivity activity = Start.launch();
		StationsMap stationsMap = openMap(activity);

		shadowOf(activity).clickMenuItem(R.id.centerPos);
		// Before any position has arrived, the menu item only shows a toast and leaves the map
		// alone.
		assertEquals(activity.getString(R.string.noGPSyet), ShadowToast.getTextOfLatestToast());

		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix(48.2, 16.37));
		Start.idle();
		assertCentre(48200000, 16370000, StationsMap.defaultZoom, stationsMap.map);

		// Moving the map away first shows that the next menu click recentres on the stored
		// position.
		stationsMap.map.getController().setCenter(new GeoPoint(48000000, 16000000));
		shadowOf(activity).clickMenuItem(R.id.centerPos);
		assertCentre(48200000, 16370000, StationsMap.defaultZoom, stationsMap.map);
		// The my-location overlay sits at index 0, so it is drawn before, and beneath, the station
		// overlays.
		assertSame(stationsMap.myLocationOverlay, stationsMap.map.getOverlays().get(0));
	}
}
