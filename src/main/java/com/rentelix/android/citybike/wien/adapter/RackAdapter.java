/*
 * Fills each list row with a station's name, free bikes, free boxes and its distance from the
 * location the app held when the adapter was built. The distance is rounded to the nearest hundred
 * meters and shown in meters below 1000, otherwise in kilometers. It shows "?" when no location is
 * known.
 */
package com.rentelix.android.citybike.wien.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentelix.android.citybike.wien.CityBike;
import com.rentelix.android.citybike.wien.R;
import com.rentelix.android.citybike.wien.domain.Station;
import com.rentelix.android.citybike.wien.service.Tools;

import java.util.List;

public class RackAdapter extends ArrayAdapter<Station> {
    CityBike appState;
    Location    location;
    private List<Station> list;
    static final String km = " km";
    static final String meter = " m";
    static final String stk = "";
    static final String unknown = "?";

    public RackAdapter(Context context, int textViewResourceId, List<Station> aList) {
        super(context, textViewResourceId, aList);
        this.list = aList;
        appState = (CityBike)context.getApplicationContext();
        // The location is read once, so later position changes show only in a newly created
        // adapter.
        location = appState.getLocation();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates a row only when no recycled view is passed in.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_station, null);
        }
        Station o = list.get(position);
        if (o != null) {
            // -1 marks an unknown distance and stays so when location is null, which leaves the
            // "?" text.
            int	dist = -1;
            String	distText = unknown;
            TextView desc = (TextView) v.findViewById(R.id.desc);
            TextView ledigeSykler = (TextView) v.findViewById(R.id.ledigeSykler);
            TextView ledigeLocks = (TextView) v.findViewById(R.id.ledigeLocks);
            TextView distance = (TextView) v.findViewById(R.id.distance);
            desc.setText(o.getName());
            ledigeSykler.setText(""+o.getFree_bikes());
            ledigeLocks.setText(""+o.getFree_boxes());
            if(location!=null) {
                dist = Tools.roundToNearestHundred(o.getDistance(location));
            }
            if(dist>-1) {
                // For example, a rounded 800 shows as "800 m", while 1000 or more goes through
                // Tools.m2km with " km" appended.
                if(dist<1000) {
                    distText = Integer.toString(dist)+meter;
                } else {
                    distText = Tools.m2km(dist) + km;
                }
            }
            distance.setText(distText);
        }
        return v;
    }
}
