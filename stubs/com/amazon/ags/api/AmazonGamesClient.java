/*
 * Stand-in for the GameCircle client, a sign-in service that can't be had here: it starts on a
 * live activity with the device's local player signed in, keeps achievement progress and best scores
 * in memory, confirms each update through its callback, and gives each overlay as an Intent,
 * carrying what it shows, for the activity to start.
 */
package com.amazon.ags.api;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public class AmazonGamesClient
{
	public static final String ACTION_SHOW_OVERLAY = "com.amazon.ags.SHOW_OVERLAY";

	public interface AmazonGamesCallback
	{
		void onServiceReady(AmazonGamesClient client);
	}

	public interface UpdateCallback
	{
		void onUpdated(String id);
	}

	private static final HashMap<String, Float> sAchievementProgress = new HashMap<>();
	private static final HashMap<String, Long> sBestScores = new HashMap<>();
	private static AmazonGamesClient sClient = null;

	// False when there is no live activity to start on.
	public static boolean initialize(Activity activity, AmazonGamesCallback callback)
	{
		if (activity == null || activity.isFinishing())
		{
			return false;
		}
		sClient = new AmazonGamesClient();
		callback.onServiceReady(sClient);
		return true;
	}

	public static void release()
	{
		sClient = null;
	}

	public String getPlayerAlias()
	{
		return "Local Player";
	}

	public String getPlayerId()
	{
		return "local";
	}

	public void updateProgress(String achievementId, float percentComplete, UpdateCallback callback)
	{
		sAchievementProgress.merge(achievementId, percentComplete, Math::max);
		Confirm(achievementId, callback);
	}

	public void submitScore(String leaderboardId, long score, UpdateCallback callback)
	{
		sBestScores.merge(leaderboardId, score, Math::max);
		Confirm(leaderboardId, callback);
	}

	// A released client confirms nothing more.
	private void Confirm(String id, UpdateCallback callback)
	{
		if (sClient == this)
		{
			callback.onUpdated(id);
		}
	}

	public Intent getOverlayIntent(String page, String leaderboardId)
	{
		return new Intent(ACTION_SHOW_OVERLAY).putExtra("page", page).putExtra("leaderboard", leaderboardId)
			.putExtra("achievements", new HashMap<>(sAchievementProgress)).putExtra("scores", new HashMap<>(sBestScores));
	}
}
