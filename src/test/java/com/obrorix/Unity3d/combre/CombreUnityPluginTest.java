/*
 * Checks that each SDK callback routed through CombreUnityPlugin becomes a UnitySendMessage line
 * to CombreGO on System.out. Stdout is captured for the whole run and restored, with the server
 * stopped, in finally. The run covers init with debug on, an availability check, a one-ad break
 * that starts from unparsable params, and a second init with debug off.
 */
package com.obrorix.Unity3d.combre;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obrorix.MainLoop;
import com.obrorix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CombreUnityPluginTest
{
	@Test
	public void eachSdkCallbackReachesUnity() throws Exception
	{
		TestServer server = new TestServer();
		server.answer("/waterfalls/init.json", 200, "{\"data\":{\"init\":{\"max_ads\":1}}}");
		server.answer("/waterfalls.json", 200, "{\"data\":{\"waterfall\":{\"sdks\":[{\"name\":\"aerserv\",\"identifier\":\"a1\"}]}}}");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
			CombreUnityPlugin.getInstance().setContext(unity);
			// With debug "true", the init callback also shows a toast and the availability
			// callback an alert dialog.
			CombreUnityPlugin.InitCombreNative("KEY", "true");
			MainLoop.finishAsyncTasks();
			assertEquals("onCommercialBreakSDKInit", ShadowToast.getTextOfLatestToast());

			CombreUnityPlugin.CheckIsCommercialBreakAvailable();
			MainLoop.finishAsyncTasks();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog message carries the boolean, and its positive button reads OK.
			assertEquals("onCommercialBreakSDKIsAvailable : true OK", shadowOf(dialog).getMessage() + " "
					+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

			// Params that are not JSON start the break with the defaults from init.
			CombreUnityPlugin.ShowAdsCombreNative("not json");
			MainLoop.launchStartedActivity(unity);
			// The end of the break is seen from the printed message, since the plugin is the
			// callback here.
			MainLoop.waitFor(() -> out.toString().contains("NativeCallOnCommercialBreakComplete"));

			// Without debug, no toast.
			int toasts = ShadowToast.shownToastCount();
			CombreUnityPlugin.InitCombreNative("KEY", "false");
			MainLoop.finishAsyncTasks();
			assertEquals(toasts, ShadowToast.shownToastCount());
		}
		finally
		{
			System.setOut(stdout);
			server.stop();
		}
		List<String> messages = new ArrayList<String>();
		for (String line : out.toString().split("\n"))
			if (line.startsWith("UnitySendMessage CombreGO "))
				messages.add(line.substring("UnitySendMessage CombreGO NativeCallOn".length()));
		// The break's counts arrive as maxAds-successAds, and the last entry shows init is still
		// sent with debug off.
		assertEquals("[CommercialBreakSDKInit onCommercialBreakSDKInit, CommercialBreakSDKIsAvailable true, "
				+ "CommercialBreakStart onCommercialBreakStart, CommercialBreakAdStart onCommercialBreakAdStart, "
				+ "CommercialBreakAdComplete onCommercialBreakAdComplete, CommercialBreakComplete 1-1, "
				+ "CommercialBreakSDKInit onCommercialBreakSDKInit]", messages.toString());
	}
}
