package com.rentelix.android.citybike.wien.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.rentelix.android.citybike.wien.R;
import com.rentelix.android.citybike.wien.domain.IconType;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One overlay per marker colour. It keeps one balloon view and hides the balloons of other
 * MyOverlay instances on a tap.
 */
public class MyOverlay extends ItemizedOverlay<OverlayItem> {

	List<RackOverlayItem> points = new ArrayList<RackOverlayItem>();
	private Drawable marker = null;
	private boolean markerShadow;
	private Context c;

	private MapController mc;
	
	/** Custom balloon view, created once and reused */
	private BallonOverlayView balloonView;
	private View clickRegion;
	
	/** The bottom padding, in pixels, of the view when showing it on the screen */
	private int viewOffset;

	/** The map view on which to place the view */
	private MapView mapView;
	
	private IconType overlayType;
	

	public MyOverlay(Drawable marker, MapView mapView, IconType iconType) {
		super(marker);		
		this.marker = marker;
		c = mapView.getContext();		
		viewOffset = 0;	
		this.mapView = mapView;		
		mc = mapView.getController();		
		markerShadow = false;
		overlayType = iconType;
		
	}
	
	/******
	 * Overriding methods
	 ******/
	
	// Return the item at index from points (List<OverlayItem>)
	@Override
	protected RackOverlayItem createItem(int i) 
	{		
		// ItemizedOverlay calls this from populate(), so changes to points take effect only after
		// populate().
		return points.get(i);	
	}
	
	/** We use a custom draw() method to control marker shadows */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{		
		// The shadow argument is replaced by markerShadow, which is always false here.
		super.draw(canvas, mapView, markerShadow);		
		boundCenterBottom(marker);	
	}
	
	// Return the number of elements in the points List
	@Override
	public int size() 
	{		
		return points.size();	
	}

	/****
	 * Methods for our specifc application
	 */
	// add a pin on the map
	public void addPoint(GeoPoint pt, String Title, String snippet, String READY_BIKES, String READY_LOCKS) 
	{		
		points.add(new RackOverlayItem(pt, Title, snippet, READY_BIKES, READY_LOCKS));
	}
	
	// update map with added points
	public void finishedAddingPoints() 
	{		
		// reset the focused pin when updating points		
		setLastFocusedIndex(-1);
		// Refresh the layers based on the items in the list		
		populate();	
	}

	public void removePoint() 
	{
		// Remove the points from the point list 
		points.clear();
		
		// reset the focused pin when removing points
		setLastFocusedIndex(-1);
	
		// Refresh the layers based on the items in the list
		populate();
	}
	
	/**
	 * populate() is not called here, so finishedAddingPoints must follow before the overlay
	 * reflects the change.
	 */
	public void clearPoints() 
	{
		// Remove the points from the point list 
		points.clear();
	}
	
	/******
	 * Privates
	 ******/
	
	/**
	 * Override this method to handle a "tap" on a balloon. By default, does nothing and returns false.
	 * @param index - The index of the item whose balloon is tapped.
	 * @return true if you handled the tap, otherwise false.
	 */
	protected boolean onBalloonTap(int index)
	{		return false;	}	
	
	@Override
	protected boolean onTap(int index) 
	{		
		// True when the balloon is already a child of mapView. Then only its layout params change,
		// because adding a view that already has a parent throws IllegalStateException.
		boolean isRecycled;
	    try
	    {
		    try 
		    {   
		    	GeoPoint point = createItem(index).getPoint();
		    	if (balloonView == null) {			
		    		balloonView = new BallonOverlayView(mapView.getContext(), viewOffset, overlayType);
		    		
					clickRegion = balloonView.findViewById(R.id.balloon_inner_layout);			
					isRecycled = false;			
				} else 
		        {				
					isRecycled = true;			
				}
				// Hidden while its data and position change, and shown again below.
				balloonView.setVisibility(View.GONE);			
				List<Overlay> mapOverlays = mapView.getOverlays();			
				// With a single overlay there is no other balloon to hide.
				if (mapOverlays.size() > 1) 
				{				
					hideOtherBalloons(mapOverlays);			
				}					
				//Populate the balloon from our item data.			
				balloonView.setData(createItem(index));			
				MapView.LayoutParams params = new MapView.LayoutParams(				
											MapView.LayoutParams.WRAP_CONTENT,							
											MapView.LayoutParams.WRAP_CONTENT,								
											point,							
											MapView.LayoutParams.BOTTOM_CENTER);			
				// MODE_MAP anchors the balloon to the geographic point, so it moves when the map
				// pans.
				params.mode = MapView.LayoutParams.MODE_MAP;			
				//Show the balloon itself.	
				setBalloonTouchListener(index);
				
				balloonView.setVisibility(View.VISIBLE);			
				if (isRecycled) 
				{				
					balloonView.setLayoutParams(params);			
				} else 
				{				
					mapView.addView(balloonView, params);			
				}
				mc.animateTo(point);		
			} catch (Exception e) {			
				Log.e("CityBike", e.getLocalizedMessage(), e);		
			}
	    } catch (Throwable t) {
	    	// a failing tap must not take down the map
	    }
		// Returns true even after a caught exception, so every tap counts as handled.
		return true;	
	}

	private void setBalloonTouchListener(final int thisIndex) {
		// Only attach the touch listener if onBalloonTap is declared on this class
		try
		{
			// getDeclaredMethod checks only the runtime class. Plain MyOverlay declares
			// onBalloonTap and always gets the listener. A subclass gets it only if it declares
			// the method itself.
			getClass().getDeclaredMethod("onBalloonTap", int.class);
	
			clickRegion.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Consume the down event on the balloon
					boolean handled = false;					
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// Consuming ACTION_DOWN keeps the gesture from starting on the map under
						// the balloon. ACTION_UP ends the tap and returns what onBalloonTap returns;
						// other actions return false.
						handled = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						handled = onBalloonTap(thisIndex);
					}
					return handled;					
				}
			});
		
		}
		catch (SecurityException e)
		{			
			Log.e("BalloonItemizedOverlay", "setBalloonTouchListener reflection SecurityException");		
		} catch (NoSuchMethodException e)
		{			
			//Callback does not exist.			
								
		}
	}

	private void hideOtherBalloons(List<Overlay> overlays) 
	{		
		for (Overlay overlay : overlays) 
		{			
			if (overlay instanceof MyOverlay && overlay != this) 
			{				
				((MyOverlay) overlay).hideBalloon();			
			}		
		}	
	}

	private void hideBalloon() 
	{		
		if (balloonView != null) 
		{			
			balloonView.setVisibility(View.GONE);		
		}	
	}
	
	
	/**
	 * This affects only a balloon created after the call, because the view is built once with the
	 * offset current at that time.
	 */
	public void setBalloonBottomOffset(int offset) 
	{		
		viewOffset = offset;	
	}
}
