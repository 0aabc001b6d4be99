package com.lannora.gameanalyticsAne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The GameAnalytics extension. Its functions report their failures through log.
 */
public class Extension implements FREExtension {
	public static final String LOG_TAG = "GameAnalyticsAne";

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		// Every call gets a fresh context; the functions keep no state of their own.
		return new ExtensionContext();
	}

	@Override
	public void dispose() {
	}

	/**
	 * Writes the message and the exception to the Android log.
	 */
	public static void log(String message, Exception e) {
		Log.e(LOG_TAG, message, e);
	}
}
