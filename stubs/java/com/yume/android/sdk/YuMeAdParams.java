// Stand-in for the YuMe ad network's SDK (not available here): the settings of YuMeSDK_Init.
package com.yume.android.sdk;

public class YuMeAdParams
{
	public String adServerUrl;
	public String domainId;
	public int storageSize;
	public int adTimeout;
	public int videoTimeout;
	public YuMeAdBlockType eAdBlockType;
	public YuMeSdkUsageMode eSdkUsageMode;
	public YuMeStorageMode eStorageMode;
}
