/*
 * Checks the helpers of BaseController and Tools under Robolectric. It covers the input format
 * checks, the newest last known location and its permission gate, distance and its -1 cases, and
 * the cache age limit. It also covers power-of-two image down-scaling, reading a web page whole or
 * as an empty string, rounding and units, and whether points fall inside a map's visible bounds.
 * The test expects the feed URL to return the sample file while FeedServer runs and to read as
 * empty once it stops.
 */
package com.rentelix.android.citybike.wien.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.rentelix.android.citybike.wien.service.Tools;
import com.sun.net.httpserver.HttpServer;

import feed.FeedServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helpers of BaseController and Tools. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	static final String feedUrl = "http://dynamisch.citybikewien.at/citybike_xml.php";
	Context context = RuntimeEnvironment.getApplication();
	BaseController controller = new BaseController();

	static Location location(String provider, double latitude, double longitude, long time) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(time);
		return location;
	}

	@Test
	public void inputChecks() {
		assertTrue(controller.isEmail("first.last+bike@example.co.at"));
		// An address whose domain has no dot after the @ is rejected.
		assertFalse(controller.isEmail("first.last@example"));
		assertTrue(controller.isValidPhone("01234"));
		// A leading plus fails, and so does a twelve-digit number, while five digits pass.
		assertFalse(controller.isValidPhone("+431234567"));
		assertFalse(controller.isValidPhone("123456789012"));
		assertTrue(controller.isBankAccount("12345678901"));
		// A space inside the digits makes the account check fail.
		assertFalse(controller.isBankAccount("1234 5678901"));
	}

	@Test
	public void theLastKnownLocationIsTheNewerFixAndNeedsThePermission() {
		LocationManager manager = context.getSystemService(LocationManager.class);
		Location gps = location(LocationManager.GPS_PROVIDER, 48.2, 16.37, 1000);
		Location net = location(LocationManager.NETWORK_PROVIDER, 48.3, 16.4, 2000);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		// Without a granted location permission, null is returned even though both providers hold
		// a position.
		assertNull(controller.getLastKnownLocation(manager, context));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Coarse permission alone is enough. The network position at time 2000 is newer than the
		// GPS one at 1000, so it is returned.
		assertEquals(2000, controller.getLastKnownLocation(manager, context).getTime());
		gps.setTime(3000);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		// Once the GPS position is the newer one, at 3000, it is returned instead, so the choice
		// goes by time, not by provider.
		assertEquals(3000, controller.getLastKnownLocation(manager, context).getTime());
	}

	@Test
	public void distanceIsInvalidAtLatitudeZeroAndAtTheSamePointAndTheCacheAgeIsNowLessTheMinutes() {
		Location station = location("", 48.2085, 16.3724, 0);
		// A latitude of exactly zero counts as no location and gives -1.
		assertEquals(-1, BaseController.getDistanceFloat(location("", 0, 16.3724, 0), station), 0);
		// Identical points give -1 as well, not 0.
		assertEquals(-1, BaseController.getDistanceFloat(station, station), 0);
		// From 48.2090, 16.37 to 48.2085, 16.3724 is about 186 m, allowing one metre either way.
		assertEquals(186, BaseController.getDistanceFloat(location("", 48.2090, 16.37, 0), station), 1);
		long expected = System.currentTimeMillis() - 15 * 60 * 1000;
		// Fifteen minutes is 900000 ms before now; the one-second tolerance covers time passing
		// during the call.
		assertEquals(expected, BaseController.getMaxCacheAge(15), 1000);
	}

	@Test
	public void decodeFileScalesByAPowerOfTwoAboveTheRequiredSize() throws Exception {
		File image = File.createTempFile("image", ".png");
		ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", image);
		// The 250 by 200 result is the 1000 by 800 image divided by 4. Dividing by 8 would make
		// both sides smaller than the required 200.
		Bitmap bitmap = controller.decodeFile(image, 200);
		assertEquals(250, bitmap.getWidth());
		assertEquals(200, bitmap.getHeight());
		image.delete();
		// Once the file is deleted, decoding returns null instead of throwing.
		assertNull(controller.decodeFile(image, 200));
	}

	@Test
	public void webPagesAreReadWholeOrAsEmpty() throws Exception {
		String sample = new String(Files.readAllBytes(FeedServer.SAMPLE.toPath()), "UTF-8");
		HttpServer feed = FeedServer.start(FeedServer.SAMPLE);
		try {
			// Both readers return text equal to the sample file. GetWeb3 also accepts a null
			// charset.
			assertEquals(sample, new Tools().GetWeb2(feedUrl, "UTF-8"));
			assertEquals(sample, new Tools().GetWeb3(feedUrl, null));
		} finally {
			feed.stop(0);
		}
		// With the server stopped, both readers return an empty string instead of throwing.
		assertEquals("", new Tools().GetWeb2(feedUrl, "UTF-8"));
		assertEquals("", new Tools().GetWeb3(feedUrl, "UTF-8"));

		byte[] bytes = sample.getBytes("UTF-8");
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// CopyStream copies the whole input stream to the output unchanged.
		Tools.CopyStream(new ByteArrayInputStream(bytes), copy);
		assertArrayEquals(bytes, copy.toByteArray());
	}

	@Test
	public void roundingAndUnits() {
		// 1.25 rounded to one decimal gives 1.3, so the half goes up.
		assertEquals(1.3, Tools.round(1.25, 1), 0);
		assertEquals(3, Tools.round(2.5f));
		// 149 goes down to 100 and 150 up to 200, so a remainder of exactly 50 rounds up.
		assertEquals(100, Tools.roundToNearestHundred(149));
		assertEquals(200, Tools.roundToNearestHundred(150));
		// 1450 m is shown as "1.5" km, with one decimal.
		assertEquals("1.5", Tools.m2km(1450));
	}

	@Test
	public void pointsAreWithinTheMapsBoundsAroundItsCentre() {
		MapView map = new MapView(context, null);
		// Laying the view out at 320 by 480 gives the map a real size, so its bounds cover an area
		// around the centre.
		map.layout(0, 0, 320, 480);
		GeoPoint centre = Tools.latlon2geoPoint(48.2, 16.37);
		assertEquals(48200000, centre.getLatitudeE6());
		assertEquals(16370000, centre.getLongitudeE6());
		map.getController().setCenter(centre);
		map.getController().setZoom(16);

		// At zoom 16 on this view, the centre lies inside the bounds, while points 0.01 degrees
		// east or 0.02 degrees north lie outside.
		int[][] bounds = new Tools().getBounds(map);
		assertTrue(new Tools().isWithinBound(centre, bounds));
		assertFalse(new Tools().isWithinBound(Tools.latlon2geoPoint(48.2, 16.38), bounds));
		assertFalse(new Tools().isWithinBound(Tools.latlon2geoPoint(48.22, 16.37), bounds));
	}
}
