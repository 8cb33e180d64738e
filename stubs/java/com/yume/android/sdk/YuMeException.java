// Stand-in for the YuMe ad network's SDK (not available here): a call the SDK refuses.
package com.yume.android.sdk;

public class YuMeException extends Exception
{
	public YuMeException(String message)
	{
		super(message);
	}
}
