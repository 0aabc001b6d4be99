/*
 * Copies an ActionScript array of strings into a Java String[] and registers it with GameAnalytics
 * as the allowed values for custom dimension 03. Errors are logged and null is returned.
 */
package com.lannora.gameanalyticsAne.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GameAnalytics;
import com.lannora.gameanalyticsAne.Extension;

public class ConfigureAvailableCustomDimensions03Function implements FREFunction {
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		try {
			FREArray customDimensionsArray = (FREArray) args[0];
			// The long length is cast to int to size the array. If any element fails getAsString,
			// the exception aborts the loop, and the SDK call is skipped entirely.
			String[] customDimension = new String[(int)customDimensionsArray.getLength()];
			for (int i = 0; i < customDimensionsArray.getLength(); i++)
				customDimension[i] = customDimensionsArray.getObjectAt(i).getAsString();
			GameAnalytics.configureAvailableCustomDimensions03(customDimension);
		} catch (Exception e) {
			Extension.log("ConfigureAvailableCustomDimensions03Function", e);
		}
		
		return null;
	}

}
