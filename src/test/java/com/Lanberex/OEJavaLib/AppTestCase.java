package com.Lanberex.OEJavaLib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each test runs in the started app. Helpers read what reached the game, as the native stand-in
 * logged it, and wait for work that ends on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	public static List<String> Received()
	{
		List<String> events = new ArrayList<>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag("OEGame") )
		{
			events.add(item.msg);
		}
		return events;
	}

	public static void WaitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while( !condition.call() )
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The app's in-app purchase setup ends on the main thread once its billing is bound; waiting
	 * for it keeps it out of the next test.
	 */
	@After
	public void WaitForPurchaseSetup() throws Exception
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		WaitFor(() -> app.getBoundServiceConnections().size() + app.getUnboundServiceConnections().size() > 0);
	}
}
