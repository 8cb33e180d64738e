/*
 * Plays one AerServ interstitial for the given placement and reports its outcome to the
 * AdSDKCallback. startAd stores the callback and shows the ad at once. PerkAerservAdListener moves
 * each event to the UI thread, where PerkAerservAdEventRunnable calls finishAd, which kills the
 * interstitial and reports the result.
 */
package com.obrorix.adsdks;

import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.obrorix.CommercialBreakSDKUtils;

/** @hide */
public class PerkAerservAd
{
	static RelativeLayout	m_parentView;
	static AdSDKCallback	m_callback;
	private static AerServInterstitial	aerServInterstitial;

	public static void startAd(RelativeLayout parentView, String identifier, AdSDKCallback callback)
	{
		m_parentView = parentView;
		m_callback = callback;

		loadAerserv(identifier);
	}

	static void finishAd(boolean success)
	{
		if (aerServInterstitial != null)
		{
			aerServInterstitial.kill();
		}
		// m_callback comes from the latest startAd; a second startAd replaces both it and the
		// interstitial.
		m_callback.onAdFinished(success);
	}

	private static void loadAerserv(String identifier)
	{
		final AerServConfig config = new AerServConfig(CommercialBreakSDKUtils.m_context, identifier);
		config.setEventListener(new PerkAerservAdListener());
		aerServInterstitial = new AerServInterstitial(config);

		aerServInterstitial.show();
	}
}
