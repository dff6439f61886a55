package com.lorvimex.androidplugin.speech;

/**
 * Implemented on the game's side. Results receives every candidate, joined by commas.
 */
public interface ISpeech {
	public void BeginningOfSpeech(String message);

	public void EndOfSpeech(String message);

	public void Error(String message);

	public void ReadyForSpeech(String message);

	public void Results(String results);
}
