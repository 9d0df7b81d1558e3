/*
 * Tests whether a screen-capture permission result intent can still produce a MediaProjection. It
 * asks MediaProjectionManager for a projection with RESULT_OK, stops it right away and reports
 * true, or reports false if any step throws.
 */
package com.priterex.screenrecorderkit.videorecorder.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class MediaProjectionUtility {
    public static boolean isTokenReusable(Context context, Intent intent) {
        String LOG_TAG = UnityPlayerActivity.adjustValue("231509080F31150A180B131908010F32111B02191918");
        try {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, intent);
            // Stopping at once keeps the test from leaving a live projection running.
            mediaProjection.stop();
            Log.d(LOG_TAG, UnityPlayerActivity.adjustValue("3A1F060400410E16521C1518120F030B0053"));
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, UnityPlayerActivity.adjustValue("3A1F06040041090A064E0208141D000509174F"));
            return false;
        }
    }
}
