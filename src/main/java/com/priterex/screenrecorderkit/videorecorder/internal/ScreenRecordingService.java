/*
 * Runs an Android screen recording as a bound service. A media projection mirrors the screen into
 * a virtual display, and the display's surface feeds a MediaRecorder that writes an MPEG-4 file. A
 * client binds, passes listeners through setListeners, then calls startRecording, which builds the
 * projection, recorder and display on a background thread and starts capture; pause, resume, stop
 * and discard then act on the same recorder. cleanup releases and nulls the shared recorder,
 * display and projection fields, reports the task ended, drops the foreground notification and
 * stops the service.
 */
package com.priterex.screenrecorderkit.videorecorder.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;
import com.priterex.screenrecorderkit.videorecorder.datatypes.Error;
import com.priterex.screenrecorderkit.videorecorder.datatypes.RecorderProfile;
import com.priterex.screenrecorderkit.videorecorder.datatypes.VideoRecorderSettings;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IServiceTaskStatusListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IVideoRecorderListener;
import com.priterex.screenrecorderkit.videorecorder.utils.Helper;

import java.io.File;
import java.io.IOException;

public class ScreenRecordingService extends Service {

    /**
     * The projection, recorder and display are set by the setup task in startRecording and
     * released together by cleanup.
     */
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    /**
     * cleanup does not clear the path, so flush and stopRecording can still reach the file after
     * the recorder is gone.
     */
    private String mRecordingPath;
    /**
     * This is null when onCreate builds the first notification, so that notification has no title
     * until startRecording posts it again.
     */
    private String mRecordingNotificationMessage;
    private  ScreenRecordingServiceBinder mBinder;
    private ProjectionStopCallback mMediaProjectionCallback;
    private IVideoRecorderListener mRecordingListener;
    private IServiceTaskStatusListener mServiceTaskStatusListener;
    private final String TAG = UnityPlayerActivity.adjustValue("3D131F040B0F35001101020908000634000018190E04");
    private final String NOTIFICATION_CHANNEL_ID = UnityPlayerActivity.adjustValue("3D131F040B0F4737170D1F1F05070F0045210B021B080D0447261A0F1E030402412E01");
    private final String NOTIFICATION_CHANNEL_NAME = UnityPlayerActivity.adjustValue("3D131F040B0F4737170D1F1F05070F0045210B021B080D0447261A0F1E030402");

    /**
     * startForeground rejects an id of 0. Both calls use the same non-zero id, so the second
     * notification replaces the first.
     */
    private final int FOREGROUND_SERVICE_ID = 0x1;
    /**
     * This is reset at each startRecording and set only after MediaRecorder.start succeeds;
     * onRecordingFailed reads it to decide whether a stop is needed.
     */
    boolean recordingStarted;

    public ScreenRecordingService() {

        recordingStarted = false;
    }

    /**
     * This can run more than once, from a stop, a failure, a discard or the projection callback.
     * Nulling each field makes a later call skip the releases.
     */
    private void cleanup() {
        Log.d(TAG, "Screen recording cleanup");
        if (mMediaRecorder != null) {
            // reset returns the recorder to its initial state before release frees its native
            // resources.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if(mVirtualDisplay!=null){
                mVirtualDisplay.release();
                mVirtualDisplay =null;
            }
            if(mMediaProjection!=null){
                // The callback is unregistered before stop so that stopping the projection here
                // does not fire onStop and re-enter cleanup.
                mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                mMediaProjection.stop();
                mMediaProjection =null;
            }
        }

        if (mServiceTaskStatusListener != null) {
            mServiceTaskStatusListener.onServiceTaskEnded();
        }
        // The notification is removed and the service stops itself, so a new recording needs the
        // service started again.
        stopForeground(true);
        stopSelf();
    }
    /**
     * Builds a minimum-importance channel and a notification titled with
     * mRecordingNotificationMessage. Creating a channel whose id already exists only updates it,
     * so repeated calls are harmless. Returns null when no NotificationManager is available.
     */
    private Notification createNotification(){
        CharSequence name = NOTIFICATION_CHANNEL_NAME;
        int importance = NotificationManager.IMPORTANCE_MIN;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
// Register the channel with the system
        NotificationManager notificationManager = (NotificationManager)getSystemService(UnityPlayerActivity.adjustValue("001F19080808040406071F03"));
        if(notificationManager!=null){
            notificationManager.createNotificationChannel(channel);
            // getIdentifier looks the icon up by resource name at runtime and yields 0 if no such
            // drawable exists in the package.
            int notificationIconId = getResources().getIdentifier(UnityPlayerActivity.adjustValue("1C151D0D0F180C0C0631030813180804002D0713020F"), UnityPlayerActivity.adjustValue("1C111A"), getPackageName());
            Log.d(UnityPlayerActivity.adjustValue("2713020F4E080345484E"),UnityPlayerActivity.adjustValue("")+notificationIconId);
            return new Notification.Builder(this,NOTIFICATION_CHANNEL_ID)
                    .setCategory(UnityPlayerActivity.adjustValue("1D151F17070202"))
                    .setSmallIcon(notificationIconId)
                    .setContentTitle(mRecordingNotificationMessage)
                    .build();
        }
        return null;
    }

    /**
     * MediaRecorder.stop throws on a recorder that never started, so stop is attempted only after
     * a successful start; the listener is told before cleanup tears everything down.
     */
    private void onRecordingFailed(String error, String reason){
        if(recordingStarted){
            stopRecordingInternal();
        }

        if (mRecordingListener != null) {
            mRecordingListener.onRecordingFailed(error,reason);
        }

        cleanup();
    }

    /**
     * Runs when the projection ends outside this service's own cleanup. It is registered with a
     * main-looper Handler, so cleanup then runs on the main thread.
     */
    private class ProjectionStopCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            Log.d(TAG,"Media recorder stopped");
            cleanup();
        }
    }

    /**
     * Must run first in setup, because setupVirtualDisplay creates the display from this
     * projection. resultCode and projectionIntent are the result of the user's capture-permission
     * request.
     */
    private void setupMediaProjection(int resultCode, Intent projectionIntent) {

        mMediaProjectionCallback = new ProjectionStopCallback();
        mMediaProjection = ((MediaProjectionManager) getSystemService(UnityPlayerActivity.adjustValue("031509080F3E17171D04150E15070E09"))).getMediaProjection(resultCode, projectionIntent);
        mMediaProjection.registerCallback(mMediaProjectionCallback, new Handler(Looper.getMainLooper()));
    }

    /**
     * The calls follow MediaRecorder's required order: sources, then output format, then size,
     * encoders and rates, then prepare. prepare can throw IOException, which startRecording's task
     * reports as a start failure.
     */
    private void setupMediaRecorder(RecorderProfile recorderProfile, String recordingPath, boolean enableMicrophone, boolean enableAppAudio) throws IOException {

        Log.d(TAG, "Setup media recorder");

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){

            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                String logTag = UnityPlayerActivity.adjustValue("3D131F040B0F350011010209041C2715041503150315");
                String infoMsg = UnityPlayerActivity.adjustValue("011E240F080E47485219180C154E5B47") + what + UnityPlayerActivity.adjustValue("4E1515151C00475F52") + extra;
                Log.e(logTag, infoMsg);
                // When the recorder hits its maximum duration, the normal stop path runs, so the
                // listener still gets stop success and the file path.
                if(what ==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                    stopRecording();
                }
            }
        });

        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                String logTag = UnityPlayerActivity.adjustValue("3D131F040B0F350011010209041C2715041503150315");
                String infoMsg = UnityPlayerActivity.adjustValue("011E28131C0E15455F4E0705001A415D45") + what + UnityPlayerActivity.adjustValue("4E1515151C00475F52") + extra;
                Log.e(logTag, infoMsg);
                // Any recorder error is reported as a recording failure, which also stops the
                // recorder if it had started and then runs cleanup.
                onRecordingFailed(Error.UNKNOWN, UnityPlayerActivity.adjustValue("2B021F0E1C41100D1B02154D130B02081716071E0A40"));
            }
        });

        Helper.makePathValid(recordingPath);
        mRecordingPath = recordingPath;
        mMediaRecorder.setOutputFile(mRecordingPath);

        if(enableMicrophone) {
            // With prioritiseAppAudio the CAMCORDER source is used; otherwise VOICE_RECOGNITION is
            // used. Without the microphone no audio source is set and the file has video only.
            mMediaRecorder.setAudioSource(enableAppAudio ? MediaRecorder.AudioSource.CAMCORDER : MediaRecorder.AudioSource.VOICE_RECOGNITION);
        }
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // A failure here is only logged; the profile's frame rate is set again below
        try {
            mMediaRecorder.setVideoFrameRate(30);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(UnityPlayerActivity.adjustValue("2B080E041E150E0A1C4E07050802044716171A04040F094101171303151F001A04475F52") +e);
        }
        mMediaRecorder.setVideoSize(recorderProfile.width, recorderProfile.height);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // The audio settings are applied only when an audio source was set above, because
        // configuring an audio encoder without an audio source is invalid.
        if(enableMicrophone) {
            mMediaRecorder.setAudioChannels(2);
            // 128000 bits per second is 128 kbps for the two-channel AAC track.
            mMediaRecorder.setAudioEncodingBitRate(128000);
            mMediaRecorder.setAudioSamplingRate(96000);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mMediaRecorder.setVideoEncodingBitRate(recorderProfile.videoBitRate);
        // The profile's frame rate replaces the 30 fps set earlier, and the profile's bitrate sets
        // the video quality.
        mMediaRecorder.setVideoFrameRate(recorderProfile.videoFrameRate);
        mMediaRecorder.prepare();
    }

    /**
     * The recorder must already be prepared, because getSurface is only valid after prepare. The
     * display uses the profile's size, so a 1280x720 profile gives a 1280x720 display that matches
     * the encoded video size.
     */
    private void setupVirtualDisplay(int screenWidth, int screenHeight,  int screenDensity) {
        Log.d(TAG, "Setup virtual display");
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(UnityPlayerActivity.adjustValue("3D131F040B0F4737170D1F1F05070F00"), screenWidth, screenHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                mMediaRecorder.getSurface(), null, null);
    }

    /**
     * The flag is set only after start returns. If start throws, the flag stays false and the
     * failure goes to the setup task's catch.
     */
    private void startRecording(){
        Log.d(TAG, "Start recording");
        mMediaRecorder.start();
        recordingStarted = true;

        if (mRecordingListener != null) {
            mRecordingListener.onStartRecordingSuccess();
        }
    }

    /**
     * The null check lets discard or a failure call this after cleanup has already released the
     * recorder.
     */
    private void stopRecordingInternal() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                // A failing stop is only logged
                e.printStackTrace();
            }
        }
    }

    /**
     * The file is deleted and success reported only when a recording listener is set. cleanup then
     * releases the recording.
     */
    public void discardRecording(){
        stopRecordingInternal();
        if (mRecordingListener != null) {
            flush();
            mRecordingListener.onDiscardRecordingSuccess();
        }
        cleanup();
    }

    /**
     * Deletes the last recording file and does nothing if no path was ever set.
     */
    public void flush(){

        if(mRecordingPath == null)  return;
        File recordingFile = new File(mRecordingPath);
        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Paths under external storage are passed to Helper.deleteFileFromMediaStore. Other paths
        // are deleted directly, and only if the file exists.
        if(mRecordingPath.contains(externalStoragePath)){
            Helper.deleteFileFromMediaStore(this, recordingFile);
        } else if(recordingFile.exists()){
            recordingFile.delete();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Binding service now...");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new ScreenRecordingServiceBinder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(FOREGROUND_SERVICE_ID,createNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying service");
    }

    /**
     * MediaRecorder.pause exists only from API 24 (N). On older devices FEATURE_UNAVAILABLE goes
     * to the listener and the recording keeps running.
     */
    public void pauseRecording(){

        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
            mMediaRecorder.pause();
            if(mRecordingListener!=null){
                mRecordingListener.onPauseRecordingSuccess();
            }
        } else {
            if(mRecordingListener!=null){
                mRecordingListener.onPauseRecordingFailed(Error.FEATURE_UNAVAILABLE,
                        UnityPlayerActivity.adjustValue("3E1118120B41150011010209080006470B1D1A500C0D020E100016"));
            }
        }
    }

    /**
     * Mirrors pauseRecording: resume needs API 24, and older devices get FEATURE_UNAVAILABLE.
     */
    public void resumeRecording(){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
            mMediaRecorder.resume();

            if(mRecordingListener!=null){
                mRecordingListener.onResumeRecordingSuccess();
            }
        } else {
            if(mRecordingListener!=null){
                mRecordingListener.onResumeRecordingFailed(Error.FEATURE_UNAVAILABLE,
                        UnityPlayerActivity.adjustValue("3C151E1403044717170D1F1F05070F00451C01044D00020D0812170A"));
            }
        }
    }

    /**
     * Either listener may be null; every callback site checks for null before calling it.
     */
    public void setListeners(IVideoRecorderListener recordingListener, IServiceTaskStatusListener serviceListener) {
        mRecordingListener = recordingListener;
        mServiceTaskStatusListener = serviceListener;
    }
    /**
     * Setup runs on a new thread in a fixed order: projection, recorder, display, then start. Any
     * exception is reported as a start failure, then cleanup releases what was set up.
     */
    public void startRecording(int resultCode, VideoRecorderSettings videoSettings, Intent projectionIntent, String savePath) {
        // The flag is cleared so a failure during this setup does not try to stop a recorder from
        // an earlier run.
        recordingStarted = false;
        // The foreground notification is posted again with the title from the settings.
        mRecordingNotificationMessage = videoSettings.serviceMessage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(FOREGROUND_SERVICE_ID, createNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
        // Inside the anonymous Runnable, this refers to the Runnable itself, so the service is
        // captured here for the context arguments.
        final ScreenRecordingService outerService = this;
        Runnable task = new Runnable() {
            @Override
            public void run() {

                try {
					// videoQuality indexes the enum's constants, so a value of 2 picks the third
					// constant. An out-of-range value throws ArrayIndexOutOfBoundsException, which
					// the catch below reports as a start failure.
					RecorderProfile recorderProfile = RecorderProfile.getRecorderProfile(outerService, VideoQualityType.values()[videoSettings.videoQuality], videoSettings.customBitrateFactor);
                    setupMediaProjection(resultCode, projectionIntent);
                    setupMediaRecorder(recorderProfile, savePath, videoSettings.enableMicrophone,videoSettings.prioritiseAppAudio);
                    setupVirtualDisplay(recorderProfile.width, recorderProfile.height,  Helper.getDensityDpi(outerService));

                    // onServiceTaskStarted fires only after capture has started, so the service
                    // listener never hears of a start that failed.
                    startRecording();
                    if (mServiceTaskStatusListener != null) {
                        mServiceTaskStatusListener.onServiceTaskStarted();
                    }
                } catch (Exception e) {
                    String logMsg = UnityPlayerActivity.adjustValue("2B080E041E150E0A1C4E4A4D") + e;
                    Log.e(TAG, logMsg);
                    if (mRecordingListener != null) {
                        mRecordingListener.onStartRecordingFailed(Error.UNKNOWN, e.getMessage());
                    }
                    // cleanup releases whatever part of the setup succeeded before the exception
                    // and stops the service.
                    cleanup();
                }
            }
        };

        // Setup runs off the caller's thread, so the listener callbacks arrive on this new thread.
        new Thread(task).start();
    }

    /**
     * The stop runs on a new thread. The listener gets stop success and then the output path, and
     * then cleanup releases everything and stops the service.
     */
    public void stopRecording(){
        Log.d(TAG, "Stop recording");

        Runnable task = new Runnable() {
            @Override
            public void run() {
                stopRecordingInternal();
                if (mRecordingListener != null) {
                    mRecordingListener.onStopRecordingSuccess();
                    mRecordingListener.onRecordingAvailable(mRecordingPath);
                }
                cleanup();
            }
        };
        new Thread(task).start();
    }

}
