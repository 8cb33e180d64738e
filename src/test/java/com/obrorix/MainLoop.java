/*
 * Test helper with two roles: static methods that pump Robolectric's paused main looper until a
 * condition holds, and an instance that records each SDK callback as a short string. waitFor only
 * runs tasks already due, runUntil also moves the looper clock in 100 ms steps so delayed posts
 * fire, and finishAsyncTasks queues a marker task behind pending AsyncTasks. Tests pass a fresh
 * instance to each SDK call and compare its calls list.
 */
package com.obrorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.obrorix.adsdks.CommercialBreakSDKAvailableCallback;
import com.obrorix.adsdks.CommercialBreakSDKInitCallback;
import com.obrorix.adsdks.CommercialBreakSDKVideoCallback;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the main looper the way a device would while requests, ad networks and timers answer, and
 * records the SDK's callbacks.
 */
public class MainLoop implements CommercialBreakSDKInitCallback, CommercialBreakSDKAvailableCallback, CommercialBreakSDKVideoCallback
{
	public interface Condition
	{
		boolean holds() throws Exception;
	}

	/**
	 * CopyOnWriteArrayList lets the test thread iterate and print the list while callbacks append;
	 * a one-ad fill records [start, adStart, adComplete, complete 1-1].
	 */
	public final List<String> calls = new CopyOnWriteArrayList<String>();

	/** Runs what is due on the main looper, without moving its clock, until the condition holds. */
	public static void waitFor(Condition condition) throws Exception
	{
		// The limit is 15 s of wall-clock time; the 10 ms sleep gives background threads time to
		// post results.
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			// idle runs everything due now, including results posted by other threads since the
			// last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** Waits until the AsyncTasks started so far have reported back: they run one after another. */
	public static void finishAsyncTasks() throws Exception
	{
		// A one-element array lets the anonymous task set the flag from onPostExecute.
		final boolean[] done = { false };
		// execute uses the serial executor, so this task runs after those already queued. Their
		// results reach the main looper first, and idle delivers them before the flag is set.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... args)
			{
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	/** Moves the main looper's clock on, as time passes on a device. */
	public static void advance(long millis)
	{
		// Runs every task due within the next millis and leaves the clock at the end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Like waitFor, but the main looper's clock moves on as on a device, so timers fire. */
	public static void runUntil(Condition condition) throws Exception
	{
		// Each pass moves the clock 100 ms, so a four-second countdown takes about 40 passes
		// within the 30 s limit.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// The condition is checked first, so no time passes if it already holds.
			advance(100);
			Thread.sleep(5);
		}
	}

	/** Starts the activity that the given one asked Android to start. */
	public static ActivityController<CommercialBreakSDKActivity> launchStartedActivity(Activity from)
	{
		// Consumes the recorded intent, so each call launches a different one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(CommercialBreakSDKActivity.class, intent).setup();
	}

	/**
	 * Depth-first search that returns the first view of the type, the root included, or null.
	 */
	public static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Ends the in-house video that is playing, as the device's player does. */
	public static void finishVideo(Activity activity)
	{
		// The listener is called with null for the MediaPlayer; with no VideoView on screen this
		// throws.
		shadowOf(find(activity.getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion(null);
	}

	public boolean called(String call)
	{
		return calls.contains(call);
	}

	@Override
	public void onCommercialBreakSDKInit()
	{
		calls.add("init");
	}

	@Override
	public void onCommercialBreakSDKIsAvailable(boolean isAdAvailable)
	{
		calls.add("available " + isAdAvailable);
	}

	@Override
	public void onCommercialBreakStart()
	{
		calls.add("start");
	}

	@Override
	public void onCommercialBreakAdStart()
	{
		calls.add("adStart");
	}

	@Override
	public void onCommercialBreakAdComplete()
	{
		calls.add("adComplete");
	}

	@Override
	public void onCommercialBreakComplete(int maxAds, int successAds)
	{
		// For example, two slots with one success record "complete 2-1".
		calls.add("complete " + maxAds + "-" + successAds);
	}
}
