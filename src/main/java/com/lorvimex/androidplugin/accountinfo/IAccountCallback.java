package com.lorvimex.androidplugin.accountinfo;

/**
 * Implemented on the game's side. GetAccountComplete receives the comma-joined emails, then the
 * display name followed by any phone accounts.
 */
public interface IAccountCallback {
	public void GetAccountComplete(String emails, String name);

	public void GetAccountFail();
}
