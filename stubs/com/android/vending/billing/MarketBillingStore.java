/*
 * Stand-in for the store app's billing service, which can't be had here. It answers as a store
 * where nothing is paid: billing is supported, a purchase request gets a buy page that the user
 * leaves (RESULT_USER_CANCELED), and a restore or a purchase look-up finds nothing. A request
 * with an id is answered by a RESPONSE_CODE broadcast. A test registers it as the device's
 * billing service.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MarketBillingStore extends IMarketBillingService.Stub
{
	public static final String ACTION_BUY_PAGE = "com.android.vending.billing.BUY_PAGE";
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;

	protected final Context mContext;
	private long mNextRequestId = 1;

	public MarketBillingStore(Context context)
	{
		mContext = context;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request)
	{
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		String method = request.getString("BILLING_REQUEST");
		if ("CHECK_BILLING_SUPPORTED".equals(method))
		{
			return response;
		}

		long requestId = mNextRequestId++;
		response.putLong("REQUEST_ID", requestId);
		int result = RESULT_OK;
		if ("REQUEST_PURCHASE".equals(method))
		{
			Intent buyPage = new Intent(ACTION_BUY_PAGE).putExtra("ITEM_ID", request.getString("ITEM_ID"));
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(mContext, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
			result = RESULT_USER_CANCELED;
		}
		mContext.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
			.putExtra("request_id", requestId).putExtra("response_code", result));
		return response;
	}
}
