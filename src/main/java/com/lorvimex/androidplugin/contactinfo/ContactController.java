package com.lorvimex.androidplugin.contactinfo;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Headless fragment that reads the device's contacts with phone numbers through its
 * LoaderManager and reports them to IContactCallback as name_number entries joined by commas.
 */
public class ContactController extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final int CONTACT_LOADER_ID = 0;
	private IContactCallback iContactCallback;

	public void setContactControllerCallbackListener(IContactCallback iContactCallback) {
		this.iContactCallback = iContactCallback;
	}

	/**
	 * Starts the load again each time, so every call reports the current contacts.
	 */
	public void getContact() {
		getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
	}

	public void destroyLoader() {
		getLoaderManager().destroyLoader(CONTACT_LOADER_ID);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (iContactCallback == null) {
			return;
		}
		if (cursor == null || !cursor.moveToFirst()) {
			iContactCallback.GetContactFail();
			return;
		}
		StringBuilder contacts = new StringBuilder();
		do {
			if (contacts.length() > 0) {
				contacts.append(",");
			}
			contacts.append(cursor.getString(0)).append("_").append(cursor.getString(1));
		} while (cursor.moveToNext());
		iContactCallback.GetContactComplete(contacts.toString());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
