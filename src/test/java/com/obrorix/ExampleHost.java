/*
 * Runs one session the way a Unity host would through CombreUnityPlugin: init with a key, an
 * availability check, then a two-ad break. ApiServer answers from the stubs/data directory on a
 * free port, and the three SDK URL settings point at it before any call. System.out is teed into a
 * buffer so the run can stop once the end event has been printed. The original stream and the
 * server are restored in finally.
 */
package com.obrorix;

import android.app.Activity;
import android.widget.VideoView;

import com.obrorix.Unity3d.combre.CombreUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import apiserver.ApiServer;

/**
 * The example host: does what a Unity game's host does with the SDK, against the API server
 * stand-in serving stubs/data, and prints the Unity messages and the server's event lines.
 * Run: mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost
{
	@Test
	public void run() throws Exception
	{
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		final PrintStream stdout = System.out;
		// Each byte goes both to the real stdout and to the buffer, with autoflush on.
		System.setOut(new PrintStream(new OutputStream()
		{
			@Override
			public void write(int b)
			{
				stdout.write(b);
				printed.write(b);
			}
		}, true));

		// Port 0 lets the server pick a free port, read back with getPort.
		ApiServer server = new ApiServer(new File("stubs/data"), 0);
		String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort() + "/v1";
		CommercialBreakSDKUtils.kWaterfall_API_URL = base + "/waterfalls";
		CommercialBreakSDKUtils.kInHouseAd_API_URL = base + "/waterfalls/ads.json";
		CommercialBreakSDKUtils.kEventTrack_API_URL = base + "/waterfalls/events.json";
		try
		{
			final Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
			CombreUnityPlugin.getInstance().setContext(unity);
			// The debug argument "false" matches the no-toast case in CombreUnityPluginTest.
			CombreUnityPlugin.InitCombreNative("example-key", "false");
			CombreUnityPlugin.CheckIsCommercialBreakAvailable();
			MainLoop.finishAsyncTasks();

			CombreUnityPlugin.ShowAdsCombreNative("{\"max_ads\": \"2\"}");
			final Activity activity = MainLoop.launchStartedActivity(unity).get();
			// Each pass finishes any in-house video on screen, so slots that fall through to it
			// still end.
			MainLoop.runUntil(() -> {
				if (MainLoop.find(activity.getWindow().getDecorView(), VideoView.class) != null)
					MainLoop.finishVideo(activity);
				return printed.toString().contains("event combreEnd");
			});
			// Events are sent each on its own thread: give the last ones time to arrive.
			Thread.sleep(500);
		}
		finally
		{
			System.setOut(stdout);
			server.stop();
		}
	}
}
