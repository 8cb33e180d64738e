/*
 * The tests see start once, adStart for each slot, adComplete only for slots a network filled, and
 * then complete with the slot count and the fill count.
 */
package com.obrorix.adsdks;

/**
 * Handed to CommercialBreakSDK.showVideoAd by the app. Reports the progress of one commercial break.
 */
public interface CommercialBreakSDKVideoCallback
{
	void onCommercialBreakStart();

	void onCommercialBreakAdStart();

	void onCommercialBreakAdComplete();

	void onCommercialBreakComplete(int maxAds, int successAds);
}
