package com.lorvimex.androidplugin.contactinfo;

/**
 * Implemented on the game's side. GetContactComplete receives every contact as name_number,
 * joined by commas.
 */
public interface IContactCallback {
	public void GetContactComplete(String contacts);

	public void GetContactFail();
}
