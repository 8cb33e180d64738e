// Stand-in for the BrightRoll ad network's SDK (not available here): one video ad. The network has
// an ad for every numeric placement id it is given and none when no id was set. Events arrive later,
// on the main thread.
package com.brightroll.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class Ad
{
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final RTB m_rtb = new RTB();
	private AdDelegate m_delegate;
	private Integer m_sitePlacementId = null;

	public void setDelegate(AdDelegate delegate)
	{
		m_delegate = delegate;
	}

	public void setSitePlacementId(int sitePlacementId)
	{
		m_sitePlacementId = sitePlacementId;
	}

	public RTB getRTB()
	{
		return m_rtb;
	}

	public void fetch()
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_sitePlacementId != null)
					m_delegate.adFetched(Ad.this);
				else
					m_delegate.adFetchFailed(Ad.this);
			}
		});
	}

	/** Plays the ad as a black screen over the delegate's activity, then dismisses it. */
	public void show()
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Activity activity = m_delegate.getAdActivity();
				View adView = new View(activity);
				adView.setBackgroundColor(Color.BLACK);
				activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				m_delegate.adDidImpression();
				m_delegate.adDidCompletion();
				((ViewGroup) adView.getParent()).removeView(adView);
				m_delegate.adDismissed(Ad.this);
			}
		});
	}
}
