// Stand-in for the YuMe ad network's SDK (not available here): what the app gives the SDK.
package com.yume.android.sdk;

import android.content.Context;

public interface YuMeAppInterface
{
	void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus);

	Context YuMeApp_GetApplicationContext();

	Context YuMeApp_GetActivityContext();

	YuMeAdViewInfo YuMeApp_GetAdViewInfo();

	String YuMeApp_GetUpdatedQSParams();
}
