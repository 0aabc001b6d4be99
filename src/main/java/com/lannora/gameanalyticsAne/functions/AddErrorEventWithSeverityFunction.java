/*
 * Turns an ActionScript call into a GameAnalytics error event. It reads a severity name and a
 * message from the argument array, maps the name to a GAErrorSeverity value and submits the event;
 * any exception is logged and the call returns null.
 */
package com.lannora.gameanalyticsAne.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GAErrorSeverity;
import com.gameanalytics.sdk.GameAnalytics;
import com.lannora.gameanalyticsAne.Extension;

public class AddErrorEventWithSeverityFunction implements FREFunction {	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		try {
			String errorSeverityString = args[0].getAsString();
			String message = args[1].getAsString();
			
			// Debug is the default, so a name that matches none of the five branches is sent as
			// Debug rather than rejected. Matching ignores case, so "gaerrorseveritywarning" gives
			// Warning.
			GAErrorSeverity errorSeverity = GAErrorSeverity.Debug;
			if (errorSeverityString.equalsIgnoreCase("GAErrorSeverityDebug"))
				errorSeverity = GAErrorSeverity.Debug;
			else if (errorSeverityString.equalsIgnoreCase("GAErrorSeverityInfo"))
				errorSeverity = GAErrorSeverity.Info;
			else if (errorSeverityString.equalsIgnoreCase("GAErrorSeverityWarning"))
				errorSeverity = GAErrorSeverity.Warning;
			else if (errorSeverityString.equalsIgnoreCase("GAErrorSeverityError"))
				errorSeverity = GAErrorSeverity.Error;
			else if (errorSeverityString.equalsIgnoreCase("GAErrorSeverityCritical"))
				errorSeverity = GAErrorSeverity.Critical;
			
			GameAnalytics.addErrorEventWithSeverity(errorSeverity, message);
		} catch (Exception e) {
			// A missing argument, or a null severity string (equalsIgnoreCase on null throws),
			// ends up here, and no event is sent.
			Extension.log("AddErrorEventWithSeverityFunction", e);
		}
		
		return null;
	}

}
