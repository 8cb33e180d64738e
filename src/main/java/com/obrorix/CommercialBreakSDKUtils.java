/*
 * Holds the SDK's shared static state and does its network work: the context, callbacks and API
 * key set by the public entry points, a cached device description, and the requests that use them.
 * Initialization fetches server defaults into CommercialBreakSDKActivity's default fields and then
 * logs an "init" event. The availability check fetches the placement's waterfall and reports
 * through the stored callback. Events are posted on their own background threads, with the API key
 * in the query and the device description in a header. A key passed to initSDK is therefore only
 * attached to events sent after that call.
 */
package com.obrorix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.obrorix.adsdks.CommercialBreakSDKAvailableCallback;
import com.obrorix.adsdks.CommercialBreakSDKInitCallback;
import com.obrorix.adsdks.CommercialBreakSDKVideoCallback;
import com.obrorix.custom.MyAsyncHttpClient;
import com.obrorix.custom.MyCallback;
import com.obrorix.custom.WebServiceResponse;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommercialBreakSDKUtils {
    /**
     * Each callback field keeps only the latest value set by the public entry points, so a new
     * call replaces the callback of an earlier one that is still waiting for its response.
     */
    public static CommercialBreakSDKVideoCallback m_callbackVideo = null;
    public static CommercialBreakSDKAvailableCallback m_callbackAvailable = null;
    public static CommercialBreakSDKInitCallback m_callbackInit = null;

    /**
     * Needed before device info or the advertising ID can be read; while it is null, device info
     * stays unbuilt.
     */
    public static Context m_context = null;

    private static String m_sDeviceInfo = "";

    /**
     * Shared by every availability check; it is reset at the start of each check and set to true
     * only by a non-empty "sdks" array.
     */
    static boolean bAdSDKAvailable = false;

    public static boolean kProd = true;
    /**
     * The static initializers run once, in order, when the class loads, so these URLs follow the
     * initial kProd value; assigning kProd later does not rebuild them.
     */
    public static String kAPIDomain = kProd ? "https://api.obrorix.com/v1" : "https://api-dev.obrorix.com/v1";
    public static String kWaterfall_API_URL = kAPIDomain + "/waterfalls";
    public static String kInHouseAd_API_URL = kAPIDomain + "/waterfalls/ads.json";
    public static String kEventTrack_API_URL = kAPIDomain + "/waterfalls/events.json";


    public static String TAG = "CBS";
    static public String commercial_break_sdk_version = "1.0.0";

    public static String m_strAPIKey = "";
    /**
     * Sent as the placement query parameter of the availability request.
     */
    static public String m_placement_id = "default";

    /**
     * The empty string means the info has not been built yet. While m_context is null nothing is
     * built, so the next call tries again. Once built, it is never refreshed. Synchronized, so two
     * event threads do not build it at once.
     */
    public static synchronized String getDeviceInfo() {
        if (m_sDeviceInfo.equals(""))
            setDeviceInfo();

        return m_sDeviceInfo;
    }

    /**
     * Builds semicolon-separated key=value pairs, each in its own try so one failure drops only
     * that pair. For example, if getPackageInfo throws, pInfo stays null, reading versionName
     * throws, and app_version is left out while the remaining pairs are still added.
     */
    private static void setDeviceInfo() {
        try {
            if (m_context != null) {
                String app_name = "";
                try {
                    Resources appR = m_context.getResources();
                    // Looks up a string resource named app_name in the host app; if it is absent,
                    // the exception leaves app_name empty and the pair reads "app_name=;".
                    CharSequence txt = appR.getText(appR.getIdentifier("app_name", "string", m_context.getPackageName()));
                    app_name = txt.toString();
                } catch (Exception ex) {

                }
                // Plain assignment starts the string over; every later pair is appended with +=.
                m_sDeviceInfo = "app_name=" + app_name + ";";

                PackageInfo pInfo = null;
                DisplayMetrics display = null;
                try {
                    pInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
                    display = m_context.getResources().getDisplayMetrics();
                } catch (Exception ex) {

                }

                try {
                    m_sDeviceInfo += "app_version=" + pInfo.versionName + ";";
                } catch (Exception ex) {

                }

                try {
                    m_sDeviceInfo += "app_bundle_id=" + pInfo.packageName + ";";
                } catch (Exception ex) {

                }

                try {
                    m_sDeviceInfo += "device_manufacturer=" + Build.MANUFACTURER + ";";
                } catch (Exception ex) {

                }


                try {
                    m_sDeviceInfo += "device_model=" + Build.MODEL + ";";
                } catch (Exception ex) {

                }

                try {
                    // Height comes before width, so a 1080-wide, 1920-high portrait screen gives
                    // "1920x1080".
                    m_sDeviceInfo += "device_resolution=" + display.heightPixels + "x" + display.widthPixels + ";";
                } catch (Exception ex) {

                }

                try {
                    m_sDeviceInfo += "os_name=Android;";
                } catch (Exception ex) {
                }

                try {
                    m_sDeviceInfo += "os_version=" + Build.VERSION.RELEASE + ";";
                } catch (Exception ex) {
                }

                try {
                    m_sDeviceInfo += "sdk_platform=;";
                } catch (Exception ex) {

                }

                try {
                    // The advertising ID lookup blocks, so device info should first be built off
                    // the main thread, as happens when postEvent runs it on an event thread.
                    m_sDeviceInfo += "android_advertising_id=" + getAdvertisingID() + ";";
                } catch (Exception ex) {

                }

                String deviceId = "";
                try {
                    deviceId = Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ex) {

                }
                try {
                    m_sDeviceInfo += "android_id=" + deviceId + ";";
                } catch (Exception ex) {

                }
                try {
                    // The last pair has no trailing semicolon.
                    m_sDeviceInfo += "sdk_version=" + commercial_break_sdk_version;
                } catch (Exception ex) {

                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Asks Google Play services for the advertising ID info using m_context; an exception from the
     * lookup is printed.
     */
    public static String getAdvertisingID() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return adInfo.getId();
    }


    //Server Respose

    public static void checkForCommonError(String responseString) {
        try {
            JSONObject jObject = new JSONObject(responseString);
            String message = jObject.getString("message");
            if (message != null) {
                message.length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asynchronous: the result arrives only through m_callbackAvailable. Any non-200 status or
     * parse failure leaves the result false.
     */
    public static void isCommercialBreakAvailable() {
        bAdSDKAvailable = false;

        final MyAsyncHttpClient client = new MyAsyncHttpClient();
        client.get(kWaterfall_API_URL + ".json", "placement=" + m_placement_id, new MyCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(WebServiceResponse result) {
                try {
                    if (result.responseStatusCode == 200) {
                        try {
                            // Availability depends only on data.waterfall.sdks having at least one
                            // entry; an empty array gives false.
                            JSONArray jArray = new JSONObject(result.responseString).getJSONObject("data").getJSONObject("waterfall").getJSONArray("sdks");
                            if (jArray.length() > 0) {
                                bAdSDKAvailable = true;
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        //Generate Error
                        checkForCommonError(result.responseString);
                    }
                } catch (Exception ex) {
                }

                // Placed outside both try blocks, so a set callback is invoked after every
                // finished request, including failed ones.
                if (m_callbackAvailable != null) {
                    m_callbackAvailable.onCommercialBreakSDKIsAvailable(bAdSDKAvailable);
                }
            }
        });
    }

    /**
     * strKey must not be null, since length() is called on it; an empty key keeps the previous
     * m_strAPIKey but still sends the init request.
     */
    public static void initSDK(String strKey) {
        if (strKey.length() > 0) {
            m_strAPIKey = strKey;
        }

        callAPIForInitSDK();
    }

    private static void callAPIForInitSDK() {
        final MyAsyncHttpClient client = new MyAsyncHttpClient();
        // Uses an empty query string.
        client.get(kWaterfall_API_URL + "/init.json", "", new MyCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(WebServiceResponse result) {
                try {
                    if (result.responseStatusCode == 200) {
                        // If data.init is missing, this throws, and the outer catch skips the init
                        // callback and the init event.
                        JSONObject jObject = new JSONObject(result.responseString).getJSONObject("data").getJSONObject("init");

                        // These defaults apply when the server omits a key: close button off,
                        // countdown shown, five ads.
                        boolean close_cutton = false;
                        try{
                            if(jObject.has("close_cutton")){
                                close_cutton = jObject.getBoolean("close_cutton");
                            }

                            boolean show_countdown_screen = true;
                            if(jObject.has("show_countdown_screen")){
                                show_countdown_screen = jObject.getBoolean("show_countdown_screen");
                            }

                            int max_ads = 5;
                            if(jObject.has("max_ads")){
                                max_ads = jObject.getInt("max_ads");
                            }

                            // Reached only if all three reads succeed; a value of the wrong type
                            // throws first, and all three stored defaults keep their earlier
                            // values.
                            CommercialBreakSDKActivity.m_nDefaultMaxAds = max_ads;
                            CommercialBreakSDKActivity.m_bIsClose_cuttonDefault = close_cutton;
                            // Stored inverted as a "disabled" flag, so a server value of true is
                            // stored as false.
                            CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreenDefault = !show_countdown_screen;

                        } catch(Exception ex){
                        }

                        if (m_callbackInit != null) {
                            m_callbackInit.onCommercialBreakSDKInit();
                        }

                        // Sent after the callback, on its own thread, so it may still be in flight
                        // when the caller continues.
                        trackEvent("init",null);
                    } else {
                        //Generate Error
                        checkForCommonError(result.responseString);
                    }
                } catch (Exception ex) {
                }

            }
        });
    }



    // EVENTS TRACK FUNCTION

    static public void trackEvent(final String _eventName,final Map<String, Object> parameters){

        // Each event gets a new thread, so events are not ordered relative to each other and
        // failures never reach the caller.
        Runnable r = new Runnable() {
            public void run() {
                //This makes it low priority
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                postEvent(_eventName,parameters);
            }
        };
        Thread t = new Thread(r);
        // Sets the Java thread priority on top of the process-level priority lowered inside run().
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

    }

    /**
     * Sends a body of the form {"data":{"events":[{"name":…,"data":{…},"_meta":{}}]}} with exactly
     * one event per request.
     */
    private static void postEvent(String eventName,Map<String, Object> parameters){
        try {
            String urlString = kEventTrack_API_URL+"?api_key="+m_strAPIKey;
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Device-Info", getDeviceInfo());
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            JSONObject jObjectMain = new JSONObject();

            //DATA
            JSONObject object = new JSONObject();

            //EVENTS
            JSONArray jArray = new JSONArray();

            //EVENT : FIRST
            JSONObject jArrayObject = new JSONObject();
            jArrayObject.put("name", eventName);

            //DATA IN FIRST EVENT
            JSONObject jArrayObjectData = new JSONObject();
            if(parameters != null && parameters.size() > 0){
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    // Map values are put unconverted, so they must be values JSONObject accepts.
                    jArrayObjectData.put(entry.getKey(), entry.getValue());
                }
            }

            jArrayObject.put("data", jArrayObjectData);

            //META IN FIRST EVENT
            JSONObject jArrayObjectMeta = new JSONObject();
            jArrayObject.put("_meta",jArrayObjectMeta);

            jArray.put(jArrayObject);

            object.put("events", jArray);
            jObjectMain.put("data", object);

            writer.write(jObjectMain.toString());
            writer.flush();

            writer.close();
            os.close();
            urlConnection.connect();

            InputStream inStream;
            // A non-200 reply is read from the error stream; either body is read line by line and
            // then dropped.
            if (urlConnection.getResponseCode() == 200) {
                inStream = urlConnection.getInputStream();
            } else {
                inStream = urlConnection.getErrorStream();
            }

            BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream));
            String line;

            StringBuffer sb = new StringBuffer("");
            String NL = System.getProperty("line.separator");

            while ((line = inReader.readLine()) != null) {
                sb.append(line + NL);
            }

            inReader.close();

        }catch (Exception ex){
            // Every failure, including network errors, is only printed.
            ex.printStackTrace();
        }
    }

}
