package com.Lanberex.OEJavaLib.APKExpansion;

public class ExpansionFileDownloaderService
{
	/**
	 * The Play licensing key that expansion file downloads are checked with.
	 */
	private static String mPublicKey = null;

	public static void SetPublicKey(String publicKey)
	{
		mPublicKey = publicKey;
	}
}
