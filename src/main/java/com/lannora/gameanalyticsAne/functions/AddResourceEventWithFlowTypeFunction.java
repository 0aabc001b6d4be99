/*
 * Turns an ActionScript call into a GameAnalytics resource event. It reads flow type, currency,
 * amount, item type and item id, all five required, maps the flow name to Source or Sink and
 * submits the event; failures are logged and null is returned.
 */
package com.lannora.gameanalyticsAne.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;
import com.lannora.gameanalyticsAne.Extension;

public class AddResourceEventWithFlowTypeFunction implements FREFunction {
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		try {
			String flowTypeString = args[0].getAsString();
			String currency = args[1].getAsString();
			double amount = args[2].getAsDouble();
			String itemType = args[3].getAsString();
			String itemId = args[4].getAsString();
			
			// Only "GAResourceFlowTypeSink" (any case) gives Sink; every other string gives
			// Source.
			GAResourceFlowType flowType = GAResourceFlowType.Source;
			if (flowTypeString.equalsIgnoreCase("GAResourceFlowTypeSink"))
				flowType = GAResourceFlowType.Sink;
			
			// The amount arrives as a double and is narrowed to float, so values such as 0.1 are
			// rounded to float precision.
			GameAnalytics.addResourceEventWithFlowType(flowType, currency, (float)amount, itemType, itemId);
		} catch (Exception e) {
			Extension.log("AddResourceEventWithFlowTypeFunction" + e.getMessage(), e);
		}
		
		return null;
	}
}
