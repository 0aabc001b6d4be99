package nativeTestFirebaseAuth;

/**
 * The Auth extension's FREObject conversions: the same as the Realtime Database extension's.
 */
public class Conversions extends nativeTestFirebaseRealtimeDB.Conversions {
}
