// Stand-in for the YuMe ad network's SDK (not available here): where the app wants the ad shown.
package com.yume.android.sdk;

public class YuMeAdViewInfo
{
	public int width;
	public int height;
	public int left;
	public int top;
	public int statusBarAndTitleBarHeight;
}
