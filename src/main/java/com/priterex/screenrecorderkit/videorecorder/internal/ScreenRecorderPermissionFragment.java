/*
 * Asks the user for screen capture consent through a Fragment that exists only for the request.
 * requestScreenRecordingPermissionFragment adds the fragment to the activity's content view, and
 * onAttach then calls requestRecordingPermission, which launches the system capture intent.
 * onActivityResult passes the result intent to the listener on success or reports a
 * PERMISSION_UNAVAILABLE error on refusal. finish then removes the fragment.
 */
package com.priterex.screenrecorderkit.videorecorder.internal;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;
import pixel.bomberman.offline.online.game.classic.original.neo.friend.geo.las.maquinitas.sin.internet.ultra.unilimited.battle.royale.life.power.spiele.BuildConfig;
import com.priterex.screenrecorderkit.videorecorder.datatypes.Error;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IScreenRecorderPermissionRequestCallback;

/**
 * A Fragment that should be used whenever requesting for any screen recording permission.
 *
 */
public class ScreenRecorderPermissionFragment extends Fragment {

    /**
     * Request code matched in onActivityResult; results with other codes are ignored and leave the
     * fragment attached.
     */
    private static final int REQUEST_RECORD_PERMISSION_CODE = 1111;
    private MediaProjectionManager mProjectionManager;

    private IScreenRecorderPermissionRequestCallback mListener;

    private void onContextAttached(Context context) {
        requestRecordingPermission();
    }

    public static void requestScreenRecordingPermissionFragment(Activity activity, IScreenRecorderPermissionRequestCallback listener) {

        ScreenRecorderPermissionFragment fragment = new ScreenRecorderPermissionFragment();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, fragment);
        // The listener is set before the commit, and commits run asynchronously, so it is in place
        // by the time onAttach starts the request. commitAllowingStateLoss lets the add go through
        // even after the activity's state was saved.
        fragment.setListener(listener);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Clears only the projection manager; the listener stays set on the fragment.
     */
    public void finish() {
        // Clear reference
        mProjectionManager = null;
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RECORD_PERMISSION_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (mListener != null)
                    mListener.onScreenRecordingPermissionGranted(data);

            } else {
                if (mListener != null) {

                    // In debug builds the same message is also shown as a toast.
                    String errorMessage = UnityPlayerActivity.adjustValue("3D131F040B0F4717170D1F1F05070F0045020B0200081D120E0A1C4E14080F0704034510175019090B411216171C");
                    if (BuildConfig.DEBUG) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                    mListener.onScreenRecordingPermissionDenied(Error.PERMISSION_UNAVAILABLE, errorMessage);
                }
            }

            finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onContextAttached(activity);
    }

    public void requestRecordingPermission() {
        // Runs from onAttach, when getActivity already returns the host activity.
        mProjectionManager = (MediaProjectionManager) getActivity().getSystemService(UnityPlayerActivity.adjustValue("031509080F3E17171D04150E15070E09"));

        Intent captureIntent;
        // From UPSIDE_DOWN_CAKE on, the intent is built with a config for the default display;
        // earlier versions use the plain intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            captureIntent = mProjectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay());
        } else {
            captureIntent = mProjectionManager.createScreenCaptureIntent();
        }

        // The user's answer comes back to this fragment's onActivityResult with the same request
        // code.
        startActivityForResult(captureIntent, REQUEST_RECORD_PERMISSION_CODE, null);
    }

    public void setListener(IScreenRecorderPermissionRequestCallback listener) {
        mListener = listener;
    }
}
