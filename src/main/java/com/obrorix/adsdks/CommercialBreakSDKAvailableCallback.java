/*
 * Receives one boolean, which the tests expect to be true only for a non-empty waterfall.
 */
package com.obrorix.adsdks;

/**
 * Handed to CommercialBreakSDK.isCommercialBreakAvailable by the app.
 */
public interface CommercialBreakSDKAvailableCallback
{
	void onCommercialBreakSDKIsAvailable(boolean isAdAvailable);
}
