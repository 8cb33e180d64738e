/*
 * Checks the event request that trackEvent sends: method, path, query, JSON body and the
 * Device-Info header. The context and key are set directly on CommercialBreakSDKUtils's static
 * fields. The post completes off the main thread, so the test waits on the server's request log.
 */
package com.obrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommercialBreakSDKUtilsTest
{
	private final TestServer server;

	public CommercialBreakSDKUtilsTest() throws Exception
	{
		server = new TestServer();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void trackEventPostsTheEventWithKeyAndDeviceInfo() throws Exception
	{
		CommercialBreakSDKUtils.m_context = RuntimeEnvironment.getApplication();
		CommercialBreakSDKUtils.m_strAPIKey = "KEY9";
		CommercialBreakSDKUtils.trackEvent("fill", Collections.<String, Object> singletonMap("ad_sdk", "aerserv"));
		MainLoop.waitFor(() -> server.requests.size() == 1);

		TestServer.Request request = server.requests.get(0);
		assertEquals("POST /v1/waterfalls/events.json api_key=KEY9", request.method + " " + request.path + " " + request.query);
		// Re-serialising the body through JSONObject takes whitespace out of the comparison.
		assertEquals("{\"data\":{\"events\":[{\"name\":\"fill\",\"data\":{\"ad_sdk\":\"aerserv\"},\"_meta\":{}}]}}",
				new JSONObject(request.body).toString());
		// The pattern fixes the field order and the semicolon separators, requires com.obrorix as
		// bundle id, an empty sdk_platform and sdk_version 1.0.0.
		assertTrue(request.deviceInfo, request.deviceInfo.matches("app_name=[^;]*;app_version=.*;app_bundle_id=com\\.obrorix;.*"
				+ "device_resolution=\\d+x\\d+;os_name=Android;os_version=[^;]+;sdk_platform=;android_id=[^;]*;sdk_version=1\\.0\\.0"));
	}
}
