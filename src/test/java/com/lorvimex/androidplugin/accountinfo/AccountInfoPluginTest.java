/*
 * Checks AccountInfoPlugin.getAccount against Robolectric's AccountManager and a test contacts
 * provider registered under the com.android.contacts authority. Three calls run against changing
 * accounts: a phone account alone, then one email account, then the email account plus the phone
 * account. Each callback appends to one builder, so the final assertion checks the order and the
 * content of the reports together.
 */
package com.lorvimex.androidplugin.accountinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lorvimex.androidplugin.TestDevice;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoPluginTest {

	/** Contacts: the email row (name in display_name, the address's label in data4) is found only when the account names are asked for. */
	public static class Contacts extends TestDevice.Provider {
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Queries that are not for emails get one row with data1 "111"; the email query
			// returns the Ann Lee row only when its selection arguments name that address, and an
			// empty cursor otherwise.
			if (!u.getPath().contains("emails")) {
				MatrixCursor c = new MatrixCursor(new String[] {"data1"});
				c.addRow(new Object[] {"111"});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "data1", "data4", "display_name"});
			if (Arrays.asList(a).contains("ann@example.com")) c.addRow(new Object[] {"7", "ann@example.com", "Home", "Ann Lee"});
			return c;
		}
	}

	/** getAccount reports emails, name and phones; GetAccountFail without an email account. */
	@Test
	public void getAccountReportsEmailsNameAndPhones() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		final StringBuilder got = new StringBuilder();
		new AccountInfoPlugin();
		AccountInfoPlugin.setAccountCallbackListener(new IAccountCallback() {
			public void GetAccountComplete(String emails, String name) { got.append(emails + "|" + name + ";"); }
			public void GetAccountFail() { got.append("fail;"); }
		});
		// With only a phone-type account, the first call is expected to report "fail;".
		shadowOf(AccountManager.get(activity)).addAccount(new Account("+15551234567", "phone"));
		AccountInfoPlugin.getAccount();
		// Clearing accounts leaves the email account alone for the second call, so the name
		// carries no phone suffix.
		shadowOf(AccountManager.get(activity)).removeAllAccounts();
		shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@example.com", "com.google"));
		AccountInfoPlugin.getAccount();
		shadowOf(AccountManager.get(activity)).addAccount(new Account("+15551234567", "phone"));
		AccountInfoPlugin.getAccount();
		assertEquals("fail;ann@example.com|Ann Lee;ann@example.com|Ann Lee,+15551234567;", got.toString());
	}
}
