/*
 * Exercises the native audio functions against Robolectric's SoundPool and MediaPlayer shadows,
 * covering both the sound-effect path and the music path. Each test gets a new activity and
 * context, and inspects the context's maps and status event queue directly. Loads only complete
 * when the test notifies the SoundPool shadow, or when ShadowMediaPlayer prepares a source it has
 * media info for. A custom SoundPool shadow lets unload succeed where the stock shadow refuses.
 */
package com.dorralor.nativeaudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;

import air.com.generamobile.kingcraft.AIRAppEntry;
import air.com.generamobile.kingcraft.AS3Values;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeAudioTest {
    private NativeAudioExtensionContext context;
    private Map<String, FREFunction> functions;

    /**
     * JUnit runs this before each test, so every test starts with init already called on a fresh
     * context.
     */
    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(AIRAppEntry.class).setup();
        context = (NativeAudioExtensionContext) new NativeAudioExtension().createContext("");
        functions = context.getFunctions();
        call("init", 4);
    }

    /**
     * Returns the result as text, and a boolean result falls back to "true" or "false", so unload
     * can be compared as a string.
     */
    private String call(String name, Object... args) throws Exception {
        FREObject[] objects = AS3Values.toFREObjects(args);
        FREObject result = functions.get(name).call(context, objects);
        // The runtime takes the argument objects back when the call returns.
        Arrays.fill(objects, null);
        try {
            // A null result, as from functions that return nothing, stays null.
            return result == null ? null : result.getAsString();
        } catch (FRETypeMismatchException notString) {
            return String.valueOf(result.getAsBool());
        }
    }

    /**
     * poll removes the oldest event, so events must be asserted in the order they were queued; an
     * empty queue yields null and fails.
     */
    private void assertEvent(String code, String level) {
        assertArrayEquals(new String[]{code, level}, context.statusEvents.poll());
    }

    /**
     * Registers the media info before the load, because ShadowMediaPlayer only accepts sources it
     * knows. A failure makes the shadow throw that IOException when the source is set, and the
     * method returns the player the context stored for the id.
     */
    private MediaPlayer loadMusic(int id, String path, IOException failure) throws Exception {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(120000, 0));
        if (failure != null) {
            ShadowMediaPlayer.addException(source, failure);
        }
        call("load", id, path, false);
        return context.mediaPlayers.get(id);
    }

    /**
     * Robolectric's SoundPool refuses every unload; a device accepts a loaded sample.
     */
    @Implements(SoundPool.class)
    public static class DeviceSoundPool extends ShadowSoundPool {
        /**
         * Accepts any id, so the result depends only on the extension's own bookkeeping.
         */
        @Implementation
        protected boolean unload(int soundID) {
            return true;
        }
    }

    @Test
    @Config(shadows = DeviceSoundPool.class)
    public void soundEffectsLoadPlayAndUnload() throws Exception {
        call("load", 3, "/sdcard/hit.ogg", true);
        shadowOf(context.soundPool).notifyPathLoaded("/sdcard/hit.ogg", true);
        // The level of a load event is the caller's id as text.
        assertEvent(NativeAudioLoadFunction.LOAD_COMPLETED, "3");

        String stream = call("play", 3, 0.5, 0);
        // Sound-effect play answers with a stream string, here "s1", which the stream commands
        // below take back.
        assertEquals("s1", stream);
        assertTrue(shadowOf(context.soundPool).wasPathPlayed("/sdcard/hit.ogg"));
        call("pause", stream);
        call("resume", stream);
        call("setVolume", stream, 0.2);
        call("stop", stream);

        assertEquals("true", call("unload", 3));
        // After unload, id 3 is unknown again, and play answers with an empty string.
        assertEquals("", call("play", 3, 1.0, 0));
    }

    @Test
    public void musicTrackPlaysPausesResumesStopsAndUnloads() throws Exception {
        MediaPlayer mp = loadMusic(7, "file:///sdcard/theme.mp3", null);
        assertEvent(NativeAudioLoadFunction.LOAD_COMPLETED, "7");

        // Music play answers with the id itself as text, and a loop argument of 1 turns looping
        // on.
        assertEquals("7", call("play", 7, 0.8, 1));
        assertTrue(mp.isPlaying());
        assertTrue(mp.isLooping());
        shadowOf(mp).setCurrentPosition(5000);
        // Playing again from position 5000 with loop 0 must restart at 0 with looping off; idling
        // lets anything posted to the main looper run before the checks.
        call("play", 7, 0.8, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mp.isPlaying());
        assertEquals(0, mp.getCurrentPosition());
        assertFalse(mp.isLooping());

        call("pause", "7");
        assertFalse(mp.isPlaying());
        call("setVolume", "7", 0.3);
        call("resume", "7");
        assertTrue(mp.isPlaying());
        // A volume set while paused takes effect on the player, and is still there after resume at
        // 0.3.
        assertEquals(0.3f, shadowOf(mp).getLeftVolume(), 0.001);
        call("stop", "7");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mp.isPlaying());
        // Stop rewinds the player to position 0 as well as halting it.
        assertEquals(0, mp.getCurrentPosition());

        assertEquals("true", call("unload", 7));
        assertNull(context.mediaPlayers.get(7));
    }

    @Test
    public void soundEffectsLoadOneAtATimeAndAFailedLoadMovesOn() throws Exception {
        call("load", 1, "/a.ogg", true);
        call("load", 2, "/b.ogg", true);
        call("load", 3, "/c.ogg", true);
        // Three loads are queued, but only the first reaches SoundPool; sfxSPIds has no entry for
        // 2 until 1 finishes.
        assertEquals(Integer.valueOf(1), context.sfxSPIds.get(1));
        assertNull(context.sfxSPIds.get(2));

        // A failed load still moves the queue on: id 1 gets LOAD_ERROR and id 2 starts with sample
        // 2, then id 3 follows once 2 completes.
        shadowOf(context.soundPool).notifyPathLoaded("/a.ogg", false);
        assertEvent(NativeAudioLoadFunction.LOAD_ERROR, "1");
        assertEquals(Integer.valueOf(2), context.sfxSPIds.get(2));
        shadowOf(context.soundPool).notifyPathLoaded("/b.ogg", true);
        assertEvent(NativeAudioLoadFunction.LOAD_COMPLETED, "2");
        assertEquals(Integer.valueOf(3), context.sfxSPIds.get(3));
    }

    @Test
    public void unknownIdsVolumeClampAndFailedMusicLoad() throws Exception {
        // An unknown id makes play answer with "" and unload with false.
        assertEquals("", call("play", 99, 1.0, 0));
        assertEquals("false", call("unload", 99));

        MediaPlayer mp = loadMusic(8, "file:///sdcard/loud.mp3", null);
        call("play", 8, 0.5, 0);
        // Volumes are clamped to the range 0 to 1: 1.5 gives 1.0 and -0.2 gives 0.
        call("setVolume", "8", 1.5);
        assertEquals(1.0f, shadowOf(mp).getLeftVolume(), 0);
        call("setVolume", "8", -0.2);
        assertEquals(0f, shadowOf(mp).getRightVolume(), 0);

        // Drops the load event for id 8, so the next assertEvent sees the error for id 9 first.
        context.statusEvents.clear();
        loadMusic(9, "file:///sdcard/missing.mp3", new IOException());
        assertEvent(NativeAudioLoadFunction.LOAD_ERROR, "9");
    }

    @Test
    public void musicErrorsResetOrReleaseThePlayer() throws Exception {
        // A timed-out error keeps the same player under id 5 and leaves it PREPARED.
        MediaPlayer mp = loadMusic(5, "file:///sdcard/a.mp3", null);
        shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        assertSame(mp, context.mediaPlayers.get(5));
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(mp).getState());

        // IO, malformed and unsupported errors remove the player from both mediaPlayers and the
        // reverse map mediaPlayerIds, so each pass loads id 6 afresh.
        for (int extra : new int[]{MediaPlayer.MEDIA_ERROR_IO, MediaPlayer.MEDIA_ERROR_MALFORMED, MediaPlayer.MEDIA_ERROR_UNSUPPORTED}) {
            mp = loadMusic(6, "file:///sdcard/b.mp3", null);
            shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, extra);
            assertNull(context.mediaPlayers.get(6));
            assertFalse(context.mediaPlayerIds.containsKey(mp));
        }
    }
}
