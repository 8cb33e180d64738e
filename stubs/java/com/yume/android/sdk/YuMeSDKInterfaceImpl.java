// Stand-in for the YuMe ad network's SDK (not available here). The network has an ad for every
// domain id it is given and none for an empty one; an init without an ad server url is refused.
// Events arrive later, on the main thread, with no status.
package com.yume.android.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class YuMeSDKInterfaceImpl implements YuMeSDKInterface
{
	private static final String VERSION = "stand-in";

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private YuMeAppInterface m_app;
	private YuMeAdBlockType m_adBlockType;
	private boolean m_initialised = false;

	@Override
	public void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException
	{
		if (adParams.adServerUrl == null || adParams.adServerUrl.length() == 0)
			throw new YuMeException("no ad server url");
		m_app = appInterface;
		m_adBlockType = adParams.eAdBlockType;
		final boolean success = adParams.domainId != null && adParams.domainId.length() > 0;
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				m_initialised = success;
				m_app.YuMeApp_EventListener(m_adBlockType, success ? YuMeAdEvent.INIT_SUCCESS : YuMeAdEvent.INIT_FAILED, null);
			}
		});
	}

	@Override
	public boolean YuMeSDK_IsAdAvailable() throws YuMeException
	{
		return m_initialised;
	}

	/** Plays the ad as a black view of the size that the app asks for. */
	@Override
	public void YuMeSDK_ShowAd(FrameLayout layout) throws YuMeException
	{
		YuMeAdViewInfo viewInfo = m_app.YuMeApp_GetAdViewInfo();
		View adView = new View(m_app.YuMeApp_GetActivityContext());
		adView.setBackgroundColor(Color.BLACK);
		layout.addView(adView, new FrameLayout.LayoutParams(viewInfo.width, viewInfo.height));
		send(YuMeAdEvent.AD_PLAYING);
		send(YuMeAdEvent.AD_COMPLETED);
	}

	@Override
	public String YuMeSDK_GetVersion() throws YuMeException
	{
		return VERSION;
	}

	@Override
	public void YuMeSDK_DeInit() throws YuMeException
	{
		YuMeSDK_StopAd();
		m_initialised = false;
	}

	@Override
	public void YuMeSDK_BackKeyPressed() throws YuMeException
	{
		YuMeSDK_StopAd();
	}

	/** Drops the events not yet sent and reports the stop. */
	@Override
	public void YuMeSDK_StopAd() throws YuMeException
	{
		m_handler.removeCallbacksAndMessages(null);
		if (m_app != null)
			send(YuMeAdEvent.AD_STOPPED);
	}

	private void send(final YuMeAdEvent event)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				m_app.YuMeApp_EventListener(m_adBlockType, event, null);
			}
		});
	}
}
