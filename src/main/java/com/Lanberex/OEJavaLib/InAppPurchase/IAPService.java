/*
 * Sends in-app billing requests to the store's billing service and routes the results back to
 * IAPMarketResponseHandler and IAPServerComms. Each BillingRequest subclass supplies its method
 * name, its extra Bundle fields and a handler for its response code, and runRequest either sends
 * it or queues it while the binder is missing. onServiceConnected replays that queue in order, and
 * the receiver finishes deferred requests, looks up notified purchases and passes signed purchase
 * data on for verification. setContext must run before any request or unbind, since it supplies
 * the Context used for binding and registers the receiver.
 */
package com.Lanberex.OEJavaLib.InAppPurchase;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.Lanberex.OEJavaLib.Security.Nonce;
import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Client of the store's billing service (in-app billing version 2). Requests wait until the
 * service is bound; the store answers each one by its request id in a RESPONSE_CODE broadcast.
 */
public class IAPService implements ServiceConnection
{
	private static final String TAG 					= "IAPService";
	private static final String BILLING 				= "com.android.vending.billing.";
	private static final String ACTION_BIND 			= BILLING + "MarketBillingService.BIND";
	private static final String ACTION_RESPONSE_CODE 	= BILLING + "RESPONSE_CODE";
	private static final String ACTION_NOTIFY 			= BILLING + "IN_APP_NOTIFY";
	private static final String ACTION_STATE_CHANGED 	= BILLING + "PURCHASE_STATE_CHANGED";

	private Context 							m_Context;
	private IMarketBillingService 				m_BillingService = null;
	private boolean 							m_bBound = false;
	/**
	 * First-in, first-out list of requests made while no binder was held; onServiceConnected
	 * replays them in the order they were made.
	 */
	private final LinkedList<BillingRequest> 	m_PendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Keyed by the store's request id; an entry is removed as soon as its RESPONSE_CODE broadcast
	 * arrives, so a second broadcast with the same id finds nothing and is ignored.
	 */
	private final HashMap<Long, BillingRequest> m_SentRequests = new HashMap<Long, BillingRequest>();

	private final BroadcastReceiver m_Receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();
			if ( ACTION_RESPONSE_CODE.equals( action ) )
			{
				// A broadcast without request_id reads as -1, which never matches, because only
				// ids of 0 or more are stored.
				BillingRequest request = m_SentRequests.remove( intent.getLongExtra( "request_id", -1 ) );
				if ( request != null )
					request.responseCodeReceived( IAPDefines.ResponseCode.valueOf( intent.getIntExtra( "response_code", -1 ) ) );
			}
			else if ( ACTION_NOTIFY.equals( action ) )
			{
				// Each notification gets its own look-up with a one-element array, and each
				// look-up carries a fresh nonce.
				new GetPurchaseInformation( new String[] { intent.getStringExtra( "notification_id" ) } ).runRequest();
			}
			else if ( ACTION_STATE_CHANGED.equals( action ) )
			{
				IAPServerComms.VerifyPurchases( intent.getStringExtra( "inapp_signed_data" ), intent.getStringExtra( "inapp_signature" ) );
			}
		}
	};

	public void setContext( Context context )
	{
		m_Context = context;

		IntentFilter filter = new IntentFilter( ACTION_RESPONSE_CODE );
		filter.addAction( ACTION_NOTIFY );
		filter.addAction( ACTION_STATE_CHANGED );
		// The receiver stays registered until unbind removes it.
		m_Context.registerReceiver( m_Receiver, filter );
	}

	//true when the request went out or waits for the service; the answer comes to IAPMarketResponseHandler
	public boolean checkBillingSupported()
	{
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase( String productId, String developerPayload )
	{
		return new RequestPurchase( productId, developerPayload ).runRequest();
	}

	public boolean restoreTransactions()
	{
		return new RestoreTransactions().runRequest();
	}

	//startId is kept for a caller that runs this from an Android service
	public boolean confirmNotifications( int startId, String[] notifyIds )
	{
		return new ConfirmNotifications( notifyIds ).runRequest();
	}

	public void unbind()
	{
		// Android rejects unregistering a receiver that is not registered, so unbind needs an
		// earlier setContext and must not run twice.
		m_Context.unregisterReceiver( m_Receiver );
		if ( m_bBound )
		{
			m_Context.unbindService( this );
			m_bBound = false;
		}
		// With no binder, the next request queues itself and binds again, because m_bBound is now
		// false.
		m_BillingService = null;
	}

	@Override
	public void onServiceConnected( ComponentName name, IBinder service )
	{
		m_BillingService = IMarketBillingService.Stub.asInterface( service );
		// If a replayed request hits a RemoteException it clears the binder, which ends the loop
		// and leaves the remaining requests queued for the next connection.
		while ( m_BillingService != null && !m_PendingRequests.isEmpty() )
		{
			m_PendingRequests.removeFirst().runRequest();
		}
	}

	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		// m_bBound stays true, so later requests only queue and wait for the system to reconnect
		// the auto-created binding.
		m_BillingService = null;
	}

	/**
	 * Inner and not static, so each request reads the service's binder, queues and context
	 * directly.
	 */
	abstract class BillingRequest
	{
		private final String m_Method;

		BillingRequest( String method )
		{
			m_Method = method;
		}

		/**
		 * Returns true when the request was sent, or queued with a binding in place; returns false
		 * when bindService failed or the remote call threw.
		 */
		boolean runRequest()
		{
			if ( m_BillingService == null )
			{
				m_PendingRequests.add( this );
				// Only the first queued request starts a bind; later ones just join the queue
				// while the binding is being set up.
				if ( !m_bBound )
				{
					Intent intent = new Intent( ACTION_BIND ).setPackage( "com.android.vending" );
					m_bBound = m_Context.bindService( intent, IAPService.this, Context.BIND_AUTO_CREATE );
				}
				// When bindService returns false the request still stays queued, and the next call
				// tries to bind again because m_bBound is still false.
				return m_bBound;
			}

			Bundle request = new Bundle();
			request.putString( "BILLING_REQUEST", m_Method );
			// Every request carries its method name, API version 2 and this app's package name,
			// and subclasses then add their own fields.
			request.putInt( "API_VERSION", 2 );
			request.putString( "PACKAGE_NAME", m_Context.getPackageName() );
			addParameters( request );
			try
			{
				Bundle response = m_BillingService.sendBillingRequest( request );
				//a request with an id is answered later by broadcast, any other at once
				long requestId = response.getLong( "REQUEST_ID", -1 );
				// A reply without REQUEST_ID gives -1, so its own RESPONSE_CODE is handled at
				// once; a missing code also gives -1, which becomes RESULT_ERROR.
				if ( requestId >= 0 )
					m_SentRequests.put( requestId, this );
				else
					responseCodeReceived( IAPDefines.ResponseCode.valueOf( response.getInt( "RESPONSE_CODE", -1 ) ) );
				// Runs for both deferred and immediate replies; RequestPurchase uses it to pick up
				// the buy page.
				responseReceived( response );
				return true;
			}
			catch ( RemoteException e )
			{
				Log.e( TAG, m_Method + " failed", e );
				// Later requests queue, but since m_bBound stays true they wait for
				// onServiceConnected instead of binding again.
				m_BillingService = null;
				return false;
			}
		}

		/**
		 * Hook for subclasses; the default adds nothing.
		 */
		void addParameters( Bundle request ) {}

		/**
		 * Hook for subclasses; the default ignores the reply.
		 */
		void responseReceived( Bundle response ) {}

		abstract void responseCodeReceived( IAPDefines.ResponseCode responseCode );
	}

	class CheckBillingSupported extends BillingRequest
	{
		CheckBillingSupported()
		{
			super( "CHECK_BILLING_SUPPORTED" );
		}

		@Override
		void responseCodeReceived( IAPDefines.ResponseCode responseCode )
		{
			// Only RESULT_OK counts as supported; any other code, including an unknown one,
			// reports false.
			IAPMarketResponseHandler.checkBillingSupportedResponse( responseCode == IAPDefines.ResponseCode.RESULT_OK );
		}
	}

	public class RequestPurchase extends BillingRequest
	{
		/**
		 * Public, since the request object itself is handed to IAPMarketResponseHandler along with
		 * its response code.
		 */
		public final String mProductId;
		private final String m_DeveloperPayload;

		RequestPurchase( String productId, String developerPayload )
		{
			super( "REQUEST_PURCHASE" );
			mProductId = productId;
			m_DeveloperPayload = developerPayload;
		}

		@Override
		void addParameters( Bundle request )
		{
			request.putString( "ITEM_ID", mProductId );
			// A null payload leaves the key out of the Bundle instead of storing a null.
			if ( m_DeveloperPayload != null )
				request.putString( "DEVELOPER_PAYLOAD", m_DeveloperPayload );
		}

		@Override
		void responseReceived( Bundle response )
		{
			// When the reply has no PURCHASE_INTENT, no page is launched and only the response
			// code reports the outcome.
			PendingIntent buyPage = response.getParcelable( "PURCHASE_INTENT" );
			if ( buyPage != null )
				IAPMarketResponseHandler.buyPageIntentResponse( buyPage, new Intent() );
		}

		@Override
		void responseCodeReceived( IAPDefines.ResponseCode responseCode )
		{
			IAPMarketResponseHandler.responseCodeReceived( m_Context, this, responseCode );
		}
	}

	public class GetPurchaseInformation extends BillingRequest
	{
		private final String[] m_NotifyIds;

		GetPurchaseInformation( String[] notifyIds )
		{
			super( "GET_PURCHASE_INFORMATION" );
			m_NotifyIds = notifyIds;
		}

		@Override
		void addParameters( Bundle request )
		{
			// generateNonce records the number, so the signed purchase data that answers this
			// look-up can be matched to it; the value is never 0.
			request.putLong( "NONCE", Nonce.generateNonce() );
			request.putStringArray( "NOTIFY_IDS", m_NotifyIds );
		}

		@Override
		void responseCodeReceived( IAPDefines.ResponseCode responseCode )
		{
			IAPMarketResponseHandler.responseCodeReceived( m_Context, this, responseCode );
		}
	}

	public class ConfirmNotifications extends BillingRequest
	{
		private final String[] m_NotifyIds;

		ConfirmNotifications( String[] notifyIds )
		{
			super( "CONFIRM_NOTIFICATIONS" );
			m_NotifyIds = notifyIds;
		}

		@Override
		void addParameters( Bundle request )
		{
			// Unlike the look-up, a confirmation sends no nonce.
			request.putStringArray( "NOTIFY_IDS", m_NotifyIds );
		}

		@Override
		void responseCodeReceived( IAPDefines.ResponseCode responseCode )
		{
			IAPMarketResponseHandler.responseCodeReceived( m_Context, this, responseCode );
		}
	}

	public class RestoreTransactions extends BillingRequest
	{
		RestoreTransactions()
		{
			super( "RESTORE_TRANSACTIONS" );
		}

		@Override
		void addParameters( Bundle request )
		{
			// Each restore gets a fresh nonce, recorded by Nonce in the same way as a look-up's.
			request.putLong( "NONCE", Nonce.generateNonce() );
		}

		@Override
		void responseCodeReceived( IAPDefines.ResponseCode responseCode )
		{
			IAPMarketResponseHandler.responseCodeReceived( m_Context, this, responseCode );
		}
	}
}
