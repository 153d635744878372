/*
 * Checks that the About menu item starts About from both the station tab and the map tab. It also
 * checks that About always shows the app name with its version. The credit, terms and terms link
 * appear only after a launch has loaded stations into the shared application state.
 */
package com.rentelix.android.citybike.wien;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends ServedFeed {

	/**
	 * Reads a TextView's text as a String, so the asserts compare plain strings.
	 */
	static String text(About about, int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}

	@Test
	public void theAboutItemOfBothTabsOpensAbout() {
		MainActivity activity = Start.launch();
		shadowOf(activity).clickMenuItem(R.id.about);
		assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		MapTest.openMap(activity);
		shadowOf(activity).clickMenuItem(R.id.about);
		assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheAppAndOnceStationsAreLoadedTheFeedsTerms() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("CityBike Wien 1.0", text(about, R.id.aboutApp));
		// No launch has loaded stations yet, so the credit stays empty and the terms link stays
		// hidden.
		assertEquals("", text(about, R.id.credit));
		assertEquals(View.GONE, about.findViewById(R.id.termsLink).getVisibility());

		// Launching the app fetches the feed into the application state, which the second About
		// then reads.
		Start.launch();
		about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("Sample feed of the stand-in server", text(about, R.id.credit));
		assertEquals("Sample data, for trying the app only.", text(about, R.id.termsOfUse));
		about.findViewById(R.id.termsLink).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The test's default language is not German, so the click opens the English terms URL.
		assertEquals("http://localhost/terms_en.html", web.getDataString());
	}
}
