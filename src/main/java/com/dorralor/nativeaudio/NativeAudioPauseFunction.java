/*
 * Pauses a stream named by the id string that play returned. An "s" prefix means a SoundPool
 * stream id; anything else is a music id, whose player is paused only while it is playing. Parse
 * failures and a missing pool end in the catch, which logs the exception and returns null.
 */
package com.dorralor.nativeaudio;

import android.media.MediaPlayer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NativeAudioPauseFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        NativeAudioExtensionContext mContext = (NativeAudioExtensionContext) context;
        try {
            String streamId = args[0].getAsString();
            if (streamId.startsWith("s")) {
                int sfxStreamId = Integer.parseInt(streamId.substring(1));
                mContext.soundPool.pause(sfxStreamId);
            } else {
                int mId = Integer.parseInt(streamId);
                MediaPlayer mp = mContext.mediaPlayers.get(mId);
                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.pause();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
