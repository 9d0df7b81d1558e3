/*
 * Drives a screen recording through a bound ScreenRecordingService. startRecording stores the
 * capture permission intent, starts the service in the foreground on Android Q and later, and
 * binds to it. When the binding connects, the connection callback gets the service from its
 * binder, builds a timestamped output path, registers the listeners and starts recording with the
 * stored intent. Pause, resume, stop, discard and flush forward to the bound service, and all but
 * flush report a failure to the listener when no service is bound. The service signals the end of
 * its task through onServiceTaskEnded, which unbinds.
 */
package com.priterex.screenrecorderkit.videorecorder.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;
import com.priterex.screenrecorderkit.videorecorder.datatypes.Error;
import com.priterex.screenrecorderkit.videorecorder.datatypes.VideoRecorderSettings;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IServiceTaskStatusListener;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IVideoRecorderListener;
import com.priterex.screenrecorderkit.videorecorder.utils.Helper;

/// ScreenRecordingService controller.
public class ScreenRecorderController implements IServiceTaskStatusListener {

    private final String TAG = UnityPlayerActivity.adjustValue("3C150E0E1C05021731011E1913010D0B0000");

    private ScreenRecordingService mService;
    /**
     * Binding is asynchronous, so recording starts here rather than in startRecording;
     * mCapturePermissionResult must already be set when this runs.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Log.d(TAG, UnityPlayerActivity.adjustValue("211E4D130B02081716071E0A411D0415131B0D154D02010F0900111A150940") + Application.getProcessName() + UnityPlayerActivity.adjustValue("4E")
                        + className + UnityPlayerActivity.adjustValue("4E32040F0A041545484E") + service.getClass() + UnityPlayerActivity.adjustValue("4E33020F1A041F11525450") + mContext.getClass());
            }

            // Only logs the binder's interface descriptor; a RemoteException is printed and does
            // not stop the setup.
            try {
                String descriptor = service.getInterfaceDescriptor();
                Log.e(TAG, UnityPlayerActivity.adjustValue("271E19041C070606174E1408120D130E150601024D5B4E") + descriptor);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // The binder is cast to ScreenRecordingServiceBinder to reach the service object; any
            // other binder type would throw ClassCastException.
            ScreenRecordingServiceBinder binder = (ScreenRecordingServiceBinder) service;
            mService = binder.getService();

            // Recording path.
            String recordingPath = Helper.getRecordingsFolder(mContext, false) + UnityPlayerActivity.adjustValue("41") + System.currentTimeMillis() + UnityPlayerActivity.adjustValue("401D1D55");

            //Set listener
            mService.setListeners(mListener, ScreenRecorderController.this);
            // Listeners are registered before recording starts so that early events reach both
            // mListener and this controller. The output name embeds System.currentTimeMillis, so
            // successive recordings get different files.
            mService.startRecording(Activity.RESULT_OK, mSettings, mCapturePermissionResult, recordingPath);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "On recording service disconnected!");
            // The connection was dropped, so the reference is cleared and later calls take the
            // null branches.
            mService = null;
        }
    };
    private Context mContext;
    private VideoRecorderSettings mSettings;
    private IVideoRecorderListener mListener;

    // Intent to get capture output.
    private Intent mCapturePermissionResult;
    private String mRecordingPath;

    public ScreenRecorderController(Context context, VideoRecorderSettings settings, IVideoRecorderListener listener) {
        mContext = context;
        mSettings = settings;
        mListener = listener;
    }

    private void bindService() {
        Log.d(TAG, "Binding recording service...");
        Intent intent = new Intent(mContext, ScreenRecordingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the service itself arrives
        // later in onServiceConnected.
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        Log.d(TAG, "Unbinding recording service...");
        mContext.unbindService(connection);
        // Clearing mService makes later pause, resume, stop or discard calls report failure
        // instead of reaching an unbound service.
        mService = null;
    }

    public void discardRecording() {
        if (mService != null)
            mService.discardRecording();
        else {
            Log.d(TAG, "Screen recording service is null. This means you don't have any active recording yet!");
            if (mListener != null)
                mListener.onRecordingFailed(Error.UNKNOWN, "Screen recording service is null. This means you don't have any active recording yet!");
        }
    }

    public void flush() {
        // Unlike the other forwarding methods, this does nothing and reports nothing when no
        // service is bound.
        if (mService != null)
            mService.flush();
    }

    @Override
    public void onServiceTaskEnded() {
        Log.d("RecorderController", UnityPlayerActivity.adjustValue("3D151F1707020245260F0306410B0F0300164F"));
        // Unbinds only while a service is held, so a repeated end notification does nothing.
        if (mService != null) {
            Log.d("RecorderController", UnityPlayerActivity.adjustValue("3C150E0E1C050E0B154E03081318080400520B1E09040A"));
            unbindService();
        }
    }

    @Override
    public void onServiceTaskStarted() {
        Log.d(TAG, "Service Task Started!");
    }

    public void pauseRecording() {
        if (mService != null)
            mService.pauseRecording();
        else {
            if (mListener != null)
                mListener.onRecordingFailed(Error.UNKNOWN, UnityPlayerActivity.adjustValue("3C150E0E1C050E0B154E03081318080400521B1E0C170F080B04100215"));
        }
    }

    public void resumeRecording() {
        if (mService != null)
            mService.resumeRecording();
        else {
            if (mListener != null)
                mListener.onRecordingFailed(Error.UNKNOWN, UnityPlayerActivity.adjustValue("3C150E0E1C050E0B154E03081318080400521B1E0C170F080B04100215"));
        }
    }

    public void startRecording(Intent mediaProjectionPermissionResult) {

        // From Android Q on, the service is started as a foreground service before binding, which
        // obliges it to call startForeground soon after.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent serviceIntent = new Intent(mContext, ScreenRecordingService.class);
            mContext.startForegroundService(serviceIntent);
        }

        // Stored before binding because onServiceConnected reads it.
        mCapturePermissionResult = mediaProjectionPermissionResult;
        bindService();
    }

    public void stopRecording() {
        if (mService != null)
            mService.stopRecording();
        else {
            Log.d(TAG, "Screen recording service is null. This means you don't have any active recording yet!");
            if (mListener != null)
                mListener.onRecordingFailed(Error.UNKNOWN, "Screen recording service is null. This means you don't have any active recording yet!");
        }
    }
}
