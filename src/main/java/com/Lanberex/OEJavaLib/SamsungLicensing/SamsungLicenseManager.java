/*
 * Runs a licence check through the Zirconia library for a host Activity and records the outcome as
 * a LicenseState that callers poll. Create starts a local check. If that check reports invalid,
 * the user is asked to allow a network check, which PerformFullLicenseCheck runs with a second
 * listener. Listener callbacks are posted to m_Handler, so state changes and dialogs happen on the
 * thread that built this object. Only one dialog is kept at a time, in m_UIAlert, and each new
 * dialog closes the previous one. Create must run before any check, because
 * PerformFullLicenseCheck does nothing while m_Zirconia is null.
 */
package com.Lanberex.OEJavaLib.SamsungLicensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.Lanberex.OEJavaLib.R;
import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;

public class SamsungLicenseManager
{
	private static final String TAG = "SamsungLicenseManager";
	private final boolean SLDEBUG = false;
	
	/**
	 * Starts as LICENSE_CHECK_PENDING, becomes LICENSE_ALLOWED on any valid result, and becomes
	 * LICENSE_REFUSED only after a failed online check.
	 */
	private LicenseState m_LicenseResult;
	private Activity m_Activity;
	private Handler m_Handler;
	private Zirconia m_Zirconia;
	/**
	 * The dialog now on screen, or null; CloseDialog dismisses it before a new one takes its
	 * place.
	 */
	private AlertDialog m_UIAlert;
	

	public SamsungLicenseManager()
	{
		m_LicenseResult = LicenseState.LICENSE_CHECK_PENDING;
		// A Handler built with no Looper argument binds to the current thread's Looper, so the
		// constructor has to run on a thread that has one, usually the UI thread.
		m_Handler = new Handler();
	}
	

	public void Create(Activity ParentActivity)
	{
		m_Activity = ParentActivity;
		m_Zirconia = new Zirconia(m_Activity);
		
		// Start with an offline check; an invalid result asks the user to go online
		MyOfflineZircLicenseCheckListener offlinelistener = new MyOfflineZircLicenseCheckListener();
		m_Zirconia.setLicenseCheckListener(offlinelistener);
		m_Zirconia.checkLicense(true, true);
	}

	
	public void Destroy()
	{
		m_Activity = null;
		m_Zirconia = null;
	}

	
	public void PerformFullLicenseCheck()
	{
		if (m_Zirconia != null)
		{
			// The progress dialog has no buttons and cannot be cancelled, so it stays up until the
			// listener's result replaces it with a success or error dialog.
			ShowDialogBox(SLDialogType.SL_DIALOG_CHECK_IN_PROGRESS);
			MyZircLicenseCheckListener listener = new MyZircLicenseCheckListener();
			m_Zirconia.setLicenseCheckListener(listener);
			// Setting a fresh listener replaces the offline one, so results from this check go
			// through the online handling.
			m_Zirconia.checkLicense(false, false);
		}
	}


	public LicenseState GetLicenseState()
	{	// get and lock now to ensure unverified access is impossible
		LicenseState state;
		synchronized (m_LicenseResult)
		{
			state = m_LicenseResult;
		}			
		return state;
	}

	
	private void SetLicenseState(LicenseState newstate)
	{	// Get lock and then update result.
		synchronized (m_LicenseResult)
		{
			m_LicenseResult = newstate;
		}			
	}
	


	// LICENSING: OFFLINE ZIRCONIA LICENSE CHECK LISTENER
	private class MyOfflineZircLicenseCheckListener implements LicenseCheckListener
	{
		@Override
		public void licenseCheckedAsValid()
		{
			m_Handler.post(new Runnable() { @Override public void run()
			{
				SetLicenseState(LicenseState.LICENSE_ALLOWED);
			}});
		}

		@Override
		public void licenseCheckedAsInvalid()
		{
			// An offline failure leaves the state at LICENSE_CHECK_PENDING; only the user's answer
			// to the prompt moves things on.
			m_Handler.post(new Runnable() { @Override public void run()
			{
				ShowDialogBox(SLDialogType.SL_DIALOG_NETWORK_PERMISSION);
			}});
		}
	}


	// LICENSING: ONLINE ZIRCONIA LICENSE CHECK LISTENER
	private class MyZircLicenseCheckListener implements LicenseCheckListener
	{
		@Override
		public void licenseCheckedAsValid()
		{
			m_Handler.post(new Runnable() { @Override public void run()
			{
				SetLicenseState(LicenseState.LICENSE_ALLOWED);
				ShowDialogBox(SLDialogType.SL_DIALOG_SUCCESS);
			}});
		}

		@Override
		public void licenseCheckedAsInvalid()
		{
			m_Handler.post(new Runnable() { @Override public void run()
			{
				// The state is set before the dialog, so callers see the refusal even when
				// ShowErrorDialog shows nothing.
				SetLicenseState(LicenseState.LICENSE_REFUSED);
				ShowErrorDialog();
			}});			
		}
	}


	private enum SLDialogType
	{
		SL_DIALOG_NETWORK_PERMISSION,
		SL_DIALOG_CHECK_IN_PROGRESS,
		SL_DIALOG_SUCCESS
	};

	// LICENSING: DIALOG AS FUNCTIONS
	private void ShowDialogBox(SLDialogType Type)
	{
		CloseDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
		builder.setTitle(R.string.sl_licensecheck);
		builder.setCancelable(false);

		switch (Type)
		{
		case SL_DIALOG_NETWORK_PERMISSION:
			builder.setMessage(R.string.sl_network);
			// Yes starts the online check and Quit finishes the host Activity, so the prompt
			// cannot be dismissed without one of the two.
			builder.setPositiveButton(R.string.sl_yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					PerformFullLicenseCheck();
				}
			});
			builder.setNegativeButton(R.string.sl_quit, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					m_Activity.finish();
				}
			});
			break;
			
		case SL_DIALOG_CHECK_IN_PROGRESS:
			builder.setMessage(R.string.sl_progress);
			break;
			
		case SL_DIALOG_SUCCESS:
			builder.setMessage(R.string.sl_success);
			builder.setPositiveButton(R.string.sl_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			break;
		}

		m_UIAlert = builder.create();
		m_UIAlert.show();
	}

	
	private void ShowErrorDialog()
	{
		int errorcode = 0;
		
		CloseDialog();

		errorcode = m_Zirconia.getError();
		// With an error code of zero the old dialog is closed and nothing new is shown, so the
		// user gets no prompt while the state stays refused.
		if (errorcode != 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
			builder.setTitle(R.string.sl_error);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.sl_retry, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					m_Zirconia.deleteLicense();				// Delete old one first and then check again	
					PerformFullLicenseCheck();				
				}
			});

			builder.setNegativeButton(R.string.sl_quit, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					m_Activity.finish();
				}
			});

			// Map the Zirconia error code to a message
			switch (errorcode)
			{
				case 23:             builder.setMessage(R.string.sl_errinvalidvalue); break;
				case 62:             builder.setMessage(R.string.sl_errsendfail); break;
				case 61:             builder.setMessage(R.string.sl_errreceivefail); break;
				case 50:             builder.setMessage(R.string.sl_errlicensemismatch); break;
				case 31:             builder.setMessage(R.string.sl_errcannotcheck); break;
				case 81:             builder.setMessage(R.string.sl_errkeyfail); break;
				case 82:             builder.setMessage(R.string.sl_errappmodified); break;
				case 21:             builder.setMessage(R.string.sl_errclientmismatch); break;
				case 22:             builder.setMessage(R.string.sl_errversionmismatch); break;
				case 71:             builder.setMessage(R.string.sl_errservermismatch); break;
				case 11:             builder.setMessage(R.string.sl_errnotpurchased); break;
				// Any code not listed above falls back to the generic unknown-error message.
				default:             builder.setMessage(R.string.sl_errunknown); break;
			}
			
			m_UIAlert = builder.create();
			m_UIAlert.show();
	    }
	}


	private void CloseDialog()
	{
		if (m_UIAlert != null)
		{
			m_UIAlert.dismiss();
			// Clearing the field stops a later CloseDialog from dismissing the same dialog a
			// second time.
			m_UIAlert = null;
		}
	}


	public enum LicenseState
	{	// Flag used in licensing code
		/**
		 * The initial value, kept until a check result arrives.
		 */
		LICENSE_CHECK_PENDING,
		LICENSE_ALLOWED,
		LICENSE_REFUSED,
		LICENSE_MODULE_MISSING
	}
};
