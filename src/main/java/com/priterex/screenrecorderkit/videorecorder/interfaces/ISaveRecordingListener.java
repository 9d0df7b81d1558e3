/*
 * Saving has its own answer type because a success carries the saved path.
 */
package com.priterex.screenrecorderkit.videorecorder.interfaces;

/**
 * Answer to saving the recording to the gallery.
 */
public interface ISaveRecordingListener {
    void OnSaveSuccess(String path);

    void OnSaveFailed(String error, String message);
}
