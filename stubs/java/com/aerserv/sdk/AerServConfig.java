// Stand-in for the AerServ ad network's SDK (not available here): the placement settings of one ad.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig
{
	final String placement;
	AerServEventListener eventListener;

	public AerServConfig(Context context, String placement)
	{
		this.placement = placement;
	}

	public AerServConfig setEventListener(AerServEventListener listener)
	{
		eventListener = listener;
		return this;
	}
}
