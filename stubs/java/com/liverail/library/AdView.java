// Stand-in for the LiveRail ad network's SDK (not available here): the view that plays an ad. The
// network has an ad for every publisher id it is given and none for an empty one. An ad plays for a
// second; a tap on it is the user closing it. Events arrive later, on the main thread.
package com.liverail.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends View
{
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Map<String, List<VPAIDEventListener>> m_listeners = new HashMap<String, List<VPAIDEventListener>>();
	private boolean m_debug = false;

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.BLACK);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_handler.removeCallbacksAndMessages(null);
				dispatch("AdUserClose", 0);
				dispatch("AdStopped", 0);
			}
		});
	}

	public void setDebug(boolean debug)
	{
		m_debug = debug;
	}

	public void addEventListener(String type, VPAIDEventListener listener)
	{
		if (!m_listeners.containsKey(type))
			m_listeners.put(type, new ArrayList<VPAIDEventListener>());
		m_listeners.get(type).add(listener);
	}

	public void initAd(Map<String, String> parameters)
	{
		String publisherId = parameters.get("LR_PUBLISHER_ID");
		dispatch(publisherId != null && publisherId.length() > 0 ? "AdLoaded" : "AdError", 0);
	}

	public void startAd()
	{
		dispatch("AdImpression", 0);
		dispatch("AdVideoComplete", 1000);
	}

	private void dispatch(final String type, long delayMillis)
	{
		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_debug)
					Log.d("AdView", type);
				if (m_listeners.containsKey(type))
				{
					for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(m_listeners.get(type)))
						listener.onEvent(new VPAIDEvent(type));
				}
			}
		}, delayMillis);
	}
}
