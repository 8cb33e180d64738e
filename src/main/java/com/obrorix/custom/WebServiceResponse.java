/*
 * Plain holder with public mutable fields; WebService reports a failed request as status 500 with
 * an empty string.
 */
package com.obrorix.custom;

/**
 * Body and HTTP status of one WebService request.
 */
public class WebServiceResponse
{
	public String responseString;
	public int responseStatusCode;

	public WebServiceResponse(String _responseString, int _responseStatusCode)
	{
		responseString = _responseString;
		responseStatusCode = _responseStatusCode;
	}
}
