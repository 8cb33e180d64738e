// Stand-in for the AerServ ad network's SDK (not available here): a full-screen ad. The network has
// an ad for every placement it is given and none for an empty one. Events arrive later, on the main
// thread.
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AerServInterstitial
{
	private final AerServConfig m_config;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public AerServInterstitial(AerServConfig config)
	{
		m_config = config;
	}

	public void show()
	{
		final boolean hasAd = m_config.placement != null && m_config.placement.length() > 0;
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_config.eventListener != null)
				{
					m_config.eventListener.onAerServEvent(hasAd ? AerServEvent.AD_COMPLETED : AerServEvent.AD_FAILED,
							new ArrayList<Object>());
				}
			}
		});
	}

	/** Drops the events not yet sent. */
	public void kill()
	{
		m_handler.removeCallbacksAndMessages(null);
	}
}
