/*
 * Lets the bound client reach the service object directly. This works only when both run in one
 * process, because the reference is handed over and never marshalled.
 */
package com.priterex.screenrecorderkit.videorecorder.internal;

import android.os.Binder;

/**
 * Binder handed to ScreenRecorderController when it binds ScreenRecordingService in this process.
 */
public class ScreenRecordingServiceBinder extends Binder {
    private final ScreenRecordingService mService;

    public ScreenRecordingServiceBinder(ScreenRecordingService service) {
        mService = service;
    }

    public ScreenRecordingService getService() {
        return mService;
    }
}
