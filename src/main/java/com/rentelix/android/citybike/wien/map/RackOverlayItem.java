/*
 * Map overlay item that also carries a station's ready-bike and empty-lock counts as strings,
 * which the balloon sets straight into its text views.
 */
package com.rentelix.android.citybike.wien.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class RackOverlayItem extends OverlayItem {
	private String emptyLocks;
	private String readyBikes;
	
	/**
	 * The fifth argument, READY_LOCKS, fills emptyLocks.
	 */
	public RackOverlayItem(GeoPoint gp, String title, String snippet, String READY_BIKES, String READY_LOCKS) {
		super(gp, title, snippet);
		setReadyBikes(READY_BIKES);
		setEmptyLocks(READY_LOCKS);
	}

	public String getReadyBikes() {
		return readyBikes;
	}

	public void setReadyBikes(String readyBikes) {
		this.readyBikes = readyBikes;
	}

	public String getEmptyLocks() {
		return emptyLocks;
	}

	public void setEmptyLocks(String emptyLocks) {
		this.emptyLocks = emptyLocks;
	}
}
