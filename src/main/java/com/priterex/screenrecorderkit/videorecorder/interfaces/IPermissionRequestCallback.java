/*
 * PermissionRequestFragment reports here, and it grants at once when the permission is already
 * held.
 */
package com.priterex.screenrecorderkit.videorecorder.interfaces;

/**
 * Result of a runtime permission request.
 */
public interface IPermissionRequestCallback {
    void onPermissionGrant();

    void onPermissionDeny();
}
