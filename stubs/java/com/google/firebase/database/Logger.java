package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's Logger: only its levels, which
 * FirebaseDatabase.setLogLevel takes.
 */
public interface Logger {
    enum Level { DEBUG, INFO, WARN, ERROR, NONE }
}
