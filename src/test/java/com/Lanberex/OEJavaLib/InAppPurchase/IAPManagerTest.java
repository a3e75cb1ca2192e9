/*
 * Runs the IAPManager that the app creates against a TestStore bound as the store's billing
 * service, and checks what reached the game through the logged native calls. StartWithStore binds
 * the store and waits for the start-up restore, so each test acts only after the manager's own
 * first requests. The verification test signs orders with an RSA key whose public half a local
 * PurchaseVerifyServer checks, and then swaps in an unrelated key to force a failed verification.
 */
package com.Lanberex.OEJavaLib.InAppPurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.Lanberex.OEJavaLib.AppTestCase;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.android.vending.billing.MarketBillingStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import verifyserver.PurchaseVerifyServer;

public class IAPManagerTest extends AppTestCase
{
	/**
	 * The device's store, as a test plays it: it records each request, and answers a purchase
	 * look-up with an order for the product, signed with the given key.
	 */
	static class TestStore extends MarketBillingStore
	{
		/**
		 * Each entry is the method name, plus the first notify id when there is one, e.g.
		 * "CONFIRM_NOTIFICATIONS n1".
		 */
		final List<String> mRequests = new ArrayList<>();
		PrivateKey mSigningKey;

		TestStore(Context context)
		{
			super(context);
		}

		@Override
		public Bundle sendBillingRequest(Bundle request)
		{
			String[] notifyIds = request.getStringArray("NOTIFY_IDS");
			mRequests.add(request.getString("BILLING_REQUEST") + (notifyIds == null ? "" : " " + notifyIds[0]));
			// The base store still builds the reply, so request ids and response codes come from
			// it.
			Bundle response = super.sendBillingRequest(request);
			// Only a look-up triggers an order, and only once a signing key is set; it echoes the
			// nonce the app just sent, so the app can match it.
			if( mSigningKey != null && "GET_PURCHASE_INFORMATION".equals(request.getString("BILLING_REQUEST")) )
			{
				SendOrder(request.getLong("NONCE"), notifyIds[0]);
			}
			return response;
		}

		void SendOrder(long nonce, String notifyId)
		{
			try
			{
				// purchaseState 0 is the PURCHASED ordinal in IAPDefines.PurchaseState.
				String data = new JSONObject().put("nonce", nonce).put("orders", new JSONArray().put(new JSONObject()
					.put("notificationId", notifyId).put("productId", "a.product").put("purchaseTime", 1).put("purchaseState", 0))).toString();
				// The signature covers exactly the UTF-8 bytes of the JSON that is broadcast, and
				// it is sent Base64 encoded.
				Signature signature = Signature.getInstance("SHA1withRSA");
				signature.initSign(mSigningKey);
				signature.update(data.getBytes("UTF-8"));
				mContext.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", data)
					.putExtra("inapp_signature", Base64.getEncoder().encodeToString(signature.sign())));
			}
			catch( Exception e )
			{
				// Any checked failure becomes a test error.
				throw new IllegalStateException(e);
			}
		}
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final TestStore mStore = new TestStore(mApp);

	private void StartWithStore() throws Exception
	{
		// From here on, binding to this store component hands mStore to the app as the binder.
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "MarketBillingService"), mStore);
		// The manager restores transactions during start-up, so waiting for that means its
		// start-up requests are done.
		WaitFor(() -> mStore.mRequests.contains("RESTORE_TRANSACTIONS"));
	}

	@Test
	public void startChecksBillingAndRestoresTransactionsOnlyOnce() throws Exception
	{
		StartWithStore();
		assertTrue(OEJavaEngine.mIAPManager.IsBillingSupported());

		// A second manager checks billing again but does not restore again, so the list ends as
		// check, restore, check.
		new IAPManager(mApp);
		WaitFor(() -> mStore.mRequests.size() == 3);
		assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS", "CHECK_BILLING_SUPPORTED"), mStore.mRequests);
	}

	@Test
	public void purchaseStartsTheBuyPageAndTheCancelReachesTheGame() throws Exception
	{
		StartWithStore();
		OEJavaActivity activity = Robolectric.buildActivity(OEJavaActivity.class).setup().get();

		OEJavaEngine.mIAPManager.ActivatePurchase("a.product");
		// The last number is the response code: 1 is the RESULT_USER_CANCELED ordinal.
		WaitFor(() -> Received().contains("IAPError a.product 0 1"));
		// The buy page from the store's reply was launched on the activity.
		assertEquals(MarketBillingStore.ACTION_BUY_PAGE, shadowOf(activity).getNextStartedActivity().getAction());
	}

	private static KeyPair NewKeyPair() throws Exception
	{
		return KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	private void Notify(String notifyId)
	{
		mApp.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notifyId));
	}

	@Test
	public void verifiedPurchasesAreSavedCountedAndConfirmed() throws Exception
	{
		KeyPair keys = NewKeyPair();
		PurchaseVerifyServer server = new PurchaseVerifyServer(keys.getPublic());
		// Verification requests now go to the local server, which knows the public key.
		IAPServerComms.m_VerifyServerURL = server.getURL();
		StartWithStore();
		Robolectric.buildActivity(OEJavaActivity.class).setup();
		// Set after start-up, so only the look-ups caused by the notifications below send signed
		// orders.
		mStore.mSigningKey = keys.getPrivate();

		// An order for a nonce this app never issued is ignored
		mStore.SendOrder(12345, "n0");
		Notify("n1");
		// Each notification leads to a look-up, a verified order and then a confirmation of the
		// same id.
		WaitFor(() -> mStore.mRequests.contains("CONFIRM_NOTIFICATIONS n1"));
		Notify("n2");
		WaitFor(() -> mStore.mRequests.contains("CONFIRM_NOTIFICATIONS n2"));
		// State 0 is PURCHASED, and the two verified orders are counted separately, giving 2.
		assertEquals(0, OEJavaEngine.mIAPManager.GetPurchaseState("a.product"));
		assertEquals(2, OEJavaEngine.mIAPManager.GetPurchaseCount("a.product"));

		// Orders are now signed with a key the server does not know, so verification fails.
		mStore.mSigningKey = NewKeyPair().getPrivate();
		Notify("n3");
		// Code 6 is the RESULT_ERROR ordinal.
		WaitFor(() -> Received().contains("IAPError a.product 10 6"));
		server.stop();
		// The order for nonce 12345 produced nothing, so the game heard only the two purchases and
		// the failure, in that order.
		assertEquals(Arrays.asList("IAPProductChangedState a.product 0", "IAPProductChangedState a.product 0",
			"IAPError a.product 10 6"), Received());
		// An order that fails verification is not confirmed.
		assertFalse(mStore.mRequests.contains("CONFIRM_NOTIFICATIONS n3"));
	}

	@Test
	public void queriesReadBackTheEncryptedStore() throws Exception
	{
		StartWithStore();
		IAPManager manager = OEJavaEngine.mIAPManager;
		// The REFUNDED ordinal is 2.
		manager.UpdatePurchaseStateData("b.product", IAPDefines.PurchaseState.REFUNDED.ordinal());
		// Written in plain text, bypassing the encryption.
		mApp.getSharedPreferences("OEJavaEnginePD", Context.MODE_PRIVATE).edit().putString("c.product", "PURCHASED").commit();

		assertEquals(2, manager.GetPurchaseState("b.product"));
		// Setting a state directly adds no purchase count.
		assertEquals(0, manager.GetPurchaseCount("b.product"));
		// The plain-text value cannot be decrypted, so it reads as state 1 (CANCELED), the same as
		// the absent d.product.
		assertEquals(1, manager.GetPurchaseState("c.product"));
		assertEquals(1, manager.GetPurchaseState("d.product"));
		// The saved state is stored encrypted, so its name never appears in the preferences as
		// plain text.
		assertFalse(mApp.getSharedPreferences("OEJavaEnginePD", Context.MODE_PRIVATE).getAll().toString().contains("REFUNDED"));
	}
}
