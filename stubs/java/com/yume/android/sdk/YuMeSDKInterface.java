// Stand-in for the YuMe ad network's SDK (not available here): the SDK's calls.
package com.yume.android.sdk;

import android.widget.FrameLayout;

public interface YuMeSDKInterface
{
	void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException;

	boolean YuMeSDK_IsAdAvailable() throws YuMeException;

	void YuMeSDK_ShowAd(FrameLayout layout) throws YuMeException;

	String YuMeSDK_GetVersion() throws YuMeException;

	void YuMeSDK_DeInit() throws YuMeException;

	void YuMeSDK_BackKeyPressed() throws YuMeException;

	void YuMeSDK_StopAd() throws YuMeException;
}
