/*
 * Keeps a single on/off flag, false until SetEnable changes it.
 */
package com.Lanberex.OEJavaLib.APKExpansion;

public class ExpansionManager
{
	private boolean mEnabled = false;

	public void SetEnable(boolean enabled)
	{
		mEnabled = enabled;
	}
}
