/*
 * Tests MyAsyncHttpClient and WebService against TestServer's /echo path, which always answers 200
 * with made. A shared MyCallback records each onStart and each finished status and body. The key K
 * is set on CommercialBreakSDKUtils so the tests can see it appended to the parameters.
 */
package com.obrorix.custom;

import static org.junit.Assert.assertEquals;

import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.MainLoop;
import com.obrorix.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest
{
	private final TestServer server;
	private final List<String> calls = new ArrayList<String>();
	private final MyCallback callback = new MyCallback()
	{
		@Override
		public void onStart()
		{
			calls.add("start");
		}

		@Override
		public void onFinished(WebServiceResponse result)
		{
			// trim keeps any trailing whitespace in the read body out of the comparison.
			calls.add(result.responseStatusCode + " " + result.responseString.trim());
		}
	};

	public HttpHelpersTest() throws Exception
	{
		server = new TestServer();
		server.answer("/echo", 200, "made");
		CommercialBreakSDKUtils.m_strAPIKey = "K";
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * Fires GET, POST and DELETE in that order on one client and returns it so the caller can
	 * cancel each.
	 */
	private MyAsyncHttpClient requestEachVerb(String params)
	{
		MyAsyncHttpClient client = new MyAsyncHttpClient();
		client.get(server.base + "/echo", params, callback);
		client.post(server.base + "/echo", params, callback);
		client.delete(server.base + "/echo", params, callback);
		return client;
	}

	@Test
	public void asyncClientReportsStatusAndBodyOfEachVerb() throws Exception
	{
		requestEachVerb("a=1");
		MainLoop.finishAsyncTasks();

		// All three onStart calls come before any onFinished, because results arrive only after
		// the background work drains.
		assertEquals("[start, start, start, 200 made, 200 made, 200 made]", calls.toString());
		List<String> seen = new ArrayList<String>();
		for (TestServer.Request request : server.requests)
			seen.add(request.method + " " + request.query + " " + request.body);
		// api_key=K is appended to the params; GET and DELETE send them as the query with an empty
		// body, POST in the body with no query.
		assertEquals("[GET a=1&api_key=K , POST null a=1&api_key=K, DELETE a=1&api_key=K ]", seen.toString());
	}

	@Test
	public void cancelledRequestsNeverFinish() throws Exception
	{
		MyAsyncHttpClient client = requestEachVerb("");
		// Cancelling stops onFinished, but onStart has already fired.
		client.cancelGet();
		client.cancelPost();
		client.cancelDelete();
		MainLoop.finishAsyncTasks();
		assertEquals("[start, start, start]", calls.toString());
	}

	@Test
	public void webServiceAnswers500AndEmptyWhenTheRequestFails() throws Exception
	{
		// PUT returns at once and, like POST, sends its params in the body.
		WebServiceResponse put = WebService.putAPIResponse(server.base + "/echo", "a=1");
		assertEquals("200 made PUT a=1&api_key=K", put.responseStatusCode + " " + put.responseString.trim() + " "
				+ server.requests.get(0).method + " " + server.requests.get(0).body);

		// With the server stopped every verb fails to connect, and WebService returns status 500
		// with an empty string instead of throwing.
		server.stop();
		for (WebServiceResponse failed : new WebServiceResponse[] { WebService.getAPIResponse(server.base + "/echo", ""),
				WebService.postAPIResponse(server.base + "/echo", ""), WebService.putAPIResponse(server.base + "/echo", ""),
				WebService.deleteAPIResponse(server.base + "/echo", "") })
			assertEquals("500 ", failed.responseStatusCode + " " + failed.responseString);
	}
}
