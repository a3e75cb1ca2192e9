/*
 * Keeps the app's in-app purchase state. The constructor builds an encrypted save store on a
 * worker thread, then, back on the constructing thread, registers with IAPServerComms, starts the
 * billing service, marks itself ready and requests a transaction restore if none is recorded.
 * UpdatePurchaseStateData writes a product's state and purchase count to that store and forwards
 * the change to the main activity, and the getters read them back. Methods that touch the store
 * check the ready flag first, so early calls do nothing or return CANCELED or 0.
 */
package com.Lanberex.OEJavaLib.InAppPurchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Security.SaveDataEncryptor;

public class IAPManager implements IAPServerComms.IAPServerCommsInterface
{
	private static final String TAG 										= "IAPManager";
	
	private SaveDataEncryptor			m_SavePurchaseData;
	private Handler 					m_UIThreadHandler;
	/**
	 * Static, so the result is shared by every instance and survives Destroy.
	 */
	static private boolean				m_bBillingSupported 	= false;	
	private IAPService                  m_Service;
	
	/**
	 * Set only once the store and service exist; it gates every store access below.
	 */
	private boolean						m_bIAPSystemReady		= false;
	
	private static final String IAP_PREFERENCES_DATA_NAME							= "OEJavaEnginePD";
	private static final String IAP_PREFERENCES_RESTORE_TRANSACTIONS_NAME			= "TransRestoreKey";
	private static final String IAP_PREFERENCES_RESTORE_TRANSACTIONS_DONE_STRING	= "TransRestoreDone";
	
	public 	IAPManager( final Context context )
	{
		// Binds to the calling thread's looper, so the constructor must run on a thread with one,
		// and EncryptorCreated later runs on that same thread.
		m_UIThreadHandler 	= new Handler();
		
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				//create the encryptor off the UI thread, then finish setup back on the UI thread
				m_SavePurchaseData = new SaveDataEncryptor( IAP_PREFERENCES_DATA_NAME );
				m_UIThreadHandler.post( new Runnable()
				{
					@Override
					public void run()
					{
						EncryptorCreated( context );
					}
				});
			}
		}).start();
	}
	
	private void EncryptorCreated( Context context )
	{
		//set the comms message and receiver 
		IAPServerComms.SetIAPServerCommsInterfaceObject( this );
		
		m_Service = new IAPService();		
		m_Service.setContext(context);
		
		m_bBillingSupported = m_Service.checkBillingSupported();
		
        // Must be set before the restore call, which checks this flag.
        m_bIAPSystemReady = true;
        
		RestoreTransactionsIfRequired();
	}
	
	public void Destroy()
	{
		IAPServerComms.RemoveIAPServerCommsInterfaceObject();

		if ( m_Service != null )
		{
			m_Service.unbind();
			m_Service = null;
		}
	}
	
	public void ActivatePurchase( final String ProductID )
	{
		if ( m_bIAPSystemReady )
		{
			if ( m_Service != null && m_bBillingSupported )
			{
				// Posted so requestPurchase always runs on the handler's thread, whichever thread
				// asks for the purchase.
				m_UIThreadHandler.post( new Runnable()
				{
					@Override
					public void run()
					{
						m_Service.requestPurchase( ProductID, null );
					}
				});
            }
		}
	}

	//state should be from PurchaseStates, it is the main thread that calls this
	public void UpdatePurchaseStateData( String ProductID, int state )
	{
		if ( m_bIAPSystemReady)
		{
			// Stored by name; GetPurchaseState maps it back to an ordinal through FromString.
			String PurchaseStateString = IAPDefines.PurchaseState.valueOf(state).name();
			m_SavePurchaseData.SaveString( ProductID, PurchaseStateString );
			
			// Each PURCHASED update adds one to the product's count; for example a stored "2"
			// becomes "3", and a missing or unparsable value becomes "1".
			if ( state == IAPDefines.PurchaseState.PURCHASED.ordinal() )
			{
				//get the count and update it
				String countKey = ProductID + "count";
				int CurrentCount = 0;
				String CurrentCountString = m_SavePurchaseData.LoadString( countKey );
				if ( CurrentCountString != null )
				{
					try
					{
						CurrentCount = Integer.parseInt( CurrentCountString );
					}
					catch ( Exception ex )
					{
						CurrentCount = 0; //if it can't be parsed for any reason just assume 0
					}
				}
				
				CurrentCount += 1;
				CurrentCountString = Integer.toString( CurrentCount );
				m_SavePurchaseData.SaveString( countKey, CurrentCountString );
			}
			
			//send a message back to java side, only if we have an activity to send it to
			if ( OEJavaEngine.MainOEActivity != null )
			{
				// Only runs when an activity exists; otherwise the change is saved but nobody is
				// told.
				OEJavaEngine.MainOEActivity.IAPProductChangedState( ProductID, state );
			}
		}
	}
	
	//returns database value for this pid
	public int GetPurchaseState( String ProductID )
	{
		if ( m_bIAPSystemReady )
		{
			String PurchaseStateString = m_SavePurchaseData.LoadString( ProductID );
			if ( PurchaseStateString != null )
				return IAPDefines.PurchaseState.FromString( PurchaseStateString ).ordinal();
			else
				return IAPDefines.PurchaseState.CANCELED.ordinal();
		}
		else
		{
			return IAPDefines.PurchaseState.CANCELED.ordinal();
		}
	}

	public int GetPurchaseCount( String ProductID )
	{
		if ( m_bIAPSystemReady )
		{
			//get the count and return it
			String countKey = ProductID + "count";
			int CurrentCount = 0;
			String CurrentCountString = m_SavePurchaseData.LoadString( countKey );
			if ( CurrentCountString != null )
			{
				try
				{
					CurrentCount = Integer.parseInt( CurrentCountString );
				}
				catch ( Exception ex )
				{
					CurrentCount = 0; //if it can't be parsed for any reason just assume 0
				}
			}
			return CurrentCount;
		}
		else
			return 0;
	}
		
	public boolean	IsBillingSupported()
	{
		return m_bBillingSupported;
	}
	
	public void RestoreTransactionsIfRequired()
	{		
		// A restore is asked for on each call until RestoreTransactionsDone records success, which
		// the response handler does only on RESULT_OK.
		if ( IsBillingSupported() && m_bIAPSystemReady && !IsTransactionRestoreDone() )
		{
			m_Service.restoreTransactions();
		}
	}
	
	public void RestoreTransactionsDone()
	{
		if ( m_bIAPSystemReady && m_SavePurchaseData != null )
		{
			// Writing this marker makes IsTransactionRestoreDone return true from then on.
			m_SavePurchaseData.SaveString( IAP_PREFERENCES_RESTORE_TRANSACTIONS_NAME, IAP_PREFERENCES_RESTORE_TRANSACTIONS_DONE_STRING );
		}
	}
	
	private boolean IsTransactionRestoreDone()
	{
		if ( m_bIAPSystemReady && m_SavePurchaseData != null )
		{
			String TransRestoreString = m_SavePurchaseData.LoadString( IAP_PREFERENCES_RESTORE_TRANSACTIONS_NAME );
			if ( TransRestoreString != null )
			{
				if ( TransRestoreString.equals(IAP_PREFERENCES_RESTORE_TRANSACTIONS_DONE_STRING) )
					return true;
			}
		}
		return false;
	}

	// SERVER COMMS
	@Override
	public void NotificationsRequireConfirmation( int startId, String[] notifyIds )
	{
		if ( m_Service != null )
		{
			//this method must only be called from the main thread.
			if ( Thread.currentThread() != Looper.getMainLooper().getThread() )
			{
				Log.e( TAG, "NotificationsRequireConfirmation called from NOT MAIN THREAD!" );
			}
			else
			{
				m_Service.confirmNotifications( startId, notifyIds );
			}
		}
	}

	@Override
	public void VerifyFailed( String productID )
	{
		//send a message back to java side
		if ( OEJavaEngine.MainOEActivity != null )
		{
			// The product ID is empty when the verification failure could not be tied to one
			// product.
			OEJavaEngine.MainOEActivity.IAPError(productID, 10, IAPDefines.ResponseCode.RESULT_ERROR.ordinal());
		}
	}	
}
