/*
 * Reads the device's accounts through AccountManager and splits their names into comma-joined
 * email and phone lists. It then looks up contact email rows whose address equals any account name
 * to pick a display name. getEmail reports the result to the callback set earlier with
 * setEmailAccountCallbackListener. While no callback is set, the work still runs but is only
 * logged. getEmailAccount is a separate lookup: it returns one email-shaped account name with an
 * underscore appended and shows it in a toast.
 */
package com.lorvimex.androidplugin.accountinfo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AccountInfoController  {

  private Activity activity;
  /**
   * Null until setEmailAccountCallbackListener runs; getEmail skips reporting while it is null.
   */
  private IAccountCallback iAccountCallback;
  
  public AccountInfoController(Activity activity) {
    this.activity = activity;
  }

  public void getEmail(){  	
  	String email = null;
  	String phone = null;
  	Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	Pattern phonePattern = Patterns.PHONE;
	// With no accounts, the whole query block is skipped, email stays null, and a set callback
	// gets GetAccountFail.
	Account[] accounts = AccountManager.get(this.activity.getBaseContext()).getAccounts();
	String contact_id = null, displayName = null;
	if(accounts.length > 0 && accounts[0].name != null){
		String firstAccount = accounts[0].name;
		// One "data1 = ?" term per account, joined by "or", with arguments in the same order. For
		// example, three accounts give "data1 = ? or data1 = ? or data1 = ?" and three arguments.
		String selectQuery = "data1 = ?";
		ArrayList<String> args = new ArrayList<String>();
		args.add(firstAccount);
		for (int i = 0, count = accounts.length; i < count; i++) {
			// Index 0 was already added before the loop, so only later accounts extend the query.
			if (i > 0) {
				selectQuery+=" or data1 = ?";
				args.add(accounts[i].name);
			}
			// A name that matches the email pattern is never also tested as a phone.
			if (emailPattern.matcher(accounts[i].name).matches()) {
				if(email==null)
					email = accounts[i].name;
				else
					email += "," + accounts[i].name;
			}else if (phonePattern.matcher(accounts[i].name).matches()) {
				if(phone==null)
					phone = accounts[i].name;
				else
					phone += "," + accounts[i].name;
			}
		}
		String[] selectionArgs = args.toArray(new String[args.size()]);
		ContentResolver cr = activity.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, selectQuery, selectionArgs, null);
		while (cursor.moveToNext()) {
			contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
			String emailId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));				
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			// Keeps the longest display name among matched rows, while contact_id ends as the last
			// row's id.
			if(displayName == null || name.length() > displayName.length()){
				displayName =  name;
			}
			Log.v("Got contacts", "ID " + contact_id + " Email : " + emailId + " Name : " + displayName);
		}
		cursor.close();
		// The phone lookup runs only when some contact matched, and its numbers are only logged,
		// not added to the result.
		if(contact_id != null){
			Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?", new String[] {contact_id}, null);
			while (phones.moveToNext()) {
				Log.v("Got contacts", "phone"+phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
			}

			phones.close();
		}
	} 	
	// Success depends only on having at least one email-shaped account; phone-shaped names are
	// appended after the display name with a comma.
	if(iAccountCallback != null){
		if(email!=null){
			if(phone!=null){
				iAccountCallback.GetAccountComplete(email, displayName+"," + phone);
			}
			else
				iAccountCallback.GetAccountComplete(email, displayName);
		}else{
			 iAccountCallback.GetAccountFail();
		}
	}
	Log.v("Device Info Controller", "name: " + displayName + " emailList: " + email + " phone: " + phone);
  	
  }
  
  public String getEmailAccount(){
	    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(this.activity.getBaseContext()).getAccounts();
		String emailAccount = "";
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				emailAccount = account.name + "_";
			}
		}    
	    Log.d("DeviceInfoController", " getEmailAccount "+ emailAccount);
	    showToastMessage("[DeviceInfoController] getEmailAccount "+ emailAccount);
	    return emailAccount;
  }
  
  public void setEmailAccountCallbackListener(IAccountCallback iAccountCallback){
	  this.iAccountCallback = iAccountCallback;
  }

  /**
   * Toast creation needs a thread with a Looper, such as the UI thread.
   */
  void showToastMessage(String msg){
	  Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
	  toast.show();
  }
}
