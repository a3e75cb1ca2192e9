/*
 * Routes social-platform requests (sign-in, overlays, achievements, leaderboards) to one of two
 * handlers, GPGSHandler or GameCircleHandler, and reports results to OEJavaEngine.MainOEActivity
 * as integer event codes taken from SocialEventType ordinals. The enable flags must be set first:
 * OnCreate builds GPGSHandler only when Play Services is enabled, and Initialise builds
 * GameCircleHandler only when GameCircle is enabled. Activity lifecycle calls are forwarded to
 * whichever handler exists, and a call is skipped when its handler is null. Callers pass api and
 * overlay types as ints that are compared against enum ordinals, so constant order is part of the
 * calling contract.
 */
package com.Lanberex.OEJavaLib.Social;

import android.app.Activity;
import android.content.Intent;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Utils.GeneralUtils;

public class SocialManager
    implements    GameCircleHandler.GameCircleHandlerListener
{
    /**
     * Ordinals are sent to SocialOnEvent as ints, so reordering these constants changes the codes
     * the receiver sees; for example SOCIAL_EVENT_DID_SIGN_IN is sent as 2.
     */
    public static enum SocialEventType 
	{
        SOCIAL_EVENT_ERROR,
        SOCIAL_EVENT_DID_INIT_FAIL,
        SOCIAL_EVENT_DID_SIGN_IN,
        SOCIAL_EVENT_DID_SIGN_IN_FAIL,
        SOCIAL_EVENT_DID_SIGN_OUT,
        SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT,
        SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT_FAIL,
        SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK,
        SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK_FAIL,
        SOCIAL_EVENT_OVERLAY_DID_SHOW,
        SOCIAL_EVENT_OVERLAY_DID_HIDE,
	};
    
    /**
     * The api argument of ShowOverlay, UnlockAchievement, SubmitLeaderboard and
     * NativeCanSupportAPI is one of these ordinals: 0 selects GPGSHandler, 1 selects
     * GameCircleHandler.
     */
    public static enum SocialAPIType 
	{
        SOCIAL_API_PLAY_SERVICE,
        SOCIAL_API_GAME_CIRCLE,
	};
    
    /**
     * The overlayType argument of ShowOverlay is one of these ordinals: 0 default, 1 achievements,
     * 2 leaderboards.
     */
    public static enum SocialOverlayType 
	{
        SOCIAL_OVERLAY_DEFAULT,
        SOCIAL_OVERLAY_ACHIEVEMENTS,
        SOCIAL_OVERLAY_LEADERBOARDS,
	};
	
	/**
	 * Read by OnCreate, so EnablePlayService(true) must come before OnCreate or GPGSHandler is
	 * never created.
	 */
	private boolean 			mPlayServiceEnabled = false;
	private GPGSHandler			mGPGSHandler = null;
	private boolean 			mGameCircleEnabled = false;
	private GameCircleHandler	mGameCircleHandler = null;
	/**
	 * Set when ShowOverlay opens a GameCircle overlay; the next OnResume treats the return to the
	 * activity as the overlay closing.
	 */
	private	boolean				mShowingGCOverlay = false;
	private boolean 			mCanDebugLog = false;

	/**
	 * Clearing both references turns later lifecycle and request calls into no-ops until OnCreate
	 * or Initialise builds new handlers.
	 */
	public void OnDestroy()
	{
		if( mGPGSHandler != null )
		{
			mGPGSHandler.Destroy();
			mGPGSHandler = null;
		}
		
		if( mGameCircleHandler != null )
		{
			mGameCircleHandler.Destroy();
			mGameCircleHandler = null;
		}
	}
	
	public void OnCreate(final Activity activity)
	{
		if( mPlayServiceEnabled )
		{
			// Flags selecting the Google Play APIs to use
			int googlePlayAPIs = 3;
			mGPGSHandler = new GPGSHandler(googlePlayAPIs);
			// GPGSHandler gets the create notification right after construction, before OnStart
			// forwards the start notification.
			mGPGSHandler.OnActivityCreate();
		}
	}
	
	public void OnStart(final Activity activity)
	{
		if( mGPGSHandler != null )
		{
			mGPGSHandler.OnActivityStart();
		}
	}

	public void OnStop(final Activity activity)
	{
		if( mGPGSHandler != null )
		{
			mGPGSHandler.OnActivityStop();
		}
	}
	
	/**
	 * Only GPGSHandler receives activity results; GameCircleHandler is not given them.
	 */
	public void OnActivityResult (final Activity activity, int requestCode, int resultCode, Intent data)
	{
		if( mGPGSHandler != null )
		{
			mGPGSHandler.OnActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Only GameCircleHandler receives resume and pause.
	 */
	public void OnResume(final Activity activity)
	{
		if( mGameCircleHandler != null )
		{
			mGameCircleHandler.OnResume();
			
            // The flag is cleared before the event is sent, so one overlay produces exactly one
            // SOCIAL_EVENT_OVERLAY_DID_HIDE.
            if( mShowingGCOverlay )
            {
                mShowingGCOverlay = false;
                
                if( OEJavaEngine.MainOEActivity != null )
                {
                    OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_HIDE.ordinal());
                }
            }
		}
	}
	
	public void OnPause(final Activity activity)
	{
		if( mGameCircleHandler != null )
		{
			mGameCircleHandler.OnPause();
		}
	}
	
	/**
	 * Callback from GameCircleHandler, registered via Setup(this) in Initialise; after the sign-in
	 * event it sends the player alias and ID read from the handler's fields.
	 */
	@Override
	public void OnGameCircleDidSignIn()
	{
	    DebugLog("OnGameCircleDidSignIn");
		
		if( mGameCircleHandler != null )
		{
			if( OEJavaEngine.MainOEActivity != null )
            {
                OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN.ordinal());
                OEJavaEngine.MainOEActivity.SocialPlayerChanged(mGameCircleHandler.playerAlias, mGameCircleHandler.playerID);
			}
		}
	}
	
	@Override
	public void OnGameCircleDidSignInFail()
	{
	    DebugLog("OnGameCircleDidSignInFail");
		
		if( mGameCircleHandler != null )
		{
			if( OEJavaEngine.MainOEActivity != null )
            {
                OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN_FAIL.ordinal());
			}
		}
	}
	
	/**
	 * Only the event code is sent, so the receiver cannot tell which leaderboard was submitted.
	 */
	@Override
	public void OnGameCircleLeaderboardDidSubmit(String leaderboardID)
	{
	    DebugLog("OnGameCircleLeaderboardDidSubmit");
		
		if( OEJavaEngine.MainOEActivity != null )
		{
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT.ordinal());
		}
	}
	
	@Override
	public void OnGameCircleAchievementDidUnlock(String achievementID)
	{
	    DebugLog("OnGameCircleAchievementDidUnlock");
		
		if( OEJavaEngine.MainOEActivity != null )
		{
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK.ordinal());
		}
	}
	
	/**
	 * Only logs; the overlay-shown event is sent from ShowOverlay instead.
	 */
	@Override
	public void OnGameCircleOverlayDidAppear()
	{
		DebugLog("OnGameCircleOverlayDidAppear");
	}

	public void EnableGameCircle(boolean enabled)
	{
		mGameCircleEnabled = enabled;
	}
	
	public void EnablePlayService(boolean enabled)
	{
		mPlayServiceEnabled = enabled;
	}

	/**
	 * Creates GameCircleHandler at most once while it is enabled and uses OnResume's return value
	 * as the init check. On false the handler is destroyed and dropped and
	 * SOCIAL_EVENT_DID_INIT_FAIL is sent; because the reference is reset, a later GameCircle
	 * ShowOverlay calls Initialise again.
	 */
	public void Initialise()
	{
		if( mGameCircleEnabled )
		{
		    DebugLog("Create GameCircleHandler");
			
			if( mGameCircleHandler == null )
			{
				mGameCircleHandler = new GameCircleHandler();
				
				mGameCircleHandler.Setup(this);
				
				if( !mGameCircleHandler.OnResume() )
				{
				    DebugLog("Failed to initialise GC!");
					
					mGameCircleHandler.Destroy();
					mGameCircleHandler = null;
					OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_INIT_FAIL.ordinal());
				} 
			}
		}
	}
	
	public void SignIn()
	{
	    DebugLog("SignIn");
		
		if( mGPGSHandler != null )
		{
			mGPGSHandler.beginUserInitiatedSignIn();
		}
	}
	
	public void SignOut()
	{
	    DebugLog("SignOut");
		
		if( mGPGSHandler != null )
		{
			mGPGSHandler.signOut();
		}
	}
	
	/**
	 * GPGSHandler takes precedence: when it exists its answer is used even if GameCircleHandler
	 * also exists, and GameCircle counts as signed in once initialised.
	 */
	public boolean isSignedIn()
	{
		if( mGPGSHandler != null )
		{
			return mGPGSHandler.isSignedIn();
		}
		else if( mGameCircleHandler != null )
		{
			return mGameCircleHandler.IsInitialised();
		}
		
		return false;
	}
	
	/**
	 * For example, ShowOverlay(1, 2, "board") opens the GameCircle leaderboards overlay for
	 * "board", marks it showing and sends SOCIAL_EVENT_OVERLAY_DID_SHOW.
	 */
	public void ShowOverlay(int api, int overlayType, String leaderboardID)
	{
	    DebugLog("ShowOverlay " + api + " " + overlayType + " " + leaderboardID); 
		
		if( api == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() )
		{
			if( mGPGSHandler != null )
			{
				mGPGSHandler.ShowOverlay(overlayType, leaderboardID);
			}
		}
		else if( api == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal() )
		{
			if( mGameCircleHandler != null )
			{
				if( overlayType == SocialOverlayType.SOCIAL_OVERLAY_DEFAULT.ordinal() )
				{
					mGameCircleHandler.DisplayOverlay();
				}
				else if( overlayType == SocialOverlayType.SOCIAL_OVERLAY_ACHIEVEMENTS.ordinal() )
				{
					mGameCircleHandler.DisplayOverlayAchievements();
				}
				else if( overlayType == SocialOverlayType.SOCIAL_OVERLAY_LEADERBOARDS.ordinal() )
				{
					mGameCircleHandler.DisplayOverlayLeaderboards(leaderboardID);
				}
                    
                mShowingGCOverlay = true;
                
                if( OEJavaEngine.MainOEActivity != null )
                {
                    OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW.ordinal());
                }
			}
			else
			{
				// With no GameCircle handler, the call attempts initialisation instead of showing
				// anything, so the caller must call again to see the overlay.
				this.Initialise();
			}
		}
	}
	
	/**
	 * The two checks are separate ifs, but the ordinals differ, so at most one handler is called;
	 * percentage is passed through unchanged.
	 */
	public void UnlockAchievement(int api, String achievementID, float percentage )
	{
	    DebugLog("UnlockAchievement " + achievementID + " " + api + " " + percentage); 
		
		if( api == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() )
		{
			if( mGPGSHandler != null )
				mGPGSHandler.UnlockAchievement(achievementID, percentage);
		}
		if( api == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal() )
		{
			if( mGameCircleHandler != null )
				mGameCircleHandler.UnlockAchievement(achievementID, percentage);
		}
	}
	
	public void SubmitLeaderboard(int api, String leaderboardID, long score)
	{
	    DebugLog("SubmitLeaderboard " + leaderboardID + " " + api + " " + score); 
		
		if( api == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() )
		{
			if( mGPGSHandler != null )
				mGPGSHandler.SubmitLeaderboard(leaderboardID, score);
		}
		else if( api == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal() )
		{
			if( mGameCircleHandler != null )
				mGameCircleHandler.SubmitLeaderboard(leaderboardID, score);
		}
	}
	
	public void DebugLog(String logText)
	{
		if( mCanDebugLog )
		{
			GeneralUtils.Log("SocialManager: " + logText);
		}
	}
	
	/**
	 * Returns null when Play Services was not enabled, before OnCreate, or after OnDestroy.
	 */
	public GPGSHandler GetGoogleServicesHandler()
	{
		return mGPGSHandler;
	}
	
	/**
	 * Unlike isSignedIn, an existing GPGSHandler counts as initialised whether or not a user is
	 * signed in.
	 */
	public boolean NativeIsInitialised()
	{
		if( mGPGSHandler != null )
		{
			return true;
		}
		else if( mGameCircleHandler != null )
		{
			return mGameCircleHandler.IsInitialised();
		}
		
		
		return false;
	}
	
	/**
	 * Reports only whether the API was enabled, not whether its handler exists; for example, api 0
	 * returns true after EnablePlayService(true) even before OnCreate.
	 */
	public boolean NativeCanSupportAPI(int api)
	{	
		if( api == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() && mPlayServiceEnabled )
		{
			return true;
		}
		else if( api == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal() && mGameCircleEnabled )
		{
			return true;
		}
		
		return false;
	}
}
