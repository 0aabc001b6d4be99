package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREExtension: the runtime creates the extension, calls
 * initialize, then createContext for each ExtensionContext that ActionScript makes, and dispose
 * when the extension is unloaded.
 */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
