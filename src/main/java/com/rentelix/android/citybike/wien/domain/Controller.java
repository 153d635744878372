package com.rentelix.android.citybike.wien.domain;

import android.location.Location;

import com.rentelix.android.citybike.wien.service.Tools;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Gets Data from Webservice and converts it to Java object for display
 *
 */
public class Controller extends BaseController
{
	private static final String 	url = "http://dynamisch.citybikewien.at/citybike_xml.php";
	private static final String		urlEncoding = "UTF-8";
	private Serializer serializer = new Persister();
	private Tools tools;
	/** Google analytics dispatch interval */
	public static final int analyticsDispatchInterval = 30; 
	public static final String analyticsUA = "UA-000000-0";

	public Controller()
	{
		
	}
	
	/**
	 * @return the tools
	 */
	public Tools getTools() {
		// Created on first use and reused afterwards.
		if(tools == null) {
			tools = new Tools();
		}
		return tools;
	}
	
	public Stations getStationsFromWeb() throws Exception{
		// Network and Simple XML parse failures propagate to the caller as Exception.
		String xml = getTools().GetWeb2(url, urlEncoding);
		return serializer.read(Stations.class, xml);
	}
	
	/**
	 * Sorts <code>Stations</code> with user position for closest distance
	 * @param stations
	 * @param numberOfResults 
	 * @return Number of elements defined by <code>numberOfResults</code>
	 */
	public List<Station> GetClosestStations (List<Station> stations, Location userLocation, int numberOfResults) {
		
		// This works on the caller's list: each station gets userLocation and the list is sorted
		// in place. When trimmed, the result is a subList view of that list.
		List<Station> closestStations = stations;
		// With a null location the list comes back unsorted and untrimmed.
		if (userLocation != null) {
			// 1. set location for all station used in the overlay
			for (Station station : closestStations) {
				station.userLocation = userLocation;
			}
			
			// 2. sort list by distance ( @see Station.compareTo())
			Collections.sort(closestStations);
	    
			// 3. return as max <numberOfResults> stations
			if (closestStations.size() > numberOfResults ) {	
				closestStations = closestStations.subList(0,numberOfResults);
			}
		}
		
		return closestStations;
	}
	
}
