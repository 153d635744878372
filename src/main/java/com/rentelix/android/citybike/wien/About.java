/*
 * Builds the About screen. It shows the app name followed by the installed version name. Only when
 * the application state holds stations, it also shows the feed's credit and terms of use, plus a
 * link that opens the German or English terms page depending on the default locale.
 */
package com.rentelix.android.citybike.wien;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentelix.android.citybike.wien.domain.Stations;

import java.util.Locale;

/**
 * The app's name and version and, once stations are loaded, the feed's credit and terms of use.
 */
public class About extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		TextView app = (TextView) findViewById(R.id.aboutApp);
		// The version comes from the package info of the app's own package. If that lookup throws,
		// the name is shown alone.
		try {
			app.setText(getText(R.string.app_name) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			app.setText(R.string.app_name);
		}

		// Without loaded stations, the credit and terms views keep their layout text and the link
		// keeps its layout visibility, which AboutTest expects to be GONE.
		if (appState.hasStations()) {
			// This is final so the click listener below can still read it when the link is tapped,
			// after onCreate has returned.
			final Stations stations = appState.getStations();
			((TextView) findViewById(R.id.credit)).setText(stations.getCredit());
			((TextView) findViewById(R.id.termsOfUse)).setText(stations.getTerms_of_use());
			View link = findViewById(R.id.termsLink);
			link.setVisibility(View.VISIBLE);
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The feed gives its terms in German and in English.
					if (Locale.getDefault().getLanguage().equals("de"))
						OpenWebPage(stations.getUrl_terms_of_use_D());
					else
						OpenWebPage(stations.getUrl_terms_of_use_E());
				}
			});
		}
	}
}
