/*
 * Wraps FlurryAgent analytics and publishes the most recently constructed instance in a static
 * field, so the static LogEvent helpers can log from anywhere. Session start and end take the
 * current activity, and events logged before any instance exists are dropped silently.
 */
package com.jalnero.TransportTycoon;

import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHandler 
{
	/**
	 * Each constructor call overwrites this, so the newest instance receives all static logging
	 * calls.
	 */
	public static FlurryHandler mainFlurryHandler = null;
	
	public FlurryHandler()
	{
		mainFlurryHandler = this;
	}
	
	public void OnStart(OEJavaActivity view)	
	{
		 FlurryAgent.setLogEnabled(BuildConfig.DEBUG);
		 // Debug builds log at VERBOSE; release builds raise the threshold to ASSERT, which hides
		 // ordinary Flurry log output.
		 FlurryAgent.setLogLevel( BuildConfig.DEBUG ? Log.VERBOSE : Log.ASSERT );
		 FlurryAgent.onStartSession(view, "YOUR_FLURRY_API_KEY");
	}
	
	public void OnStop(OEJavaActivity view)	
	{
		FlurryAgent.onEndSession(view);
	}
	
	public void OnLogEvent(String event)
	{
		FlurryAgent.logEvent(event);
	}
	
    /**
     * Wraps the single name/value pair in a one-entry map because FlurryAgent takes event
     * parameters as a map.
     */
    public void OnLogEventParam(String event, String paramName, String paramValue)
    {
    	Map<String, String> params = new HashMap<String, String>();

    	params.put(paramName, paramValue);

    	FlurryAgent.logEvent(event, params);
    }
	
	public static void LogEvent( String event )
	{
		if( mainFlurryHandler != null )
		{
			mainFlurryHandler.OnLogEvent(event);
		}
	}
	
	public static void LogEventParam( String event, String paramName, String paramValue )
	{
		if( mainFlurryHandler != null )
		{
			mainFlurryHandler.OnLogEventParam(event, paramName, paramValue);
		}
	}
}
