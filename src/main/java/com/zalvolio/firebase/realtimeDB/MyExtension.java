/*
 * Makes a fresh MyContext, which registers AirCommand under "command", on each createContext call;
 * AS3_CONTEXT holds the newest until dispose disposes and clears it.
 */
package com.zalvolio.firebase.realtimeDB;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MyExtension implements FREExtension {
	public static FREContext AS3_CONTEXT;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		AS3_CONTEXT = new MyContext();
		return AS3_CONTEXT;
	}

	@Override
	public void dispose() {
		AS3_CONTEXT.dispose();
		AS3_CONTEXT = null;
	}
}
