/*
 * Hears failures as Error codes, beside or instead of the caller's OnFailure.
 */
package com.priterex.screenrecorderkit.videorecorder.interfaces;

/**
 * Told of every recording failure.
 */
public interface IRecorderErrorListener {
    void OnError(String errorCode, String errorMessage);
}
