/*
 * Resumes a stream by the id string play returned: "s" plus a number resumes that SoundPool
 * stream, and a plain number calls start on that music player. Errors, such as a non-numeric id or
 * a player that cannot start, are logged and null is returned.
 */
package com.dorralor.nativeaudio;

import android.media.MediaPlayer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NativeAudioResumeFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        NativeAudioExtensionContext mContext = (NativeAudioExtensionContext) context;
        try {
            String streamId = args[0].getAsString();
            if (streamId.startsWith("s")) {
                int sfxStreamId = Integer.parseInt(streamId.substring(1));
                mContext.soundPool.resume(sfxStreamId);
            } else {
                int mId = Integer.parseInt(streamId);
                MediaPlayer mp = mContext.mediaPlayers.get(mId);
                if (mp != null) {
                    mp.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
