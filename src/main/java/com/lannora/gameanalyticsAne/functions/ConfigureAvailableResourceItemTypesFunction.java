/*
 * Copies an ActionScript array of item type names into a String[] and registers it with
 * GameAnalytics as the available resource item types. Errors are logged and null is returned.
 */
package com.lannora.gameanalyticsAne.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GameAnalytics;
import com.lannora.gameanalyticsAne.Extension;

public class ConfigureAvailableResourceItemTypesFunction implements FREFunction {
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		try {
			FREArray itemsArray = (FREArray) args[0];
			// The array is sized from the ActionScript length before copying. A failing element
			// skips the SDK call altogether.
			String[] items = new String[(int)itemsArray.getLength()];
			for (int i = 0; i < itemsArray.getLength(); i++)
				items[i] = itemsArray.getObjectAt(i).getAsString();
			GameAnalytics.configureAvailableResourceItemTypes(items);
		} catch (Exception e) {
			Extension.log("ConfigureAvailableResourceItemTypesFunction", e);
		}
		
		return null;
	}

}
