/*
 * Every call only writes one info line to android.util.Log and returns; unlike the GameAnalytics
 * SDK, no event is queued or sent to the analytics service, and initializeWithGameKey ignores the
 * activity.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the GameAnalytics Android SDK's GameAnalytics, the client of the analytics
 * service. Each call writes what the SDK would send as one line to android.util.Log under TAG,
 * in the form name(values).
 */
public class GameAnalytics {
    public static final String TAG = "GameAnalytics";

    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        Log.i(TAG, "initializeWithGameKey(" + gameKey + ", " + secretKey + ")");
    }

    public static void configureAvailableCustomDimensions01(String[] customDimensions) {
        Log.i(TAG, "configureAvailableCustomDimensions01(" + Arrays.toString(customDimensions) + ")");
    }

    public static void configureAvailableCustomDimensions02(String[] customDimensions) {
        Log.i(TAG, "configureAvailableCustomDimensions02(" + Arrays.toString(customDimensions) + ")");
    }

    public static void configureAvailableCustomDimensions03(String[] customDimensions) {
        Log.i(TAG, "configureAvailableCustomDimensions03(" + Arrays.toString(customDimensions) + ")");
    }

    public static void configureAvailableResourceCurrencies(String[] resourceCurrencies) {
        Log.i(TAG, "configureAvailableResourceCurrencies(" + Arrays.toString(resourceCurrencies) + ")");
    }

    public static void configureAvailableResourceItemTypes(String[] resourceItemTypes) {
        Log.i(TAG, "configureAvailableResourceItemTypes(" + Arrays.toString(resourceItemTypes) + ")");
    }

    public static void addErrorEventWithSeverity(GAErrorSeverity severity, String message) {
        Log.i(TAG, "addErrorEventWithSeverity(" + severity + ", " + message + ")");
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus progressionStatus,
            String progression01, String progression02, String progression03) {
        Log.i(TAG, "addProgressionEventWithProgressionStatus(" + progressionStatus + ", " + progression01
                + ", " + progression02 + ", " + progression03 + ")");
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus progressionStatus,
            String progression01, String progression02, String progression03, int score) {
        Log.i(TAG, "addProgressionEventWithProgressionStatus(" + progressionStatus + ", " + progression01
                + ", " + progression02 + ", " + progression03 + ", " + score + ")");
    }

    public static void addResourceEventWithFlowType(GAResourceFlowType flowType, String currency, float amount,
            String itemType, String itemId) {
        Log.i(TAG, "addResourceEventWithFlowType(" + flowType + ", " + currency + ", " + amount + ", " + itemType
                + ", " + itemId + ")");
    }

    public static void setGender(GAGender gender) {
        Log.i(TAG, "setGender(" + gender + ")");
    }
}
