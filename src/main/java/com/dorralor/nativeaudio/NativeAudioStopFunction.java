/*
 * Stops a stream named by the string play returned. For music, a playing player is stopped,
 * prepared again and rewound to 0 so a later play or resume can start it. A paused player reports
 * that it is not playing, so it stays paused where it is.
 */
package com.dorralor.nativeaudio;

import android.media.MediaPlayer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NativeAudioStopFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        NativeAudioExtensionContext mContext = (NativeAudioExtensionContext) context;
        try {
            String streamId = args[0].getAsString();
            if (streamId.startsWith("s")) {
                int sfxStreamId = Integer.parseInt(streamId.substring(1));
                mContext.soundPool.stop(sfxStreamId);
            } else {
                int mId = Integer.parseInt(streamId);
                MediaPlayer mp = mContext.mediaPlayers.get(mId);
                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.prepare();
                        mp.seekTo(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
