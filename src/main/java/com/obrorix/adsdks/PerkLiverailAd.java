/*
 * Plays one LiveRail VPAID ad for a publisher id in an AdView that is added, hidden, over the
 * given layout, and reports the result to the AdSDKCallback. startAd builds the LR_ parameter map,
 * registers one listener per event name and calls initAd. On AdLoaded, PerkLiverailAdListener
 * posts PerkLiverailAdLoadedRunnable to the UI thread to show the view and start the ad. finishAd
 * removes the view, nulls it and reports the result.
 */
package com.obrorix.adsdks;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrorix.CommercialBreakSDKUtils;
import com.liverail.library.AdView;
import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** @hide */
public class PerkLiverailAd
{
	static RelativeLayout	m_parentView;
	static AdSDKCallback	m_callback;
	/**
	 * Also read by PerkLiverailAdLoadedRunnable; null means no ad is in progress.
	 */
	static AdView adViewLiverail;

	public static void startAd(RelativeLayout parentView, String identifier, AdSDKCallback callback)
	{
		m_parentView = parentView;
		m_callback = callback;

		adViewLiverail = new AdView(CommercialBreakSDKUtils.m_context);
		adViewLiverail.setDebug(false);

		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		parentView.addView(adViewLiverail, adViewLayoutParams);

		// Stays hidden until AdLoaded, when PerkLiverailAdLoadedRunnable makes it visible.
		adViewLiverail.setVisibility(View.GONE);

		Map<String, String> parameters = new HashMap<String, String>();
		Bundle be = new Bundle();
		be.putString("LR_PUBLISHER_ID", identifier);
		be.putString("LR_LAYOUT_SKIN_MESSAGE", "Commercial Break Ads | {COUNTDOWN} seconds.");

		if (be != null)
		{
			Set<String> keys = be.keySet();

			for (String key : keys)
			{
				// Only keys with the LR_ prefix are passed on; both keys set above have it, so
				// both become string parameters.
				if (key.startsWith("LR_"))
				{
					parameters.put(key, be.get(key).toString());
				}
			}
		}
		adViewLiverail.addEventListener("AdLoaded", onAdLoaded);
		adViewLiverail.addEventListener("AdImpression", onAdImpression);
		adViewLiverail.addEventListener("AdStopped", onAdStopped);
		adViewLiverail.addEventListener("AdError", onAdError);
		adViewLiverail.addEventListener("AdVideoComplete", onAdVideoComplete);
		adViewLiverail.addEventListener("AdUserClose", onAdUserClose);
		adViewLiverail.initAd(parameters);

	}

	private static void finishAd(boolean success)
	{
		// removeViewInLayout takes the view out without requesting a new layout pass.
		if (m_parentView != null && adViewLiverail != null)
			m_parentView.removeViewInLayout(adViewLiverail);
		adViewLiverail = null;
		m_callback.onAdFinished(success);
	}

	/**
	 * AdLoaded uses a separate listener class that moves the start of the ad onto the UI thread.
	 */
	private static final VPAIDEventListener	onAdLoaded			= new PerkLiverailAdListener();
	
	/**
	 * Impression events do not end the ad. Video complete, an error, a stop or the user's close
	 * does; a stop or close after the ad has ended finds adViewLiverail null and does nothing.
	 */
	private static final VPAIDEventListener	onAdImpression		= new VPAIDEventListener()
																{
		@Override
		public void onEvent(VPAIDEvent event)
		{
		}

																};
	private static final VPAIDEventListener	onAdStopped			= new VPAIDEventListener()
																{

		@Override
		public void onEvent(VPAIDEvent event)
		{
			if (adViewLiverail != null)
				finishAd(false);
		}																
																};
	private static final VPAIDEventListener	onAdVideoComplete	= new VPAIDEventListener()
																{

		@Override
		public void onEvent(VPAIDEvent event)
		{
			finishAd(true);
		}																
																};
	private static final VPAIDEventListener	onAdUserClose	= new VPAIDEventListener()
																{

		@Override
		public void onEvent(VPAIDEvent event)
		{
			if (adViewLiverail != null)
				finishAd(false);
		}																
																};
	private static final VPAIDEventListener onAdError = new VPAIDEventListener()
	{

		@Override
		public void onEvent(VPAIDEvent event)
		{
			finishAd(false);
		}
	};

}
