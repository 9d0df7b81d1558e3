/*
 * States behind IRecorderStateChangeListener, each matching one of its callbacks.
 */
package com.priterex.screenrecorderkit.videorecorder.datatypes;

/**
 * States of the recorder, each reported to the state change listener.
 */
public enum RecorderState {
    Invalid,
    Prepare,
    Record,
    Pause,
    Stop
}
