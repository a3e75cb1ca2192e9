/*
 * Checks how the application and activity set up and tear down the engine's static fields, and
 * what reaches the Flurry analytics agent. FlurryAgent writes each session and event through Log.i
 * under the tag "FlurryAgent", so FlurryRecords reads those lines back from ShadowLog in the order
 * they were logged.
 */
package com.jalnero.TransportTycoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.Lanberex.OEJavaLib.AppTestCase;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OEJavaApplicationTest extends AppTestCase
{
	private static List<String> FlurryRecords()
	{
		List<String> records = new ArrayList<>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent") )
		{
			records.add(item.msg);
		}
		return records;
	}

	@Test
	public void startEnablesThePlayModulesAndTerminateDestroysTheEngineOnce() throws Exception
	{
		OEJavaApplication app = (OEJavaApplication) RuntimeEnvironment.getApplication();
		assertSame(app, OEJavaEngine.mEngineInterface);
		// At start-up API 0 is supported and API 1 is not.
		assertTrue(OEJavaEngine.mSocialManager.NativeCanSupportAPI(0));
		assertFalse(OEJavaEngine.mSocialManager.NativeCanSupportAPI(1));

		// Once billing is bound, terminating unbinds it.
		WaitForPurchaseSetup();
		app.onTerminate();
		// The repeated call checks that terminating a second time, with the engine already gone,
		// passes without error.
		app.onTerminate();
		assertNull(OEJavaEngine.mSocialManager);
		assertNull(OEJavaEngine.mEngineInterface);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void activityOpensAnalyticsSessionReachesTheGameAndFinishesOnBack()
	{
		ActivityController<OEJavaActivity> controller = Robolectric.buildActivity(OEJavaActivity.class).setup();
		OEJavaActivity activity = controller.get();
		assertSame(activity, OEJavaEngine.MainOEActivity);

		// Calling SocialOnEvent directly is enough for the event to be received, with no manager
		// involved.
		activity.SocialOnEvent(2);
		assertEquals(Arrays.asList("SocialOnEvent 2"), Received());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// By the end of this teardown the Flurry session has been closed and MainOEActivity
		// cleared.
		controller.pause().stop().destroy();
		assertNull(OEJavaEngine.MainOEActivity);
		assertEquals(Arrays.asList("session started YOUR_FLURRY_API_KEY", "session ended"), FlurryRecords());
	}

	@Test
	public void analyticsEventsReachFlurryWithTheirParameter()
	{
		FlurryHandler.LogEvent("level_done");
		FlurryHandler.LogEventParam("bought", "item", "truck");
		// A parameter map is appended through its toString, so one pair prints as {item=truck}.
		assertEquals(Arrays.asList("event level_done", "event bought {item=truck}"), FlurryRecords());
	}
}
