// Stand-in for the YuMe ad network's SDK (not available here): the events sent to the app.
package com.yume.android.sdk;

public enum YuMeAdEvent
{
	AD_READY_TO_PLAY, AD_NOT_READY, AD_PLAYING, AD_COMPLETED, INIT_SUCCESS, INIT_FAILED, AD_STOPPED
}
