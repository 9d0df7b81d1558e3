/*
 * Receives the path the service reported, unchanged, for example clip.mp4.
 */
package com.priterex.screenrecorderkit.videorecorder.interfaces;

/**
 * Told when a finished recording's file is available.
 */
public interface IRecordingAvailabilityListener {
    void OnAvailable(String path);
}
