/*
 * Blocking HTTP helpers on HttpURLConnection for POST, GET, PUT and DELETE, so they must run off
 * the Android main thread. Each appends api_key from CommercialBreakSDKUtils to the form-style
 * params and sends them in the body (POST, PUT) or the query string (GET, DELETE), with a
 * Device-Info header. Each reads the whole reply into a WebServiceResponse, using the error stream
 * when the status is not 200. Any exception is printed, and the result keeps whatever was
 * gathered, starting from empty text and status 500.
 */
package com.obrorix.custom;

import com.obrorix.CommercialBreakSDKUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebService
{
	/**
	 * Example: "" becomes "api_key=K" and "a=1" becomes "a=1&api_key=K", where K is the stored
	 * key. Nothing is URL-encoded here, and a null argument throws NullPointerException, which
	 * each caller's catch turns into the default response.
	 */
	public static String appendExtraParams(String _params)
	{
		if ( _params.equals("") )
			_params = "api_key=" + CommercialBreakSDKUtils.m_strAPIKey;
		else
			_params = _params + "&api_key=" + CommercialBreakSDKUtils.m_strAPIKey;
		
		return _params;
	}
	
	public static final WebServiceResponse postAPIResponse(String _url, String _params)
	{
		String _responseString = "";
		// Kept when the request fails before a status is read. A failure after the status is read
		// keeps the real status but still returns empty text, since the text is assigned only at
		// the end.
		int nHttpStatusCode = 500;
		try 
		{
			_params = appendExtraParams(_params);//Append extra params
			
			URL url = new URL(_url);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Device-Info", CommercialBreakSDKUtils.getDeviceInfo());
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			
			OutputStream os = urlConnection.getOutputStream();
		    // The body is written as UTF-8, and both streams are closed before the response is
		    // read.
		    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(_params);
		    writer.flush();
		    writer.close();
		    os.close();
		    urlConnection.connect();
		    nHttpStatusCode = urlConnection.getResponseCode();
		    
		    InputStream inStream = null;
		    // Only 200 counts as success. Any other status, 201 included, reads the error stream;
		    // that stream may be null, and then the exception path leaves the text empty but keeps
		    // the status.
		    if (urlConnection.getResponseCode() == 200)
		    {
		        inStream = urlConnection.getInputStream();
		    }
		    else
		    {
		    	inStream = urlConnection.getErrorStream();
		    }
		    
			// No charset is given, so the reply is decoded with the platform default.
			BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Every line, the last included, gets the platform separator, so on Android a body
			// "a\nb" comes back as "a\nb\n".
			String NL = System.getProperty("line.separator");
			while ((line = inReader.readLine()) != null) 
			{
				sb.append(line + NL);
			}
			inReader.close();
			_responseString = sb.toString();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return new WebServiceResponse(_responseString, nHttpStatusCode);
	}
	
	public static final WebServiceResponse getAPIResponse(String _url, String _params)
	{
		String _responseString = "";
		int nHttpStatusCode = 500;
		try
		{
			_params = appendExtraParams(_params);//Append extra params
			_url = _url + "?" + _params;
			
			URL url = new URL(_url);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Device-Info", CommercialBreakSDKUtils.getDeviceInfo());
		    // getResponseCode sends the request itself, so no explicit connect is needed here.
		    nHttpStatusCode = urlConnection.getResponseCode();
		    
		    InputStream inStream = null;
		    if (urlConnection.getResponseCode() == 200)
		    {
		        inStream = urlConnection.getInputStream();
		    }
		    else
		    {
		    	inStream = urlConnection.getErrorStream();
		    }
			
			BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = inReader.readLine()) != null) 
			{
				sb.append(line + NL);
			}
			inReader.close();

			_responseString = sb.toString();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return new WebServiceResponse(_responseString, nHttpStatusCode);
	}
	
	public static final WebServiceResponse putAPIResponse(String _url, String _params)
	{
		String _responseString = "";
		int nHttpStatusCode = 500;
		try
		{
			// Same as POST, except that Content-Type is set and the method is PUT.
			_params = appendExtraParams(_params);//Append extra params
			URL url = new URL(_url);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Device-Info", CommercialBreakSDKUtils.getDeviceInfo());
			urlConnection.setRequestMethod("PUT");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			
			OutputStream os = urlConnection.getOutputStream();
		    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(_params);
		    writer.flush();
		    writer.close();
		    os.close();
		    
		    // Reading the status right after the body is written completes the request.
		    nHttpStatusCode = urlConnection.getResponseCode();
		    
		    InputStream inStream = null;
		    if (urlConnection.getResponseCode() == 200)
		    {
		        inStream = urlConnection.getInputStream();
		    }
		    else
		    {
		    	inStream = urlConnection.getErrorStream();
		    }
			
			BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = inReader.readLine()) != null) 
			{
				sb.append(line + NL);
			}
			inReader.close();

			_responseString = sb.toString();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return new WebServiceResponse(_responseString, nHttpStatusCode);
	}
	
	public static final WebServiceResponse deleteAPIResponse(String _url, String _params)
	{
		String _responseString = "";
		int nHttpStatusCode = 500;
		try
		{
			_params = appendExtraParams(_params);//Append extra params
			// DELETE carries its params in the query string, as GET does.
			_url = _url + "?" + _params;
			
			URL url = new URL(_url);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("DELETE");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Device-Info", CommercialBreakSDKUtils.getDeviceInfo());
			
			// The same status and stream handling as GET follows, so a non-200 reply is read from
			// the error stream.
			nHttpStatusCode = urlConnection.getResponseCode();
		    
		    InputStream inStream = null;
		    if (urlConnection.getResponseCode() == 200)
		    {
		        inStream = urlConnection.getInputStream();
		    }
		    else
		    {
		    	inStream = urlConnection.getErrorStream();
		    }
			
			BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = inReader.readLine()) != null) 
			{
				sb.append(line + NL);
			}
			inReader.close();

			_responseString = sb.toString();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return new WebServiceResponse(_responseString, nHttpStatusCode);
	}
}
