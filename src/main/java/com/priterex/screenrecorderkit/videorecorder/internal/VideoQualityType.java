/*
 * Order matters: videoQuality is an index, so reordering the values changes what each index
 * selects.
 */
package com.priterex.screenrecorderkit.videorecorder.internal;

/**
 * Video qualities, in the order that VideoRecorderSettings.videoQuality indexes.
 */
public enum VideoQualityType {
    QUALITY_LOW,
    QUALITY_480P,
    QUALITY_720P,
    QUALITY_1080P,
    QUALITY_MATCH_SCREEN_SIZE
}
