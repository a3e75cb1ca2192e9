/*
 * Drives SamsungLicenseManager through the dialogs it shows over a live OEJavaActivity. The
 * Zirconia client here refuses every check and sets ERROR_NOT_PURCHASED. Dialogs are posted to the
 * main looper, so both helpers idle it first. ShownMessages collects each shown dialog's message
 * in order, and Click presses a button on the latest dialog. The second test swaps the private
 * m_Zirconia field by reflection for a client whose getError gives a code the manager has no
 * message for.
 */
package com.Lanberex.OEJavaLib.SamsungLicensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.Lanberex.OEJavaLib.AppTestCase;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.R;
import com.samsung.zirconia.Zirconia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SamsungLicenseManagerTest extends AppTestCase
{
	private final OEJavaActivity mActivity = Robolectric.buildActivity(OEJavaActivity.class).setup().get();
	private final SamsungLicenseManager mManager = new SamsungLicenseManager();

	private List<String> ShownMessages()
	{
		// Without this idle, dialogs that are posted but not yet run would be missing from the
		// list.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<>();
		for( Dialog dialog : ShadowDialog.getShownDialogs() )
		{
			// Each shown dialog must be an AlertDialog, or this cast throws.
			messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
		}
		return messages;
	}

	private void Click(int button)
	{
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Idling after the click lets the manager's reaction, such as its next dialog, appear
		// before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refusedLicenceAsksForTheNetworkThenShowsTheErrorWithRetryAndQuit()
	{
		mManager.Create(mActivity);
		assertEquals(SamsungLicenseManager.LicenseState.LICENSE_CHECK_PENDING, mManager.GetLicenseState());

		Click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(SamsungLicenseManager.LicenseState.LICENSE_REFUSED, mManager.GetLicenseState());
		Click(DialogInterface.BUTTON_POSITIVE);
		Click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(mActivity.isFinishing());

		String progress = mActivity.getString(R.string.sl_progress), refused = mActivity.getString(R.string.sl_errnotpurchased);
		assertEquals(Arrays.asList(mActivity.getString(R.string.sl_network), progress, refused, progress, refused), ShownMessages());
	}

	@Test
	public void unlistedErrorCodeGetsTheUnknownErrorMessage() throws Exception
	{
		mManager.Create(mActivity);
		Field zirconia = SamsungLicenseManager.class.getDeclaredField("m_Zirconia");
		zirconia.setAccessible(true);
		// checkLicense is inherited, so the listener still hears a refusal; only the error code
		// read afterwards changes, to 99.
		zirconia.set(mManager, new Zirconia(mActivity)
		{
			@Override
			public int getError()
			{
				return 99;
			}
		});

		mManager.PerformFullLicenseCheck();
		List<String> messages = ShownMessages();
		// Only the last message is checked, since Create has already shown dialogs of its own.
		assertEquals(mActivity.getString(R.string.sl_errunknown), messages.get(messages.size() - 1));
	}
}
