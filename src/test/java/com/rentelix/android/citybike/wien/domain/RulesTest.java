/*
 * Checks the rules that the station list and the map rest on, reading the sample feed directly
 * with the Simple XML Persister. It covers how each station's icon type is chosen and how the
 * closest stations are picked and ordered. It also covers how long the application treats loaded
 * stations as fresh.
 */
package com.rentelix.android.citybike.wien.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.rentelix.android.citybike.wien.CityBike;

import feed.FeedServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

/** The rules the station list and the map rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static Stations sample() throws Exception {
		return new Persister().read(Stations.class, FeedServer.SAMPLE);
	}

	static List<String> names(List<Station> stations) {
		List<String> names = new ArrayList<String>();
		for (Station station : stations)
			names.add(station.getName());
		return names;
	}

	@Test
	public void theIconTypeFollowsTheStatusThenTheBikesThenTheBoxes() throws Exception {
		List<IconType> types = new ArrayList<IconType>();
		for (Station station : sample().getStations())
			types.add(station.getIconType());
		// Karlsplatz 12/9, Stephansplatz 0/20, Westbahnhof 2/15, Praterstern 18/1, Rathausplatz 4/6,
		// Schwedenplatz not active
		assertEquals(List.of(IconType.green, IconType.red, IconType.yellow, IconType.lock_yellow,
				IconType.blue, IconType.unknown), types);
	}

	@Test
	public void closestStationsComeNearestFirstAndAtMostAsManyAsAsked() throws Exception {
		Location user = new Location("network");
		user.setLatitude(48.2090);
		user.setLongitude(16.3700);
		Controller controller = new Controller();

		// From 48.2090, 16.3700, the three nearest stations come back nearest first, capped at the
		// count asked for.
		assertEquals(List.of("Stephansplatz", "Schwedenplatz", "Karlsplatz"),
				names(controller.GetClosestStations(sample().getStations(), user, 3)));
		// With no user location, all six stations come back in feed order, and the limit of 3 is
		// not applied.
		assertEquals(List.of("Karlsplatz", "Stephansplatz", "Westbahnhof", "Praterstern", "Rathausplatz",
				"Schwedenplatz"), names(controller.GetClosestStations(sample().getStations(), null, 3)));
	}

	@Test
	public void cachedStationsStayFreshForTwoMinutes() throws Exception {
		CityBike app = (CityBike) RuntimeEnvironment.getApplication();
		assertFalse(app.hasStations());
		// Storing stations records a time stamp, and hasStations checks their age against it.
		app.putStations(sample());
		assertTrue(app.hasStations());

		// The stamp is moved back by reflection, so the age limit can be tested without waiting.
		Field timeStamp = CityBike.class.getDeclaredField("timeStamp");
		timeStamp.setAccessible(true);
		timeStamp.setLong(app, System.currentTimeMillis() - 60 * 1000);
		assertTrue(app.hasStations());
		// Three minutes old is past the two-minute limit, so hasStations is false and getStations
		// returns null.
		timeStamp.setLong(app, System.currentTimeMillis() - 3 * 60 * 1000);
		assertFalse(app.hasStations());
		assertNull(app.getStations());
	}
}
