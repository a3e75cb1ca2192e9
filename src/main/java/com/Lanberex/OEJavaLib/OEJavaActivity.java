/*
 * Each lifecycle callback runs the platform's version first, then forwards to the social manager
 * and then to the engine interface, and skips whichever of them is null. onCreate publishes this
 * activity as OEJavaEngine.MainOEActivity, and onDestroy clears that only while it still points
 * here.
 */
package com.Lanberex.OEJavaLib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's activity: hands its lifecycle to the social manager and the engine interface. The
 * native methods are the game's, and carry events back to it.
 */
public class OEJavaActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set before anything is forwarded, so code reached from the calls below already finds
		// this activity.
		OEJavaEngine.MainOEActivity = this;

		if( OEJavaEngine.mSocialManager != null )
		{
			OEJavaEngine.mSocialManager.OnCreate(this);
			// Initialise runs after OnCreate, so the social manager already has the activity when
			// it initialises.
			OEJavaEngine.mSocialManager.Initialise();
		}

		if( OEJavaEngine.mEngineInterface != null )
		{
			OEJavaEngine.mEngineInterface.ActivityOnCreate(this);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if( OEJavaEngine.mSocialManager != null )
		{
			OEJavaEngine.mSocialManager.OnStart(this);
		}

		if( OEJavaEngine.mEngineInterface != null )
		{
			OEJavaEngine.mEngineInterface.ActivityOnStart(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if( OEJavaEngine.mSocialManager != null )
		{
			OEJavaEngine.mSocialManager.OnResume(this);
		}

		if( OEJavaEngine.mEngineInterface != null )
		{
			OEJavaEngine.mEngineInterface.ActivityOnResume(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if( OEJavaEngine.mSocialManager != null )
		{
			OEJavaEngine.mSocialManager.OnPause(this);
		}

		if( OEJavaEngine.mEngineInterface != null )
		{
			OEJavaEngine.mEngineInterface.ActivityOnPause(this);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if( OEJavaEngine.mSocialManager != null )
		{
			OEJavaEngine.mSocialManager.OnStop(this);
		}

		if( OEJavaEngine.mEngineInterface != null )
		{
			OEJavaEngine.mEngineInterface.ActivityOnStop(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if( OEJavaEngine.mSocialManager != null )
		{
			// Unlike the other social calls, OnDestroy is not given the activity.
			OEJavaEngine.mSocialManager.OnDestroy();
		}

		if( OEJavaEngine.mEngineInterface != null )
		{
			OEJavaEngine.mEngineInterface.ActivityOnDestroy(this);
		}

		// Another instance may have registered itself since; clearing only this activity's own
		// entry leaves that one in place.
		if( OEJavaEngine.MainOEActivity == this )
		{
			OEJavaEngine.MainOEActivity = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if( OEJavaEngine.mSocialManager != null )
		{
			// Only the social manager hears activity results, because the engine interface has no
			// such callback.
			OEJavaEngine.mSocialManager.OnActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Returning true from the engine interface consumes the press; the default handling runs
		// when it is absent or returns false.
		if( OEJavaEngine.mEngineInterface == null || !OEJavaEngine.mEngineInterface.ActivityOnBackPressed(this) )
		{
			super.onBackPressed();
		}
	}

	/**
	 * Event types cross as int ordinals (GPGSHandler passes SocialEventType.ordinal()), so the
	 * enum order must match what the game expects.
	 */
	public native void SocialOnEvent(int eventType);
	public native void SocialPlayerChanged(String alias, String id);
	public native void IAPProductChangedState(String productID, int state);
	public native void IAPError(String productID, int request, int code);
}
