package com.Lanberex.OEJavaLib;

import android.content.Context;
import android.os.Bundle;

import com.Lanberex.OEJavaLib.APKExpansion.ExpansionManager;
import com.Lanberex.OEJavaLib.Cloud.CloudManager;
import com.Lanberex.OEJavaLib.InAppPurchase.IAPManager;
import com.Lanberex.OEJavaLib.Social.SocialManager;

/**
 * Owns the Java side's managers; the game reaches them through these statics.
 */
public class OEJavaEngine
{
	/**
	 * Implemented by the application, which hears of the main activity's lifecycle.
	 */
	public interface OEJavaEngineInterface
	{
		void ActivityOnCreate(OEJavaActivity Activity);
		void ActivityOnDestroy(OEJavaActivity Activity);
		void ActivityOnStart(OEJavaActivity Activity);
		void ActivityOnStop(OEJavaActivity Activity);
		void ActivityOnResume(OEJavaActivity Activity);
		void ActivityOnPause(OEJavaActivity Activity);
		boolean ActivityOnBackPressed(OEJavaActivity Activity);
	}

	public static Context				mAppContext = null;
	public static OEJavaActivity		MainOEActivity = null;
	public static OEJavaEngineInterface	mEngineInterface = null;
	public static SocialManager			mSocialManager = null;
	public static IAPManager			mIAPManager = null;
	public static ExpansionManager		mExpansionManager = null;
	public static CloudManager			mCloudManager = null;

	public OEJavaEngine(Context appContext, int engineFlags, Bundle engineOptions)
	{
		mAppContext = appContext;
		mSocialManager = new SocialManager();
		mIAPManager = new IAPManager(appContext);
		mExpansionManager = new ExpansionManager();
		mCloudManager = new CloudManager();
	}

	public void SetEngineInterfaceObject(OEJavaEngineInterface engineInterface)
	{
		mEngineInterface = engineInterface;
	}

	/**
	 * mAppContext stays: the application context outlives the engine, and an IAPManager still
	 * setting up in the background reads it.
	 */
	public void Destroy()
	{
		mIAPManager.Destroy();
		mSocialManager.OnDestroy();

		mEngineInterface = null;
		mSocialManager = null;
		mIAPManager = null;
		mExpansionManager = null;
		mCloudManager = null;
	}
}
