/*
 * Sets the volume of a stream named by the string play returned, after clamping it to the range 0
 * to 1, so 1.5 becomes 1.0 and -0.2 becomes 0. An "s" prefix selects a SoundPool stream; otherwise
 * the number is a music id, and an unknown music id is ignored.
 */
package com.dorralor.nativeaudio;

import android.media.MediaPlayer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NativeAudioSetVolumeFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        NativeAudioExtensionContext mContext = (NativeAudioExtensionContext) context;
        try {
            String streamId = args[0].getAsString();
            float volume = (float) args[1].getAsDouble();
            if (volume > 1.0f) {
                volume = 1.0f;
            } else if (volume < 0) {
                volume = 0;
            }
            if (streamId.startsWith("s")) {
                int sfxStreamId = Integer.parseInt(streamId.substring(1));
                mContext.soundPool.setVolume(sfxStreamId, volume, volume);
            } else {
                int mId = Integer.parseInt(streamId);
                MediaPlayer mp = mContext.mediaPlayers.get(mId);
                if (mp != null) {
                    // Kept by a paused track for resume; play sets the volume again on each start.
                    mp.setVolume(volume, volume);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
