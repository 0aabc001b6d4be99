/*
 * Reads the stream limit from the first argument and runs the context's init; if that argument is
 * missing or not an int, the exception is logged and the default of 10 is used.
 */
package com.dorralor.nativeaudio;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NativeAudioInitFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        NativeAudioExtensionContext myContext = (NativeAudioExtensionContext) context;
        int maxStreams = 10;
        try {
            maxStreams = args[0].getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        myContext.init(maxStreams);
        return null;
    }
}
