/*
 * VideoRecorder implements this. Actions answer through the listener passed in, while the three
 * set methods register the listeners for state, errors and new recordings. prepare and start are
 * refused with RECORDING_IN_PROGRESS while a recording runs. Pause, resume, discard, open, share,
 * save and stop need a recording and otherwise fail with ACTIVE_RECORDING_UNAVAILABLE.
 */
package com.priterex.screenrecorderkit.videorecorder.interfaces;

/**
 * The recorder as the game's scripts call it.
 */
public interface IScreenRecorder {
    boolean canRecord();

    void discardRecording(IActionCompleteListener listener);

    /**
     * Forgets the current recording and reports Invalid to the state listener.
     */
    void flush();

    boolean isRecording();

    void openRecording(IActionCompleteListener listener);

    void pauseRecording(IActionCompleteListener listener);

    void prepareRecording(IActionCompleteListener listener);

    void resumeRecording(IActionCompleteListener listener);

    void saveRecording(String videoName, ISaveRecordingListener listener);

    void setAvailabilityListener(IRecordingAvailabilityListener listener);

    void setOnErrorListener(IRecorderErrorListener listener);

    void setStateChangeListener(IRecorderStateChangeListener listener);

    void shareRecording(String shareTitle, String shareSubject, IActionCompleteListener listener);

    void startRecording(IActionCompleteListener listener);

    void stopRecording(IActionCompleteListener listener);
}
