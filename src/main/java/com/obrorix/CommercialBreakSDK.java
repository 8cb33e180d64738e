package com.obrorix;

import android.content.Context;
import android.content.Intent;

import com.obrorix.adsdks.CommercialBreakSDKAvailableCallback;
import com.obrorix.adsdks.CommercialBreakSDKInitCallback;
import com.obrorix.adsdks.CommercialBreakSDKVideoCallback;

import java.util.Map;

public class CommercialBreakSDK {

    /**
     * Initializes Commercial Break SDK.
     *
     * @param context  Context of calling activity.
     * @param strAPIKey Public API Key.
     * @param callback Callback to be called after initialization is done.
     */
    public static void init(Context context, String strAPIKey,CommercialBreakSDKInitCallback callback) {
        // Context and callback are kept in static fields, so each call replaces whatever an
        // earlier call stored.
        CommercialBreakSDKUtils.m_context = context;
        CommercialBreakSDKUtils.m_callbackInit = callback;

        CommercialBreakSDKUtils.initSDK(strAPIKey);
    }

    /**
     * Displays commercial break with specified parameters
     *
     * @param context  Context of calling activity.
     * @param params   Optional parameters - max_ads : Max number of ads to be desplayed for Full Screen Interstitial. close_button : Enables close button on the video ad. show_countdown_screen : Enables displaying countdown screen on the video ad.
     * @param callback Callback to be called after every asset completes.
     */
    public static void showVideoAd(Context context, Map<String, String> params, CommercialBreakSDKVideoCallback callback) {
        // Start from the defaults set by init on every call, so options passed to an earlier call
        // do not carry over to this one.
        CommercialBreakSDKActivity.m_nMaxAds = CommercialBreakSDKActivity.m_nDefaultMaxAds;
        CommercialBreakSDKActivity.m_bIsClose_cutton = CommercialBreakSDKActivity.m_bIsClose_cuttonDefault;
        CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreen = CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreenDefault;

        if (params != null && !params.isEmpty()) {
            try {
                // Each option is parsed in its own try block, so a bad value for one key skips
                // only that key. A max_ads of "abc", 0 or -3 keeps the default.
                if (params.containsKey("max_ads")) {
                    String strMaxAds = String.valueOf(params.get("max_ads"));

                    int nMaxAds = Integer.valueOf(strMaxAds);
                    if (nMaxAds > 0) {
                        CommercialBreakSDKActivity.m_nMaxAds = nMaxAds;
                    }
                }
            } catch (Exception e) {
            }

            try {
                if (params.containsKey("close_button")) {
                    String strCloseButton = String.valueOf(params.get("close_button"));

                    // Boolean.valueOf is true only for "true" in any letter case. Any other text,
                    // including "null" for a null map value, gives false.
                    boolean close_button = Boolean.valueOf(strCloseButton);
                    CommercialBreakSDKActivity.m_bIsClose_cutton = close_button;
                }
            } catch (Exception e) {

            }

            try {
                if (params.containsKey("show_countdown_screen")) {
                    String strshowCountdownScreen = String.valueOf(params.get("show_countdown_screen"));

                    boolean showCountdownScreen = Boolean.valueOf(strshowCountdownScreen);
                    // The activity field records the opposite, whether the countdown screen is
                    // disabled.
                    CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreen = !showCountdownScreen;
                }
            } catch (Exception e) {

            }
        }

        CommercialBreakSDKUtils.m_callbackVideo = callback;
        CommercialBreakSDKUtils.m_context = context;

        // Pass an Activity context, because the intent is started without a new-task flag.
        Intent i = new Intent(context, CommercialBreakSDKActivity.class);
        context.startActivity(i);
    }

    /**
     * Checks if Commercial Break SDK could display ads.
     *
     * @param context  Context of calling activity.
     * @param callback Callback is invoked after success or failure.
     */
    public static void isCommercialBreakAvailable(Context context, CommercialBreakSDKAvailableCallback callback) {
        CommercialBreakSDKUtils.m_context = context;
        CommercialBreakSDKUtils.m_callbackAvailable = callback;
        CommercialBreakSDKUtils.isCommercialBreakAvailable();
    }
}
