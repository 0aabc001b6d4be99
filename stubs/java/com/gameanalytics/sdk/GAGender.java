package com.gameanalytics.sdk;

/**
 * Stand-in for the GameAnalytics SDK's genders.
 */
public enum GAGender {
    Undefined, Male, Female
}
