/*
 * Runs GET, POST and DELETE requests off the UI thread as AsyncTasks, each wrapping the matching
 * WebService call. Each request calls callback.onStart before the background work and
 * callback.onFinished with the WebServiceResponse after it, both on the UI thread. Only the latest
 * task of each kind is kept, so the cancel methods reach only that task. Starting a new request of
 * the same kind replaces the reference without cancelling the earlier task.
 */
package com.obrorix.custom;

import android.os.AsyncTask;

public class MyAsyncHttpClient 
{
	//Variables
	getAPICall mCurrentGetAPICall = null;
	postAPICall mCurrentPostAPICall = null;
	deleteAPICall mCurrentDeleteAPICall = null;
	
	public void post(String url, String params, MyCallback callback)
	{
		// A new task per call, since an AsyncTask can execute only once.
		mCurrentPostAPICall = new postAPICall(url, params, callback);
		mCurrentPostAPICall.execute();
	}
	public void get(String url, String params, MyCallback callback)
	{
		mCurrentGetAPICall = new getAPICall(url, params, callback);
		mCurrentGetAPICall.execute();
	}
	public void delete(String url, String params, MyCallback callback)
	{
		mCurrentDeleteAPICall = new deleteAPICall(url, params, callback);
		mCurrentDeleteAPICall.execute();
	}
	/**
	 * cancel(true) interrupts the worker thread, and a cancelled AsyncTask skips onPostExecute, so
	 * the callback never gets onFinished for it.
	 */
	public void cancelPost()
	{
		if ( mCurrentPostAPICall != null )
		{
			mCurrentPostAPICall.cancel(true);
		}
	}
	public void cancelGet()
	{
		if ( mCurrentGetAPICall != null )
		{
			mCurrentGetAPICall.cancel(true);
		}
	}
	public void cancelDelete()
	{
		if ( mCurrentDeleteAPICall != null )
		{
			mCurrentDeleteAPICall.cancel(true);
		}
	}
	
	/**
	 * The three task classes differ only in the WebService method they call.
	 */
	private class deleteAPICall extends AsyncTask<String, Void, WebServiceResponse> 
	{
		
		 String mUrl = "";
		 String mParams = "";
		 MyCallback mCallback = null;
		 
		public deleteAPICall(String url, String params, MyCallback callback) 
		{ 
			mUrl = url;
			mParams = params;
			mCallback = callback;
		}
		
		@Override
	    protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground; the callback must be non-null because
			// this call has no check.
			mCallback.onStart();
			super.onPreExecute();
		} 
		
		@Override
	    protected WebServiceResponse doInBackground(String... args)
		{
			// Stays null only if WebService throws. WebService catches its own exceptions and
			// builds a response, so onFinished usually gets a non-null result.
			WebServiceResponse apiResponse = null;
			try 
		    {
				apiResponse = WebService.deleteAPIResponse(mUrl, mParams);
		    } 
		    catch ( Exception ex )
		    {
		    	ex.printStackTrace();
		    }
			return apiResponse;
		}
		
		@Override
		protected void onPostExecute(WebServiceResponse result) 
		{
			try
			{
				// Exceptions thrown by the callback are swallowed, so they never reach AsyncTask.
				mCallback.onFinished(result);
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	private class getAPICall extends AsyncTask<String, Void, WebServiceResponse> 
	{
		
		 String mUrl = "";
		 String mParams = "";
		 MyCallback mCallback = null;
		 
		public getAPICall(String url, String params, MyCallback callback) 
		{ 
			mUrl = url;
			mParams = params;
			mCallback = callback;
		}
		
		@Override
	    protected void onPreExecute()
		{
			// Same UI-thread start notification as the DELETE task.
			mCallback.onStart();
			super.onPreExecute();
		} 
		
		@Override
	    protected WebServiceResponse doInBackground(String... args)
		{
			WebServiceResponse apiResponse = null;
			try 
		    {
				// GET puts mParams into the query string rather than the body.
				apiResponse = WebService.getAPIResponse(mUrl, mParams);
		    } 
		    catch ( Exception ex )
		    {
		    	ex.printStackTrace();
		    }
			
			return apiResponse;
		}
		
		@Override
		protected void onPostExecute(WebServiceResponse result) 
		{
			try
			{
				// The result may carry a non-200 status or empty text; checking them is up to the
				// callback.
				mCallback.onFinished(result);
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	private class postAPICall extends AsyncTask<String, Void, WebServiceResponse> 
	{
		
		 String mUrl = "";
		 String mParams = "";
		 MyCallback mCallback = null;
		 
		public postAPICall(String url, String params, MyCallback callback) 
		{ 
			mUrl = url;
			mParams = params;
			mCallback = callback;
		}
		
		@Override
	    protected void onPreExecute()
		{
			mCallback.onStart();
			super.onPreExecute();
		}

		@Override
		protected WebServiceResponse doInBackground(String... args) {
			
			WebServiceResponse apiResponse = null;
			try 
		    {
				// POST sends mParams as the request body.
				apiResponse = WebService.postAPIResponse(mUrl, mParams);
		    } 
		    catch ( Exception ex )
		    {
		    	ex.printStackTrace();
		    }
			
			return apiResponse;
		}
		
		@Override
		protected void onPostExecute(WebServiceResponse result) 
		{
			try
			{
				// Callback exceptions are swallowed here as well.
				mCallback.onFinished(result);
			}
			catch(Exception ex)
			{
			}
		}
	}
}
