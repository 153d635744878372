/*
 * Fragment for the station list tab. Once attached, it shows the cached stations from the
 * application object, sorted by distance when a location is known. With no cache, or on the
 * refresh menu item, it loads stations from the web in an AsyncTask behind a progress dialog. The
 * worker stores the new list in the application cache, and onPostExecute puts it into the list
 * view on the UI thread. Tapping a row offers to show that station on the map, which stores its
 * coordinates in the application and switches to the map tab.
 */
package com.rentelix.android.citybike.wien;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rentelix.android.citybike.wien.adapter.RackAdapter;
import com.rentelix.android.citybike.wien.domain.Station;
import com.rentelix.android.citybike.wien.domain.Stations;

import java.util.List;

public class StationsActivity extends BaseFragment {
	private ListView lv;
	private RackAdapter rackAdapter;
	/**
	 * Holds the rows in the order shown, so click positions index directly into it.
	 */
	protected List<Station> displayList;
	boolean force;
	ActionBar ab;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		ab = getActivity().getActionBar();
		force = false;
		// Clears any map position left from before. A new position is set only by the row dialog.
		appState.resetMapPos();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_main, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		// Looked up in the activity's view, which contains this fragment's inflated layout by now.
		lv = (ListView) getActivity().findViewById(R.id.rackList);
		lv.setOnItemClickListener(clickListener);

		// hasStations also drops a stale cache, so this branch fetches again once the cache
		// expires.
		if (!appState.hasStations()) {
			showData(true);
		} else {
			if (appState.gotLocation()) {
				// Same call and arguments as in the background task, so both paths show the same
				// order.
				displayList = controller.GetClosestStations(appState.getStations()
						.getStations(), appState.getLocation(), 9999);
			} else 
				displayList = appState.getStations().getStations();
			
			setStations(displayList);
		}
		
		loadAd(R.id.adView, appState.getLocation());
	}
	private void setStations(List<Station> racks) {
		rackAdapter = new RackAdapter(getActivity().getApplicationContext(),
				R.layout.list_item_station, racks);
		lv.setAdapter(rackAdapter);
	}

	private void showData(boolean force) {
		// Without a network only a toast is shown, and the list keeps its current content.
		if (!isNetworkAvailable()) {
			Toast.makeText(getActivity(), R.string.networkNotAvailable,
					Toast.LENGTH_SHORT).show();
		} else {
			ExecuteGetDataAsync();
		}
	}
	

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			showListItemDialog(position);
		}
	};
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        menu.clear();
	        inflater.inflate(R.menu.activity_main, menu);
	        super.onCreateOptionsMenu(menu, inflater);
	}

	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh)
			showData(true);
		else
			return super.onOptionsItemSelected(item);
		
		return true;
    }

	public void showListItemDialog(int position) {

        // displayList is null until the first list is set, so taps before that do nothing.
        if (displayList != null) {
	        // The dialog has one item, so index 0 in the click handler is always the show-map
	        // entry.
	        CharSequence[] items = { getText(R.string.showMap)};
			
			final Station selected = displayList.get(position); 
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        
	        builder.setIcon(R.drawable.icon).setTitle(selected.getName());
	        
	        builder.setItems(items, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	                if (item == 0){
	    				appState.setMapPos(selected.getLatitude(), selected.getLongitude());
	                	// Selecting the map tab replaces this fragment with the map, which reads
	                	// the position set just above.
	                	ab.setSelectedNavigationItem(MainActivity.mapTab);
	                }
	            }

	        });
	        AlertDialog alert = builder.create();
	        alert.show();
        }
	}
	
	private void ExecuteGetDataAsync()
	{
		GetDataAsync getDataAsync = new GetDataAsync(getActivity());
		// These parameters are never read by doInBackground.
		String[] myTaskParams = { "", "", "" };
		getDataAsync.execute(myTaskParams);
	}

	private class GetDataAsync extends AsyncTask<String, String, String> {
		private ProgressDialog dialog;
		private Context context;
		private Stations newStations;
		private List<Station> ordered;

		public GetDataAsync(Activity a) {
			context = a;
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		protected void onPreExecute() {
			// A failure to show the dialog is only logged, so the load still goes ahead.
			try {
				dialog.setMessage(context.getText(R.string.gettingData));
				dialog.show();
			} catch (Exception ex) {
				logEx(ex);
			}
		}

		@Override
		protected String doInBackground(String... myParams) {
			try {
				// Runs on a worker thread and only fetches, caches and sorts. The adapter is left
				// to onPostExecute because views may be touched only on the UI thread.
				newStations = controller.getStationsFromWeb();
				appState.putStations(newStations);
				// ordered stays null without a location, so onPostExecute falls back to the
				// unsorted list.
				if (appState.gotLocation())
					ordered = controller.GetClosestStations(newStations.getStations(), appState.getLocation(), 9999);

			} catch (Exception ex) {
				// If the fetch throws, newStations stays null. onPostExecute then fails on it,
				// logs the exception and shows the could-not-get-stations toast.
				Log.e(BaseActivity.tag, "Could not get stations!", ex);
				return "";
			}
			return "";
		}

		protected void onPostExecute(String result) {
			// Runs on the UI thread. Any exception is logged and shown as a toast, and finally
			// closes the dialog whether or not the list was updated.
			try {
				if (ordered != null)
					displayList = ordered;
				else
					displayList = newStations.getStations();
				
				setStations(displayList);
			} catch (Exception ex) {				
				logEx(ex);
				Toast.makeText(context, R.string.couldNotGetStations, Toast.LENGTH_SHORT).show();
			} finally {			
				dismissDialog();
            }

		}
		
		void dismissDialog() {
	        try {	              	            
	            // Checked because onPreExecute may have failed to show the dialog.
	            if (dialog.isShowing())
	                dialog.dismiss();
	        } catch (Exception ex) {
				logEx(ex);
            }
	    }
		
		private void logEx(Exception ex)
		{
			if (ex != null)
			{
				String msg = ex.getMessage();
				// An exception without a message is logged with empty text before its stack trace.
				if (msg == null)
					msg = "";
				Log.e(BaseActivity.tag, msg, ex);
			}
		}
	}
	
}
