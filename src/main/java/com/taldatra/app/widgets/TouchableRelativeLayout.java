/*
 * Watches touches passing through the layout and closes the screen with a back press on a fast
 * upward fling, but only while the detail fragment's pager is at scale 1.0. Events go to a lazily
 * built gesture detector and are still handled as a plain RelativeLayout would.
 */
package com.taldatra.app.widgets;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.fragments.DetailPhotoFragment;

public class TouchableRelativeLayout extends RelativeLayout {

	private GestureDetector mGestureDetector = null;
	private DetailPhotoFragment mFragment = null;
	
	public TouchableRelativeLayout(Context context) {
		super(context);
	}
	
	public TouchableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TouchableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// The fragment is looked up once by tag; the context must be an Activity or the cast
		// fails.
		if(mFragment == null) {
    		FragmentManager fragmentManager = ((Activity)getContext()).getFragmentManager();
        	mFragment = (DetailPhotoFragment) fragmentManager.findFragmentByTag("13");
        }
		
		if(mGestureDetector==null) {
			mGestureDetector = new GestureDetector(getContext(), 
					new GestureDetector.SimpleOnGestureListener(){
					
				@Override
				public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
					float max = ViewConfiguration.get(MyApplication.getInstance()).getScaledMaximumFlingVelocity();
					// normalized velocity
				    // max speed limits the value to 1.0
				    float vny = vy / max; 
				    float vnx = vx / max; 
				      
				    // get the velocity by using the Pythagoras formula
				    double v = Math.sqrt( vnx*vnx + vny*vny);
				    
				    // minimum fling speed from resources
				    TypedValue valueSpeed = new TypedValue();
					getResources().getValue(R.dimen.touch_min_fling_speed, valueSpeed, true);
					
					// Example: max 8000, vy -6000, vx 1000 gives vny -0.75, vnx 0.125 and v about
					// 0.76, so it fires if 0.76 exceeds the resource minimum.
					if(mFragment.mCustomViewPager.getCurrentItemScale() == 1.0f &&
						vny < 0 && vny < vnx && v > valueSpeed.getFloat()) {
						((Activity)getContext()).onBackPressed();
					}
					
					return super.onFling(e1, e2, vx, vy);
				}
			});
		}
		
		mGestureDetector.onTouchEvent(ev);
		
		// Returning the default result lets the detector only observe events, so children still
		// receive them.
		return super.onInterceptTouchEvent(ev);
	}
	
}
