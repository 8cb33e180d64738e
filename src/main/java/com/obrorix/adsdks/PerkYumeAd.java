/*
 * Drives one ad display through the YuMe SDK wrapper. startAd stores the parent view and callback
 * in static fields and asks the YuMeInterface singleton to initialise, and that wrapper's event
 * listener calls back into doInit and doFinish. After a successful init, a full-size FrameLayout
 * is added to the parent, and a 50 ms timer posts to the UI thread to check for a prefetched ad
 * and show it in that frame. Each finishing path removes the frame from the parent before
 * reporting through the callback. All state is static, so a second startAd overwrites the parent
 * and callback of the first.
 */
package com.obrorix.adsdks;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obrorix.CommercialBreakSDKActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PerkYumeAd 
{
	/**
	 * The SDK draws the ad into this frame; loadYuMe creates a new one for each ad.
	 */
	static FrameLayout fLayout=null;
	static YuMeInterface yumeInterface = null;
	/**
	 * Public and mutable; YuMeInterface reads it when it builds the ad view info, so a value
	 * assigned before display reaches the SDK.
	 */
	public static int STATUS_BAR_AND_TITLE_BAR_HEIGHT = 0;
	static RelativeLayout m_parentView = null;
	static AdSDKCallback m_callback = null;
	/**
	 * Non-null only while a delay is pending, which is how startDelayTimer avoids scheduling
	 * twice.
	 */
	static private Timer delayTimer;
	
	/**
	 * The ad is not shown here: it appears only after doInit(true), which comes from the
	 * INIT_SUCCESS event or right away if an earlier init already succeeded. The callback must be
	 * non-null, because finishAd calls it without a check.
	 */
	public static void startAd(RelativeLayout parentView, String identifier, String url, AdSDKCallback callback)
	{
		m_parentView = parentView;
		m_callback = callback;
		yumeInterface = YuMeInterface.getYuMeInterface();
		yumeInterface.initYuMeSDK(identifier, url);
	}
	
	private static void finishAd (boolean success)
	{
		// The frame is detached before the callback runs, so the caller gets back a parent without
		// the ad frame.
		removeViewsFromLayout();
		m_callback.onAdFinished(success);
	}
	
	private static void loadYuMe()
	{
		// Requires CommercialBreakSDKActivity.m_activity to be set.
		fLayout = new FrameLayout(CommercialBreakSDKActivity.m_activity);
		if (fLayout != null)
		{
			RelativeLayout.LayoutParams fLayoutParams = 
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if ( fLayoutParams != null )
			{
				fLayout.setLayoutParams( fLayoutParams);
			}
		}
		createDisplayView();
		// The display step runs later: the Timer thread fires after 50 ms and posts the work to
		// the UI thread.
		startDelayTimer();
	}
	
	/**
	 * YuMeInterface calls this with true on AD_COMPLETED and with false on AD_NOT_READY.
	 */
	public static void doFinish (boolean success)
	{
		finishAd(success);
	}
	
	public static void doInit (boolean success)
	{
		if (success)
		{
			loadYuMe();
		}
		else
		{
			finishAd(false);
		}
	}

	DisplayMetrics displayMetrics	= new DisplayMetrics();
	public Context getAppContext()
	{
		return CommercialBreakSDKActivity.m_activity;
	}
		
	public Context getActivityContext()
	{
		return CommercialBreakSDKActivity.m_activity;
	}
	
	private static void createDisplayView()
	{
		// Removing first means addView never gets a frame that is already a child of m_parentView.
		removeViewsFromLayout();
		addViewsToLayout();
	}
	
	private static void addViewsToLayout()
	{
		try
		{
			// With a null parent nothing is attached, but display still goes on with the detached
			// frame.
			if ( m_parentView != null )
			{
				m_parentView.addView(fLayout);				
			}
		}
		catch ( Exception ex )
		{
		}
	}
	
	private static void removeViewsFromLayout()
	{
		try
		{
			if ( m_parentView != null )
			{
				m_parentView.removeView(fLayout);				
			}
		}
		catch ( Exception ex )
		{
		}
	}
	
	public int getStatusBarAndTitleBarHeight()
	{
		return STATUS_BAR_AND_TITLE_BAR_HEIGHT;
	}
	
	private static void startDelayTimer() 
	{
		// A call made while a delay is pending does nothing, so at most one display is queued.
		if (delayTimer == null)
		{
			int timeVal = 50;
			delayTimer = new Timer();
			delayTimer.schedule(new TimerTask()
			{
				@Override
				public void run() 
				{
					onDelayTimerExpired();
				}
			}, timeVal);
		}		
	}
	
	static void stopDelayTimer() 
	{
		if (delayTimer != null) 
		{
			delayTimer.cancel();
			delayTimer = null;
		}
	}
	
	static void onDelayTimerExpired() 
	{
		// This runs on the Timer's own thread. Clearing the timer first lets a later load schedule
		// again, and the view work is posted because views may only be touched on the UI thread.
		stopDelayTimer();
		CommercialBreakSDKActivity.m_activity.runOnUiThread(displayAdOnUIThread);
	}
	
	private static Runnable displayAdOnUIThread = new Runnable() {
        public void run() {
		try{
			// With no prefetched ad the flow ends at once as a failure. Otherwise the SDK shows
			// the ad, and completion arrives later as an event.
			if (!yumeInterface.sdkIsAdAvailable() )
			{
				finishAd (false);
				return;
			}
		}catch ( Exception ex ){
			ex.printStackTrace();
		}
		
		try{
			// displayAd returns false only when ShowAd threw, so true means playback started, not
			// that it finished.
			if (!yumeInterface.displayAd(fLayout))
			{
				finishAd (false);
			}
		}catch ( Exception ex ){
			ex.printStackTrace();
		}
	}
    };
}
