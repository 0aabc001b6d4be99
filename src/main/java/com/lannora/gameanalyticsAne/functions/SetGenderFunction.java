/*
 * Sets the player's gender in GameAnalytics from an ActionScript string, mapping it to Male,
 * Female or Undefined; errors are logged and null is returned.
 */
package com.lannora.gameanalyticsAne.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GAGender;
import com.gameanalytics.sdk.GameAnalytics;
import com.lannora.gameanalyticsAne.Extension;

public class SetGenderFunction implements FREFunction {
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		try
		{
			// Matching ignores case, so "MALE" gives Male. Any other string, such as "other" or an
			// empty one, falls through to Undefined.
			if (args[0].getAsString().equalsIgnoreCase("male"))
				GameAnalytics.setGender(GAGender.Male);
			else if (args[0].getAsString().equalsIgnoreCase("female"))
				GameAnalytics.setGender(GAGender.Female);
			else
				GameAnalytics.setGender(GAGender.Undefined);
		} catch (Exception e) {
			Extension.log("SetGenderFunction", e);
		}
		
		return null;
	}
}
