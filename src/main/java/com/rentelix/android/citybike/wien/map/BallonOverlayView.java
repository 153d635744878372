package com.rentelix.android.citybike.wien.map;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentelix.android.citybike.wien.R;
import com.rentelix.android.citybike.wien.domain.IconType;

/**
 * A view representing a MapView overlay "balloon" popup.
 */
public class BallonOverlayView extends FrameLayout {

	/** The layout containing the data elements of the balloon overlay */
	private LinearLayout layout;	
	private TextView title;	
	private TextView desc;
	private TextView balloon_item_ready_bikes_value;	
	private TextView balloon_item_empty_locks_value;
	protected IconType overlayType;
	
	/**
	 * Create a new BalloonOverlay
	 * @param context - The activity context.
	 * @param ballBottomOffset - The bottom padding (in pixels) to be applied
	 * when rendering this view. In this specific case, the distance between the bottom of the balloon and the map position.
	 */
	public BallonOverlayView(Context context, int ballBottomOffset, IconType iconType) {		
		super(context);		
		// The bottom padding lifts the balloon ballBottomOffset pixels above the map point, with
		// 10 px on each side.
		setPadding(10, 0, 10, ballBottomOffset);		
		layout = new LinearLayout(context);		
		layout.setVisibility(VISIBLE);		
		overlayType = iconType;		
			
		//Inflate our custom balloon
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating into layout attaches the views to it. The returned v is layout itself, so the
	    // lookups search inside it.
	    View v = inflater.inflate(R.layout.ballon_overlay, layout);
	    title = (TextView) v.findViewById(R.id.balloon_item_title);
	    desc = (TextView) v.findViewById(R.id.balloon_item_desc);
	    balloon_item_ready_bikes_value = (TextView) v.findViewById(R.id.balloon_item_ready_bikes_value);
	    balloon_item_empty_locks_value = (TextView) v.findViewById(R.id.balloon_item_empty_locks_value);
	    
	    
	    //Click on the close button hides the balloon
	    ImageView close = (ImageView) v.findViewById(R.id.close_img_button);
	    // Closing hides only the inner layout and the frame stays visible. setData makes the
	    // layout visible again.
	    close.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		layout.setVisibility(GONE);
	    	}
	    });
	    
	    ImageView icon = (ImageView) v.findViewById(R.id.call_button);
	    
	    //colorful image
	    if (overlayType == IconType.blue)
	    {
	    	icon.setImageResource(R.drawable.icon);
	    } else if (overlayType == IconType.green)
	    {
	    	icon.setImageResource(R.drawable.icon_green);
	    }
	    else if (overlayType == IconType.yellow)
	    {
	    	icon.setImageResource(R.drawable.icon_yellow);
	    }
	    else if (overlayType == IconType.lock_yellow)
	    {
	    	icon.setImageResource(R.drawable.lock_yellow);
	    }
	    else if (overlayType == IconType.red)
	    {
	    	icon.setImageResource(R.drawable.icon_red);
	    }
	    
	    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    params.gravity = Gravity.NO_GRAVITY;
					
		addView(layout, params);		
	}

	/**
	 * Sets/updates the data to be displayed by the balloon.	
	 * @param item - The overlay item containing relevant view data (title, snippet and coordinates). 
	 * This value cannot be null.	
	 */
	public void setData(final RackOverlayItem item)
	{		
		layout.setVisibility(VISIBLE);		
		if (item.getTitle() != null) {			
			title.setVisibility(VISIBLE);			
			title.setText(item.getTitle());		
		} else 
		{			
			title.setVisibility(GONE);		
		}		
		if (item.getSnippet() != null) 
		{			
			desc.setVisibility(VISIBLE);			
			desc.setText(item.getSnippet());		
		} 
		else 
		{			
			desc.setVisibility(GONE);		
		}
		// Unlike title and snippet, the counts get no null check before setText.
		balloon_item_ready_bikes_value.setText(item.getReadyBikes());
		balloon_item_empty_locks_value.setText(item.getEmptyLocks());
	}
}
