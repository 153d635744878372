package com.rentelix.android.citybike.wien.map;

import android.os.Bundle;

import com.google.android.maps.MapActivity;
import com.rentelix.android.citybike.wien.R;

/**
 * The map itself, hosted by StationsMap. BaseController.findMapView expects the MapView as the
 * first child of the layout's root LinearLayout.
 */
public class MyMapActivity extends MapActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_map);
	}
}
