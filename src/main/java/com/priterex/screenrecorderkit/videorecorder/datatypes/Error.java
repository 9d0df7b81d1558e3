/*
 * Plain string constants rather than an enum, so they pass unchanged through the listeners' String
 * error parameters. The tests compare them by value, for example PERMISSION_UNAVAILABLE after a
 * microphone denial.
 */
package com.priterex.screenrecorderkit.videorecorder.datatypes;

/**
 * Error codes handed to the failure callbacks. A null or empty code means success.
 */
public class Error {
    public static final String UNKNOWN = "UNKNOWN";
    public static final String API_UNAVAILABLE = "API_UNAVAILABLE";
    public static final String PERMISSION_UNAVAILABLE = "PERMISSION_UNAVAILABLE";
    public static final String FEATURE_UNAVAILABLE = "FEATURE_UNAVAILABLE";
    public static final String RECORDING_IN_PROGRESS = "RECORDING_IN_PROGRESS";
    /**
     * Given for pause, resume, discard, open, share, save and stop when no recording exists.
     */
    public static final String ACTIVE_RECORDING_UNAVAILABLE = "ACTIVE_RECORDING_UNAVAILABLE";
}
