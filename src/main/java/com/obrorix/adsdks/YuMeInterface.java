/*
 * Singleton adapter between the YuMe SDK and PerkYumeAd. It implements the SDK's app callback
 * interface and forwards init, availability, show, stop and back-key calls to the SDK object. It
 * also turns SDK events into PerkYumeAd.doInit and doFinish calls. The static init flag outlives
 * each request, so after one successful init later requests skip straight to doInit(true). Each
 * wrapper method catches SDK exceptions and falls back to a default result (null, false, or
 * doInit(false)). Contexts and screen metrics come from CommercialBreakSDKActivity.m_activity.
 */
package com.obrorix.adsdks;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obrorix.CommercialBreakSDKActivity;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeAdStatus;
import com.yume.android.sdk.YuMeAdViewInfo;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;
import com.yume.android.sdk.YuMeSdkUsageMode;
import com.yume.android.sdk.YuMeStorageMode;

public class YuMeInterface implements  YuMeAppInterface 
{
	private static YuMeInterface yumeInterface = null;
	/**
	 * Static, so it keeps its value through cleanUp and new instances; once true, initYuMeSDK
	 * stops calling YuMeSDK_Init. INIT_FAILED sets it back to false.
	 */
	private static boolean m_bIsYumeInitSuccess = false;
	

	private YuMeInterface() 
	{
		// The SDK object is created only on API 16 and newer. On older devices yumeSDK stays null,
		// every wrapper call ends in its catch(Exception) block, and init reports doInit(false).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && yumeSDK == null) 
		{
				yumeSDK = new YuMeSDKInterfaceImpl();				
		}
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public static synchronized YuMeInterface getYuMeInterface() 
	{
		if (null == yumeInterface) 
		{
			yumeInterface = new YuMeInterface();
		}
		return yumeInterface;
	}

	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		// Refuses copies, so the singleton keeps a single instance.
		throw new CloneNotSupportedException();
	}

	public void cleanUp() 
	{
		// Clears only the static reference: the SDK is not de-initialised here, and the static
		// init flag keeps its value.
		yumeInterface = null;
	}
	
	private YuMeSDKInterface yumeSDK = null;
	@Override
	public void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus) 
	{
		// This listener is what moves the ad flow forward. INIT_SUCCESS and INIT_FAILED go to
		// doInit, and AD_NOT_READY and AD_COMPLETED end the flow through doFinish. Other events
		// reach only showInfo, which does nothing.
		switch (adEvent) 
		{
			/** function return, specifier ad is ready to play */
			case AD_READY_TO_PLAY:
		        {
		            showInfo("AD_READY_TO_PLAY.");
		        }
		        break;
				                
		    case AD_NOT_READY:
		        {
		            if (adStatus == YuMeAdStatus.CACHED_AD_EXPIRED)
		            {
		                showInfo("CACHED_AD_EXPIRED.");
		            }
		            else
		            {
		                showInfo("AD_NOT_READY.");
		            }
		            // Both reasons, an expired cached ad or no ad at all, end the flow as a
		            // failure.
		            PerkYumeAd.doFinish(false);
		        }
		        break;

		    /** playing is started */
		    case AD_PLAYING:
		        {
		            showInfo("AD_PLAYING.");
		        }
		        break;
		        
		    case AD_COMPLETED:
		        {
		            showInfo("AD_COMPLETED.");
		            PerkYumeAd.doFinish(true);
		        }
		        break;
		        
			case INIT_SUCCESS:
		        {
		            showInfo("INIT_SUCCESS.");
		            // The flag is set before doInit, so any later initYuMeSDK takes the shortcut
		            // path.
		            m_bIsYumeInitSuccess = true;
		            PerkYumeAd.doInit(m_bIsYumeInitSuccess);
		        }
		        break;
		        
		    case INIT_FAILED:
		        {
		            showError("INIT_FAILED.");
		            m_bIsYumeInitSuccess = false;
					PerkYumeAd.doInit(m_bIsYumeInitSuccess);
		        }
		        break;
		        
		    case AD_STOPPED:
		        {
		            showInfo("AD_STOPPED.");
		        }
		        break;

			default:
			break;
		}
	}

	@Override
	public Context YuMeApp_GetApplicationContext() 
	{
		return getApplicationContext();
	}

	@Override
	public Context YuMeApp_GetActivityContext() 
	{
		return getActivityContext();
	}

	@Override
	public YuMeAdViewInfo YuMeApp_GetAdViewInfo()
	{
		// Stays null when there is no context, and the SDK then receives null.
		YuMeAdViewInfo viewInfo = null;
		Context context = getApplicationContext();
		if (null != context) 
		{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    Display display = wm.getDefaultDisplay();
			  // Fills the reused displayMetrics field; the view info then covers the whole default
			  // display from its top-left corner.
			  display.getMetrics(displayMetrics);

			viewInfo = new YuMeAdViewInfo();
			viewInfo.width = displayMetrics.widthPixels;
            viewInfo.height = displayMetrics.heightPixels;
            viewInfo.left = 0;
            viewInfo.top = 0;     
            
            viewInfo.statusBarAndTitleBarHeight = PerkYumeAd.STATUS_BAR_AND_TITLE_BAR_HEIGHT;
		}

		return viewInfo;				
	}

	@Override
	public String YuMeApp_GetUpdatedQSParams()
	{
		// Null: no extra query-string parameters are supplied to the SDK.
		return null;
	}
	
	public Context getActivityContext()
	{
		return CommercialBreakSDKActivity.m_activity;
	}
	
	public Context getApplicationContext()
	{
		return CommercialBreakSDKActivity.m_activity;	
	}
	
	public String getVersion()
	{
		String version = null;
        try 
        {
            version = yumeSDK.YuMeSDK_GetVersion();
        }
        catch (YuMeException e) {}
        catch (Exception e) {}
		return version;
	}
	
	/**
	* Initialise the YuMe SDK by these parameters.
	* @param identifier 
	*          Identifier to be associated with YuMe SDK. 
	* @param url 
	*            Server URL to point to YuMe cloud. 
	*/
	public void initYuMeSDK(String identifier, String url)
	{
		// After an earlier success, SDK init is skipped and doInit(true) runs synchronously,
		// before startAd returns.
		if ( m_bIsYumeInitSuccess )
		{
			PerkYumeAd.doInit(m_bIsYumeInitSuccess);
		}
		else
		{
			try
	        {
	            YuMeAdParams adParams = new YuMeAdParams();
	            adParams.adServerUrl = url;
	            adParams.domainId = identifier;
	           
	            adParams.storageSize = 10;
	            adParams.adTimeout = 8;
	            adParams.videoTimeout = 8;
	            adParams.eAdBlockType = YuMeAdBlockType.PREROLL;
	            adParams.eSdkUsageMode = YuMeSdkUsageMode.STREAMING_MODE;
	            adParams.eStorageMode = YuMeStorageMode.INTERNAL_STORAGE;
	            // The outcome arrives later as INIT_SUCCESS or INIT_FAILED in
	            // YuMeApp_EventListener. Only an exception thrown here is reported synchronously,
	            // as doInit(false).
	            yumeSDK.YuMeSDK_Init(adParams, this);
	        }
			catch (YuMeException e) {PerkYumeAd.doInit(false);}
			catch (Exception e) {PerkYumeAd.doInit(false);}
		}
	}
	
	/**
	* De-initialise the YuMe SDK. This method should be called when the use of YuMe 
	* SDK is no more required.
	*/
	public void deInitYuMeSDK()
	{
		try
		{
			yumeSDK.YuMeSDK_DeInit();
		}
		catch (YuMeException e){}
		catch (Exception e){}
		// Nulled even if DeInit threw, so later calls on this instance throw NullPointerException,
		// which each wrapper catches.
		yumeSDK = null;
	}
	
	/**
	* This method determines whether there is any Ad already prefetched or not.
	*/
	public boolean sdkIsAdAvailable()
	{
		boolean bRetVal = false;
		try
		{
			// Both a false answer and an exception leave false, which PerkYumeAd treats as no ad.
			bRetVal = yumeSDK.YuMeSDK_IsAdAvailable();
            if ( !bRetVal )
            {
                showError("YuMeSDK_IsAdAvailable(): No Prefetched Ad Present.");
            }
		}
		catch (YuMeException e)
		{
			showError(e.getMessage());
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		return bRetVal;
	}

	/**
	* This method shows the prefetched Ad.
	* @param fLayout
	*            Layout the ad is shown in.
	* @return true if the ad was shown, false otherwise.
	*/
	public boolean displayAd(FrameLayout fLayout) 
	{
		boolean retVal = false;
		try
		{
			yumeSDK.YuMeSDK_ShowAd(fLayout);
			// Set only if ShowAd returned without throwing; how playback goes is reported later
			// through events.
			retVal = true;
		}
		catch (YuMeException e)
		{
			 showError(e.getMessage());
		}
		catch ( Exception ex )
		{
		}
		return retVal;
	}

	public void backKeyPressed() 
	{
		try 
		{
			yumeSDK.YuMeSDK_BackKeyPressed();
		} 
		catch (YuMeException e) {} 
		catch (Exception e) {}
	}

    public void stopAd() 
    {
    	try 
		{
			yumeSDK.YuMeSDK_StopAd();
		} 
		catch (YuMeException e) {} 
		catch (Exception e) {}
	}
    
	/**
	 * Empty hook, so every status and error message passed in is discarded.
	 */
	public void showInfo(String infoMsg)
	{
	}
	
	public void showError(String errMsg)
	{
	}
    
    private DisplayMetrics displayMetrics	= new DisplayMetrics();
}
