package com.Lanberex.OEJavaLib.InAppPurchase;

import android.os.Handler;
import android.provider.Settings;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Security.Nonce;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPServerComms {	
	// Interface to be implemented by listener.
	public interface IAPServerCommsInterface 
	{
		void NotificationsRequireConfirmation( int startId, String[] notifyIds );
		void VerifyFailed( String productID );		
	}

	static IAPServerCommsInterface m_Interface = null;
	static Handler m_ThreadHandler = null;
	//the verify server; a run points it at its own server
	public static String m_VerifyServerURL = "https://iap.example/iap/verifymarketpurchase.php";

	public static void VerifyPurchases( final String signedData, final String signature ) 
	{
		VerifyPurchases( signedData, signature, -1 );
	}
	
    //called with a ServiceStartID when new intent
    public static void VerifyPurchases( final String signedData, final String signature, final int ServiceStartID ) 
    {
        if ( signedData == null || signature == null )
        {
        	return;        	
        }
        
        //only continue for a nonce this app issued, and consume it
        try 
        {
            JSONObject jsonObject = new JSONObject(signedData);
            long nonce = jsonObject.optLong("nonce");
            
            if ( nonce == 0 || !Nonce.isNonceKnown( nonce ) )
            {
           	 return;
            }
           
            Nonce.removeNonce( nonce );
        } catch (JSONException e) {}
		
		Thread commsthread = new Thread( new Runnable() 
		{
			@Override
			public void run() 
			{
				boolean bVerified = false;
				String result = "";
				
				try 
				{					
					String signedDataURLEncoded = URLEncoder.encode(signedData, "UTF-8");
					String signatureURLEncoded = URLEncoder.encode(signature, "UTF-8");

		             String deviceID = Settings.Secure.getString(
		                     OEJavaEngine.mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);

				    String url = m_VerifyServerURL + "?data=" + signedDataURLEncoded + "&signature=" + signatureURLEncoded + "&deviceID=" + deviceID;
				    				    
				    DefaultHttpClient client = new DefaultHttpClient();
				    HttpGet getRequest = new HttpGet( url );
				    HttpResponse getResponse = client.execute( getRequest );				    		    
				    
				    HttpEntity getResponseEntity = getResponse.getEntity();
				    
				    // Check to see if we got success
				    if ( getResponseEntity != null ) 
				    { 
				        result = EntityUtils.toString(getResponseEntity);
				    } 
				} 
				catch (Exception e) 
				{
				}
		        
		        try 
		        {
		            JSONObject jResponse = new JSONObject( result );

		            int jResult = jResponse.getInt("result");
		            jResponse.getString("message");
		            if ( jResult == 1 ) 
		            {
		            	bVerified = true;
		            }
		        } 
		        catch (JSONException e) 
		        {
		        }				

		        //now that we know if it is real or not, send to the UI thread, as if we got a message
		        synchronized( IAPServerComms.class ) 
				{
					if( IAPServerComms.m_ThreadHandler != null && IAPServerComms.m_Interface != null ) 
					{
						JSONArray jTransactionsArray = null;
						int numTransactions = 0;
						boolean bError = false;
						boolean bVerifyErrorSent = false;
						
				        try 
				        {
				            JSONObject jObject = new JSONObject( signedData );
				            jTransactionsArray = jObject.optJSONArray( "orders" );
				            
							if (jTransactionsArray != null) 
							{
								numTransactions = jTransactionsArray.length();
							}
				        } 
				        catch ( JSONException e ) 
				        {
				            bError = true;
				        }
				        
				        if ( !bError && numTransactions > 0)
						{
			                //when we send back the confirmation it is the IDs verified that need to be passed
			            	ArrayList<String> notifyList = new ArrayList<String>();
			                
			                for( int i=0; i<numTransactions; i++ )
			                {
					            try 
					            {
					                JSONObject jElement = jTransactionsArray.getJSONObject(i);
					                final IAPDefines.PurchaseState purchaseState = IAPDefines.PurchaseState.valueOf( jElement.getInt( "purchaseState" ) );
					                final String productId = jElement.getString("productId");
					                final long purchaseTime = jElement.getLong("purchaseTime");
					                final String orderId = jElement.optString("orderId", "");
					                String notifyId = null;
					                if (jElement.has("notificationId")) 
					                    notifyId = jElement.getString("notificationId");
					                final String developerPayload = jElement.optString("developerPayload", null);
					                
						            if ( bVerified )
						            {
						            	//do it here, and not in the runnable, as the array could potentially grow if next element fails
						            	if (notifyId != null) 
						            		notifyList.add(notifyId);
						            	
				            			IAPServerComms.m_ThreadHandler.post( new Runnable() 
										{
											@Override
											public void run() 
											{
												IAPMarketResponseHandler.purchaseResponse( purchaseState, productId, orderId, purchaseTime, developerPayload );
											}
										});
					            	}
						            else
						            {
						                //send a message to java (UI thread) that it failed.
										IAPServerComms.m_ThreadHandler.post( new Runnable() 
										{
											@Override
											public void run() 
											{
												IAPServerComms.m_Interface.VerifyFailed( productId );
											}
										});
						                
						                bVerifyErrorSent = true;
						            }
					            }
					            catch (JSONException e) 
					            {
					            	break;
					            }
			                }
			                
			                //we got at least one of them, so tell the service not to expect them later
			                if ( !notifyList.isEmpty() )
			                {
				                //the handler needs this array to not change before its executed
				                final String[] notifyIds = notifyList.toArray( new String[notifyList.size()] );
			                    
								IAPServerComms.m_ThreadHandler.post(new Runnable() 
								{
									@Override
									public void run() 
									{
										IAPServerComms.m_Interface.NotificationsRequireConfirmation( ServiceStartID, notifyIds );
									}
								});
			                }
						}
						
			            if ( !bVerified && !bVerifyErrorSent )
			            {
			                //send a message to java that it failed.
							IAPServerComms.m_ThreadHandler.post( new Runnable() 
							{
								@Override
								public void run() 
								{
									IAPServerComms.m_Interface.VerifyFailed( "" );
								}
							});
			            }					
					}
				}
			}		
		});
		
		commsthread.setName( "ServerCommsThread" );
		commsthread.start();
    }

  	public static synchronized void SetIAPServerCommsInterfaceObject( IAPServerCommsInterface obj ) 
  	{ 
  		m_Interface = obj;
  		//sets our handler as associated with the thread this is called on (the ui thread).
  		m_ThreadHandler = new Handler();  
  	}

  	public static synchronized void RemoveIAPServerCommsInterfaceObject() 
  	{
  		m_Interface = null;
  		m_ThreadHandler = null; 
  	}
}
