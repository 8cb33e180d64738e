/*
 * Test HTTP server built on the JDK's com.sun.net.httpserver, with one handler for every path.
 * Tests register replies with answer; the handler logs each request and replies from that table,
 * and requestsTo and events read the log back. Both collections are concurrent because the handler
 * runs on the server's thread while tests use them. The newest instance's constructor decides
 * where the SDK sends requests.
 */
package com.obrorix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HTTP server on 127.0.0.1 for the tests: answers each path from a table (404 otherwise, 200 for
 * events), records every request, and points the SDK's three URL settings at itself.
 */
public class TestServer implements HttpHandler
{
	public static class Request
	{
		/**
		 * query is null when the URL has none, and deviceInfo is null when the header is absent.
		 */
		public String method, path, query, body, deviceInfo;
	}

	/**
	 * Ends in /v1, and the path argument of answer and requestsTo is relative to it:
	 * "/waterfalls.json" matches /v1/waterfalls.json.
	 */
	public final String base;
	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	/**
	 * Maps a path to {status, body}; answering the same path again replaces the earlier reply.
	 */
	private final Map<String, Object[]> m_answers = new ConcurrentHashMap<String, Object[]>();
	private final HttpServer m_server;

	public TestServer() throws IOException
	{
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/", this);
		m_server.start();
		base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + m_server.getAddress().getPort() + "/v1";
		CommercialBreakSDKUtils.kWaterfall_API_URL = base + "/waterfalls";
		CommercialBreakSDKUtils.kInHouseAd_API_URL = base + "/waterfalls/ads.json";
		CommercialBreakSDKUtils.kEventTrack_API_URL = base + "/waterfalls/events.json";
	}

	public void answer(String path, int status, String body)
	{
		m_answers.put("/v1" + path, new Object[] { status, body });
	}

	public void stop()
	{
		m_server.stop(0);
	}

	public List<Request> requestsTo(String path)
	{
		List<Request> found = new ArrayList<Request>();
		for (Request request : requests)
			if (request.path.equals("/v1" + path))
				found.add(request);
		return found;
	}

	/** Each posted event as "name key=value ...", its data's keys in order. */
	public List<String> events() throws JSONException
	{
		List<String> events = new ArrayList<String>();
		for (Request request : requestsTo("/waterfalls/events.json"))
		{
			// Only the first entry of each request's events array is read.
			JSONObject event = new JSONObject(request.body).getJSONObject("data").getJSONArray("events").getJSONObject(0);
			StringBuilder line = new StringBuilder(event.getString("name"));
			JSONObject data = event.getJSONObject("data");
			// Sorting the keys makes lines independent of JSON key order, for example "fill
			// ad_sdk=aerserv channel=a1 ...".
			TreeSet<String> keys = new TreeSet<String>();
			for (Iterator<String> it = data.keys(); it.hasNext(); )
				keys.add(it.next());
			for (String key : keys)
				line.append(' ').append(key).append('=').append(data.get(key));
			events.add(line.toString());
		}
		return events;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		request.query = exchange.getRequestURI().getQuery();
		request.deviceInfo = exchange.getRequestHeaders().getFirst("Device-Info");
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; )
			body.write(b);
		// A request with no body becomes an empty string.
		request.body = body.toString("UTF-8");
		requests.add(request);

		Object[] answer = m_answers.get(request.path);
		if (answer == null)
			answer = request.path.endsWith("/events.json") ? new Object[] { 200, "{}" } : new Object[] { 404, "{\"message\":\"Not found\"}" };
		byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
		// The length counts bytes, not characters; an empty body gives 0, which the JDK server
		// sends chunked.
		exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
