/*
 * Holds the shared audio state behind every extension function: one SoundPool for short effects,
 * one MediaPlayer per music track, and maps linking the caller's integer ids to pool sample ids
 * and to players in both directions. init builds this state and must come first. The function
 * classes read the maps and change them through the add and remove helpers, which keep each
 * forward map and its reverse map in step. dispose releases the pool and players and nulls
 * everything, so a function called afterwards fails inside its own catch block.
 */
package com.dorralor.nativeaudio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

public class NativeAudioExtensionContext extends FREContext {
    /**
     * Caller id to kind: true sends play and unload to the SoundPool, false to a MediaPlayer.
     */
    public HashMap<Integer, Boolean> isSfx;
    /**
     * Reverse map from SoundPool sample id to caller id, used when a load-complete callback names
     * only the sample.
     */
    public HashMap<Integer, Integer> sfxIds;
    public HashMap<Integer, Integer> sfxSPIds;
    public SoundPool soundPool;
    public HashMap<Integer, MediaPlayer> mediaPlayers;
    /**
     * Keyed by player so the error listener, which receives only the player, can find its id and
     * the URI to reload from.
     */
    public HashMap<MediaPlayer, Integer> mediaPlayerIds;
    public HashMap<MediaPlayer, Uri> mediaPlayersUri;
    public AudioAttributes sfx_audioAttributes;
    public AudioManager audioManager;
    public AudioAttributes music_audioAttributes;
    /**
     * Stays -1 when no session was generated (before Lollipop, or with no AudioManager); the load
     * code then falls back to the plain music stream type.
     */
    public int mAudioSessionId = -1;
    /**
     * Static, so it is shared by all contexts; unload returns it for failure, and it is null until
     * the first init.
     */
    public static FREObject FREObject_false = null;

    public NativeAudioExtensionContext() {
    }

    /**
     * Must run before any other function, because every map and the pool are null until then.
     * Calling it again replaces all maps and the pool, and releases the old pool.
     */
    public void init(int maxStreams) {
        // Releasing the old pool first frees its streams and samples before a new pool takes its
        // place.
        if (soundPool != null) {
            soundPool.release();
        }
        isSfx = new HashMap<>();
        sfxIds = new HashMap<>();
        sfxSPIds = new HashMap<>();
        mediaPlayers = new HashMap<>();
        mediaPlayerIds = new HashMap<>();
        mediaPlayersUri = new HashMap<>();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            sfx_audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(sfx_audioAttributes)
                    .setMaxStreams(maxStreams)
                    .build();
            Log.i(NativeAudioExtension.LOG_TAG,"SoundPool created!");
        } else {
            // Pre-Lollipop constructor: same stream limit, played on the music stream, with the
            // quality argument 0.
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
            Log.i(NativeAudioExtension.LOG_TAG,"Deprecated SoundPool created!");
        }

        // Lets the device volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            music_audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                mAudioSessionId = audioManager.generateAudioSessionId();
            }
        }

        try {
            FREObject_false = FREObject.newObject(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Keys are the names the AIR side calls by; each call builds new function objects, so a
        // load function's queue belongs to this map alone.
        Map<String, FREFunction> functionMap = new HashMap<>();
        functionMap.put("init", new NativeAudioInitFunction());
        functionMap.put("load", new NativeAudioLoadFunction());
        functionMap.put("unload", new NativeAudioUnloadFunction());
        functionMap.put("play", new NativeAudioPlayFunction());
        functionMap.put("setVolume", new NativeAudioSetVolumeFunction());
        functionMap.put("stop", new NativeAudioStopFunction());
        functionMap.put("pause", new NativeAudioPauseFunction());
        functionMap.put("resume", new NativeAudioResumeFunction());
        return functionMap;
    }

    public void addSfx(int id, int spId) {
        sfxIds.put(spId, id);
        sfxSPIds.put(id, spId);
    }

    public void removeSfx(int id) {
        Integer spId = sfxSPIds.get(id);
        if (spId != null) {
            sfxIds.remove(spId);
            sfxSPIds.remove(id);
        }
    }

    public void addMediaPlayer(int id, MediaPlayer mp, Uri u) {
        mediaPlayers.put(id, mp);
        mediaPlayerIds.put(mp, id);
        mediaPlayersUri.put(mp, u);
    }

    public void removeMediaPlayer(int id) {
        MediaPlayer mp = mediaPlayers.get(id);
        if (mp != null) {
            mediaPlayers.remove(id);
            mediaPlayerIds.remove(mp);
            mediaPlayersUri.remove(mp);
        }
    }

    public void removeMediaPlayer(MediaPlayer mp) {
        if (mp != null) {
            // For a player that is not tracked, get yields null, and removing a null key leaves
            // mediaPlayers unchanged.
            mediaPlayers.remove(mediaPlayerIds.get(mp));
            mediaPlayerIds.remove(mp);
            mediaPlayersUri.remove(mp);
        }
    }

    /**
     * Releases the pool and players, then drops the references.
     */
    @Override
    public void dispose() {
        if (soundPool != null) {
            soundPool.release();
        }
        if (mediaPlayers != null) {
            for (MediaPlayer mp : mediaPlayers.values()) {
                mp.release();
            }
        }
        sfx_audioAttributes = null;
        music_audioAttributes = null;
        isSfx = null;
        sfxIds = null;
        sfxSPIds = null;
        soundPool = null;
        mediaPlayers = null;
        mediaPlayerIds = null;
        mediaPlayersUri = null;
        FREObject_false = null;
    }
}
