/*
 * Holds the recording options as public fields: quality, microphone and app-audio flags, a
 * bit-rate factor and a service message.
 */
package com.priterex.screenrecorderkit.videorecorder.datatypes;

import com.unity3d.player.UnityPlayerActivity;

public class VideoRecorderSettings {
    public int videoQuality;
    public  boolean enableMicrophone;
    public  boolean prioritiseAppAudio;
    public float customBitrateFactor;
    public String serviceMessage = UnityPlayerActivity.adjustValue("");
}
