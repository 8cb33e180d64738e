// Stand-in for the SDK's API server (the ad waterfall service, not available here), on the JDK's
// built-in HTTP server. A GET answers the file at its path under the data folder, or 404; a POST to
// .../events.json prints each event's name and data, one line each. Every request needs an api_key.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ApiServer implements HttpHandler
{
	private final File m_dataDir;
	private final HttpServer m_server;

	/** Serves dataDir on 127.0.0.1; port 0 takes a free one. */
	public ApiServer(File dataDir, int port) throws IOException
	{
		m_dataDir = dataDir;
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", this);
		m_server.start();
	}

	public int getPort()
	{
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] body = readAll(exchange.getRequestBody());
		try
		{
			if (query == null || !("&" + query).matches(".*&api_key=[^&]+.*"))
			{
				answer(exchange, 401, "{\"message\": \"Missing API key\"}".getBytes(StandardCharsets.UTF_8));
			}
			else if (exchange.getRequestMethod().equals("POST") && path.endsWith("/events.json"))
			{
				JSONArray events = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("events");
				for (int i = 0; i < events.length(); i++)
				{
					JSONObject event = events.getJSONObject(i);
					System.out.println("event " + event.getString("name") + " " + event.optJSONObject("data"));
				}
				answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
			}
			else if (new File(m_dataDir, path).isFile())
			{
				answer(exchange, 200, Files.readAllBytes(new File(m_dataDir, path).toPath()));
			}
			else
			{
				answer(exchange, 404, "{\"message\": \"Not found\"}".getBytes(StandardCharsets.UTF_8));
			}
		}
		catch (Exception ex)
		{
			answer(exchange, 400, "{\"message\": \"Bad request\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
