/*
 * Starts a loaded sound and returns a stream id string for pause, resume, stop and setVolume: "s"
 * plus the SoundPool stream id for effects, and the plain id for music. If the id is unknown or
 * not yet loaded, or the pool refuses the stream, an empty string is returned instead.
 */
package com.dorralor.nativeaudio;

import android.media.MediaPlayer;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NativeAudioPlayFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        NativeAudioExtensionContext mContext = (NativeAudioExtensionContext) context;
        int id = -1;
        try {
            id = args[0].getAsInt();
            float volume = (float) args[1].getAsDouble();
            int loop = args[2].getAsInt();
            // An id that was never loaded gives null here; unboxing it throws, and the catch leads
            // to the empty-string result.
            if (mContext.isSfx.get(id)) {
                Integer soundId = mContext.sfxSPIds.get(id);
                if (soundId != null) {
                    // Same volume on both channels, priority 1, normal rate, with loop passed as
                    // the pool's loop count; a stream id of 7 comes back as "s7".
                    int streamId = mContext.soundPool.play(soundId, volume, volume, 1, loop, 1.0f);
                    if (streamId != 0) {
                        return FREObject.newObject("s" + streamId);
                    }
                }
            } else {
                MediaPlayer mp = mContext.mediaPlayers.get(id);
                if (mp != null) {
                    // A playing track is stopped, prepared again and rewound, so start plays it
                    // from the top.
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.prepare();
                        mp.seekTo(0);
                    }
                    mp.setVolume(volume, volume);
                    mp.setLooping(loop != 0);
                    mp.start();
                    return FREObject.newObject(String.valueOf(id));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(NativeAudioExtension.LOG_TAG, "Failed to play audio id = " + id);
        FREObject object = null;
        try {
            object = FREObject.newObject("");
        } catch (Exception e) {
        }
        return object;
    }
}
