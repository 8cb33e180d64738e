// Stand-in for the YuMe ad network's SDK (not available here): how ads are fetched.
package com.yume.android.sdk;

public enum YuMeSdkUsageMode
{
	STREAMING_MODE
}
