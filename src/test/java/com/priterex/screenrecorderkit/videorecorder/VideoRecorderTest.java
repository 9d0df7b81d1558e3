/*
 * Robolectric tests of VideoRecorder on the player activity. They drive it through its public
 * calls and through the IVideoRecorderListener callbacks the service would make, then assert the
 * exact sequence of answers. One Heard object serves as every listener and appends each answer's
 * name and code to heard, so order and count are checked together. Process-wide singletons are
 * reset around each test so every test gets a new recorder on its own activity. Prompts are
 * answered only after idling the main looper, so the permission fragment has already started them.
 */
package com.priterex.screenrecorderkit.videorecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.priterex.screenrecorderkit.videorecorder.datatypes.VideoRecorderSettings;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IActionCompleteListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IRecorderErrorListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IRecorderStateChangeListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IRecordingAvailabilityListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.ISaveRecordingListener;
import com.priterex.screenrecorderkit.videorecorder.internal.PermissionRequestFragment;
import com.priterex.screenrecorderkit.videorecorder.utils.Helper;
import com.unity3d.player.UnityPlayerActivity;

import example.RecorderExample;
import gallery.GalleryProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
    /**
     * The entry Heard records when an action is refused because no recording exists.
     */
    private static final String NOT_ACTIVE = "OnFailure ACTIVE_RECORDING_UNAVAILABLE";

    /**
     * Shared log of every listener answer, in call order. Tests clear it to drop answers from
     * their setup steps.
     */
    private final List<String> heard = new ArrayList<>();
    private UnityPlayerActivity activity;
    private VideoRecorder recorder;

    /**
     * Hears every listener the game can hand in; each answer is noted as its name and code.
     */
    private class Heard implements IActionCompleteListener, IRecorderStateChangeListener, IRecorderErrorListener,
            IRecordingAvailabilityListener, ISaveRecordingListener {
        public void OnSuccess() { heard.add("OnSuccess"); }
        public void OnFailure(String error, String message) { heard.add("OnFailure " + error); }
        public void OnPrepare() { heard.add("OnPrepare"); }
        public void OnRecord() { heard.add("OnRecord"); }
        public void OnPause() { heard.add("OnPause"); }
        public void OnInvalid() { heard.add("OnInvalid"); }
        public void OnStop() { heard.add("OnStop"); }
        public void OnError(String errorCode, String errorMessage) { heard.add("OnError " + errorCode); }
        public void OnAvailable(String path) { heard.add("OnAvailable " + path); }
        public void OnSaveSuccess(String path) { heard.add("OnSaveSuccess"); }
        public void OnSaveFailed(String error, String message) { heard.add("OnSaveFailed " + error); }
    }

    private final Heard listener = new Heard();

    /**
     * getInstance keeps its first recorder for the process, and FileProvider its first roots, while
     * each test has its own files dir: each test starts and ends without either.
     */
    @After
    public void forgetProcessState() throws Exception {
        // With INSTANCE cleared, the next getInstance builds a recorder on the new activity
        // instead of returning the previous test's one.
        Field instance = VideoRecorder.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // With the cache cleared, content URIs in the open and share tests resolve under this
        // test's files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        // Also runs before each test, in case another test class left either singleton set.
        forgetProcessState();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        VideoRecorderSettings settings = new VideoRecorderSettings();
        // With the microphone on, prepare asks for the audio permission, and the prompt tests rely
        // on that.
        settings.enableMicrophone = true;
        recorder = VideoRecorder.getInstance(activity, settings);
        // The three registrations are the same Heard, so state, error and availability answers
        // interleave in heard.
        recorder.setStateChangeListener(listener);
        recorder.setOnErrorListener(listener);
        recorder.setAvailabilityListener(listener);
    }

    /** Writes a recording in the app's files and tells the recorder, as the service does. */
    private File recordingMadeByService() throws Exception {
        File file = new File(activity.getFilesDir(), "clip.mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        // Calling the service callback directly makes the recording available without any real
        // capture.
        recorder.onRecordingAvailable(file.getPath());
        // Drops the OnAvailable entry so tests see only their own answers.
        heard.clear();
        return file;
    }

    @Test
    public void prepareWithMicrophoneDeniedAnswersEveryQueuedListener() {
        // Both prepares come before the prompt is answered. Only one prompt is answered below, yet
        // both listeners fail, so the second request is queued instead of opening a second prompt.
        recorder.prepareRecording(listener);
        recorder.prepareRecording(listener);
        // Idling runs the posted fragment work, and that work starts the permission prompt.
        shadowOf(Looper.getMainLooper()).idle();
        RecorderExample.answerMicrophonePrompt(activity, PackageManager.PERMISSION_DENIED);

        assertEquals(Arrays.asList("OnFailure PERMISSION_UNAVAILABLE", "OnFailure PERMISSION_UNAVAILABLE"), heard);
        // The permission fragment must remove itself after answering rather than stay in the
        // activity.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            assertFalse(fragment instanceof PermissionRequestFragment);
        }
    }

    @Test
    public void startPreparesFirstAndAPrepareFailureGoesOnlyToTheCaller() {
        // start prepares first, so denying the microphone ends it before any screen-capture
        // prompt.
        recorder.startRecording(listener);
        shadowOf(Looper.getMainLooper()).idle();
        RecorderExample.answerMicrophonePrompt(activity, PackageManager.PERMISSION_DENIED);

        // Only one entry: the prepare failure reaches start's listener and nothing reaches the
        // error or state listener.
        assertEquals(Arrays.asList("OnFailure PERMISSION_UNAVAILABLE"), heard);
    }

    @Test
    public void prepareAndStartAreRefusedWhileRecording() {
        // Acting as the service reporting a started recording puts the recorder in Record.
        recorder.onStartRecordingSuccess();
        heard.clear();

        recorder.prepareRecording(listener);
        recorder.startRecording(listener);

        // Both calls fail their caller, and only start also tells the error listener, which gives
        // three entries.
        assertEquals(Arrays.asList("OnFailure RECORDING_IN_PROGRESS", "OnFailure RECORDING_IN_PROGRESS",
                "OnError RECORDING_IN_PROGRESS"), heard);
    }

    @Test
    public void actionsNeedingARecordingAreRefusedWithoutOne() {
        recorder.pauseRecording(listener);
        recorder.resumeRecording(listener);
        recorder.discardRecording(listener);
        recorder.openRecording(listener);
        recorder.shareRecording("title", "subject", listener);
        // Save fails through OnSaveFailed on its own listener type, not through OnFailure.
        recorder.saveRecording("clip", listener);
        assertEquals(Arrays.asList(NOT_ACTIVE, NOT_ACTIVE, NOT_ACTIVE, NOT_ACTIVE, NOT_ACTIVE,
                "OnSaveFailed ACTIVE_RECORDING_UNAVAILABLE"), heard);
        heard.clear();

        // stop differs: it reports OnStop to the state listener first, then fails the caller and
        // also tells the error listener.
        recorder.stopRecording(listener);
        assertEquals(Arrays.asList("OnStop", NOT_ACTIVE, "OnError ACTIVE_RECORDING_UNAVAILABLE"), heard);
        // No viewer or chooser may start when open or share is refused.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pauseWhileRecordingReachesTheController() {
        recorder.onStartRecordingSuccess();
        heard.clear();

        // pause gets past the recording check because a recording is active, and then fails
        // further on.
        recorder.pauseRecording(listener);

        // No service is bound here, so the controller reports the failure to the error listener.
        assertEquals(Arrays.asList("OnError UNKNOWN"), heard);
    }

    @Test
    public void openStartsAViewerOnTheRecordingsContentUri() throws Exception {
        recordingMadeByService();

        recorder.openRecording(listener);

        // This is the intent given to startActivity, here the viewer.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The data must be a content URI from the app's FileProvider rather than a file path, so
        // the viewer app can read it.
        assertEquals(Helper.getFileProviderAuthoityName(activity), started.getData().getAuthority());
        // The read grant is what lets the receiving app open that content URI.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(Arrays.asList("OnSuccess"), heard);
    }

    @Test
    public void shareStartsAChooserAroundTheRecording() throws Exception {
        File file = recordingMadeByService();

        recorder.shareRecording("title", "subject", listener);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri stream = share.getParcelableExtra(UnityPlayerActivity.adjustValue("0F1E09130108034B1B0004080F1A4F021D061C1143323A3322243F"), Uri.class);
        // The URI must come from the FileProvider and name the file written above.
        assertEquals(Helper.getFileProviderAuthoityName(activity), stream.getAuthority());
        assertTrue(stream.getPath().endsWith(file.getName()));

        // Without a subject, the message is still shared and no extra is left empty.
        recorder.shareRecording("title", null, listener);
        // Every extra value of the second inner intent is gathered, so the test needs no key
        // names.
        Bundle extras = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getExtras();
        List<Object> values = new ArrayList<>();
        for (String key : extras.keySet()) {
            values.add(extras.get(key));
        }
        assertTrue(values.contains("title"));
        // A null here would mean an extra was put with a null subject instead of being left out.
        assertFalse(values.contains(null));
        // One OnSuccess for each share call.
        assertEquals(Arrays.asList("OnSuccess", "OnSuccess"), heard);
    }

    @Test
    public void saveCopiesTheRecordingIntoTheGallery() throws Exception {
        // Registers GalleryProvider under the MediaStore authority, so the recorder's gallery
        // insert reaches the test's provider.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        File file = recordingMadeByService();

        recorder.saveRecording("clip", listener);

        assertEquals(Arrays.asList("OnSaveSuccess"), heard);
        // The test expects the first gallery item in the cache dir under the name 1, holding
        // exactly the source bytes.
        File saved = new File(activity.getCacheDir(), "1");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void eachStateChangeIsToldOnceAndFlushForgetsTheRecording() {
        // Start gives OnRecord, resume while already in Record gives nothing, and pause gives
        // OnPause.
        recorder.onStartRecordingSuccess();
        recorder.onResumeRecordingSuccess();
        recorder.onPauseRecordingSuccess();
        // A bare name is enough because no file is read here.
        recorder.onRecordingAvailable("clip.mp4");
        assertTrue(recorder.isRecordingAvailable());

        // flush drops the recording and resets the state to Invalid, which is reported once.
        recorder.flush();

        assertFalse(recorder.isRecordingAvailable());
        assertEquals(Arrays.asList("OnRecord", "OnPause", "OnAvailable clip.mp4", "OnInvalid"), heard);
    }
}
