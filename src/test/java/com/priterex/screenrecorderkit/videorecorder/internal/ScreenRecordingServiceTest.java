/*
 * Checks that a discard ends the service's task the same way a stop does: the status listener
 * hears ended and the service stops itself.
 */
package com.priterex.screenrecorderkit.videorecorder.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.priterex.screenrecorderkit.videorecorder.interfaces.IServiceTaskStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordingServiceTest {

    @Test
    public void discardReleasesTheServiceLikeStop() {
        final List<String> heard = new ArrayList<>();
        // Only attached: onCreate posts a notification whose manager has a hidden name.
        ScreenRecordingService service = Robolectric.buildService(ScreenRecordingService.class).get();
        // The first listener is null, because only the task status listener matters for this
        // check.
        service.setListeners(null, new IServiceTaskStatusListener() {
            public void onServiceTaskEnded() { heard.add("ended"); }
            public void onServiceTaskStarted() { heard.add("started"); }
        });

        service.discardRecording();

        assertEquals(Arrays.asList("ended"), heard);
        // isStoppedBySelf becomes true only after stopSelf, so the service does not stay running
        // once its recording is gone.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
