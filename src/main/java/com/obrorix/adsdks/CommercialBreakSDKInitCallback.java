/*
 * Receives no arguments; the tests see it fire only for a 200 answer that carries data.init.
 */
package com.obrorix.adsdks;

/**
 * Handed to CommercialBreakSDK.init by the app. Called once the init values are loaded.
 */
public interface CommercialBreakSDKInitCallback
{
	void onCommercialBreakSDKInit();
}
