/*
 * Re-posts each AerServ event to the UI thread of CommercialBreakSDKActivity.m_activity as a
 * PerkAerservAdEventRunnable, so m_activity must be set; the event arguments are dropped.
 */
package com.obrorix.adsdks;

import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.obrorix.CommercialBreakSDKActivity;

import java.util.List;

/** @hide */
class PerkAerservAdListener implements AerServEventListener
{
	@Override
	public void onAerServEvent(final AerServEvent event, List<Object> args)
	{
		CommercialBreakSDKActivity.m_activity.runOnUiThread(new PerkAerservAdEventRunnable(this, event));
	}
}
