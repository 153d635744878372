/*
 * Drives the station tab of MainActivity with a served feed. It covers the start with two tabs and
 * a location request, and the list in feed order without a location or nearest first with rounded
 * distances. It also covers the toast when no network is active, a refresh that reads a changed
 * file, and a row's map item that switches to the map centred on that station. Rows are read
 * through Start.rows as "name | bikes | boxes | distance".
 */
package com.rentelix.android.citybike.wien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationListTest extends ServedFeed {
	@Test
	public void startShowsTheStationTabInFeedOrderAndAsksForLocation() {
		MainActivity activity = Start.launch();

		assertEquals(2, activity.getActionBar().getTabCount());
		assertEquals(MainActivity.rackTab, activity.getActionBar().getSelectedNavigationIndex());
		assertEquals(activity.REQUEST_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Without a location, every distance shows as "?" and the list keeps the feed's order.
		assertEquals(Arrays.asList("Karlsplatz | 12 | 9 | ?", "Stephansplatz | 0 | 20 | ?",
				"Westbahnhof | 2 | 15 | ?", "Praterstern | 18 | 1 | ?", "Rathausplatz | 4 | 6 | ?",
				"Schwedenplatz | 0 | 0 | ?"), Start.rows(activity));
	}

	@Test
	public void listShowsTheNearestFirstWithDistancesAndTheAdBanner() {
		Start.grantLocation();
		Start.setLastKnownLocation(48.2090, 16.3700);
		MainActivity activity = Start.launch();

		// From 48.2090, 16.3700, short distances show in whole hundreds of metres. Stephansplatz,
		// about 186 m away in HelpersTest, appears as 200 m. Longer distances show in kilometres
		// with one decimal.
		assertEquals(Arrays.asList("Stephansplatz | 0 | 20 | 200 m", "Schwedenplatz | 0 | 0 | 700 m",
				"Karlsplatz | 12 | 9 | 1.0 km", "Rathausplatz | 4 | 6 | 1.0 km",
				"Praterstern | 18 | 1 | 1.9 km", "Westbahnhof | 2 | 15 | 2.7 km"), Start.rows(activity));
		// A successful fetch leaves the stations cached in the application.
		assertTrue(((CityBike) activity.getApplication()).hasStations());
		// fetched behind a progress dialog, closed once the list shows
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
	}

	@Test
	public void withoutNetworkAToastShowsAndNothingIsFetched() {
		// A null active network makes the app treat the network as unavailable before any fetch
		// starts.
		shadowOf(Start.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity activity = Start.launch();

		assertEquals(activity.getString(R.string.networkNotAvailable), ShadowToast.getTextOfLatestToast());
		// No adapter was set, which shows that no station list was fetched or built.
		assertNull(((ListView) activity.findViewById(R.id.rackList)).getAdapter());
	}

	@Test
	public void refreshFetchesAgain() throws Exception {
		MainActivity activity = Start.launch();
		serveFirstStationOnly();

		shadowOf(activity).clickMenuItem(R.id.refresh);
		Start.idle();

		assertEquals(Arrays.asList("Karlsplatz | 12 | 9 | ?"), Start.rows(activity));
	}

	@Test
	public void aTappedRowsShowMapItemSelectsTheMapOnThatStation() {
		MainActivity activity = Start.launch();
		ListView list = (ListView) activity.findViewById(R.id.rackList);

		// Position 2 is Westbahnhof, because without a location the list keeps the feed order.
		list.performItemClick(null, 2, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Westbahnhof", shadowOf(dialog).getTitle().toString());
		// Item 0 of the station's dialog is the show-on-map entry this test relies on.
		shadowOf(dialog).clickOnItem(0);
		Start.idle();

		assertEquals(MainActivity.mapTab, activity.getActionBar().getSelectedNavigationIndex());
		MapView map = ((StationsMap) activity.getFragmentManager().findFragmentById(android.R.id.content)).map;
		// The centre is Westbahnhof's 48.1966, 16.3381 in microdegrees, and the map is at zoom 17.
		assertEquals(48196600, map.getMapCenter().getLatitudeE6());
		assertEquals(16338100, map.getMapCenter().getLongitudeE6());
		assertEquals(17, map.getZoomLevel());
	}
}
