/*
 * Repeats are skipped: a resume while already recording gives no second OnRecord.
 */
package com.priterex.screenrecorderkit.videorecorder.interfaces;

/**
 * Told once of each change of the recorder's state.
 */
public interface IRecorderStateChangeListener {
    void OnPrepare();

    void OnRecord();

    void OnPause();

    void OnInvalid();

    void OnStop();
}
