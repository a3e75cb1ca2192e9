/*
 * Holds the GameCircle client between its ready callback and the next pause, and passes sign-in,
 * achievement, leaderboard and overlay results to the listener given to Setup. OnResume starts
 * initialisation, and onServiceReady stores the client and player details and reports the sign-in.
 * Unlocks, submissions and overlays each check for a client, so anything asked for before
 * onServiceReady or after OnPause is silently skipped.
 */
package com.Lanberex.OEJavaLib.Social;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.amazon.ags.api.AmazonGamesClient;

/**
 * Wraps the GameCircle client for SocialManager, which hears of each result through the listener.
 */
public class GameCircleHandler
    implements    AmazonGamesClient.AmazonGamesCallback
{
	public interface GameCircleHandlerListener
	{
		void OnGameCircleDidSignIn();
		void OnGameCircleDidSignInFail();
		void OnGameCircleLeaderboardDidSubmit(String leaderboardID);
		void OnGameCircleAchievementDidUnlock(String achievementID);
		void OnGameCircleOverlayDidAppear();
	}

	/**
	 * Filled in by onServiceReady and not cleared on pause, so they keep the last player seen.
	 */
	public String						playerAlias = null;
	public String						playerID = null;
	private GameCircleHandlerListener	mListener = null;
	private AmazonGamesClient			mClient = null;

	public void Setup(GameCircleHandlerListener listener)
	{
		mListener = listener;
	}

	/**
	 * Starts the client on the main activity; false when it cannot start.
	 */
	public boolean OnResume()
	{
		// Reads OEJavaEngine.MainOEActivity, so OEJavaActivity.onCreate must already have run.
		return AmazonGamesClient.initialize(OEJavaEngine.MainOEActivity, this);
	}

	public void OnPause()
	{
		AmazonGamesClient.release();
		// Clearing the client makes IsInitialised false until the next onServiceReady.
		mClient = null;
	}

	public void Destroy()
	{
		OnPause();
		mListener = null;
	}

	@Override
	public void onServiceReady(AmazonGamesClient client)
	{
		mClient = client;
		playerAlias = client.getPlayerAlias();
		playerID = client.getPlayerId();

		if( mListener != null )
		{
			mListener.OnGameCircleDidSignIn();
		}
	}

	public boolean IsInitialised()
	{
		// True only between onServiceReady and the next OnPause or Destroy.
		return mClient != null;
	}

	public void DisplayOverlay()
	{
		ShowOverlay("default", null);
	}

	public void DisplayOverlayAchievements()
	{
		ShowOverlay("achievements", null);
	}

	public void DisplayOverlayLeaderboards(String leaderboardID)
	{
		ShowOverlay("leaderboards", leaderboardID);
	}

	public void UnlockAchievement(String achievementID, float percentage)
	{
		if( mClient != null )
		{
			// The percentage goes to the client unchanged; the listener is told the id that the
			// callback hands back.
			mClient.updateProgress(achievementID, percentage, new AmazonGamesClient.UpdateCallback()
			{
				@Override
				public void onUpdated(String id)
				{
					if( mListener != null )
					{
						mListener.OnGameCircleAchievementDidUnlock(id);
					}
				}
			});
		}
	}

	public void SubmitLeaderboard(String leaderboardID, long score)
	{
		if( mClient != null )
		{
			mClient.submitScore(leaderboardID, score, new AmazonGamesClient.UpdateCallback()
			{
				@Override
				public void onUpdated(String id)
				{
					if( mListener != null )
					{
						mListener.OnGameCircleLeaderboardDidSubmit(id);
					}
				}
			});
		}
	}

	private void ShowOverlay(String page, String leaderboardID)
	{
		if( mClient != null && OEJavaEngine.MainOEActivity != null )
		{
			// The listener hears of the overlay right after it is launched, and no close event is
			// reported.
			OEJavaEngine.MainOEActivity.startActivity(mClient.getOverlayIntent(page, leaderboardID));

			if( mListener != null )
			{
				mListener.OnGameCircleOverlayDidAppear();
			}
		}
	}
}
