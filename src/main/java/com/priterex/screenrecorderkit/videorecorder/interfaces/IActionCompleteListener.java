/*
 * Each action answers here, a failure carrying an Error code and a message.
 */
package com.priterex.screenrecorderkit.videorecorder.interfaces;

/**
 * Answer to one recorder action.
 */
public interface IActionCompleteListener {
    void OnSuccess();

    void OnFailure(String error, String message);
}
