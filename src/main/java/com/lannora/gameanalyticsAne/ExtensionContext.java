/*
 * Builds the table of ActionScript-callable functions for the GameAnalytics extension. Every
 * getFunctions call creates a new map holding eleven new function objects, so callers that fetch
 * the map before each call get fresh instances. A name absent from the map makes the runtime's
 * lookup return null.
 */
package com.lannora.gameanalyticsAne;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.lannora.gameanalyticsAne.functions.AddErrorEventWithSeverityFunction;
import com.lannora.gameanalyticsAne.functions.AddProgressionEventWithProgressionStatusFunction;
import com.lannora.gameanalyticsAne.functions.AddResourceEventWithFlowTypeFunction;
import com.lannora.gameanalyticsAne.functions.ConfigureAvailableCustomDimensions01Function;
import com.lannora.gameanalyticsAne.functions.ConfigureAvailableCustomDimensions02Function;
import com.lannora.gameanalyticsAne.functions.ConfigureAvailableCustomDimensions03Function;
import com.lannora.gameanalyticsAne.functions.ConfigureAvailableResourceCurrenciesFunction;
import com.lannora.gameanalyticsAne.functions.ConfigureAvailableResourceItemTypesFunction;
import com.lannora.gameanalyticsAne.functions.InitializeFunction;
import com.lannora.gameanalyticsAne.functions.InitializeWithGameKeyFunction;
import com.lannora.gameanalyticsAne.functions.SetGenderFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers each function under its class name less "Function", first letter in lower case.
 */
public class ExtensionContext extends FREContext {
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map per call; nothing is cached on the context, which is why dispose has nothing
		// to release.
		Map<String, FREFunction> functionMap = new HashMap<>();
		// The key is the name ActionScript calls, so renaming a key breaks callers even if the
		// class keeps its name.
		functionMap.put("initialize", new InitializeFunction());
		functionMap.put("initializeWithGameKey", new InitializeWithGameKeyFunction());
		functionMap.put("addErrorEventWithSeverity", new AddErrorEventWithSeverityFunction());
		functionMap.put("addProgressionEventWithProgressionStatus", new AddProgressionEventWithProgressionStatusFunction());
		functionMap.put("addResourceEventWithFlowType", new AddResourceEventWithFlowTypeFunction());
		functionMap.put("configureAvailableCustomDimensions01", new ConfigureAvailableCustomDimensions01Function());
		functionMap.put("configureAvailableCustomDimensions02", new ConfigureAvailableCustomDimensions02Function());
		functionMap.put("configureAvailableCustomDimensions03", new ConfigureAvailableCustomDimensions03Function());
		// This and the four other configure functions take an FREArray argument, as ExtensionTest
		// shows by passing a String[].
		functionMap.put("configureAvailableResourceCurrencies", new ConfigureAvailableResourceCurrenciesFunction());
		functionMap.put("configureAvailableResourceItemTypes", new ConfigureAvailableResourceItemTypesFunction());
		functionMap.put("setGender", new SetGenderFunction());
		return functionMap;
	}

	/**
	 * The context holds no fields, so there is nothing to free here.
	 */
	@Override
	public void dispose() {
	}
}
