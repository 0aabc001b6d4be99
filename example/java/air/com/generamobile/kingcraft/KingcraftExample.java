/*
 * Loads each native extension in turn and drives its functions the way the AIR runtime would,
 * printing every result and queued event. The fields context and functions are shared by load,
 * call and events, and each load replaces both, so every call and events drain after it acts on
 * the extension loaded most recently. Results from one call feed later calls: the Realtime
 * Database section passes integer handles returned by one command into the next. Audio loads only
 * finish when the test notifies the SoundPool shadow, and database listeners only report after the
 * main looper is idled, so those steps come before the matching events drain.
 */
package air.com.generamobile.kingcraft;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorralor.nativeaudio.NativeAudioExtension;
import com.dorralor.nativeaudio.NativeAudioExtensionContext;
import com.elsarix.extension.androidsupport.installreferrer.InstallReferrerExtension;
import com.lannora.gameanalyticsAne.Extension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

/**
 * The start: Android launches AIRAppEntry, then this class does the AIR runtime's part. It loads
 * each extension, creates its context, calls functions by name and prints what they return and
 * send. Robolectric's audio shadows stand for the device. Run: mvn -q test -Dtest=KingcraftExample
 */
@RunWith(RobolectricTestRunner.class)
public class KingcraftExample {
    /**
     * Set by load and read by call and events; its statusEvents queue holds {code, level} pairs
     * that the extension functions add.
     */
    private FREContext context;
    private Map<String, FREFunction> functions;

    @Test
    public void start() throws Exception {
        // Sets up the activity before any extension is loaded, as the tests do in their own setup.
        Robolectric.buildActivity(AIRAppEntry.class).setup();
        System.out.println("AIRAppEntry started and resumed");

        load(new NativeAudioExtension(), "NativeAudio");
        call("init", 8);
        String music = "file:///sdcard/theme.mp3";
        // Registers a 120000 ms duration with no preparation delay for this URI, because
        // ShadowMediaPlayer only accepts data sources it has media info for, and the load below
        // would otherwise fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(music)),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        // False sends the path to a MediaPlayer as music; true, as for the sword sound below,
        // sends it to the SoundPool.
        call("load", 1, music, false);
        call("play", 1, 0.7, 1);
        // Music play answers with the id as text, so the stream passed back to pause is "1".
        call("pause", "1");
        call("load", 2, "/sdcard/sword.ogg", true);
        // SoundPool loads finish only when the shadow is told the path is loaded; without this the
        // play below finds no sample and the load-completed event is never queued.
        shadowOf(((NativeAudioExtensionContext) context).soundPool).notifyPathLoaded("/sdcard/sword.ogg", true);
        call("play", 2, 1.0, 0);
        call("unload", 1);
        // Prints the load events queued by the calls above.
        events();

        load(new InstallReferrerExtension(), "InstallReferrer");
        System.out.println("  InstallReferrerExtension.context set: " + (InstallReferrerExtension.context == context));

        load(new Extension(), "GameAnalytics");
        call("initializeWithGameKey", "game-key", "secret-key");
        // The cast keeps the String[] as one argument; without it Java would spread the array as
        // the varargs array itself and pass "gold" and "gems" as two separate strings.
        call("configureAvailableResourceCurrencies", (Object) new String[]{"gold", "gems"});
        call("addProgressionEventWithProgressionStatus", "GAProgressionStatusComplete", "world1", "level3", "boss", 1200);
        call("addResourceEventWithFlowType", "GAResourceFlowTypeSink", "gold", 50.0, "weapons", "sword");
        // Robolectric's ShadowLog keeps every Log call, so this prints what the analytics calls
        // above wrote under that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameAnalytics")) {
            System.out.println("  sent to GameAnalytics: " + item.msg);
        }

        load(new com.zalvolio.dependency.firebase.auth.module.MyExtension(), "Firebase Auth dependency module");
        call("command", "init");

        load(new com.zalvolio.firebase.auth.MyExtension(), "Firebase Auth");
        call("command", "init");
        call("command", "initAuthListener");
        call("command", "addAuthStateListener");
        call("command", "createUserWithEmailAndPassword", "player@example.com", "secret1");
        call("command", "getCurrentUser");
        call("command", "getToken", false);
        call("command", "signOut");
        events();

        load(new com.zalvolio.firebase.realtimeDB.MyExtension(), "Firebase Realtime Database");
        call("command", "init");
        call("command", "getSdkVersion");
        // The result is an integer handle for the reference, and later commands take it as their
        // first argument.
        FREObject scores = call("command", "createReferenceWithPath", "scores");
        call("command", "DBQuery_addValueEventListener", scores.getAsInt(), "DBReference");
        call("command", "DBReference_setValue", scores.getAsInt(), "{\"ann\":120,\"bob\":95}", "", 1);
        // Each query step returns a new handle, and the string after it names the kind of object
        // that handle refers to.
        FREObject top = call("command", "DBQuery_orderByValue", scores.getAsInt(), "DBReference");
        FREObject best = call("command", "DBQuery_limitToLast", top.getAsInt(), 1, "DBQuery");
        call("command", "DBQuery_addSingleValueEventListener", best.getAsInt(), "DBQuery");
        // Runs the tasks waiting on the main looper before the final drain, so any event they
        // queue is printed too.
        shadowOf(Looper.getMainLooper()).idle();
        events();
    }

    /**
     * Calls initialize, then createContext, then getFunctions, the order the runtime uses; the
     * previous context stays in the extension's static field if it keeps one.
     */
    private void load(FREExtension extension, String name) {
        System.out.println("\n== " + name);
        extension.initialize();
        context = extension.createContext("");
        functions = context.getFunctions();
    }

    private FREObject call(String function, Object... args) {
        // An unregistered function name makes get return null, so this line throws
        // NullPointerException.
        FREObject result = functions.get(function).call(context, AS3Values.toFREObjects(args));
        // For "command" the first argument names the subcommand and is printed too, so
        // call("command", "init") prints as "command init -> ...".
        System.out.println("  " + function + (args.length > 0 && function.equals("command") ? " " + args[0] : "")
                + " -> " + describe(result));
        return result;
    }

    /**
     * Tries string, then int, then double, then boolean; the first getter that does not throw
     * wins, so an int result prints as 5 and a boolean as true.
     */
    private static String describe(FREObject value) {
        if (value == null) {
            return "null";
        }
        try {
            return '"' + value.getAsString() + '"';
        } catch (Exception notString) {
            try {
                return String.valueOf(value.getAsInt());
            } catch (Exception notInt) {
                try {
                    return String.valueOf(value.getAsDouble());
                } catch (Exception notNumber) {
                    try {
                        return String.valueOf(value.getAsBool());
                    } catch (Exception notBool) {
                        return "an object";
                    }
                }
            }
        }
    }

    private void events() {
        String[] event;
        // poll returns null once the queue is empty, which ends the loop with every pending event
        // printed once.
        while ((event = context.statusEvents.poll()) != null) {
            System.out.println("  event " + event[0] + " : " + event[1]);
        }
    }
}
