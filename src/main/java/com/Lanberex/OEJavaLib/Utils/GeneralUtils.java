/*
 * Writes debug messages to the Android log under one shared tag.
 */
package com.Lanberex.OEJavaLib.Utils;

public class GeneralUtils
{
	private static final String TAG = "OEJavaLib";

	public static void Log(String text)
	{
		android.util.Log.d(TAG, text);
	}
}
