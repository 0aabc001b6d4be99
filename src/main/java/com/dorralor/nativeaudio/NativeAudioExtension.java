/*
 * Entry point of the native extension: each call to createContext hands out a fresh
 * NativeAudioExtensionContext, whatever context type is asked for.
 */
package com.dorralor.nativeaudio;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class NativeAudioExtension implements FREExtension {
    public static final String LOG_TAG = "NativeAudio";

    @Override
    public void initialize() {

    }

    @Override
    public FREContext createContext(String contextType) {
        return new NativeAudioExtensionContext();
    }

    @Override
    public void dispose() {
    }
}
