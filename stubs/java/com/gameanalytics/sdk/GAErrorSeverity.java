package com.gameanalytics.sdk;

/**
 * Stand-in for the GameAnalytics SDK's error severities.
 */
public enum GAErrorSeverity {
    Debug, Info, Warning, Error, Critical
}
