/*
 * Stores each value as the Base64 IV, a colon, and the Base64 ciphertext, with a fresh random IV
 * on every save. LoadString splits on that colon and decrypts with the stored IV. The single key
 * is derived by PBKDF2 in the constructor, which needs OEJavaEngine.mAppContext to be set first.
 */
package com.Lanberex.OEJavaLib.Security;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaEngine;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps strings AES encrypted in the shared preferences of the given name, with a key made from
 * the device id and that name. Making the key is slow, so build this off the UI thread.
 */
public class SaveDataEncryptor
{
	private static final String TAG 			= "SaveDataEncryptor";
	private static final String CIPHER 			= "AES/CBC/PKCS5Padding";
	/**
	 * These PBKDF2 rounds are what make construction slow.
	 */
	private static final int	KEY_ITERATIONS 	= 10000;

	private final SharedPreferences	m_Preferences;
	private SecretKeySpec			m_Key = null;

	public SaveDataEncryptor( String name )
	{
		m_Preferences = OEJavaEngine.mAppContext.getSharedPreferences( name, Context.MODE_PRIVATE );

		String deviceID = Settings.Secure.getString( OEJavaEngine.mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID );
		try
		{
			// String.valueOf turns a null ANDROID_ID into the text "null" rather than throwing;
			// the name is the salt, and 128 is the key length in bits, which gives AES-128.
			PBEKeySpec keySpec = new PBEKeySpec( String.valueOf( deviceID ).toCharArray(), name.getBytes( StandardCharsets.UTF_8 ), KEY_ITERATIONS, 128 );
			m_Key = new SecretKeySpec( SecretKeyFactory.getInstance( "PBKDF2WithHmacSHA1" ).generateSecret( keySpec ).getEncoded(), "AES" );
		}
		catch ( Exception e )
		{
			// m_Key stays null, so every later cipher.init throws: saves are logged and dropped,
			// and loads return null.
			Log.e( TAG, "No key for the save data", e );
		}
	}

	public void SaveString( String key, String value )
	{
		try
		{
			Cipher cipher = Cipher.getInstance( CIPHER );
			// Without an IV spec, encrypt mode picks a random IV, which getIV reads back, so the
			// same value gives different stored text on each save.
			cipher.init( Cipher.ENCRYPT_MODE, m_Key );
			// Base64 output never contains ':', so the single colon splits the stored text cleanly
			// into exactly two parts.
			String encrypted = Base64.encodeToString( cipher.getIV(), Base64.NO_WRAP ) + ":"
				+ Base64.encodeToString( cipher.doFinal( value.getBytes( StandardCharsets.UTF_8 ) ), Base64.NO_WRAP );
			// commit writes synchronously, so the value is stored before this returns.
			m_Preferences.edit().putString( key, encrypted ).commit();
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Could not save " + key, e );
		}
	}

	//returns null when the value is missing or cannot be decrypted
	public String LoadString( String key )
	{
		// A missing entry, or one written in plain text, has no colon, so it fails the two-part
		// check.
		String[] parts = m_Preferences.getString( key, "" ).split( ":" );
		if ( parts.length != 2 )
			return null;

		try
		{
			Cipher cipher = Cipher.getInstance( CIPHER );
			cipher.init( Cipher.DECRYPT_MODE, m_Key, new IvParameterSpec( Base64.decode( parts[0], Base64.NO_WRAP ) ) );
			return new String( cipher.doFinal( Base64.decode( parts[1], Base64.NO_WRAP ) ), StandardCharsets.UTF_8 );
		}
		catch ( Exception e )
		{
			// Bad padding from a wrong key, a bad IV or malformed Base64 all end here as a missing
			// value.
			return null;
		}
	}
}
