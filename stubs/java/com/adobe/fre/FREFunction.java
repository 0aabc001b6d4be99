package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREFunction: the runtime calls it with the arguments that
 * ActionScript passed to ExtensionContext.call.
 */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
