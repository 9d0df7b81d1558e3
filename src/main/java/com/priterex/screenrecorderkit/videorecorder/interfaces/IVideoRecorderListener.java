/*
 * VideoRecorder implements these and turns each one into state changes and answers to the game's
 * listeners. The tests call them directly to act as the service. Each action has a success form
 * and a failed form. onRecordingAvailable passes the file path unchanged to the availability
 * listener.
 */
package com.priterex.screenrecorderkit.videorecorder.interfaces;

/**
 * Callbacks from the recording service and its controller.
 */
public interface IVideoRecorderListener {
    void onDiscardRecordingFailed(String errorCode, String errorMessage);

    void onDiscardRecordingSuccess();

    void onPauseRecordingFailed(String errorCode, String errorMessage);

    void onPauseRecordingSuccess();

    void onRecordingAvailable(String recordingPath);

    void onRecordingFailed(String errorCode, String errorMessage);

    void onResumeRecordingFailed(String errorCode, String errorMessage);

    void onResumeRecordingSuccess();

    void onStartRecordingFailed(String errorCode, String errorMessage);

    void onStartRecordingSuccess();

    void onStopRecordingFailed(String errorCode, String errorMessage);

    void onStopRecordingSuccess();
}
