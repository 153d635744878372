/*
 * Main screen with two action bar tabs, a station list and a map. The selected tab's fragment
 * replaces the whole content area. On create it asks for the location permission if it is missing,
 * and on destroy it stops the application's tracker.
 */
package com.rentelix.android.citybike.wien;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.rentelix.android.citybike.wien.domain.Controller;
import com.rentelix.android.citybike.wien.domain.Stations;

public class MainActivity extends BaseActivity implements TabListener {
	/**
	 * Tab positions follow the order of the addTab calls below. StationsActivity uses mapTab to
	 * switch to the map.
	 */
	public static final int rackTab = 0;
	public static final int mapTab = 1;
	public final int REQUEST_LOCATION = 100;
	String tag = "CityBikeWien";
	Stations stations;
	FragmentManager fragmentManager;
	ActionBar actionBar;
	Controller controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_navigation);
        
        fragmentManager = getFragmentManager();
		actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		Tab tabStations = actionBar.newTab();
		Tab tabMap = actionBar.newTab();
		
		tabStations.setText(R.string.stations);
		tabMap.setText(R.string.map);
		
		tabStations.setTabListener(this);
		tabMap.setTabListener(this);
		
		// Adding the first tab selects it, which calls onTabSelected and puts the station list on
		// screen.
		actionBar.addTab(tabStations);
		actionBar.addTab(tabMap);
        
		if (!hasLocationPermission()) 
		{			
			requestLocationPermission(REQUEST_LOCATION);
		}

	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
	    // Clearing the back stack first means Back does not return to a fragment from the previous
	    // tab.
	    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Fragment fragment = null;
	    if (tab.getPosition() == rackTab)
	    	fragment = new StationsActivity();
	    else if (tab.getPosition() == mapTab)
	    	fragment = new StationsMap();
			
		// The replacement uses its own committed transaction instead of the ft passed in.
		fragmentManager.beginTransaction()
			.replace(android.R.id.content, fragment)
			.commit();    
	
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {

	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		appState.stopTracker();
	}


}
