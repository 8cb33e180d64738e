/*
 * Runs a full-screen commercial break. It fetches an ordered list of ad sources for the current
 * placement, then fills up to m_nMaxAds slots one after another, with a four-second countdown
 * screen between slots when that screen is enabled. For each slot, startAdForWaterfall tries the
 * list entries in order until one reports a fill, and it falls back to the in-house ad when every
 * entry fails or the list is empty. Control cycles through startCountDown, startNextAdForPod and
 * startAdForWaterfall, then through onAdFinishedSuccess or the in-house callback, and returns to
 * startCountDown until the slot counter reaches the limit. Each ending path goes through
 * forceStopAverything, which reports totals and finishes the activity.
 */
package com.obrorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrorix.adsdks.AdSDKCallback;
import com.obrorix.adsdks.PerkAerservAd;
import com.obrorix.adsdks.PerkBrightRollAd;
import com.obrorix.adsdks.PerkInHouse;
import com.obrorix.adsdks.PerkLiverailAd;
import com.obrorix.adsdks.PerkYumeAd;
import com.obrorix.custom.Base64Images;
import com.obrorix.custom.CustomProgressBar;
import com.obrorix.custom.MyAsyncHttpClient;
import com.obrorix.custom.MyCallback;
import com.obrorix.custom.WebServiceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity drives a single break from onCreate to finish. The counters and the parsed list are
 * per instance, while the option flags, the running activity and the root view are static and
 * shared with whatever sets them before launch.
 */
public class CommercialBreakSDKActivity extends Activity{

	public static boolean m_bIsClose_cuttonDefault = false;
	/**
	 * Read only once, in addCountDownLable during onCreate, so changing it after the activity is
	 * created does not add or remove the close button.
	 */
	public static boolean m_bIsClose_cutton = false;
	public static boolean m_bIsDisabledShowCountdownScreenDefault = false;
	/**
	 * Checked on every startCountDown call, so it can switch the countdown screen on or off
	 * between slots of a running break.
	 */
	public static boolean m_bIsDisabledShowCountdownScreen = false;
	
	public static int m_nDefaultMaxAds = 5;
	/**
	 * The slot limit. It is read on every loop check and in the final report, so changing it
	 * mid-break moves the end point. With 0 or less, the first startNextAdForPod ends the break at
	 * once.
	 */
	public static int m_nMaxAds = 5;
	public static Activity m_activity;
	/**
	 * Root container that every ad handler receives to attach its views. It is static and replaced
	 * by each new onCreate.
	 */
	static RelativeLayout m_mainView;
	ProgressBar progressBar;
	RelativeLayout viewCountDown;
	/**
	 * Circular progress shown on the countdown overlay, driven from 0 to 100 by the CountDownTimer
	 * ticks.
	 */
	CustomProgressBar progressBarCountDown;
	TextView textViewCountDown;
	/**
	 * Null unless m_bIsClose_cutton was true when the overlay was built.
	 */
	LinearLayout viewCloseCommercialBreak;
	
	/**
	 * Stays "" when the response has no waterfall id, and that empty value is then sent in every
	 * tracked event.
	 */
	String m_waterfall_id = "";
	/**
	 * Ordered ad sources for the break. Each map holds the keys name, identifier and url, and url
	 * is "" when absent.
	 */
	public ArrayList<HashMap<String,String>> m_arrWaterfall = new ArrayList<HashMap<String,String>>();
	/**
	 * Slots used so far. It rises by one for a filled ad and by one for an in-house fallback, and
	 * it is compared with m_nMaxAds to decide whether another slot runs.
	 */
	int m_nTotalAdCount = 0;
	/**
	 * Only filled ads from the list count here. In-house fallbacks do not, so this is what
	 * combreEnd reports as ads_shown.
	 */
	int m_nSuccessAdCount = 0;
	/**
	 * Next list entry to try for the current slot. startNextAdForPod resets it to 0 so each slot
	 * restarts from the top of the list.
	 */
	int m_nCurrentAdIndexWaterfall = 0;
	CountDownTimer m_countDownTimer;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// These statics point to this instance, and each new onCreate replaces them.
		CommercialBreakSDKUtils.m_context = this;
		Log.w(CommercialBreakSDKUtils.TAG,"onCreate");
		m_activity = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_mainView = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		m_mainView.setBackgroundColor(Color.BLACK);
		
		setContentView(m_mainView, rlp);
		// Order matters: the spinner is added first and the full-screen black countdown overlay
		// second, so the overlay draws on top of the spinner whenever it is visible.
		addProgressBar();
		addCountDownLable();
		// The break-start notification goes out before the network request, so listeners hear of
		// the start even if loading the list fails.
		if(CommercialBreakSDKUtils.m_callbackVideo != null){
			Log.w(CommercialBreakSDKUtils.TAG,"onCommercialBreakStart");
			CommercialBreakSDKUtils.m_callbackVideo.onCommercialBreakStart();
		}
		callAPIForWaterfall();
		Log.w(CommercialBreakSDKUtils.TAG,"onCreate end");
	}
	
	
	@Override
	public void onBackPressed(){
		// back is ignored while the commercial break runs
	}
	/**
	 * Loads the list of ad sources, then starts the break whatever the outcome. On a non-200
	 * status, on an exception, or when no entry is parsed, the list stays empty and every slot
	 * falls through to the in-house ad.
	 */
	private void callAPIForWaterfall()
	{
		Log.w(CommercialBreakSDKUtils.TAG,"callAPIForWaterfall");
		MyAsyncHttpClient client = new MyAsyncHttpClient();
		// GET on the base URL plus ".json" with the query placement=<placement id>. The expected
		// body nests the list under data.waterfall.sdks.
		client.get(CommercialBreakSDKUtils.kWaterfall_API_URL+".json", "placement="+CommercialBreakSDKUtils.m_placement_id,new MyCallback() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onFinished(WebServiceResponse result) {
				
				try{
					Log.w(CommercialBreakSDKUtils.TAG,"callAPIForWaterfall onfinished");
					 // Only exactly 200 is parsed. Any other status, 204 included, goes to the
					 // error branch with the raw body.
					 if(result.responseStatusCode == 200){
						 Log.w(CommercialBreakSDKUtils.TAG,"callAPIForWaterfall successs");
						 JSONObject jObject = new JSONObject(result.responseString);
						 jObject = jObject.getJSONObject("data");
						 jObject = jObject.getJSONObject("waterfall");
						 try{
							 // The id is optional, and a failure while reading it is swallowed so
							 // that parsing of the sdks array still proceeds.
							 if(jObject.has("id")){
									m_waterfall_id = String.valueOf(jObject.get("id"));	
								}
						 }catch(Exception e2){}
						// Each entry needs name and identifier, because get throws if one is
						// missing. That ends the loop: earlier entries are kept, later ones are
						// dropped, and combreStart is still tracked. url is optional and defaults to "".
						JSONArray jArray = jObject.getJSONArray("sdks");
						try{
						for(int i = 0; i < jArray.length(); i++){
							JSONObject jObj = (JSONObject) jArray.get(i);
							final String name = String.valueOf(jObj.get("name"));
							final String identifier = String.valueOf(jObj.get("identifier"));
							String url = "";
							if(jObj.has("url")){
								url  = String.valueOf(jObj.get("url"));	
							}
							
							HashMap<String,String> prodHashMap = new HashMap<String, String>();
							prodHashMap.put("name", name);
							prodHashMap.put("identifier", identifier);
							prodHashMap.put("url", url);
							
							m_arrWaterfall.add(prodHashMap);
						}
						}catch(Exception e3){}
						// combreStart is tracked only when at least one entry was parsed, while
						// combreEnd is always tracked in forceStopAverything. An empty or failed
						// load therefore produces an end event without a start event.
						if(m_arrWaterfall.size() > 0){
							Map<String, Object> parameters = new HashMap<String, Object>();
							parameters.put("ads_expected", m_nMaxAds );
							parameters.put("placement_id", CommercialBreakSDKUtils.m_placement_id);
							parameters.put("waterfall_id", m_waterfall_id);
							CommercialBreakSDKUtils.trackEvent("combreStart", parameters);
						}
					 	
					 }else{
						 Log.w(CommercialBreakSDKUtils.TAG,"callAPIForWaterfall failed");
						 CommercialBreakSDKUtils.checkForCommonError(result.responseString);
					 }
				}catch (Exception ex){
					Log.w(CommercialBreakSDKUtils.TAG,"callAPIForWaterfall exception");
				}
				// Sits outside the try, so the break proceeds after a success, a failed status or
				// a parse exception alike.
				startCountDown();
				Log.w(CommercialBreakSDKUtils.TAG,"callAPIForWaterfall end");
			}
		});
		
	}
	
	/**
	 * Adds a large indeterminate spinner centered in the root view, which is what the user sees
	 * until the overlay or an ad covers it.
	 */
	private void addProgressBar(){
		Log.w(CommercialBreakSDKUtils.TAG,"addProgressBar");
		progressBar = new ProgressBar(getApplicationContext(),null,android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, 
        		LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_mainView.addView(progressBar,rlp);
        Log.w(CommercialBreakSDKUtils.TAG,"addProgressBar end");
	}
	
	/**
	 * Builds the hidden countdown overlay: a 340 by 340 pixel custom progress ring, a caption
	 * below it and, optionally, a close button. startCountDown later shows it and fills in the
	 * text and progress.
	 */
	private void addCountDownLable(){
		Log.w(CommercialBreakSDKUtils.TAG,"addCountDownLable");
		viewCountDown = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		viewCountDown.setBackgroundColor(Color.BLACK);
        viewCountDown.setVisibility(View.GONE);
		m_mainView.addView(viewCountDown,rlp);
        
        LinearLayout lyLinear = new LinearLayout(getApplicationContext());
		lyLinear.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlpProgress = new RelativeLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, 
        		LayoutParams.WRAP_CONTENT);
        // Centering the vertical LinearLayout keeps the ring and caption grouped in the middle of
        // the screen. Its children are centered horizontally through the ring's gravity and the
        // TextView's own gravity.
        rlpProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewCountDown.addView(lyLinear,rlpProgress);
        
		RelativeLayout lyProgress = new RelativeLayout(lyLinear.getContext());
		LinearLayout.LayoutParams llpProgressCustom = new LinearLayout.LayoutParams(
				340, 340);
		llpProgressCustom.gravity = Gravity.CENTER;
		
		progressBarCountDown = new CustomProgressBar(lyLinear.getContext());
		lyProgress.addView(progressBarCountDown);
		lyLinear.addView(lyProgress,llpProgressCustom);
		progressBarCountDown.setProgress(0);

		textViewCountDown = new TextView(getApplicationContext());
		textViewCountDown.setTextColor(Color.WHITE);
		textViewCountDown.setTextSize(20);
		textViewCountDown.setGravity(Gravity.CENTER);
		textViewCountDown.setText("Loading Commercial");
		
		lyLinear.addView(textViewCountDown);
	
		// The close button is added with no layout rules, so RelativeLayout places it at the
		// top-left of the overlay. Being a child of viewCountDown, it can only be tapped while the
		// overlay is visible.
		if(m_bIsClose_cutton){
			viewCloseCommercialBreak = new LinearLayout(getApplicationContext());
			viewCloseCommercialBreak.setGravity(Gravity.CENTER);
			viewCloseCommercialBreak.setOrientation(LinearLayout.HORIZONTAL);
			viewCloseCommercialBreak.setPadding(5, 5, 5, 5);
			
			RelativeLayout.LayoutParams llyCloseCommercialBreak = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);
			viewCountDown.addView(viewCloseCommercialBreak,llyCloseCommercialBreak);
	
			ImageView imgCloseCommercialBreak = new ImageView(viewCloseCommercialBreak.getContext());
			// The icon bitmap is built by Base64Images from the inline Base64 text.
			imgCloseCommercialBreak.setImageBitmap(Base64Images.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAFEAAABRCAYAAACqj0o2AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NkYyQ0RCRjk0QjNDMTFFNTk2M0Q5OTg4MDBBMDNFMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NkYyQ0RCRkE0QjNDMTFFNTk2M0Q5OTg4MDBBMDNFMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo2RjJDREJGNzRCM0MxMUU1OTYzRDk5ODgwMEEwM0UxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo2RjJDREJGODRCM0MxMUU1OTYzRDk5ODgwMEEwM0UxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Po2p71wAAAm/SURBVHja3F0JtE1VGN4OPYpQmfVIVPTM9B5NrDSIJjxW0axRpGhetValrNCc5kFUGmRYyZOKKMkzjxlShlQk6UleXob+r/ff1XX8e59zzz3Dvfdf61ues/e7e9//7P/f/7T3K7Nn7z4VMeUw2hJqEWryv9mEcnH99hN+IfxE2MpYSlhOWEUojuoLlImAic0InQinEE4j1PfhM7cRZhEW879fZyITaxAuJVxGaBfCeCsI4whvEdanOxPbE/oTLiEcEYGkHSB8THiJUJBuTOxAGEDooVKHZhKeI0xIdSbWITzBopsI/cD6bDNhHW8Uuxn/8AZzOKEioSHhRN54mvKmlAhhRd5FWJmKTBxIeJS/qBNtIkwjzCAsI3ybxLiNmJEdCZ0JjV3+3jDCPanCxOqswM9zoZ+mEEYRJvL/g6BzCFcTLnbxQpcQLk92VSbLxHMJHxCqGPr8TXiGlfuGEHUgXm5fwm1se5oI/d6Igon3sfiaaDjhWTaQo6IjCf0IDziszFcJN4TJxBGEOxx2wv5+Km8fqDZhJKG7oc94Qn4YTHyH0NvQjrf+okpdyme9XEnTPoc9qcCYaGLgGjZtlqjUJ5hiY9j9lKgwEc/KSlCEdQycSmiVJgwE/Uw4m/Capj2PMMlvJt5j0IGjCV2ijKIkQdcT7te0wUR60y9xhhH7habtdcJ1Kv0JjByiabuZzTPPTETQ4E/NioVOuUplDt1NeEzTBjfzO6/iXKDpMz3DGBhzA3VWBdzTMl6Y2I+jMXbawJ5KJlI/XiB2OpZtzITEuTKhyMvSzgDKIvzGno6dEJVf4XYljjG8qUxmIKjEEEwZ51acW/H2bqdFKe6J+EnfEN4TniPM1suNOH+qSsNJdkIQdLOHCSHCU1clFzP0Sk0IOwhbPP5+Eas2+57QwLQSm2kY+JRHBl6oSqPWK1mX5IbEvOocBMGLW8/BEC80SHh2HKGnaSWOE6IY6FCVsMvDF/nV9uwA+6TzAmQgMosLWHLiqanyFlVCrruW7Rmi8S2klYjd6BLNKtzlYfB6kjXAzn2LgBh4NGGhwMCYPvNCg4VnzeM/L56J16iDKw5iNNzj4Kv5LUo0m518v0W4kG06XWTGC40l7BSe36FjouSZbPM4+F+qNHG0V2hDLG8ui5gfVIVXYCNNexePOj1GUuqgV8yLseIM6JZCxyeS/HLQHe0N7YWacRMV4UUaEQYhkj01yTGeFp5B/V0Uz0TJLtzuw+CKlXwur0wpwPFVEqIdE+HjNe3dVGlmMVnaqFEHHeKZKK2G8T7qq/mEM3mn90u0nUQY5tUkH7/DWBMTyxLOEjpM81nxL+KXVaJpn6vch+SrO4hwV1Vag+O3F2On1oSaFotCLaHD8gBMEBjcp2pMpoq8a+e6YOBCgwhDTxUENHdp3rkWc9NOPwYYaFjIor1faCvLuifHQYSzDSI8OaB5F7MXZKczLM2bnxOwW7aYDe4Sw67dPgVE2E7rhGf1LY0obw3Bv4V4nKHZbGKifXLc5mMS4XwVYP2hzWSz03868RihYW1IgYJ5vOKk4iaLGYcax1mGFdjNZ0vCRJLvXa2cxk0KM2w1n3dtMLS8ra0C4UPD73YNaQXGSIr2V8bbrqNx2cKkZWxzlSTwO/khMxC0W5CaI8HELKHzHhU+YTNp5UIfF7FPPj6CORYLL7qcpdFHJSoaghrp49BnaACOgFvaJ22ElpLzqYdFNEmE4h926IMawiYRza8sI54OWJpVVz6CCcIOXMIejYkacr/cCOZYXlhg+8BEKXBaIeTJHcW+cwOX/bPY7Gke8jyPUIfmpXbhgVQKfFLIK3CpwZB+UJUm06UXjRXZNsS5VhWe7bQ0E2wSIgNNvjDKVR5iEZd87TK8gvNCmu8JwrMdOiZWD1GEsw124Gf8M4IhKAH+U6PsIdrNQpizlGDbaik5fZkXAgNNItxVsAPnKn2qoTx/XsuA5y3Nd6PFkRE7IedSL0ARnufgCxcYfNdcTdACov0loU1A88Zm1lF4PgdMRIXCH0JjToAi3Mggwk4hffjapys5QIrkEcJ4TQOYOyJK1aQgCpiIE09STd7ZKSDCOjKlErJ4nFY+z1/6PJyY2BSzeaSq/54pIsLKQbSlzcZi0fbTIO8lPPtcxRmOUmo024X34IZqqOCycvM5+iNFnSpxUKONT9+hs6QP45mILymFvm/3QYRNdqAfIf3FDtZEoQ+i3U94hsqOicrmwrwtdOyehAuYxXbesT6KsEm08wx2JArXj07i828UnkF6iu1MfF4dGhZD+60eB25sECW/E+uKda4ui1hVeS/Wx9E1KQ81Ip5JMfqN35idHlDeQmPbNc+7q+CycksMor3B42dKpwa+j3dS7BGJIRoFPcjD4Ahs3BLvqKvS+seJKlhawIyMZ9qzbBYlSucrua5x2EFWvlCzvUhQxP+wTvFS7JnD4oA8yjYVHsEVPIclbK7Hz9gkbIrb7Ua3dHrgTuEZxHlcEkp/esgMBO1hteGVgcM1VsUhkXfdYaCZSj5NhTqXySrzCaFAKW2MI7513TIRHaXKUuzelT2KdTrRRk0ABrv/V5J7pNsUhmoiJZ9kOAPf1DBwgsRA00qM0SrN7oQa5r4ZyEB4aE8Kz3ez6ycWNTgd1dVFcq5V+hPr6Ur5GgYq9pu1VSFOTIRYX6lpG5JBjOxjsD4e0YmxW3GO0ctKf/HOvUp/Yj0dCCGu9zVtOOfodH1XQle6jFf6i3lesHkn6ULwxHTHTFBu3UK5uNMs0XtxUHipu3ingEV/e5ow8BVVehuJzsTJUS6r46wEB0ZuQ3dfaxfezTulOPPgV68wMBDBhdYqgfJCy8MkTlf62zCRBkDIfLQ69JxwKtDj7AbqknAI8CJ893siH2p5nEwPZb4qD2KNSPlNynCLR4jUnd24wYY+U3gFFiX64VYSE+vLTFKGVYnrDtZw3ygqzRB6K+RN0VQaAzPmAq+D+HGTJ8Jm7yrnIihUn+HCtjEqmINGMUJK9gpGQ4e+2AR7symjomQiqCxb+25TCbNZr85jJV+UxNhY4c1Yl13IG5wbFYIXOtAPa8Lv243zmJmJpFpRfYEc8XpmKA6bI5BazD4rsmo45YCEGc63IIOI9CtqExvwWLUTGG81+8i+BVKCumcbB9AHqORTlajO2M+6OytJHQ7bbyTv0L5S0De+4+Zg3GrXIcKdGTmXUWxc7w1igLD+9gD+WAMuaENkPDuE8f5gkwVm2IygBwv7r2BAHJG0b8e6rL2PduQyjrZgs/pIyZVuGcFEO9Vj76ED/1yL7UtsIFXVwbejYKJIu+7iHXWL+v9aATBwbVRf4l8BBgAhqlKmqC0lpQAAAABJRU5ErkJggg=="));
			viewCloseCommercialBreak.addView(imgCloseCommercialBreak);
			
			viewCloseCommercialBreak.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The overlay is only made visible in the branch of startCountDown that also
					// creates m_countDownTimer, so by the time this runs the timer exists for
					// _finishPrompt to cancel.
					_finishPrompt();
				}
			});
		}	
		Log.w(CommercialBreakSDKUtils.TAG,"addCountDownLable end");
		
	}
	
	/**
	 * Starts one slot. The per-slot start callback fires before the limit check, so it also fires
	 * on the call that ends the break. For example, with m_nMaxAds 2 it fires three times for two
	 * slots.
	 */
	private void startNextAdForPod(){
		Log.w(CommercialBreakSDKUtils.TAG,"startNextAdForPod");
		if(CommercialBreakSDKUtils.m_callbackVideo != null){
			Log.w(CommercialBreakSDKUtils.TAG,"onCommercialBreakAdStart");
			CommercialBreakSDKUtils.m_callbackVideo.onCommercialBreakAdStart();
		}
		if(m_nTotalAdCount < m_nMaxAds){
			Log.w(CommercialBreakSDKUtils.TAG,"startNextAdForPod start ad");
			m_nCurrentAdIndexWaterfall = 0;
			startAdForWaterfall();
		}else{
			Log.w(CommercialBreakSDKUtils.TAG,"startNextAdForPod stop");
			forceStopAverything();
		}
		Log.w(CommercialBreakSDKUtils.TAG,"startNextAdForPod end");
	}
	/**
	 * Tries the list entry at m_nCurrentAdIndexWaterfall for the current slot. A no-fill result
	 * re-enters this method for the next entry, and running past the end starts the in-house
	 * fallback. The body only runs on the main thread: a call from any other thread is reposted
	 * with runOnUiThread and returns at once.
	 */
	private void startAdForWaterfall() {
		Log.w(CommercialBreakSDKUtils.TAG,"startAdForWaterfall");
		if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	startAdForWaterfall();
                }
            });
        }
        else {
        	// With an empty list this is false on the first call, so the slot goes straight to the
        	// in-house ad.
        	if(m_nCurrentAdIndexWaterfall < m_arrWaterfall.size()){
        		Log.w(CommercialBreakSDKUtils.TAG,"startAdForWaterfall-1");
				HashMap<String, String> prodHashMap = m_arrWaterfall.get(m_nCurrentAdIndexWaterfall);
				
        		final String name = prodHashMap.get("name");
        		final String identifier = prodHashMap.get("identifier");
        		final String url = prodHashMap.get("url");
				Log.w(CommercialBreakSDKUtils.TAG,"startAdForWaterfall "+identifier);
				Log.w(CommercialBreakSDKUtils.TAG,"startAdForWaterfall "+url);
				Log.w(CommercialBreakSDKUtils.TAG,"startAdForWaterfall "+name);
				// The index advances before the ad starts, so the no-fill retry in the callback
				// picks the following entry. With three entries that all fail, calls use indexes
				// 0, 1 and 2, and the fourth call reaches the fallback.
				m_nCurrentAdIndexWaterfall += 1;
				
                // Names are compared case-insensitively. Any name that matches none of the three
                // checked strings, unknown ones included, goes to the last branch's handler, whose
                // events report its own fixed ad_sdk label.
                if(name.equalsIgnoreCase("aerserv")){
                	PerkAerservAd.startAd(m_mainView,identifier,new AdSDKCallback() {
					
                	@Override
                	public void onAdFinished(boolean success) {
	                	Log.w(CommercialBreakSDKUtils.TAG,"startAdForWaterfall aerserv return");
	                	Map<String, Object> parameters = new HashMap<String, Object>();
	                	parameters.put("ad_sdk", "aerserv");
	                	parameters.put("channel", identifier);
	                	parameters.put("placement_id", CommercialBreakSDKUtils.m_placement_id);
	                	parameters.put("waterfall_id", m_waterfall_id);
	                	
	                	// A fill ends the search for this slot. A no fill logs noFill with the
	                	// same parameters and moves on to the next entry.
	                	if(success){
	                		CommercialBreakSDKUtils.trackEvent("fill",parameters);
	                		onAdFinishedSuccess();
	                	}else{
	                		CommercialBreakSDKUtils.trackEvent("noFill",parameters);
	                		startAdForWaterfall();
						}
											
                	}
                });
                }
				else if(name.equalsIgnoreCase("yume")){
					// This is the only handler that also receives the entry's url, which is ""
					// when the response omitted it.
					PerkYumeAd.startAd(m_mainView,identifier,url,new AdSDKCallback() {
						
						@Override
						public void onAdFinished(boolean success) {
							Map<String, Object> parameters = new HashMap<String, Object>();
		                	parameters.put("ad_sdk", "yume");
		                	parameters.put("channel", identifier);	
		                	parameters.put("placement_id", CommercialBreakSDKUtils.m_placement_id);	                	
		                	parameters.put("waterfall_id", m_waterfall_id);
							
		                	Log.w(CommercialBreakSDKUtils.TAG,"startAdForWaterfall yume return");
		                	if(success){
		                		CommercialBreakSDKUtils.trackEvent("fill",parameters);
		                		onAdFinishedSuccess();
		                	}else{
		                		CommercialBreakSDKUtils.trackEvent("noFill",parameters);
		                		startAdForWaterfall();
							}
												
						}
					});
				}
				else if(name.equalsIgnoreCase("brightroll")){
					PerkBrightRollAd.startAd(m_mainView,identifier,new AdSDKCallback() {
						
						@Override
						public void onAdFinished(boolean success) {
							Log.w(CommercialBreakSDKUtils.TAG,"startAdForWaterfall brightroll return");
							Map<String, Object> parameters = new HashMap<String, Object>();
		                	parameters.put("ad_sdk", "brightroll");
		                	parameters.put("channel", identifier);	   
		                	parameters.put("placement_id", CommercialBreakSDKUtils.m_placement_id);	                	
		                	parameters.put("waterfall_id", m_waterfall_id);
							
		                	if(success){
		                		CommercialBreakSDKUtils.trackEvent("fill",parameters);
		                		onAdFinishedSuccess();
		                	}else{
		                		CommercialBreakSDKUtils.trackEvent("noFill",parameters);
		                		startAdForWaterfall();
							}
												
						}
					});
				}
                else{
					
					PerkLiverailAd.startAd(m_mainView,identifier,new AdSDKCallback() {					
						@Override
						public void onAdFinished(boolean success) {
							Log.w(CommercialBreakSDKUtils.TAG,"startAdForWaterfall liverail return");
							Map<String, Object> parameters = new HashMap<String, Object>();
		                	parameters.put("ad_sdk", "liverail");
		                	parameters.put("channel", identifier);
		                	parameters.put("placement_id", CommercialBreakSDKUtils.m_placement_id);	                	
		                	parameters.put("waterfall_id", m_waterfall_id);
							
		                	if(success){
		                		CommercialBreakSDKUtils.trackEvent("fill",parameters);
		                		onAdFinishedSuccess();
		                	}else{
		                		CommercialBreakSDKUtils.trackEvent("noFill",parameters);
		                		startAdForWaterfall();
							}
												
						}
					});
				}

		        // Returning here keeps an entry attempt from also running the in-house fallback
		        // below. The result arrives later through the callback.
		        return;
			
			}
        	Log.w(CommercialBreakSDKUtils.TAG,"startAdForWaterfall allsdk failed");
        	// The fallback uses up a slot without raising the success count. For example, with
        	// m_nMaxAds 5 and an empty list, five in-house ads play and ads_shown is reported as
        	// 0.
        	m_nTotalAdCount += 1;
        	PerkInHouse.startAd(m_mainView,new AdSDKCallback(){
				@Override
				public void onAdFinished(boolean success) {					
					// The in-house result flag is ignored: whether or not it played, the loop goes
					// to the next countdown or ends.
					if(m_nTotalAdCount < m_nMaxAds){
                        startCountDown();
					}else{
						forceStopAverything();
					}
				}
			});					
        }		
			
	}
	
	/**
	 * Records a filled slot and continues the loop. Like startAdForWaterfall, it reposts itself to
	 * the main thread when called from another thread, so the counters and views change only
	 * there.
	 */
	private void onAdFinishedSuccess(){
		Log.w(CommercialBreakSDKUtils.TAG,"onAdFinishedSuccess");
		if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	onAdFinishedSuccess();
                }
            });
        }
        else {
        	m_nSuccessAdCount += 1;
			m_nTotalAdCount += 1;
			// onCommercialBreakAdComplete fires only for filled ads, never for in-house fallbacks.
			if(CommercialBreakSDKUtils.m_callbackVideo != null){
				Log.w(CommercialBreakSDKUtils.TAG,"onCommercialBreakAdComplete");
				CommercialBreakSDKUtils.m_callbackVideo.onCommercialBreakAdComplete();
        	}
			if(m_nTotalAdCount < m_nMaxAds){
				startCountDown();
			}else{
				forceStopAverything();
			}
        }
	}
	
	/**
	 * Shows the between-slot screen for four seconds, then starts the next slot. The screen is
	 * skipped entirely when m_nMaxAds is 1 or less or the screen is disabled, and
	 * startNextAdForPod is called directly.
	 */
	private void startCountDown(){
		Log.w(CommercialBreakSDKUtils.TAG,"startCountDown");
		if(m_nMaxAds > 1 && !m_bIsDisabledShowCountdownScreen){			
			viewCountDown.setVisibility(View.VISIBLE);
			// The slot number shown is the next one to run. With m_nTotalAdCount 2 and m_nMaxAds
			// 5, the caption reads "3 of 5".
			textViewCountDown.setText("Loading Commercial\n"+(m_nTotalAdCount+1)+" of "+m_nMaxAds);
		
			final int max = 4000;	
		
			// Ticks every 30 ms over 4000 ms. Each start creates a new timer and replaces the
			// reference, so _finishPrompt cancels only the latest one.
			m_countDownTimer = new CountDownTimer( max, 30) {  
			     public void onTick(long millisUntilFinished) {  
			    	 // Converts the elapsed time to a percentage. With 1000 ms left, (4000 - 1000)
			    	 // * 100 / 4000 gives 75. The multiplication happens on long values before the
			    	 // int cast, so it cannot overflow.
			    	 int nCount = (int) ((max-millisUntilFinished)*100/max);
			    	 progressBarCountDown.setProgress(nCount);
			     }  
			     public void onFinish() {  
			          viewCountDown.setVisibility(View.GONE);
			          startNextAdForPod();
			     }  
		  }.start();  
		}else{
			startNextAdForPod();
		}

	}
	
	/**
	 * Pauses the countdown and asks the user whether to continue. The dialog cannot be dismissed
	 * by tapping outside or pressing back, so one of its two buttons always decides.
	 */
	private void _finishPrompt(){
		Log.w(CommercialBreakSDKUtils.TAG,"_finishPrompt");
		m_countDownTimer.cancel();
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		TextView msg = new TextView(this);
		msg.setText("Watch these commercials to earn your reward.  Do you want to continue?");
		msg.setPadding(10, 50, 10, 50);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(17);

		alertDialogBuilder.setView(msg)
		.setCancelable(false)
		.setPositiveButton("Yes",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Restarts the whole four-second countdown from zero for the same slot, since
					// no counter changed while the dialog was open.
					startCountDown();
					dialog.dismiss();
				}
			  })
	
			.setNegativeButton("I don't want my reward",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// Ends the break at once with the current counts. Slots not yet played are not
					// counted as shown.
					forceStopAverything();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
	}
	
	/**
	 * The single exit point. It tracks combreEnd with the expected and filled totals, notifies the
	 * listener with the same two numbers, finishes the activity and clears the shared callback.
	 */
	private void forceStopAverything(){
		Log.w(CommercialBreakSDKUtils.TAG,"forceStopAverything");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("ads_expected", m_nMaxAds);
		parameters.put("ads_shown", m_nSuccessAdCount);
		parameters.put("placement_id", CommercialBreakSDKUtils.m_placement_id);	                	
		parameters.put("waterfall_id", m_waterfall_id);
		CommercialBreakSDKUtils.trackEvent("combreEnd", parameters);
		if(CommercialBreakSDKUtils.m_callbackVideo != null){
			Log.w(CommercialBreakSDKUtils.TAG,"onCommercialBreakComplete m_nMaxAds->"+m_nMaxAds+" m_nSuccessAdCount->"+m_nSuccessAdCount);
			CommercialBreakSDKUtils.m_callbackVideo.onCommercialBreakComplete(m_nMaxAds, m_nSuccessAdCount);
    	}				
		finish();	
		// Clearing the callback after finish means every later m_callbackVideo check in this class
		// sees null and skips its notification.
		CommercialBreakSDKUtils.m_callbackVideo = null;
	}

	@Override
	protected void onStop () {
		Log.w(CommercialBreakSDKUtils.TAG,"onStop");
		super.onStop(); 
		 
	}  
	
	@Override
	protected void onResume(){
		Log.w(CommercialBreakSDKUtils.TAG,"onResume");
		
		 // Forwards the resume to the in-house ad before the framework call.
		 PerkInHouse.onResume();
		 super.onResume();
		 
		
	}  
	
}
