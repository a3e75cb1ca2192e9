/*
 * Stand-in for the Flurry analytics SDK, which is not served with onStartSession(Context, String):
 * sessions and events are logged through android.util.Log with the tag "FlurryAgent" instead of
 * being sent to the analytics service.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	// The SDK's own console settings are only kept: the stand-in's records are always logged.
	private static boolean sLogEnabled = false;
	private static int sLogLevel = Log.WARN;

	public static void setLogEnabled(boolean enabled)
	{
		sLogEnabled = enabled;
	}

	public static void setLogLevel(int level)
	{
		sLogLevel = level;
	}

	public static void onStartSession(Context context, String apiKey)
	{
		Record("session started " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Record("session ended");
	}

	public static void logEvent(String event)
	{
		Record("event " + event);
	}

	public static void logEvent(String event, Map<String, String> parameters)
	{
		Record("event " + event + " " + parameters);
	}

	private static void Record(String text)
	{
		Log.i(TAG, text);
	}
}
