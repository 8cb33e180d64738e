// Stand-in for the YuMe ad network's SDK (not available here): where ads are stored.
package com.yume.android.sdk;

public enum YuMeStorageMode
{
	INTERNAL_STORAGE
}
