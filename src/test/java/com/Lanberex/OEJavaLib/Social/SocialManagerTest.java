/*
 * Exercises the engine's shared SocialManager over a live activity with both sign-in clients: API
 * 0 gives Play Games overlays and API 1 GameCircle ones. Every event the manager raises comes back
 * as a "SocialOnEvent n" line, and each test compares the whole list from Received() in order.
 * Both clients sign in a player with alias "Local Player" and id "local", which is what SIGN_IN
 * and PLAYER expect.
 */
package com.Lanberex.OEJavaLib.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.Lanberex.OEJavaLib.AppTestCase;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.amazon.ags.api.AmazonGamesClient;
import com.google.android.gms.games.GamesClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class SocialManagerTest extends AppTestCase
{
	private static final String SIGN_IN = "SocialOnEvent 2", PLAYER = "SocialPlayerChanged Local Player local";

	private final ActivityController<OEJavaActivity> mController = Robolectric.buildActivity(OEJavaActivity.class).setup();
	private final OEJavaActivity mActivity = mController.get();
	private final SocialManager mSocial = OEJavaEngine.mSocialManager;

	@Test
	public void playGamesSignsInUnlocksSubmitsShowsOverlaysAndSignsOut()
	{
		mSocial.SignIn();
		assertTrue(mSocial.isSignedIn());
		mSocial.UnlockAchievement(0, "ach.one", 100);
		mSocial.SubmitLeaderboard(0, "board.one", 1200);

		mSocial.ShowOverlay(0, 2, "board.one");
		Intent overlay = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(GamesClient.ACTION_SHOW_LEADERBOARD, overlay.getAction());
		// GamesClient keeps the highest score per board, here the only one submitted, and puts it
		// in the intent as a Long.
		assertEquals(1200L, overlay.getSerializableExtra("best"));
		shadowOf(mActivity).receiveResult(overlay, Activity.RESULT_CANCELED, null);

		mSocial.SignOut();
		mSocial.UnlockAchievement(0, "ach.one", 100);
		// The list ties each call to its event: 7 for the unlock, 5 for the submit, 9 and 10 for
		// the overlay, and 4 for the sign-out. The 8 comes from the unlock tried after signing
		// out, which GamesClient refuses when no player is connected.
		assertEquals(Arrays.asList(SIGN_IN, PLAYER, "SocialOnEvent 7", "SocialOnEvent 5", "SocialOnEvent 9",
			"SocialOnEvent 10", "SocialOnEvent 4", "SocialOnEvent 8"), Received());
	}

	@Test
	public void gameCircleSignsInShowsOverlaysUnlocksAndSubmits()
	{
		mSocial.EnableGameCircle(true);
		mSocial.Initialise();
		assertTrue(mSocial.NativeIsInitialised() && mSocial.NativeCanSupportAPI(1));

		mSocial.ShowOverlay(1, 1, "");
		assertEquals(AmazonGamesClient.ACTION_SHOW_OVERLAY, shadowOf(mActivity).getNextStartedActivity().getAction());
		// As the expected list shows, each resume signs in again, and the first one also raises 10
		// after the overlay.
		mController.pause().resume().pause().resume();

		mSocial.UnlockAchievement(1, "ach.one", 100);
		mSocial.SubmitLeaderboard(1, "board.one", 50);
		assertEquals(Arrays.asList(SIGN_IN, PLAYER, "SocialOnEvent 9", SIGN_IN, PLAYER, "SocialOnEvent 10",
			SIGN_IN, PLAYER, "SocialOnEvent 7", "SocialOnEvent 5"), Received());
	}

	@Test
	public void gameCircleOverlayBeforeSetupInitialisesAndAFinishingActivityFailsInit()
	{
		mSocial.EnableGameCircle(true);
		mSocial.ShowOverlay(1, 1, "");
		assertNull(shadowOf(mActivity).getNextStartedActivity());

		mActivity.finish();
		SocialManager another = new SocialManager();
		another.EnableGameCircle(true);
		another.Initialise();
		// AmazonGamesClient.initialize returns false for a finishing activity, so this manager
		// stays uninitialised and raises event 1.
		assertFalse(another.NativeIsInitialised());
		assertEquals(Arrays.asList(SIGN_IN, PLAYER, "SocialOnEvent 1"), Received());
	}
}
