/*
 * Handles AdLoaded by posting PerkLiverailAdLoadedRunnable to the UI thread of
 * CommercialBreakSDKActivity.m_activity; the event object is not read.
 */
package com.obrorix.adsdks;

import com.obrorix.CommercialBreakSDKActivity;
import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;

/** @hide */
class PerkLiverailAdListener implements VPAIDEventListener
{
	@Override
	public void onEvent(VPAIDEvent event)
	{
		CommercialBreakSDKActivity.m_activity.runOnUiThread(new PerkLiverailAdLoadedRunnable(this));
	}
}
