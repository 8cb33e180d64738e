/*
 * Drives whole commercial breaks through CommercialBreakSDK.showVideoAd and the activity it asks
 * for, with a TestServer serving the waterfall and the in-house ad and collecting events. Each
 * case builds a waterfall from a JSON sdks list, launches the recorded intent, then pumps the main
 * looper with MainLoop until the expected callback appears. Checks cover both the callback
 * sequence on MainLoop and the tracked events, compared as sorted lists so arrival order does not
 * matter.
 */
package com.obrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.liverail.library.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommercialBreakTest
{
	/**
	 * TestServer.events sorts data keys, so placement_id and waterfall_id always come last; w1
	 * matches the id that start() puts in every waterfall.
	 */
	private static final String END = " placement_id=default waterfall_id=w1";

	private TestServer server;
	private MainLoop loop;
	private Activity host;

	@Before
	public void setUp() throws Exception
	{
		server = new TestServer();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Resets the statics that init sets, to three ads, the close_cutton flag off and the
		// countdown shown, since earlier tests may have changed them.
		CommercialBreakSDKActivity.m_nDefaultMaxAds = 3;
		CommercialBreakSDKActivity.m_bIsClose_cuttonDefault = false;
		CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreenDefault = false;
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * Options are flattened name and value pairs, so start(sdks, "max_ads", "2") yields
	 * {max_ads=2}; an odd count overruns the array.
	 */
	private ActivityController<CommercialBreakSDKActivity> start(String sdks, String... options) throws Exception
	{
		// Clearing the log lets assertEvents see only this break's events when a test runs several
		// breaks.
		server.requests.clear();
		server.answer("/waterfalls.json", 200, "{\"data\":{\"waterfall\":{\"id\":\"w1\",\"sdks\":" + sdks + "}}}");
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < options.length; i += 2)
			params.put(options[i], options[i + 1]);
		loop = new MainLoop();
		// Robolectric only records the start request, so the next line builds and sets up the
		// activity from that intent.
		CommercialBreakSDK.showVideoAd(host, params, loop);
		return MainLoop.launchStartedActivity(host);
	}

	private void assertEvents(String... expected) throws Exception
	{
		// The wait ends once enough events have arrived; the comparison then needs the same lines,
		// duplicates included.
		MainLoop.waitFor(() -> server.events().size() >= expected.length);
		List<String> sorted = new ArrayList<String>(Arrays.asList(expected));
		List<String> events = new ArrayList<String>(server.events());
		Collections.sort(sorted);
		Collections.sort(events);
		assertEquals(sorted, events);
	}

	/**
	 * For example, ad("fill", "aerserv", "a1") gives "fill ad_sdk=aerserv channel=a1
	 * placement_id=default waterfall_id=w1".
	 */
	private static String ad(String event, String sdk, String channel)
	{
		return event + " ad_sdk=" + sdk + " channel=" + channel + END;
	}

	@Test
	public void eachNetworkFillsOrFallsThrough() throws Exception
	{
		// The first five entries are expected to go unfilled and the last yume entry to fill; the
		// identifier becomes the channel, and AerServ is tracked lower-cased.
		start("[{\"name\":\"yume\",\"identifier\":\"\",\"url\":\"https://ads.example.com/\"},{\"name\":\"yume\",\"identifier\":\"d0\"},"
				+ "{\"name\":\"AerServ\",\"identifier\":\"\"},"
				+ "{\"name\":\"brightroll\",\"identifier\":\"abc\"},{\"name\":\"liverail\",\"identifier\":\"\"},"
				+ "{\"name\":\"yume\",\"identifier\":\"d1\",\"url\":\"https://ads.example.com/\"}]", "max_ads", "1");
		// With one ad no countdown runs, so waitFor, which never moves the clock, is enough.
		MainLoop.waitFor(() -> loop.called("complete 1-1"));
		assertEquals("[start, adStart, adComplete, complete 1-1]", loop.calls.toString());
		assertEvents("combreStart ads_expected=1" + END, ad("noFill", "yume", ""), ad("noFill", "yume", "d0"), ad("noFill", "aerserv", ""),
				ad("noFill", "brightroll", "abc"), ad("noFill", "liverail", ""), ad("fill", "yume", "d1"),
				"combreEnd ads_expected=1 ads_shown=1" + END);

		// Each row is a network name and its identifier; a vast entry is tracked under ad_sdk
		// liverail.
		String[][] fills = { { "aerserv", "a1" }, { "brightroll", "42" }, { "vast", "p9" } };
		for (String[] fill : fills)
		{
			start("[{\"name\":\"" + fill[0] + "\",\"identifier\":\"" + fill[1] + "\"}]", "max_ads", "2", "show_countdown_screen", "false");
			// Here the looper's clock is moved on while waiting for the second slot.
			MainLoop.runUntil(() -> loop.called("complete 2-2"));
			assertEquals("[start, adStart, adComplete, adStart, adComplete, complete 2-2]", loop.calls.toString());
			String sdk = fill[0].equals("vast") ? "liverail" : fill[0];
			// One network fills both slots, so its fill line appears twice.
			assertEvents("combreStart ads_expected=2" + END, ad("fill", sdk, fill[1]), ad("fill", sdk, fill[1]),
					"combreEnd ads_expected=2 ads_shown=2" + END);
		}

		// A LiveRail ad that the user closes before it completes fills nothing.
		CommercialBreakSDKActivity activity = start("[{\"name\":\"liverail\",\"identifier\":\"p9\"}]", "max_ads", "1").get();
		// Waits until the AdView is in the view tree and visible, so the click reaches the shown
		// ad.
		MainLoop.waitFor(() -> MainLoop.find(activity.getWindow().getDecorView(), AdView.class) != null
				&& MainLoop.find(activity.getWindow().getDecorView(), AdView.class).getVisibility() == View.VISIBLE);
		MainLoop.find(activity.getWindow().getDecorView(), AdView.class).performClick();
		// The closed ad gives adStart without adComplete and a success count of 0, so complete
		// reads 1-0.
		MainLoop.waitFor(() -> loop.called("complete 1-0"));
		assertEquals("[start, adStart, complete 1-0]", loop.calls.toString());
		assertEvents("combreStart ads_expected=1" + END, ad("noFill", "liverail", "p9"), "combreEnd ads_expected=1 ads_shown=0" + END);
	}

	@Test
	public void inHouseAdFillsSlotsThatNoNetworkFills() throws Exception
	{
		// No video: the slot ends at once. An empty waterfall tracks no combreStart.
		server.answer("/waterfalls/ads.json", 200, "{\"data\":{\"ad\":{}}}");
		start("[]", "max_ads", "1");
		MainLoop.waitFor(() -> loop.called("complete 1-0"));
		// The in-house slot reports adStart but no adComplete.
		assertEquals("[start, adStart, complete 1-0]", loop.calls.toString());
		assertEvents("combreEnd ads_expected=1 ads_shown=0" + END);

		// This answer stays for the rest of the test, so both slots below fall through to the same
		// video.
		server.answer("/waterfalls/ads.json", 200, "{\"data\":{\"ad\":{\"video\":\"https://www.example.com/ad.mp4\",\"click_through\":\"https://www.example.com/\"}}}");
		// The aerserv entry is tracked as noFill below, so each slot ends in the in-house video.
		ActivityController<CommercialBreakSDKActivity> controller = start("[{\"name\":\"aerserv\",\"identifier\":\"\"}]", "max_ads", "2",
				"show_countdown_screen", "false");
		CommercialBreakSDKActivity activity = controller.get();
		MainLoop.waitFor(() -> MainLoop.find(activity.getWindow().getDecorView(), VideoView.class) != null);
		VideoView video = MainLoop.find(activity.getWindow().getDecorView(), VideoView.class);
		// Robolectric's shadow exposes the URI the VideoView was given.
		assertEquals("https://www.example.com/ad.mp4", shadowOf(video).getVideoURIString());

		// A tap opens the click-through; back in the activity the video goes on where it was.
		video.seekTo(1500);
		// A lone ACTION_DOWN is enough to start the click-through; no ACTION_UP is sent.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://www.example.com/", browser.getAction() + " " + browser.getData());
		// Rewinding to 0 before pause and resume shows that resume seeks back to the saved 1500.
		video.seekTo(0);
		controller.pause().resume();
		assertEquals(1500, video.getCurrentPosition());

		MainLoop.finishVideo(activity);
		// Three calls means the second slot's adStart has come; its new VideoView must be present
		// too.
		MainLoop.waitFor(() -> loop.calls.size() == 3 && MainLoop.find(activity.getWindow().getDecorView(), VideoView.class) != null);
		MainLoop.finishVideo(activity);
		MainLoop.waitFor(() -> loop.called("complete 2-0"));
		// Both videos played to the end, yet no adComplete or success is counted, so only network
		// fills count.
		assertEquals("[start, adStart, adStart, complete 2-0]", loop.calls.toString());
		// After its last slot the activity finishes itself.
		assertTrue(activity.isFinishing());
		assertEvents("combreStart ads_expected=2" + END, ad("noFill", "aerserv", ""), ad("noFill", "aerserv", ""),
				"combreEnd ads_expected=2 ads_shown=0" + END);
	}

	@Test
	public void optionsSetTheCountdown() throws Exception
	{
		String aerserv = "[{\"name\":\"aerserv\",\"identifier\":\"a1\"}]";
		// "abc" is not a number, so the setUp default of 3 applies, as the "1 of 3" text shows.
		CommercialBreakSDKActivity activity = start(aerserv, "max_ads", "abc").get();
		MainLoop.waitFor(() -> activity.viewCountDown.getVisibility() == View.VISIBLE);
		assertEquals("Loading Commercial\n1 of 3", activity.textViewCountDown.getText().toString());
		// Back is ignored during the break.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// The countdown holds the first ad for about four seconds: at 3900 ms only start has
		// fired, and by 4100 ms adStart has.
		MainLoop.advance(3900);
		assertEquals("[start]", loop.calls.toString());
		MainLoop.advance(200);
		assertTrue(loop.called("adStart"));
		MainLoop.waitFor(() -> activity.viewCountDown.getVisibility() == View.VISIBLE);
		// After each ad the countdown shows again for the next slot.
		assertEquals("Loading Commercial\n2 of 3", activity.textViewCountDown.getText().toString());
		// runUntil lets each later countdown run out until all three slots are filled.
		MainLoop.runUntil(() -> loop.called("complete 3-3"));
		assertTrue(activity.isFinishing());

		// The intent is consumed here so the next start() launches its own intent, not this one.
		CommercialBreakSDK.showVideoAd(host, Collections.singletonMap("max_ads", "0"), loop);
		shadowOf(host).getNextStartedActivity();
		// Read before any activity runs, so showVideoAd itself falls back to the default for 0.
		assertEquals(3, CommercialBreakSDKActivity.m_nMaxAds);

		// Without a countdown screen the break runs on with no time passing.
		String[][] noCountdown = { { "show_countdown_screen", "false" }, { "max_ads", "1" } };
		for (String[] option : noCountdown)
		{
			// Either option alone removes the countdown.
			CommercialBreakSDKActivity quick = start(aerserv, option).get();
			MainLoop.waitFor(() -> loop.calls.get(loop.calls.size() - 1).startsWith("complete"));
			assertEquals(View.GONE, quick.viewCountDown.getVisibility());
		}
	}

	@Test
	public void closeButtonAsksWhetherToGoOn() throws Exception
	{
		// close_button true overrides the false default from setUp for this break.
		CommercialBreakSDKActivity activity = start("[{\"name\":\"aerserv\",\"identifier\":\"a1\"}]", "close_button", "true", "max_ads", "2").get();
		MainLoop.waitFor(() -> activity.viewCountDown.getVisibility() == View.VISIBLE);
		activity.viewCloseCommercialBreak.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// While the dialog is open, five seconds pass with no adStart.
		MainLoop.advance(5000);
		assertEquals("[start]", loop.calls.toString());

		// Yes carries on with the break.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLoop.runUntil(() -> loop.called("adComplete") && activity.viewCountDown.getVisibility() == View.VISIBLE);
		activity.viewCloseCommercialBreak.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// After one filled ad, the second tap offers this reward-worded negative button, which
		// ends the break.
		assertEquals("I don't want my reward", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MainLoop.waitFor(() -> loop.called("complete 2-1"));
		// One of two slots filled, so complete reads 2-1.
		assertEquals("[start, adStart, adComplete, complete 2-1]", loop.calls.toString());
		assertTrue(activity.isFinishing());
		assertEvents("combreStart ads_expected=2" + END, ad("fill", "aerserv", "a1"), "combreEnd ads_expected=2 ads_shown=1" + END);
	}
}
