/*
 * A runnable walkthrough of how the game uses the kit. It prints what each listener hears instead
 * of asserting, and it holds the prompt-answering helper that VideoRecorderTest shares. It creates
 * the recorder on a player activity and calls every action that needs a recording before one
 * exists. Next it walks prepare with a denied microphone and start with a granted one. Last it
 * reads and clears the cached account in the activity's preferences and writes a small tagged
 * Parcel through ParcelWriter.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;

import com.priterex.screenrecorderkit.videorecorder.VideoRecorder;
import com.priterex.screenrecorderkit.videorecorder.datatypes.VideoRecorderSettings;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IActionCompleteListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IRecorderErrorListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IRecorderStateChangeListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IRecordingAvailabilityListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IScreenRecorder;
import com.priterex.screenrecorderkit.videorecorder.interfaces.ISaveRecordingListener;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import parcel.ParcelWriter;
import signin.AccountCache;

/**
 * The game's part, which its Unity scripts play: create the recorder on the player activity and
 * call it through IScreenRecorder with the game's own listeners. Each step prints what it hears.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderExample {

    /**
     * Labels each printed line, for example "prepare #1: failure PERMISSION_UNAVAILABLE" followed
     * by the message, so many calls share one listener shape.
     */
    private static IActionCompleteListener answer(final String action) {
        return new IActionCompleteListener() {
            @Override
            public void OnSuccess() {
                System.out.println(action + ": success");
            }

            @Override
            public void OnFailure(String error, String message) {
                System.out.println(action + ": failure " + error + " " + message);
            }
        };
    }

    /**
     * Answers the microphone prompt that the recorder's permission fragment opened, as a user would.
     */
    public static void answerMicrophonePrompt(UnityPlayerActivity activity, int result) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the last startActivityForResult intent, which is the fragment's permission
        // request. When no prompt is pending, the result is null and reading intent throws a
        // NullPointerException.
        Intent prompt = shadow.getNextStartedActivityForResult().intent;
        // The reply echoes the requested names so results line up with them by index.
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        Intent reply = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Delivers the reply as if the system prompt had finished with RESULT_OK.
        shadow.receiveResult(prompt, android.app.Activity.RESULT_OK, reply);
        // Idling runs the callbacks posted in answer, so the listeners have fired by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        VideoRecorderSettings settings = new VideoRecorderSettings();
        settings.enableMicrophone = true;
        // Typed as IScreenRecorder, the interface the game's scripts call.
        IScreenRecorder recorder = VideoRecorder.getInstance(activity, settings);
        recorder.setStateChangeListener(new IRecorderStateChangeListener() {
            public void OnPrepare() { System.out.println("state: Prepare"); }
            public void OnRecord() { System.out.println("state: Record"); }
            public void OnPause() { System.out.println("state: Pause"); }
            public void OnInvalid() { System.out.println("state: Invalid"); }
            public void OnStop() { System.out.println("state: Stop"); }
        });
        recorder.setOnErrorListener(new IRecorderErrorListener() {
            public void OnError(String errorCode, String errorMessage) {
                System.out.println("error: " + errorCode + " " + errorMessage);
            }
        });
        recorder.setAvailabilityListener(new IRecordingAvailabilityListener() {
            public void OnAvailable(String path) { System.out.println("available: " + path); }
        });

        System.out.println("1. before any recording");
        // With no recording, each of these fails with ACTIVE_RECORDING_UNAVAILABLE, and stop also
        // reports Stop and an error.
        recorder.stopRecording(answer("stop"));
        recorder.openRecording(answer("open"));
        recorder.shareRecording("title", "subject", answer("share"));
        recorder.saveRecording("clip", new ISaveRecordingListener() {
            public void OnSaveSuccess(String path) { System.out.println("save: success " + path); }
            public void OnSaveFailed(String error, String message) {
                System.out.println("save: failure " + error + " " + message);
            }
        });

        System.out.println("2. prepare twice, the user denies the microphone");
        // The two prepares share one prompt, and both print a failure once it is denied.
        recorder.prepareRecording(answer("prepare #1"));
        recorder.prepareRecording(answer("prepare #2"));
        // Idling lets the fragment start the prompt before it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        answerMicrophonePrompt(activity, PackageManager.PERMISSION_DENIED);

        System.out.println("3. start, the user allows the microphone");
        // start prepares first, and because the microphone was denied it asks again.
        recorder.startRecording(answer("start"));
        shadowOf(Looper.getMainLooper()).idle();
        // Whether the grant leads on to the screen-capture prompt or throws, the walkthrough
        // prints the outcome and continues.
        try {
            answerMicrophonePrompt(activity, PackageManager.PERMISSION_GRANTED);
            System.out.println("start: the screen-capture prompt is open");
        } catch (RuntimeException e) {
            System.out.println("start: stops at the screen-capture prompt: " + e);
        }

        System.out.println("4. the cached signed-in account");
        String email = "player@example.com";
        // commit writes synchronously, so the entries exist before AccountCache reads them.
        activity.getSharedPreferences(UnityPlayerActivity.adjustValue("0D1F004F090E08021E0B5E0C0F0A13080C164017001240120E021C071E"), 0).edit()
                .putString(UnityPlayerActivity.adjustValue("0A150B001B0D13221D011701043D08000B3B00310E0201140911"), email)
                .putString(UnityPlayerActivity.adjustValue("091F02060204340C15003903200D0208101C1A") + UnityPlayerActivity.adjustValue("54") + email,
                        "{\"email\":\"" + email + "\",\"obfuscatedIdentifier\":\"1\",\"expirationTime\":\"0\",\"grantedScopes\":[]}")
                .commit();
        AccountCache cache = AccountCache.getInstance(activity);
        System.out.println("account: " + (cache.getAccount() != null ? "found" : "none"));
        // clearAccount removes the stored entries, so the next line prints none.
        cache.clearAccount();
        System.out.println("account after clear: " + (cache.getAccount() != null ? "found" : "none"));

        System.out.println("5. tagged fields in a Parcel");
        Parcel parcel = Parcel.obtain();
        // Returns a position that finishObjectHeader needs for patching the length, so the two
        // calls must be paired and in that order.
        int header = ParcelWriter.startObjectHeader(parcel);
        // A fixed-size field: a tag holding id 1 with size 4 in its high 16 bits, then the int.
        ParcelWriter.writeInt(parcel, 1, 42);
        // false means a null string would be skipped entirely, but this value is written as a
        // variable-size field.
        ParcelWriter.writeString(parcel, 2, "player", false);
        ParcelWriter.finishObjectHeader(parcel, header);
        System.out.println("parcel size: " + parcel.dataSize() + " bytes");
        // The Parcel goes back to the pool here and must not be used afterwards.
        parcel.recycle();
    }
}
