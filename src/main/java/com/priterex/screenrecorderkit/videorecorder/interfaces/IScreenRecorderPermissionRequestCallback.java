/*
 * Grant passes on the Intent the screen-capture prompt returned, and denial passes an Error code
 * and message.
 */
package com.priterex.screenrecorderkit.videorecorder.interfaces;

import android.content.Intent;

/**
 * Result of the screen-capture permission prompt.
 */
public interface IScreenRecorderPermissionRequestCallback {
    void onScreenRecordingPermissionDenied(String errorCode, String errorMessage);

    void onScreenRecordingPermissionGranted(Intent permissionData);
}
