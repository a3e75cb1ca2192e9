package com.Lanberex.OEJavaLib.InAppPurchase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.Lanberex.OEJavaLib.OEJavaEngine;

/**
 * Contains all the responses that the server will send as part of a request
 * see IAPManager and IAPServerComms for where this is called from
 */
public class IAPMarketResponseHandler 
{
	private static final String TAG = "IAPMarketResponseHandler";
	
	public static void checkBillingSupportedResponse( boolean supported ) 
	{
	}
		
	public static void buyPageIntentResponse( PendingIntent pendingIntent, Intent intent ) 
	{
		try 
		{
			if ( OEJavaEngine.MainOEActivity != null )
			{
				OEJavaEngine.MainOEActivity.startIntentSender( pendingIntent.getIntentSender(), intent, 0, 0, 0);
			}
		} catch ( Exception e ) {}
	}
	
	public static void purchaseResponse(final IAPDefines.PurchaseState purchaseState, String productId, String orderId, long purchaseTime, String developerPayload) 
	{ 
		//the purchase state is passed on by its ordinal
		try 
		{
			//let IAPManager change save data and raise an event from engine
			if ( OEJavaEngine.mIAPManager != null )
				OEJavaEngine.mIAPManager.UpdatePurchaseStateData( productId, purchaseState.ordinal() );			
		} catch ( Exception e ) {}
	}

	//reports any result other than ok for a purchase request
	public static void responseCodeReceived( Context context, IAPService.RequestPurchase request, IAPDefines.ResponseCode responseCode ) 
	{
		try 
		{
			if ( OEJavaEngine.MainOEActivity != null && responseCode != IAPDefines.ResponseCode.RESULT_OK )
			{
				OEJavaEngine.MainOEActivity.IAPError( request.mProductId, 0, responseCode.ordinal() );					
			}					
		} catch ( Exception e ) {}
	}

	public static void responseCodeReceived( Context context, IAPService.ConfirmNotifications request, IAPDefines.ResponseCode responseCode ) 
	{
		try 
		{
			if ( OEJavaEngine.MainOEActivity != null && responseCode != IAPDefines.ResponseCode.RESULT_OK )
			{
				OEJavaEngine.MainOEActivity.IAPError( "", 1, responseCode.ordinal() );					
			}			
		} catch ( Exception e ) {}
	}

	public static void responseCodeReceived( Context context, IAPService.GetPurchaseInformation request, IAPDefines.ResponseCode responseCode ) 
	{
		//it wont have changed the users purchase, but we should send the error code.
		try 
		{
			if ( OEJavaEngine.MainOEActivity != null && responseCode != IAPDefines.ResponseCode.RESULT_OK )
			{
				OEJavaEngine.MainOEActivity.IAPError( "", 2, responseCode.ordinal() );					
			}					
		} catch ( Exception e ) {}
	}

	//this is called when we have tried to replace the users purchase information with the entire set from market
	public static void responseCodeReceived( Context context, IAPService.RestoreTransactions request, IAPDefines.ResponseCode responseCode ) 
	{
		try 
		{
			//if it succeeded remember that the restore has been done
			if ( OEJavaEngine.mIAPManager != null && responseCode == IAPDefines.ResponseCode.RESULT_OK )
				OEJavaEngine.mIAPManager.RestoreTransactionsDone();
			
			//and send the error in case we want to visibly warn the user (if he is trying to restore)
			if ( OEJavaEngine.MainOEActivity != null && responseCode != IAPDefines.ResponseCode.RESULT_OK )
			{
				OEJavaEngine.MainOEActivity.IAPError( "", 3, responseCode.ordinal() );					
			}					
		} catch ( Exception e ) {}
	}
}
