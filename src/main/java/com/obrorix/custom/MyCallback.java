/*
 * onStart fires when a request is issued, and onFinished fires once it completes unless it was
 * cancelled.
 */
package com.obrorix.custom;

/**
 * Progress of one MyAsyncHttpClient request, reported on the UI thread.
 */
public interface MyCallback
{
	void onStart();

	void onFinished(WebServiceResponse result);
}
