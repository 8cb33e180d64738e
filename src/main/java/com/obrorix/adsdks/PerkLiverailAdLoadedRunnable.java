/*
 * On the UI thread, shows the LiveRail view and starts the ad, unless finishAd has already nulled
 * adViewLiverail; any exception is only printed.
 */
package com.obrorix.adsdks;

import android.view.View;

/** @hide */
class PerkLiverailAdLoadedRunnable implements Runnable
{
	final PerkLiverailAdListener listener;

	PerkLiverailAdLoadedRunnable(PerkLiverailAdListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		try
		{
			if (PerkLiverailAd.adViewLiverail != null)
			{
				PerkLiverailAd.adViewLiverail.setVisibility(View.VISIBLE);
				PerkLiverailAd.adViewLiverail.startAd();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
