/*
 * Copies an ActionScript array of strings into a Java String[] and hands it to GameAnalytics as
 * the allowed values for custom dimension 01. Errors are logged and null is returned.
 */
package com.lannora.gameanalyticsAne.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GameAnalytics;
import com.lannora.gameanalyticsAne.Extension;

public class ConfigureAvailableCustomDimensions01Function implements FREFunction {
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		try {
			FREArray customDimensionsArray = (FREArray) args[0];
			// The length is read as a long and cast to int to size the Java array. An empty
			// ActionScript array yields a zero-length array that is still passed on, and a
			// non-array first argument throws ClassCastException, which is caught below.
			String[] customDimension = new String[(int)customDimensionsArray.getLength()];
			for (int i = 0; i < customDimensionsArray.getLength(); i++)
				customDimension[i] = customDimensionsArray.getObjectAt(i).getAsString();
			GameAnalytics.configureAvailableCustomDimensions01(customDimension);
		} catch (Exception e) {
			Extension.log("ConfigureAvailableCustomDimensions01Function", e);
		}
		
		return null;
	}

}
