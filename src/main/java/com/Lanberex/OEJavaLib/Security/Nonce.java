package com.Lanberex.OEJavaLib.Security;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Numbers sent with store requests; a purchase answer is only trusted when it carries one of them.
 */
public class Nonce
{
	private static final SecureRandom	m_Random = new SecureRandom();
	private static final HashSet<Long>	m_KnownNonces = new HashSet<Long>();

	public static synchronized long generateNonce()
	{
		long nonce;
		do
		{
			nonce = m_Random.nextLong();
		} while ( nonce == 0 || !m_KnownNonces.add( nonce ) );
		return nonce;
	}

	public static synchronized boolean isNonceKnown( long nonce )
	{
		return m_KnownNonces.contains( nonce );
	}

	public static synchronized void removeNonce( long nonce )
	{
		m_KnownNonces.remove( nonce );
	}
}
