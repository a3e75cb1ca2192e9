/*
 * Stand-in for Samsung's licence server client (com.samsung.zirconia), which can't be had here.
 * No licence is stored and no licence server answers, so every check is refused: the listener
 * hears licenseCheckedAsInvalid() and getError() gives ERROR_NOT_PURCHASED.
 */
package com.samsung.zirconia;

import android.app.Activity;

public class Zirconia
{
	public static final int ERROR_NOT_PURCHASED = 11;

	private LicenseCheckListener mListener = null;
	private int mError = 0;

	public Zirconia(Activity activity)
	{
	}

	public void setLicenseCheckListener(LicenseCheckListener listener)
	{
		mListener = listener;
	}

	public void checkLicense(boolean offline, boolean quiet)
	{
		mError = ERROR_NOT_PURCHASED;
		if (mListener != null)
		{
			mListener.licenseCheckedAsInvalid();
		}
	}

	public int getError()
	{
		return mError;
	}

	// Drops the stored licence, and with it the last error.
	public void deleteLicense()
	{
		mError = 0;
	}
}
