/*
 * Runs an Android runtime permission request through a headless Fragment. requestPermissions
 * answers the listener at once when the platform is older than Android M or the list is empty;
 * otherwise it adds a new fragment carrying the permission names in its arguments. In onCreate the
 * fragment checks the permissions through Helper and requests any that are missing. The result
 * arrives in onRequestPermissionsResult, which calls the grant or deny callback. After the
 * fragment answers, finish clears the listener and removes the fragment.
 */
package com.priterex.screenrecorderkit.videorecorder.internal;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IPermissionRequestCallback;
import com.priterex.screenrecorderkit.videorecorder.utils.Helper;

import java.util.ArrayList;

/**
 * A Fragment that should be used whenever requesting for permission. All permission is handled internally in
 * onRequestPermissionsResult() method. Once done, it removes itself.
 */

public class PermissionRequestFragment extends Fragment {

    //Unique request permission code.
    private static final int PERMISSIONS_REQUEST_CODE = 1112;

    private static final String PERMISSION_LIST = "PERMISSION_LIST";

    private IPermissionRequestCallback mListener;

    /**
     * The context must be an Activity, since it is cast to reach the fragment manager.
     */
    public static void requestPermissions(Context context, ArrayList<String> permissions, IPermissionRequestCallback listener) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.size() == 0) {
            if (null != listener)
                listener.onPermissionGrant();
        } else {
            PermissionRequestFragment requestFragment = new PermissionRequestFragment();
            requestFragment.setListener(listener);

            Activity activity = (Activity) context;
            Bundle permissionArgs = new Bundle();
            // The permission names travel in the fragment's arguments under the same key that
            // onCreate reads back.
            permissionArgs.putStringArray(UnityPlayerActivity.adjustValue("3E353F2C2732342C3D202F21283D35"), permissions.toArray(new String[permissions.size()]));
            requestFragment.setArguments(permissionArgs);

            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
            // Added with container id 0, the fragment has no view slot and serves only to receive
            // the permission result.
            fragmentTransaction.add(0, requestFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns false for an empty result array and for any entry other than PERMISSION_GRANTED; for
     * example {GRANTED, DENIED} gives false.
     */
    private boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the listener first so no later callback reaches it, then removes the fragment;
     * getActivity must still be non-null here.
     */
    public void finish() {
        // Clear listener
        mListener = null;
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getArguments().getStringArray(UnityPlayerActivity.adjustValue("3E353F2C2732342C3D202F21283D35"));

        // If everything is already granted, the request is skipped and the grant callback fires
        // right away.
        if (!Helper.hasPermissions(getActivity(), permissions)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
            }

        } else {
            if (null != mListener) {
                mListener.onPermissionGrant();
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored and leave the fragment in place.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (Helper.verifyPermissions(grantResults)) {

                if (null != mListener) {
                    mListener.onPermissionGrant();
                }
            } else {
                if (null != mListener) {
                    mListener.onPermissionDeny();
                }
            }
            finish();
        }
    }

    public void setListener(IPermissionRequestCallback listener) {
        mListener = listener;
    }
}
