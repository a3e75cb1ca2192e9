package com.Lanberex.OEJavaLib.Social;

import android.content.Intent;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.google.android.gms.games.GamesClient;

/**
 * Wraps the Play Games client for SocialManager and reports each result to the game as a
 * SocialEventType ordinal.
 */
public class GPGSHandler
    implements    GamesClient.ConnectionCallbacks
{
	/**
	 * Flag of the googlePlayAPIs argument that asks for the games client.
	 */
	public static final int CLIENT_GAMES = 1;
	private static final int REQUEST_OVERLAY = 9001;

	private final int			mRequestedClients;
	private GamesClient			mGamesClient = null;
	/**
	 * Set by a user sign-in and cleared by sign-out, so each start signs in again until then.
	 */
	private boolean				mConnectOnStart = false;

	public GPGSHandler(int googlePlayAPIs)
	{
		mRequestedClients = googlePlayAPIs;
	}

	public void OnActivityCreate()
	{
		if( (mRequestedClients & CLIENT_GAMES) != 0 )
		{
			mGamesClient = new GamesClient(this);
		}
	}

	public void OnActivityStart()
	{
		if( mGamesClient != null && mConnectOnStart )
		{
			mGamesClient.connect();
		}
	}

	public void OnActivityStop()
	{
		if( mGamesClient != null )
		{
			mGamesClient.disconnect();
		}
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		if( requestCode == REQUEST_OVERLAY )
		{
			SendEvent(SocialManager.SocialEventType.SOCIAL_EVENT_OVERLAY_DID_HIDE);
		}
	}

	public void Destroy()
	{
		OnActivityStop();
		mGamesClient = null;
	}

	@Override
	public void onConnected(GamesClient.Player player)
	{
		SendEvent(SocialManager.SocialEventType.SOCIAL_EVENT_DID_SIGN_IN);

		if( OEJavaEngine.MainOEActivity != null )
		{
			OEJavaEngine.MainOEActivity.SocialPlayerChanged(player.getDisplayName(), player.getPlayerId());
		}
	}

	public void beginUserInitiatedSignIn()
	{
		// Without the games client there is nothing to sign in to.
		if( mGamesClient == null )
		{
			SendEvent(SocialManager.SocialEventType.SOCIAL_EVENT_DID_SIGN_IN_FAIL);
			return;
		}

		mConnectOnStart = true;
		mGamesClient.connect();
	}

	public void signOut()
	{
		mConnectOnStart = false;

		if( isSignedIn() )
		{
			mGamesClient.disconnect();
			SendEvent(SocialManager.SocialEventType.SOCIAL_EVENT_DID_SIGN_OUT);
		}
	}

	public boolean isSignedIn()
	{
		return mGamesClient != null && mGamesClient.isConnected();
	}

	public void ShowOverlay(int overlayType, String leaderboardID)
	{
		if( !isSignedIn() || OEJavaEngine.MainOEActivity == null )
		{
			return;
		}

		// An empty leaderboard ID shows every leaderboard; any other overlay type shows the
		// achievements.
		Intent overlay;
		if( overlayType != SocialManager.SocialOverlayType.SOCIAL_OVERLAY_LEADERBOARDS.ordinal() )
		{
			overlay = mGamesClient.getAchievementsIntent();
		}
		else if( leaderboardID == null || leaderboardID.isEmpty() )
		{
			overlay = mGamesClient.getAllLeaderboardsIntent();
		}
		else
		{
			overlay = mGamesClient.getLeaderboardIntent(leaderboardID);
		}

		OEJavaEngine.MainOEActivity.startActivityForResult(overlay, REQUEST_OVERLAY);
		SendEvent(SocialManager.SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW);
	}

	public void UnlockAchievement(String achievementID, float percentage)
	{
		// Play Games achievements here are all or nothing, so any call unlocks.
		if( mGamesClient != null && mGamesClient.unlockAchievement(achievementID) )
		{
			SendEvent(SocialManager.SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK);
		}
		else
		{
			SendEvent(SocialManager.SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK_FAIL);
		}
	}

	public void SubmitLeaderboard(String leaderboardID, long score)
	{
		if( mGamesClient != null && mGamesClient.submitScore(leaderboardID, score) )
		{
			SendEvent(SocialManager.SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT);
		}
		else
		{
			SendEvent(SocialManager.SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT_FAIL);
		}
	}

	private void SendEvent(SocialManager.SocialEventType eventType)
	{
		if( OEJavaEngine.MainOEActivity != null )
		{
			OEJavaEngine.MainOEActivity.SocialOnEvent(eventType.ordinal());
		}
	}
}
