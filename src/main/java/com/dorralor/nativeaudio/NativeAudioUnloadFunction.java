/*
 * Unloads a sound by caller id and returns true, or the shared false object when the id is
 * unknown, the pool refuses to unload, or anything throws. Effects are unloaded from the SoundPool
 * and dropped from the id maps; music players are stopped if playing, then released and removed.
 */
package com.dorralor.nativeaudio;

import android.media.MediaPlayer;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NativeAudioUnloadFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        NativeAudioExtensionContext mContext = (NativeAudioExtensionContext) context;
        int id = -1;
        try {
            id = args[0].getAsInt();
            // An unknown id gives null here, and unboxing it throws into the catch below.
            if (mContext.isSfx.get(id)) {
                Integer soundId = mContext.sfxSPIds.get(id);
                if (soundId != null) {
                    if (mContext.soundPool.unload(soundId)) {
                        mContext.removeSfx(id);
                        return FREObject.newObject(true);
                    }
                }
            } else {
                MediaPlayer mp = mContext.mediaPlayers.get(id);
                if (mp != null) {
                    // A failing stop is ignored so the player is still released.
                    try {
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                    } catch (Exception e) {
                    }
                    mp.release();
                    mContext.removeMediaPlayer(id);
                    return FREObject.newObject(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(NativeAudioExtension.LOG_TAG, "Failed to unload audio id = " + id);
        return NativeAudioExtensionContext.FREObject_false;
    }
}
