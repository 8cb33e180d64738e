/*
 * A single boolean carries one ad network's attempt back as its outcome.
 */
package com.obrorix.adsdks;

/**
 * Result of one ad network's attempt to play an ad in a commercial break slot.
 */
public interface AdSDKCallback
{
	void onAdFinished(boolean success);
}
