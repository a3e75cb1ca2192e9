/*
 * Process-level setup: the native library loads when the class loads, and onCreate creates
 * OEJavaEngine and registers this object as its interface, so activity lifecycle callbacks arrive
 * here. Fixed store flags choose which static engine managers to enable: the Google Play branch
 * enables expansion files, Play social services and cloud. Flurry sessions are started and ended
 * on activity start and stop.
 */
package com.jalnero.TransportTycoon;

import android.app.Application;
import android.content.res.Configuration;

import com.Lanberex.OEJavaLib.APKExpansion.ExpansionFileDownloaderService;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;

public class OEJavaApplication extends Application implements com.Lanberex.OEJavaLib.OEJavaEngine.OEJavaEngineInterface
{
	OEJavaEngine 	mEngine = null;
	FlurryHandler 	mFlurryHandler = null; 
    
    /**
     * Runs once, when the class is loaded, so the native code is available before onCreate builds
     * the engine.
     */
    static
    {
    	//Load our native library
    	System.loadLibrary("TransportTycoon");
    }
	
    @Override
	public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
	}

    @Override
	public void onCreate()
    {
		super.onCreate();
		
		mEngine = new OEJavaEngine(getApplicationContext(), 0, null);
		mEngine.SetEngineInterfaceObject(this);
		
		//specific modules for google play
		final boolean isGooglePlayVersion = true;
		
		//specific modules for amazon
		final boolean isAmazonVersion = false;
		
		// The flags must be set here, before any activity is created, because SocialManager reads
		// its Play Services flag in its OnCreate; each static manager is null-checked before use.
		if( isGooglePlayVersion )
		{
			ExpansionFileDownloaderService.SetPublicKey("YOUR_PLAY_LICENSING_PUBLIC_KEY");
		
			if( OEJavaEngine.mExpansionManager != null )
			{
				OEJavaEngine.mExpansionManager.SetEnable(true);
			}
			
			if( OEJavaEngine.mSocialManager != null )
			{
				OEJavaEngine.mSocialManager.EnablePlayService(true);
			}
			
			if( OEJavaEngine.mCloudManager != null )
			{
				OEJavaEngine.mCloudManager.SetEnable(true);
			}
		}

		// Enabling GameCircle here lets SocialManager.Initialise create its GameCircleHandler
		// later.
		if( isAmazonVersion )
		{
			if( OEJavaEngine.mSocialManager != null )
			{
				OEJavaEngine.mSocialManager.EnableGameCircle(true);
			}
		}

		// Construction publishes the instance as FlurryHandler.mainFlurryHandler, so the static
		// logging helpers work from this point on.
		mFlurryHandler = new FlurryHandler();
	}

    @Override
	public void onLowMemory()
    {
		super.onLowMemory();
	}

    @Override
	public void onTerminate()
    {
		super.onTerminate();
		
		if( mEngine != null )
		{
			mEngine.Destroy();
			mEngine = null;
		}
	}

    @Override
	public void ActivityOnCreate(OEJavaActivity Activity)
    {
		
	}

    @Override
	public void ActivityOnDestroy(OEJavaActivity Activity)
    {
		
	}
	
    /**
     * A Flurry session starts on every activity start and is paired with the end in
     * ActivityOnStop.
     */
    @Override
	public void ActivityOnStart(OEJavaActivity Activity)
    {
		if( mFlurryHandler != null )
		{
			mFlurryHandler.OnStart(Activity);
		}
		
	}

    @Override
	public void ActivityOnStop(OEJavaActivity Activity)
    {
    	if( mFlurryHandler != null )
    	{
    		mFlurryHandler.OnStop(Activity);
    	}
	}
   
    @Override
	public void ActivityOnResume(OEJavaActivity Activity)
    {
		
	}

    @Override
    public void ActivityOnPause(OEJavaActivity Activity)
    {
    	
    }

    @Override
    public boolean ActivityOnBackPressed(OEJavaActivity Activity)
    {
    	return false;
    }

}
