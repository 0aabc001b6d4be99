/*
 * Copies an ActionScript array of currency names into a String[] and registers it with
 * GameAnalytics as the available resource currencies. Failures are logged and null is returned.
 */
package com.lannora.gameanalyticsAne.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GameAnalytics;
import com.lannora.gameanalyticsAne.Extension;

public class ConfigureAvailableResourceCurrenciesFunction implements FREFunction {
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		try {
			FREArray currenciesArray = (FREArray) args[0];
			// An empty array still reaches the SDK as a zero-length array. A non-array argument
			// fails the cast and goes to the catch block.
			String[] currencies = new String[(int)currenciesArray.getLength()];
			for (int i = 0; i < currenciesArray.getLength(); i++)
				currencies[i] = currenciesArray.getObjectAt(i).getAsString();
			GameAnalytics.configureAvailableResourceCurrencies(currencies);
		} catch (Exception e) {
			Extension.log("ConfigureAvailableResourceCurrenciesFunction", e);
		}
		
		return null;
	}

}
