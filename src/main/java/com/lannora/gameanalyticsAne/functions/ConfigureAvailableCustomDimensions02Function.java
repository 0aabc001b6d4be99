/*
 * Copies an ActionScript array of strings into a Java String[] and registers it with GameAnalytics
 * as the allowed values for custom dimension 02. Errors are logged and null is returned.
 */
package com.lannora.gameanalyticsAne.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GameAnalytics;
import com.lannora.gameanalyticsAne.Extension;

public class ConfigureAvailableCustomDimensions02Function implements FREFunction {
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		try {
			FREArray customDimensionsArray = (FREArray) args[0];
			// Elements are copied in order, so index i in ActionScript becomes index i here. An
			// empty array yields a zero-length array that is still passed on, and a non-array
			// argument fails the cast and is logged.
			String[] customDimension = new String[(int)customDimensionsArray.getLength()];
			for (int i = 0; i < customDimensionsArray.getLength(); i++)
				customDimension[i] = customDimensionsArray.getObjectAt(i).getAsString();
			GameAnalytics.configureAvailableCustomDimensions02(customDimension);
		} catch (Exception e) {
			Extension.log("ConfigureAvailableCustomDimensions02Function", e);
		}
		
		return null;
	}

}
