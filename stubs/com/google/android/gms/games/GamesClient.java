/*
 * Stand-in for the Play Games client, a sign-in service that can't be had here: the device's
 * local player signs in, unlocked achievements and best scores are kept in memory, and each
 * overlay is an Intent, carrying what it shows, for the activity to start.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;

public class GamesClient
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

	public interface ConnectionCallbacks
	{
		void onConnected(Player player);
	}

	public static class Player
	{
		private final String mPlayerId;
		private final String mDisplayName;

		Player(String playerId, String displayName)
		{
			mPlayerId = playerId;
			mDisplayName = displayName;
		}

		public String getPlayerId()
		{
			return mPlayerId;
		}

		public String getDisplayName()
		{
			return mDisplayName;
		}
	}

	private static final HashSet<String> sUnlockedAchievements = new HashSet<>();
	private static final HashMap<String, Long> sBestScores = new HashMap<>();

	private final ConnectionCallbacks mCallbacks;
	private Player mPlayer = null;

	public GamesClient(ConnectionCallbacks callbacks)
	{
		mCallbacks = callbacks;
	}

	public void connect()
	{
		if (mPlayer == null)
		{
			mPlayer = new Player("local", "Local Player");
			mCallbacks.onConnected(mPlayer);
		}
	}

	public void disconnect()
	{
		mPlayer = null;
	}

	public boolean isConnected()
	{
		return mPlayer != null;
	}

	// Each returns false when no player is signed in.
	public boolean unlockAchievement(String achievementId)
	{
		if (!isConnected())
		{
			return false;
		}
		sUnlockedAchievements.add(achievementId);
		return true;
	}

	public boolean submitScore(String leaderboardId, long score)
	{
		if (!isConnected())
		{
			return false;
		}
		sBestScores.merge(leaderboardId, score, Math::max);
		return true;
	}

	public Intent getAchievementsIntent()
	{
		return new Intent(ACTION_SHOW_ACHIEVEMENTS).putExtra("unlocked", sUnlockedAchievements.toArray(new String[0]));
	}

	public Intent getLeaderboardIntent(String leaderboardId)
	{
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboard", leaderboardId).putExtra("best", sBestScores.get(leaderboardId));
	}

	public Intent getAllLeaderboardsIntent()
	{
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra("best", new HashMap<>(sBestScores));
	}
}
