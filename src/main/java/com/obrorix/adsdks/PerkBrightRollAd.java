/*
 * Fetches and plays one BrightRoll ad for a numeric placement id and reports whether it was
 * watched to the end. startAd resets the completion flag, initialises RTB with the SDK activity
 * and starts a fetch. The delegate shows the ad once it is fetched, records completion in
 * m_adCompleted, and reports that flag on dismissal, or reports failure if the fetch fails.
 */
package com.obrorix.adsdks;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.obrorix.CommercialBreakSDKActivity;
import com.brightroll.androidsdk.AdDelegate;
import com.brightroll.androidsdk.RTB;

public class PerkBrightRollAd
{
	static RelativeLayout	m_parentView;
	static AdSDKCallback	m_callback;
	/**
	 * Reset by each startAd, since a dismissal reports whatever value it holds.
	 */
	static boolean			m_adCompleted	= false;

	public static void startAd(RelativeLayout parentView, String identifier, AdSDKCallback callback)
	{
		m_parentView = parentView;
		m_callback = callback;
		m_adCompleted = false;

		RTB.init(CommercialBreakSDKActivity.m_activity);

		loadBrightRoll(identifier);
	}

	private static void finishAd(boolean success)
	{
		m_callback.onAdFinished(success);
	}

	private static void loadBrightRoll(String identifier)
	{

		com.brightroll.androidsdk.Ad ad = new com.brightroll.androidsdk.Ad();
		ad.setDelegate(new AdDelegate()
		{
			@Override
			public Activity getAdActivity()
			{
				return CommercialBreakSDKActivity.m_activity;
			}

			@Override
			public void adFetched(com.brightroll.androidsdk.Ad ad)
			{
				ad.show();
			}

			@Override
			public void adFetchFailed(com.brightroll.androidsdk.Ad ad)
			{
				finishAd(false);
			}

			@Override
			public void adDismissed(com.brightroll.androidsdk.Ad ad)
			{
				// A dismissed ad counts as success only if adDidCompletion ran first; closing
				// early reports false.
				finishAd(m_adCompleted);
			}

			@Override
			public void adDidFirstQuartile()
			{

			}

			@Override
			public void adDidThirdQuartile()
			{

			}

			@Override
			public void adDidMidpoint()
			{

			}

			@Override
			public void adDidCompletion()
			{
				m_adCompleted = true;
			}

			@Override
			public void adDidImpression()
			{

			}

			@Override
			public void adDidClick()
			{

			}
		});

		try
		{
			// A non-numeric identifier throws NumberFormatException, which is caught and printed;
			// the fetch still goes ahead without a placement id.
			ad.setSitePlacementId(Integer.parseInt(identifier));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		RTB rtb = ad.getRTB();
		rtb.setHasPrivacyPolicy(true);
		rtb.setPaid(false);

		ad.fetch();
	}
}
