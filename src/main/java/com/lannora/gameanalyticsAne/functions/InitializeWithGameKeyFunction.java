/*
 * Starts GameAnalytics from ActionScript with a game key and a secret key, both required, plus the
 * extension context's activity. Exceptions are logged, and null is returned.
 */
package com.lannora.gameanalyticsAne.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GameAnalytics;
import com.lannora.gameanalyticsAne.Extension;

public class InitializeWithGameKeyFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String gameKey = args[0].getAsString();
			String secretKey = args[1].getAsString();
			// The activity comes from the FREContext, so this call depends on the context the AIR
			// runtime passed in.
			GameAnalytics.initializeWithGameKey(context.getActivity(), gameKey, secretKey);
		} catch (Exception e) {
			Extension.log("InitializeWithGameKeyFunction", e);
		}
		
		return null;
	}

}
