// Stand-in for the YuMe ad network's SDK (not available here): the part of the content an ad plays in.
package com.yume.android.sdk;

public enum YuMeAdBlockType
{
	PREROLL
}
