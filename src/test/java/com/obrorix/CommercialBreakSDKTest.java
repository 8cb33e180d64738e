/*
 * Robolectric tests of CommercialBreakSDK's two network calls, init and the availability check,
 * run against a TestServer that answers from a table. Each test registers an answer, calls the SDK
 * with a fresh MainLoop as callback, and drains pending AsyncTasks so the callback has landed
 * before asserting. Init results are read back from CommercialBreakSDKActivity's static defaults,
 * which persist across calls within a test.
 */
package com.obrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommercialBreakSDKTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final TestServer server;

	public CommercialBreakSDKTest() throws Exception
	{
		// Creating the server also points the SDK's URL settings at it, so it must exist before
		// any SDK call.
		server = new TestServer();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * Wraps the given object as data.init, so {"max_ads":2} is served as
	 * {"data":{"init":{"max_ads":2}}}.
	 */
	private MainLoop init(String key, int status, String init) throws Exception
	{
		server.answer("/waterfalls/init.json", status, "{\"data\":{\"init\":" + init + "}}");
		MainLoop loop = new MainLoop();
		CommercialBreakSDK.init(app, key, loop);
		MainLoop.finishAsyncTasks();
		return loop;
	}

	@Test
	public void initLoadsDefaultsFiresCallbackAndTracksInit() throws Exception
	{
		MainLoop loop = init("KEY1", 200, "{\"close_cutton\":true,\"show_countdown_screen\":false,\"max_ads\":2}");
		assertEquals("[init]", loop.calls.toString());
		assertEquals(2, CommercialBreakSDKActivity.m_nDefaultMaxAds);
		assertTrue(CommercialBreakSDKActivity.m_bIsClose_cuttonDefault);
		// Because show_countdown_screen is false in the answer, the stored disabled flag is true.
		assertTrue(CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreenDefault);
		assertEquals("api_key=KEY1", server.requestsTo("/waterfalls/init.json").get(0).query);
		// The init event is posted on its own, so the looper runs until the server has seen it.
		MainLoop.waitFor(() -> server.events().contains("init"));
	}

	@Test
	public void initFailuresFireNothingOrKeepDefaults() throws Exception
	{
		init("KEY1", 200, "{\"max_ads\":4}");

		// A non-200 answer fires nothing; an empty key keeps the earlier one.
		MainLoop loop = init("", 500, "{\"max_ads\":7}");
		assertTrue(loop.calls.isEmpty());
		assertEquals("api_key=KEY1", server.requestsTo("/waterfalls/init.json").get(1).query);

		// One malformed value keeps all the earlier defaults, but init still completes.
		loop = init("KEY2", 200, "{\"close_cutton\":true,\"max_ads\":\"many\"}");
		assertEquals("[init]", loop.calls.toString());
		assertEquals(4, CommercialBreakSDKActivity.m_nDefaultMaxAds);
		assertFalse(CommercialBreakSDKActivity.m_bIsClose_cuttonDefault);

		// Without data.init nothing fires.
		server.answer("/waterfalls/init.json", 200, "{\"data\":{}}");
		// This call is made by hand because the helper always wraps its argument in data.init.
		loop = new MainLoop();
		CommercialBreakSDK.init(app, "KEY2", loop);
		MainLoop.finishAsyncTasks();
		assertTrue(loop.calls.isEmpty());
	}

	@Test
	public void availabilityNeedsANonEmptySdkList() throws Exception
	{
		// Each row holds a status, a body and the expected boolean; only a 200 answer with at
		// least one sdks entry reports true.
		String[][] cases = {
				{ "200", "{\"data\":{\"waterfall\":{\"sdks\":[{\"name\":\"aerserv\",\"identifier\":\"1\"}]}}}", "true" },
				{ "200", "{\"data\":{\"waterfall\":{\"sdks\":[]}}}", "false" },
				{ "200", "not json", "false" },
				{ "403", "{\"message\":\"Forbidden\"}", "false" } };
		for (String[] c : cases)
		{
			server.answer("/waterfalls.json", Integer.parseInt(c[0]), c[1]);
			MainLoop loop = new MainLoop();
			CommercialBreakSDK.isCommercialBreakAvailable(app, loop);
			MainLoop.finishAsyncTasks();
			// The body serves as the failure message, naming the failing case.
			assertEquals(c[1], "[available " + c[2] + "]", loop.calls.toString());
		}
		assertTrue(server.requestsTo("/waterfalls.json").get(0).query.startsWith("placement=default&api_key="));
	}
}
