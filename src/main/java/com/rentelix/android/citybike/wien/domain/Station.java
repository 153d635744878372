package com.rentelix.android.citybike.wien.domain;

import android.location.Location;

import com.rentelix.android.citybike.wien.service.Tools;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One station of the feed. Elements the app does not use are skipped (strict = false).
 */
@Root(name = "station", strict = false)
public class Station implements Comparable<Station> {
	/** The feed's status of a station in service. */
	static final String active = "aktiv";
	/** Fewer bikes or boxes than this are few. */
	static final int few = 3;
	/** This many bikes and boxes, or more, are plenty. */
	static final int plenty = 5;

	@Element
	private String name;
	@Element
	private String description;
	@Element
	private double latitude;
	@Element
	private double longitude;
	@Element
	private int free_bikes;
	@Element
	private int free_boxes;
	@Element
	private String status;
	/** Set by Controller.GetClosestStations; compareTo orders by the distance to it. */
	Location userLocation;

	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public int getFree_bikes() {
		return free_bikes;
	}
	public int getFree_boxes() {
		return free_boxes;
	}

	/**
	 * @return distance in whole metres (or -1 if invalid location)
	 */
	public int getDistance(Location location) {
		return Tools.round(BaseController.getDistanceFloat(location, latitude, longitude));
	}

	public IconType getIconType() {
		if (!active.equals(status))
			return IconType.unknown;
		if (free_bikes == 0)
			return IconType.red;
		if (free_bikes < few)
			return IconType.yellow;
		if (free_boxes < few)
			return IconType.lock_yellow;
		if (free_bikes >= plenty && free_boxes >= plenty)
			return IconType.green;
		return IconType.blue;
	}

	@Override
	public int compareTo(Station other) {
		return Float.compare(BaseController.getDistanceFloat(userLocation, latitude, longitude),
				BaseController.getDistanceFloat(userLocation, other.latitude, other.longitude));
	}
}
