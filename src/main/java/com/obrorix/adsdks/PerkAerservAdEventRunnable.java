/*
 * Turns each AerServ event into the ad's outcome on the UI thread: AD_COMPLETED reports success,
 * AD_FAILED reports failure, and every other event is ignored.
 */
package com.obrorix.adsdks;

import com.aerserv.sdk.AerServEvent;

/** @hide */
class PerkAerservAdEventRunnable implements Runnable
{
	final PerkAerservAdListener listener;
	private final AerServEvent	event;

	PerkAerservAdEventRunnable(PerkAerservAdListener listener, AerServEvent event)
	{
		this.listener = listener;
		this.event = event;
	}

	@Override
	public void run()
	{
		switch (event)
		{
			case AD_COMPLETED:
				PerkAerservAd.finishAd(true);
				break;

			case AD_FAILED:
				PerkAerservAd.finishAd(false);
				break;
			default:
				break;
		}
	}
}
