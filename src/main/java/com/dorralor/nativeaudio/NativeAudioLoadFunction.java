/*
 * Loads a sound under a caller-chosen id and reports the outcome as a status event whose level is
 * that id. Effects go to the shared SoundPool one at a time: call queues them, loadNextSfx starts
 * the next, and each load-complete callback or error calls loadNextSfx again until the queue is
 * empty. Music gets its own MediaPlayer, prepared synchronously inside the call, and this same
 * object listens for player errors so it can rebuild or drop a failing player. Status codes only
 * reach the log; events carry just the id.
 */
package com.dorralor.nativeaudio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.LinkedList;
import java.util.Queue;

public class NativeAudioLoadFunction implements FREFunction, SoundPool.OnLoadCompleteListener, MediaPlayer.OnErrorListener {

    public static final String LOAD_COMPLETED = "NativeAudio::load_completed";
    public static final String LOAD_ERROR = "NativeAudio::load_error";
    public static final int STATUS_CANNOT_CREATE_MEDIAPLAYER = -65536;
    public static final int STATUS_LOAD_EXCEPTION = -65537;
    public static final int STATUS_CANNOT_LOAD_SOUNDPOOL = -65538;
    public static final int STATUS_LOAD_SOUNDPOOL_EXCEPTION = -65539;

    private NativeAudioExtensionContext mContext;
    /**
     * Pending sfx loads as {id, path}, read during the call because the argument objects are valid
     * only until it returns. loadingSfx is true while one load awaits its callback.
     */
    private Queue<Object[]> mLoadSfxQueue = new LinkedList<>();
    private boolean loadingSfx = false;
    private SoundPool listenedPool = null;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Log.i(NativeAudioExtension.LOG_TAG, "load() called!");
        // Replaced on every call, so the callbacks below work with the context of the latest load
        // call.
        mContext = (NativeAudioExtensionContext) context;
        // Stays -1 if reading the first argument throws, so the error event then carries -1.
        int id = -1;
        try {
            id = args[0].getAsInt();
            String path = args[1].getAsString();
            boolean isSfx = args[2].getAsBool();
            if (isSfx) {
                Log.i(NativeAudioExtension.LOG_TAG, "sfx");
                // The kind is recorded at once, while the sample id is only mapped when
                // loadNextSfx reaches this entry.
                mContext.isSfx.put(id, true);
                mLoadSfxQueue.add(new Object[]{id, path});
                // Starts the chain only when idle; otherwise the running chain reaches this entry
                // after the current load's callback.
                if (!loadingSfx) {
                    loadNextSfx();
                }
            } else {
                Log.i(NativeAudioExtension.LOG_TAG, "music");
                mContext.isSfx.put(id, false);
                Uri u = Uri.parse(path);
                MediaPlayer mp = new MediaPlayer();
                if (mp != null) {
                    mp.setOnErrorListener(this);
                    // Registered before prepare so the error listener can find the URI if the
                    // player fails later.
                    mContext.addMediaPlayer(id, mp, u);
                    // prepare() blocks, so LOAD_COMPLETED follows only a successful prepare. A
                    // failure releases the player and throws into the catch, which reports
                    // STATUS_LOAD_EXCEPTION.
                    try {
                        initMediaPlayer(mp, u);
                    } catch (Exception e) {
                        mp.release();
                        mContext.removeMediaPlayer(mp);
                        throw e;
                    }
                    onLoaded(id);
                } else {
                    onLoadError(id, STATUS_CANNOT_CREATE_MEDIAPLAYER);
                }
            }
        } catch (Exception e) {
            onLoadError(id, STATUS_LOAD_EXCEPTION);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On Lollipop and later with a generated session, the player gets the music attributes and the
     * shared session; otherwise it is set to the music stream type. prepare blocks until the
     * source is ready, or throws.
     */
    private void initMediaPlayer(MediaPlayer mp, Uri u) throws Exception {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && mContext.mAudioSessionId != -1) {
            mp.setAudioAttributes(mContext.music_audioAttributes);
            if (mContext.mAudioSessionId != -1) {
                mp.setAudioSessionId(mContext.mAudioSessionId);
            }
        } else {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        mp.setDataSource(mContext.getActivity().getApplicationContext(), u);
        mp.prepare();
    }

    private void loadNextSfx() {
        // Recomputed on every step, so an empty queue ends the chain and the next call can start a
        // new one.
        loadingSfx = mLoadSfxQueue.size() > 0;
        if (loadingSfx) {
            Object[] args = mLoadSfxQueue.remove();
            int id = -1;
            try {
                id = (Integer) args[0];
                String path = (String) args[1];
                Log.i(NativeAudioExtension.LOG_TAG, "loading audio id = " + id + " from " + path);

                // Set lazily because soundPool exists only after init, and again for the new pool
                // that a later init makes.
                if (listenedPool != mContext.soundPool) {
                    mContext.soundPool.setOnLoadCompleteListener(this);
                    listenedPool = mContext.soundPool;
                }

                // The code treats sample id 0 as a failed load; any other id gets its outcome
                // later in onLoadComplete.
                int soundId = mContext.soundPool.load(path, 1);
                if (soundId == 0) {
                    onLoadSfxError(id, STATUS_CANNOT_LOAD_SOUNDPOOL);
                } else {
                    // Mapped now so onLoadComplete can turn the sample id back into the caller id.
                    mContext.addSfx(id, soundId);
                }
            } catch (Exception e) {
                onLoadSfxError(id, STATUS_LOAD_SOUNDPOOL_EXCEPTION);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 means success; any other value goes to the error path, where it is only logged.
        int id = mContext.sfxIds.get(sampleId);
        if (status == 0) {
            onLoaded(id);
            loadNextSfx();
        } else {
            onLoadSfxError(id, status);
        }
    }

    /**
     * Error paths still advance the queue, so one bad file does not hold up the loads behind it.
     */
    private void onLoadSfxError(int id, int status) {
        onLoadError(id, status);
        loadNextSfx();
    }

    private void onLoaded(int id) {
        Log.i(NativeAudioExtension.LOG_TAG, "Audio id = " + id + " loaded !");
        mContext.dispatchStatusEventAsync(LOAD_COMPLETED, String.valueOf(id));
    }

    private void onLoadError(int id, int status) {
        Log.i(NativeAudioExtension.LOG_TAG, "Error loading audio id = " + id + " , status = " + status);
        mContext.dispatchStatusEventAsync(LOAD_ERROR, String.valueOf(id));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != null) {
            if (extra != MediaPlayer.MEDIA_ERROR_IO
                    && extra != MediaPlayer.MEDIA_ERROR_MALFORMED
                    && extra != MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                try {
                    mp.reset();
                    Uri u = mContext.mediaPlayersUri.get(mp);
                    if (u != null) {
                        initMediaPlayer(mp, u);
                        return true;
                    }
                } catch (Exception e) {
                    Log.i(NativeAudioExtension.LOG_TAG, "onError: what = " + what + " , extra = " + extra + " , msg = " + e.getMessage());
                    e.printStackTrace();
                }
            }

            try {
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mContext.removeMediaPlayer(mp);
        }
        return false;
    }
}
