/*
 * Plays a video from the in-house ad API in a VideoView laid over the given layout. startAd stores
 * the layout and callback, then requests the ad. The response handler puts the video and
 * click-through URLs into static fields and calls loadInHouse, which either reports failure when
 * no video URL is known or adds the view and starts playback. Completion removes the view and
 * reports success, and onResume resumes playback at the position saved by a click-through.
 */
package com.obrorix.adsdks;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.custom.MyAsyncHttpClient;
import com.obrorix.custom.MyCallback;
import com.obrorix.custom.WebServiceResponse;

import org.json.JSONObject;

public class PerkInHouse
{

	static RelativeLayout	m_parentView;
	static AdSDKCallback	m_callback;

	static VideoView		adViewInHouse;

	/**
	 * Both URLs persist in static fields across ads; an empty string means none has been received.
	 */
	static String			m_video			= "";
	static String			m_click_through	= "";

	/**
	 * Playback position in milliseconds, saved when a touch opens the click-through link and
	 * restored by onResume.
	 */
	static int stopPosition;
	
	public static void startAd(RelativeLayout parentView, AdSDKCallback callback)
	{
		m_parentView = parentView;
		m_callback = callback;

		callAPIForInHouseAd();
	}

	private static void finishAd(boolean success)
	{
		removeViewsFromLayout();
		m_callback.onAdFinished(success);
	}

	private static void loadInHouse()
	{
		// With no video URL, no view is added and the callback gets false straight away.
		if (m_video.length() < 1)
		{
			finishAd(false);
		}
		else
		{
			adViewInHouse = new VideoView(CommercialBreakSDKActivity.m_activity);

			RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			m_parentView.addView(adViewInHouse, adViewLayoutParams);

			adViewInHouse.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					finishAd(true);
				}
			});

			// A touch, when there is a click-through URL, saves the position and opens the link in
			// a browser; returning false leaves the event unconsumed.
			adViewInHouse.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (m_click_through.length() > 0)
					{
						stopPosition = adViewInHouse.getCurrentPosition();
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_click_through));
						CommercialBreakSDKActivity.m_activity.startActivity(browserIntent);
					}
					return false;
				}
			});

			try
			{
				adViewInHouse.setMediaController(null);
				adViewInHouse.setVideoURI(Uri.parse(m_video));
				adViewInHouse.start();
				
			}
			catch (Exception e)
			{
			}

		}
	}

	private static void removeViewsFromLayout()
	{
		try
		{
			if (m_parentView != null && adViewInHouse != null)
				m_parentView.removeView(adViewInHouse);
		}
		catch (Exception e)
		{
		}
	}

	private static void callAPIForInHouseAd()
	{
		MyAsyncHttpClient client = new MyAsyncHttpClient();
		client.get(CommercialBreakSDKUtils.kInHouseAd_API_URL, "", new MyCallback()
		{
			@Override
			public void onStart()
			{

			}

			@Override
			public void onFinished(WebServiceResponse result)
			{
				try
				{
					if (result.responseStatusCode == 200)
					{
						// Expects a body shaped like
						// {"data":{"ad":{"video":...,"click_through":...}}}; a missing data or ad
						// object throws, and the catch below swallows it.
						JSONObject jObject = new JSONObject(result.responseString).getJSONObject("data").getJSONObject("ad");

						if (jObject.has("video"))
						{
							m_video = String.valueOf(jObject.get("video"));
						}

						if (jObject.has("click_through"))
						{
							m_click_through = String.valueOf(jObject.get("click_through"));
						}
					}
					else
					{
						CommercialBreakSDKUtils.checkForCommonError(result.responseString);
					}
				}
				catch (Exception e)
				{
				}

				// Runs after success, an error status or a parse failure alike, so every response
				// reaches loadInHouse, which then decides from m_video.
				loadInHouse();
			}

		});
	}
	
	/**
	 * Does nothing until a video view has been created; otherwise it seeks to stopPosition and
	 * restarts playback.
	 */
	public static void onResume()
	{
		if(adViewInHouse != null)
		{
			adViewInHouse.seekTo(stopPosition);
			adViewInHouse.start();
		}
	}

}
