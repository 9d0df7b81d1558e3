/*
 * ScreenRecordingService calls onServiceTaskEnded when it stops itself, after a discard as after a
 * stop.
 */
package com.priterex.screenrecorderkit.videorecorder.interfaces;

/**
 * Told when the recording service starts and ends its task.
 */
public interface IServiceTaskStatusListener {
    void onServiceTaskEnded();

    void onServiceTaskStarted();
}
