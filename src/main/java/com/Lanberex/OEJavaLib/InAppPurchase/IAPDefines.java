package com.Lanberex.OEJavaLib.InAppPurchase;

/**
 * The game receives these values as ordinals, so entries must keep their order.
 */
public class IAPDefines
{
	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		// A code the store sends that is not listed counts as an error
		public static ResponseCode valueOf( int index )
		{
			ResponseCode[] values = ResponseCode.values();
			if ( index < 0 || index >= values.length )
				return RESULT_ERROR;
			return values[index];
		}
	}

	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
		REFUNDED;

		// A state that is not listed counts as not purchased
		public static PurchaseState valueOf( int index )
		{
			PurchaseState[] values = PurchaseState.values();
			if ( index < 0 || index >= values.length )
				return CANCELED;
			return values[index];
		}

		public static PurchaseState FromString( String name )
		{
			try
			{
				return PurchaseState.valueOf( name );
			}
			catch ( IllegalArgumentException e )
			{
				return CANCELED;
			}
		}
	}
}
