/*
 * Coordinates one screen-recording session on top of a ScreenRecorderController. Callers ask to
 * prepare, start, pause, resume, stop or discard, and the controller reports each outcome back
 * through the IVideoRecorderListener callbacks implemented here. Preparing first asks for runtime
 * permissions and then for a screen-capture grant, whose Intent is cached, reused when
 * MediaProjectionUtility allows it, and passed to the controller on start. Each success callback
 * moves mState through setState and then answers the listener stored when that action was called.
 * Once the controller reports a file path, the recording can be opened in a viewer, shared, or
 * copied into the device gallery.
 */
package com.priterex.screenrecorderkit.videorecorder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayerActivity;
import pixel.bomberman.offline.online.game.classic.original.neo.friend.geo.las.maquinitas.sin.internet.ultra.unilimited.battle.royale.life.power.spiele.BuildConfig;
import com.priterex.screenrecorderkit.videorecorder.datatypes.Error;
import com.priterex.screenrecorderkit.videorecorder.datatypes.RecorderState;
import com.priterex.screenrecorderkit.videorecorder.datatypes.VideoRecorderSettings;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IActionCompleteListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IPermissionRequestCallback;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IRecorderErrorListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IRecorderStateChangeListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IRecordingAvailabilityListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.ISaveRecordingListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IScreenRecorder;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IScreenRecorderPermissionRequestCallback;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IVideoRecorderListener;
import com.priterex.screenrecorderkit.videorecorder.internal.MediaProjectionUtility;
import com.priterex.screenrecorderkit.videorecorder.internal.PermissionRequestFragment;
import com.priterex.screenrecorderkit.videorecorder.internal.ScreenRecorderController;
import com.priterex.screenrecorderkit.videorecorder.internal.ScreenRecorderPermissionFragment;
import com.priterex.screenrecorderkit.videorecorder.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Lazily created singleton that both drives the controller, as IScreenRecorder, and receives its
 * results, as IVideoRecorderListener.
 */
public class VideoRecorder implements IScreenRecorder, IVideoRecorderListener {
    private static String TAG = "VideoRecorder";

    private static VideoRecorder INSTANCE = null;

    /**
     * Path of the last finished recording. onRecordingAvailable sets it and flush clears it. Open,
     * share and save all fail while it is null.
     */
    private String mRecordingPath;

    /**
     * Each action listener holds the one passed by the latest call of its action. A later call
     * replaces it, and the matching controller callback answers whichever listener is stored at
     * that moment.
     */
    private IActionCompleteListener mStartListener;
    private IActionCompleteListener mStopListener;
    private IActionCompleteListener mPauseListener;
    private IActionCompleteListener mResumeListener;
    private IRecorderStateChangeListener mStateChangeListener;
    private IRecorderErrorListener mErrorListener;
    private IActionCompleteListener mDiscardListener;
    private IRecordingAvailabilityListener mAvailabilityListener;
    private VideoRecorderSettings mSettings;
    private Context mContext;
    private ScreenRecorderController screenRecorderController;

    /**
     * Callers waiting on a prepare that is still running. The first entry starts the permission
     * flow and later ones just join it. notifyPrepareRecordingListeners answers them all and then
     * clears the list.
     */
    private ArrayList<IActionCompleteListener> prepareListeners = new ArrayList<>();

    /**
     * Screen-capture grant from the permission fragment. It is passed to the controller on start
     * and reused by later prepares while the token is still reusable.
     */
    private Intent screenRecordingPermissionIntentData;
    /**
     * The state starts as Invalid, so the first startRecording always goes through
     * prepareRecording before the controller is started.
     */
    private RecorderState mState = RecorderState.Invalid;
    /**
     * Flush thread launched by each new prepare flow. The capture-grant callback joins it before
     * the state becomes Prepare.
     */
    private Thread recordingFlushThread;

    /**
     * The controller gets this object as its listener, so every outcome callback below arrives
     * from it.
     */
    private VideoRecorder(Context context, VideoRecorderSettings settings) {
        this.mContext = context;
        this.mSettings = settings;
        this.screenRecorderController = new ScreenRecorderController(context, settings, this);
    }

    /**
     * Only the first call builds the instance. Later calls return that instance and ignore their
     * context and settings arguments.
     */
    public static VideoRecorder getInstance(Context context, VideoRecorderSettings settings) {
        if (INSTANCE == null)
            INSTANCE = new VideoRecorder(context, settings);

        return INSTANCE;
    }

    /**
     * Runs flush() on a new thread and keeps a reference to that Thread so
     * prepareRecordingInternal can join it. Each call replaces the stored reference.
     */
    private void flushAsync() {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                flush();
            }
        };
        recordingFlushThread = new Thread(run);
        recordingFlushThread.start();
    }

    /**
     * Picks the failure text for a denied permission request. When the microphone is enabled and
     * its permission is still missing, a microphone-specific message is returned; otherwise a
     * generic one.
     */
    private String getPermissionDeniedForRecordingMessage(boolean enableMicrophone) {
        if (enableMicrophone && !Helper.hasPermissions(mContext, UnityPlayerActivity.adjustValue("0F1E09130108034B020B0200081D120E0A1C402228222133233A333B34242E"))) {
            return UnityPlayerActivity.adjustValue("23190E0E1C110F0A1C0B501D041C0C0E1601071F03410712470B1D1A500C170F080B0410021543");
        }
        return UnityPlayerActivity.adjustValue("3B1E060F011609");
    }

    /**
     * Only the microphone permission is ever listed, and only when the microphone is enabled. With
     * it off, the returned list is empty.
     */
    private ArrayList<String> getRequiredPermissions(boolean isMicEnabled) {
        ArrayList<String> permissions = new ArrayList<>();
        if (isMicEnabled) {
            permissions.add(UnityPlayerActivity.adjustValue("0F1E09130108034B020B0200081D120E0A1C402228222133233A333B34242E"));
        }
        return permissions;
    }

    /**
     * Answers every queued prepare caller at once. With a null errorCode, as sent after a capture
     * grant, each caller gets OnSuccess; otherwise each gets OnFailure with the code and message.
     * The queue is then cleared, so the next prepare starts a fresh permission flow.
     */
    private void notifyPrepareRecordingListeners(String errorCode, String errorMessage) {
        Log.d(TAG, UnityPlayerActivity.adjustValue("201F190808180E0B154E001F041E001500521C150E0E1C050E0B154E1C04121A040900001D5E434F") + errorCode);
        if (prepareListeners.size() > 0) {
            for (IActionCompleteListener listener : prepareListeners) {
                if (errorCode == null || errorCode == UnityPlayerActivity.adjustValue("")) {
                    listener.OnSuccess();
                } else {
                    listener.OnFailure(errorCode, errorMessage);
                }
            }
        }
        prepareListeners.clear();
    }

    /**
     * Queues the listener, and only the call that makes the queue length 1 runs the flow: a
     * background flush, the runtime permission request, then getting or reusing the capture grant.
     * A denial at either step fails every queued caller with PERMISSION_UNAVAILABLE. For example,
     * two prepare calls made before the grant arrives leave two entries, start one flow, and end
     * in two OnSuccess calls.
     */
    private void prepareRecordingInternal(final IActionCompleteListener listener) {
        prepareListeners.add(listener);
        if (prepareListeners.size() == 1) {
            final boolean microphoneEnabled = mSettings.enableMicrophone;
            ArrayList<String> permissions = getRequiredPermissions(microphoneEnabled);
            // flush runs on a separate thread while the permission request proceeds. It clears
            // mRecordingPath and may raise OnInvalid off the calling thread. A grant waits for it,
            // so its Invalid never follows the Prepare.
            flushAsync();
            PermissionRequestFragment.requestPermissions(mContext, permissions, new IPermissionRequestCallback() {
                @Override
                public void onPermissionDeny() {
                    String message = getPermissionDeniedForRecordingMessage(microphoneEnabled);
                    notifyPrepareRecordingListeners(Error.PERMISSION_UNAVAILABLE, message);
                }

                @Override
                public void onPermissionGrant() {
                    requestScreenRecordingPermissionFragmentIfRequired(new IScreenRecorderPermissionRequestCallback() {
                        @Override
                        public void onScreenRecordingPermissionDenied(String errorCode, String errorMessage) {
                            notifyPrepareRecordingListeners(Error.PERMISSION_UNAVAILABLE, errorMessage);
                        }

                        @Override
                        public void onScreenRecordingPermissionGranted(Intent permissionData) {
                            try {
                                recordingFlushThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The grant and the state are stored before the listeners run, because
                            // startRecording's OnSuccess callback reads
                            // screenRecordingPermissionIntentData straight away. mState is set
                            // directly rather than through setState, so no OnPrepare is sent to
                            // the state listener.
                            screenRecordingPermissionIntentData = permissionData;
                            mState = RecorderState.Prepare;
                            notifyPrepareRecordingListeners(null, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * If a grant is cached and MediaProjectionUtility accepts a copy of it as reusable, the
     * callback gets another copy at once, with no UI. Otherwise the permission fragment is shown,
     * which needs mContext to be an Activity for the cast. Only clones leave this object; the
     * cached Intent itself is never handed out.
     */
    private void requestScreenRecordingPermissionFragmentIfRequired(IScreenRecorderPermissionRequestCallback permissionCallback) {
        String tag = UnityPlayerActivity.adjustValue("3C151D0D0F182C0C0623110300090415");
        if (screenRecordingPermissionIntentData != null && MediaProjectionUtility.isTokenReusable(mContext, (Intent) screenRecordingPermissionIntentData.clone())) {
            Log.d(tag, UnityPlayerActivity.adjustValue("3E151F0C0712140C1D0050190E0504094513020208000A1847000A070319124F"));
            if (permissionCallback != null) {
                permissionCallback.onScreenRecordingPermissionGranted((Intent) screenRecordingPermissionIntentData.clone());
            }
        } else {
            Log.d(tag, UnityPlayerActivity.adjustValue("3C151C140B12130C1C09501E021C04020B521C150E0E1C050E0B154E000813030814161B011E4C"));
            ScreenRecorderPermissionFragment.requestScreenRecordingPermissionFragment((Activity) mContext, permissionCallback);
        }
    }

    /**
     * Copies the finished recording into shared media. On Android 10 (Q) and later, it inserts a
     * MediaStore video entry and streams the file into it through a file descriptor. On older
     * versions, it goes through Helper's permission request, copies the file into
     * Helper.getRecordingsFolder, and runs a media scan. With no recording path it fails with
     * ACTIVE_RECORDING_UNAVAILABLE and touches nothing.
     */
    private void saveRecordingToGallery(String fileName, ISaveRecordingListener listener) {
        if (mRecordingPath == null || mRecordingPath.equals(UnityPlayerActivity.adjustValue(""))) {
            listener.OnSaveFailed(Error.ACTIVE_RECORDING_UNAVAILABLE, UnityPlayerActivity.adjustValue("201F4D130B02081716071E0A410F17060C1E0F1201044E150845010F0608"));
            return;
        }

        if (fileName == null || fileName.equals(UnityPlayerActivity.adjustValue(""))) {
            // A missing name is replaced by one built from System.currentTimeMillis(), so each
            // unnamed save gets a time-based name.
            fileName = UnityPlayerActivity.adjustValue("") + System.currentTimeMillis();
        }

        final Context context = mContext;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();

            values.put(UnityPlayerActivity.adjustValue("1A19190D0B"), fileName);
            values.put(UnityPlayerActivity.adjustValue("311404121E0D061C2D00110004"), fileName);

            values.put(UnityPlayerActivity.adjustValue("0319000431151E1517"), "video/mp4");
            String pendingKey = UnityPlayerActivity.adjustValue("070332110B0F030C1C09");
            // The entry is inserted as pending (1) so it stays hidden while bytes are copied. A
            // failed copy deletes it; the finally block then sets the flag back to 0.
            values.put(pendingKey, 1);
            // The relative folder ends in the app name from Helper, so saves are grouped under it.
            String folderPath = UnityPlayerActivity.adjustValue("231F1B080B1248") + Helper.getApplicationName(mContext);
            values.put(UnityPlayerActivity.adjustValue("1C1501001A0811002D1E111909"), folderPath);

            // The insert returns the content URI of the new entry. That URI is used for writing
            // the bytes, for deleting the entry on failure, and for the final update.
            Uri uri = mContext.getContentResolver().insert(MediaStore.Video.Media.getContentUri(UnityPlayerActivity.adjustValue("0B0819041C0F06092D1E02040C0F131E")), values);

            try {
                File file = new File(mRecordingPath);
                FileInputStream inputStream = new FileInputStream(file);
                ParcelFileDescriptor fileDescriptor = mContext.getContentResolver().openFileDescriptor(uri, UnityPlayerActivity.adjustValue("19"));
                FileOutputStream fileOutputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());

                // The file is copied in 2 * 1024 = 2048-byte chunks. read returns -1 at end of
                // file, which ends the loop.
                byte[] buffer = new byte[2 * 1024];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }

                fileOutputStream.close();
                inputStream.close();
                fileDescriptor.close();

                // On this path the reported value is the path part of the content URI, not a
                // file-system path.
                listener.OnSaveSuccess(uri.getPath());
            } catch (Exception e) {
                listener.OnSaveFailed(Error.UNKNOWN, e.getLocalizedMessage());
                e.printStackTrace();
                mContext.getContentResolver().delete(uri, null, null);
            } finally {
                // Clear the pending flag so the entry becomes visible
                values.clear();
                values.put(pendingKey, 0);
                mContext.getContentResolver().update(uri, values, null, null);
            }
        } else {
            // The name is copied into a final local so the anonymous callback can capture it after
            // the reassignment above.
            final String finalFileName = fileName;
            IPermissionRequestCallback permissionCallback = new IPermissionRequestCallback() {
                @Override
                public void onPermissionGrant() {
                    // The folder is resolved only after the grant, and mkdirs creates any missing
                    // parent folders before the copy.
                    String appScopedFolder = Helper.getRecordingsFolder(context, true);

                    File folder = new File(appScopedFolder);
                    folder.mkdirs();

                    File src = new File(mRecordingPath);
                    File dst = new File(appScopedFolder + UnityPlayerActivity.adjustValue("41") + finalFileName + UnityPlayerActivity.adjustValue("401D1D55"));

                    Helper.copyFile(src, dst);
                    Helper.scanMedia(context, dst.getAbsolutePath());

                    // Unlike the MediaStore path, success here reports an absolute file path.
                    listener.OnSaveSuccess(dst.getAbsolutePath());
                }

                @Override
                public void onPermissionDeny() {
                    listener.OnSaveFailed(Error.PERMISSION_UNAVAILABLE, UnityPlayerActivity.adjustValue("201508054E041F11171C1E0C0D4E12130A000F1708411E0415081B1D03040E0041010A004E030C17070F0045040714080E4E150845150F1C01041C18"));
                }
            };

            Helper.requestPermission(context, UnityPlayerActivity.adjustValue("0F1E09130108034B020B0200081D120E0A1C40273F283A2438202A3A353F2F2F2D38362621222C262B"), "Need external storage access for saving video to gallery", permissionCallback);
        }
    }

    /**
     * Always stores the new state, but calls the listener only when the state actually changed and
     * a listener is set. For example, going from Record to Record after a resume sends nothing.
     * Any state without a case here reaches the default branch and throws IllegalStateException.
     */
    private void setState(RecorderState state) {
        RecorderState oldState = mState;
        mState = state;

        if (state == oldState)  // No need to notify if state not changed
            return;

        if (mStateChangeListener == null)
            return;

        switch (state) {
            case Prepare: {
                mStateChangeListener.OnPrepare();
                break;
            }
            case Record: {
                mStateChangeListener.OnRecord();
                break;
            }
            case Pause: {
                mStateChangeListener.OnPause();
                break;
            }
            case Invalid: {
                mStateChangeListener.OnInvalid();
                break;
            }
            case Stop: {
                mStateChangeListener.OnStop();
                break;
            }
            default: {
                throw new IllegalStateException(UnityPlayerActivity.adjustValue("3B1E08191E040411170A501E150F150244"));
            }
        }
    }

    @Override
    public boolean canRecord() {
        return true;
    }

    /**
     * Only a Record or Pause state can be discarded. The listener is kept for the controller's
     * discard callback, and both outcomes of that callback reset the state to Invalid.
     */
    @Override
    public void discardRecording(IActionCompleteListener listener) {
        if (!isRecordingOrPaused()) {
            listener.OnFailure(Error.ACTIVE_RECORDING_UNAVAILABLE, UnityPlayerActivity.adjustValue("201F4D130B02081716071E0A41070F47150001171F041D12"));
            return;
        }
        if (screenRecorderController != null) {
            mDiscardListener = listener;
            screenRecorderController.discardRecording();
        }
    }

    /**
     * Resets the controller and forgets the path, so open, share and save fail until a new
     * recording is reported. It then moves to Invalid.
     */
    @Override
    public void flush() {
        screenRecorderController.flush();
        mRecordingPath = null;
        setState(RecorderState.Invalid);
    }

    @Override
    public boolean isRecording() {
        return mState == RecorderState.Record;
    }

    /**
     * True once the controller has reported a path and no flush has cleared it since.
     */
    public boolean isRecordingAvailable() {
        return mRecordingPath != null;
    }

    /**
     * Record and Pause both count as active. The guards of discard, pause, resume, stop, start and
     * prepare all use this check.
     */
    public boolean isRecordingOrPaused() {
        return isRecording() || mState == RecorderState.Pause;
    }

    /**
     * A failed discard still ends in Invalid. It then tells the discard listener and also the
     * general error listener.
     */
    @Override
    public void onDiscardRecordingFailed(String errorCode, String errorMessage) {
        setState(RecorderState.Invalid);
        if (mDiscardListener != null) {
            mDiscardListener.OnFailure(errorCode, errorMessage);
        }
        onRecordingFailed(errorCode, errorMessage);
    }

    @Override
    public void onDiscardRecordingSuccess() {
        setState(RecorderState.Invalid);
        if (mDiscardListener != null) {
            mDiscardListener.OnSuccess();
        }
    }

    /**
     * A failed pause leaves mState unchanged and is reported twice: to the pause listener and to
     * the error listener.
     */
    @Override
    public void onPauseRecordingFailed(String errorCode, String errorMessage) {
        if (mPauseListener != null) {
            mPauseListener.OnFailure(errorCode, errorMessage);
        }
        onRecordingFailed(errorCode, errorMessage);
    }

    @Override
    public void onPauseRecordingSuccess() {
        setState(RecorderState.Pause);
        if (mPauseListener != null) {
            mPauseListener.OnSuccess();
        }
    }

    /**
     * The path is stored before notifying, so the listener can already open, share or save from
     * inside OnAvailable.
     */
    @Override
    public void onRecordingAvailable(String recordingPath) {
        mRecordingPath = recordingPath;
        if (mAvailabilityListener != null) {
            mAvailabilityListener.OnAvailable(recordingPath);
        }
    }

    @Override
    public void onRecordingFailed(String errorCode, String errorMessage) {
        if (mErrorListener != null) {
            mErrorListener.OnError(errorCode, errorMessage);
        }
    }

    /**
     * As with pause, a failed resume keeps the current state and also reaches the error listener.
     */
    @Override
    public void onResumeRecordingFailed(String errorCode, String errorMessage) {
        if (mResumeListener != null) {
            mResumeListener.OnFailure(errorCode, errorMessage);
        }
        onRecordingFailed(errorCode, errorMessage);
    }

    @Override
    public void onResumeRecordingSuccess() {
        setState(RecorderState.Record);
        if (mResumeListener != null) {
            mResumeListener.OnSuccess();
        }
    }

    /**
     * A failed start leaves mState as it was, for example Prepare, so a retry goes straight to the
     * controller and skips the permission flow.
     */
    @Override
    public void onStartRecordingFailed(String errorCode, String errorMessage) {
        if (mStartListener != null) {
            mStartListener.OnFailure(errorCode, errorMessage);
        }
        onRecordingFailed(errorCode, errorMessage);
    }

    /**
     * After a successful start, the cached grant stays in place, so later prepares can reuse it.
     */
    @Override
    public void onStartRecordingSuccess() {
        setState(RecorderState.Record);
        if (mStartListener != null) {
            mStartListener.OnSuccess();
        }
    }

    /**
     * Unlike the other failures, a failed stop still moves to Stop. After that, the recorder is no
     * longer treated as recording or paused.
     */
    @Override
    public void onStopRecordingFailed(String errorCode, String errorMessage) {
        setState(RecorderState.Stop);
        if (mStopListener != null) {
            mStopListener.OnFailure(errorCode, errorMessage);
        }

        onRecordingFailed(errorCode, errorMessage);
    }

    @Override
    public void onStopRecordingSuccess() {
        setState(RecorderState.Stop);
        if (mStopListener != null) {
            mStopListener.OnSuccess();
        }
    }

    /**
     * Exposes the file through FileProvider with a temporary read grant and launches a viewer
     * Intent on the UI thread. OnSuccess is called right after startActivity on that same thread.
     * mContext must be an Activity for runOnUiThread.
     */
    @Override
    public void openRecording(IActionCompleteListener listener) {
        if (mRecordingPath == null) {
            listener.OnFailure(Error.ACTIVE_RECORDING_UNAVAILABLE, UnityPlayerActivity.adjustValue("201F4D000D150E13174E0208020113030C1C09500C170F080B04100215"));
            return;
        }

        final Context context = mContext;

        File videoFile = new File(mRecordingPath);
        Uri contentUri = FileProvider.getUriForFile(mContext, Helper.getFileProviderAuthoityName(mContext), videoFile);

        final Intent intent = new Intent(UnityPlayerActivity.adjustValue("0F1E09130108034B1B0004080F1A4F060606071F034F38282232"));
        intent.setDataAndType(contentUri, UnityPlayerActivity.adjustValue("18190904014E0A1546"));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(UnityPlayerActivity.adjustValue("0F1E09130108034B1B0004080F1A4F021D061C114307070F0E161A211E2E0E03110B0006071F03"), false);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
                listener.OnSuccess();
            }
        };
        ((Activity) context).runOnUiThread(runnable);
    }

    /**
     * The listener is stored before the guard, so even a rejected call replaces the previous pause
     * listener. Real results come back through the onPauseRecording callbacks.
     */
    @Override
    public void pauseRecording(IActionCompleteListener listener) {
        mPauseListener = listener;
        if (!isRecordingOrPaused()) {
            listener.OnFailure(Error.ACTIVE_RECORDING_UNAVAILABLE, UnityPlayerActivity.adjustValue("201F4D130B02081716071E0A41070F47150001171F041D12"));
            return;
        } else {
            screenRecorderController.pauseRecording();
        }
    }

    /**
     * Refuses while recording or paused; otherwise it joins or starts the shared prepare flow.
     * Calling it again while already in Prepare runs the flow again, reusing the cached grant when
     * that is allowed.
     */
    @Override
    public void prepareRecording(IActionCompleteListener listener) {
        if (!canRecord()) {
            listener.OnFailure(Error.API_UNAVAILABLE, UnityPlayerActivity.adjustValue("3C150E0E1C050E0B154E111D084E0F0811520F060C080200050917"));
        } else if (isRecordingOrPaused()) {
            listener.OnFailure(Error.RECORDING_IN_PROGRESS, UnityPlayerActivity.adjustValue("2F1C1F040F051E45000B1302130A08090252071E4D111C0E0400011D5E4D321A0E17450606154D021B1315001C1A501F040D0E15011B00174D1501411717171E111F044E00090A0606151F4F"));
        } else {
            prepareRecordingInternal(listener);
        }
    }

    @Override
    public void resumeRecording(IActionCompleteListener listener) {
        mResumeListener = listener;
        if (!isRecordingOrPaused()) {
            listener.OnFailure(Error.ACTIVE_RECORDING_UNAVAILABLE, UnityPlayerActivity.adjustValue("201F4D130B02081716071E0A41070F47150001171F041D12"));
            return;
        } else {
            screenRecorderController.resumeRecording();
        }
    }

    @Override
    public void saveRecording(String videoName, ISaveRecordingListener listener) {
        saveRecordingToGallery(videoName, listener);
    }

    @Override
    public void setAvailabilityListener(IRecordingAvailabilityListener listener) {
        mAvailabilityListener = listener;
    }

    @Override
    public void setOnErrorListener(IRecorderErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setStateChangeListener(IRecorderStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    @Override
    public void shareRecording(String shareTitle, String shareSubject, IActionCompleteListener listener) {
        if (mRecordingPath == null || mRecordingPath.equals(UnityPlayerActivity.adjustValue(""))) {
            listener.OnFailure(Error.ACTIVE_RECORDING_UNAVAILABLE, UnityPlayerActivity.adjustValue("201F4D130B02081716071E0A410F17060C1E0F120104"));
        } else {
            Helper.shareVideo(mContext, mRecordingPath, shareTitle, shareSubject);
            listener.OnSuccess();
        }
    }

    /**
     * Always logs a warning. The toast is added only in debug builds and is posted to the UI
     * thread, which needs mContext to be an Activity.
     */
    public void showMessage(String message){
        Log.w(TAG,message);
        final Activity activity = ((Activity) mContext);
        if(activity!=null && BuildConfig.DEBUG) {
           activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   Toast.makeText(activity,message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * A start while already active goes through onStartRecordingFailed, so the error listener
     * hears about it too. Outside Prepare, the recorder prepares first and starts in the prepare
     * callback with the fresh grant; a failed prepare reaches only this listener. For example,
     * starting from Invalid goes permissions, then grant, then Prepare, then the controller
     * starts, then onStartRecordingSuccess, then Record.
     */
    @Override
    public void startRecording(IActionCompleteListener listener) {
        mStartListener = listener;
        if (isRecordingOrPaused()) {
            Log.d(TAG, UnityPlayerActivity.adjustValue("2F1C1F040F051E45000B1302130A08090252071E4D111C0E0017171D034C"));
            onStartRecordingFailed(Error.RECORDING_IN_PROGRESS, UnityPlayerActivity.adjustValue("2F1C1F040F051E45000B1302130A08090252071E4D111C0E0017171D03"));
            return;
        }
        if (mState != RecorderState.Prepare) {
            prepareRecording(new IActionCompleteListener() {
                @Override
                public void OnFailure(String error, String message) {
                    listener.OnFailure(error, message);
                }

                @Override
                public void OnSuccess() {
                    screenRecorderController.startRecording(screenRecordingPermissionIntentData);
                }
            });
        } else {
            screenRecorderController.startRecording(screenRecordingPermissionIntentData);
        }
    }

    /**
     * Stopping while not active goes through onStopRecordingFailed. That sets Stop and also
     * notifies the error listener.
     */
    @Override
    public void stopRecording(IActionCompleteListener listener) {
        mStopListener = listener;
        if (!isRecordingOrPaused()) {
            onStopRecordingFailed(Error.ACTIVE_RECORDING_UNAVAILABLE, UnityPlayerActivity.adjustValue("201F4D130B02081716071E0A41070F47150001171F041D12"));
            return;
        }
        if (screenRecorderController != null) {
            screenRecorderController.stopRecording();
        }
    }
}
