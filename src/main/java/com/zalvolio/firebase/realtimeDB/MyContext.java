package com.zalvolio.firebase.realtimeDB;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers AirCommand under "command", the one function name of the Firebase contexts.
 */
public class MyContext extends FREContext {
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<>();
		functionMap.put("command", new AirCommand());
		return functionMap;
	}

	@Override
	public void dispose() {
	}
}
