// Stand-in for the YuMe ad network's SDK (not available here): the status sent with an event.
package com.yume.android.sdk;

public enum YuMeAdStatus
{
	CACHED_AD_EXPIRED
}
