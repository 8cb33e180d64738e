/*
 * Bridges Unity scripts to the Commercial Break SDK on Android. Unity calls the static entry
 * points to initialise the SDK, show a video ad with JSON parameters, or ask whether an ad is
 * available. SDK callbacks are relayed back through UnitySendMessage to the CombreGO object, and
 * when debugging is on each event is also shown as a Toast or dialog. The context set through
 * setContext is passed to every SDK call and must be set before any of them.
 */
package com.obrorix.Unity3d.combre;

import android.app.Activity;
import android.content.Context;

import com.obrorix.CommercialBreakSDK;
import com.obrorix.adsdks.CommercialBreakSDKAvailableCallback;
import com.obrorix.adsdks.CommercialBreakSDKInitCallback;
import com.obrorix.adsdks.CommercialBreakSDKVideoCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CombreUnityPlugin {

	/**
	 * Static, so setting it through any instance sets it for all static methods and for
	 * AlertDialogRunnable; AlertDialog needs it to be an Activity.
	 */
	static Context mContext;

	private static CombreUnityPlugin m_instance;

	/**
	 * When true, every callback also shows its event on screen through AlertDialog.
	 */
	static Boolean debugEnable = false;
	
	// Here we're passing only context
	public void setContext(Context _cntxt) {
		mContext = _cntxt;
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static CombreUnityPlugin getInstance() {
		if (m_instance == null) {
			m_instance = new CombreUnityPlugin();

		}
		return m_instance;
	}

	public static void InitCombreNative(String key, String isDebugEnable) {
		
		// Set before init, so that even an immediate init callback sees the right value.
		debugEnable = isDebugEnable.equalsIgnoreCase("true");
		
		// Init Commercial Break SDK
		CommercialBreakSDK.init(mContext, key, initCallback);
	}
	
	public static void ShowAdsCombreNative(String params){
	
		// Malformed JSON does not stop the ad: the catch shows it with an empty parameter map
		// instead.
		try {
			Map<String, String> map = jsonToMap(params);
			CommercialBreakSDK.showVideoAd(mContext, map, videoCallback);
		} catch (JSONException e) {
			Map<String, String> param = new HashMap<String, String>();
			CommercialBreakSDK.showVideoAd(mContext, param, videoCallback );
		}		
	}
	
	public static void CheckIsCommercialBreakAvailable(){
		
		// Check SDK is available or not at the moment
		CommercialBreakSDK.isCommercialBreakAvailable(mContext,
				availableCallback);
	}
	
	static CommercialBreakSDKInitCallback initCallback =  new CommercialBreakSDKInitCallback() {
		@Override
		public void onCommercialBreakSDKInit()
		{
			UnityPlayer.UnitySendMessage( "CombreGO",  "NativeCallOnCommercialBreakSDKInit", "onCommercialBreakSDKInit" );
			
			if (debugEnable)
				AlertDialog("Commercial Break Unity SDK", "onCommercialBreakSDKInit", "true");
			
		}
	};
	
	static CommercialBreakSDKVideoCallback videoCallback = new CommercialBreakSDKVideoCallback() {

		@Override
		public void onCommercialBreakStart() {
			UnityPlayer.UnitySendMessage( "CombreGO",  "NativeCallOnCommercialBreakStart", "onCommercialBreakStart" );
			
			if (debugEnable)
			AlertDialog("Commercial Break Unity SDK", "onCommercialBreakStart", "true");
			
		}

		@Override
		public void onCommercialBreakAdStart() {
			
			UnityPlayer.UnitySendMessage( "CombreGO",  "NativeCallOnCommercialBreakAdStart", "onCommercialBreakAdStart" );
			if (debugEnable)
			AlertDialog("Commercial Break Unity SDK", "onCommercialBreakAdStart", "true");
			
		}

		@Override
		public void onCommercialBreakAdComplete() {
			
			UnityPlayer.UnitySendMessage( "CombreGO",  "NativeCallOnCommercialBreakAdComplete", "onCommercialBreakAdComplete" );
			if (debugEnable)
			AlertDialog("Commercial Break Unity SDK", "onCommercialBreakAdComplete", "true");
			
		}

		@Override
		public void onCommercialBreakComplete(int maxAds, int successAds) {

			// Both counts go to Unity in one string; for example, maxAds 3 and successAds 2 give
			// "3-2".
			String response = maxAds + "-" + successAds;
			
			UnityPlayer.UnitySendMessage( "CombreGO",  "NativeCallOnCommercialBreakComplete",response);
			
			if (debugEnable)
			AlertDialog("OnCommercialBreakComplete", "maxAds:" + maxAds + "  successAds:"
					+ successAds, "false");
			
		}

	};

	static CommercialBreakSDKAvailableCallback availableCallback = new CommercialBreakSDKAvailableCallback() {

		@Override
		public void onCommercialBreakSDKIsAvailable(boolean isAdAvailable) {
			
			// Unity receives availability as the text "true" or "false".
			String isAvail = isAdAvailable ? "true" : "false";
			
			UnityPlayer.UnitySendMessage( "CombreGO",  "NativeCallOnCommercialBreakSDKIsAvailable", isAvail );
			
			if(debugEnable)
			AlertDialog("Commercial Break Unity SDK", "onCommercialBreakSDKIsAvailable : "
					+ isAvail, "false");
			
		}

	};
	
	/**
	 * Logs the event to standard output, then posts the message to the UI thread; the cast throws
	 * ClassCastException if mContext is not an Activity.
	 */
	public static void AlertDialog(String title, String message,
			String isToast) {
		System.out.println(title + "-" + message + "-" + isToast);
		((Activity) mContext)
				.runOnUiThread(new AlertDialogRunnable(isToast, message, title));
	}

	/**
	 * Copies each top-level key into a string map; getString turns non-string values into text, so
	 * {"level":5} gives "level" -> "5". Throws JSONException if t is not a JSON object.
	 */
	public static Map<String, String> jsonToMap(String t) throws JSONException {

		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject jObject = new JSONObject(t);
		Iterator<String> keys = jObject.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			String value = jObject.getString(key);
			map.put(key, value);

		}
		return map;
	}
}
