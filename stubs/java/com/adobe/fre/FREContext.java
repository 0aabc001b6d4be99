package com.adobe.fre;

import android.app.Activity;

import air.com.adobe.appentry.AppEntry;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the AIR runtime's FREContext. The runtime looks functions up by name in
 * getFunctions. dispatchStatusEventAsync hands (code, level) to ActionScript: here they are kept
 * in order in statusEvents, from any thread, where the runtime's side reads them.
 */
public abstract class FREContext {
    public final BlockingQueue<String[]> statusEvents = new LinkedBlockingQueue<>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /**
     * The AppEntry activity that is running.
     */
    public Activity getActivity() {
        return AppEntry.running;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        statusEvents.add(new String[]{code, level});
    }
}
