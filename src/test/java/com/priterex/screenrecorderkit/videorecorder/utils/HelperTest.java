/*
 * Tests Helper's permission and file helpers and the shortcut path of PermissionRequestFragment,
 * using a plain Robolectric activity rather than the player activity. Permissions are granted
 * through the application shadow before the checks that need them.
 */
package com.priterex.screenrecorderkit.videorecorder.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.priterex.screenrecorderkit.videorecorder.interfaces.IPermissionRequestCallback;
import com.priterex.screenrecorderkit.videorecorder.internal.PermissionRequestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void verifyPermissionsNeedsAtLeastOneResultAndAllGranted() {
        // An empty result counts as denied, and an interrupted Android permission request returns
        // empty arrays.
        assertFalse(Helper.verifyPermissions(new int[0]));
        // A single denial fails the whole set.
        assertFalse(Helper.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertTrue(Helper.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
    }

    @Test
    public void hasPermissionsNeedsEveryPermissionHeld() {
        // With no permissions named, nothing is missing, so the answer is true.
        assertTrue(Helper.hasPermissions(activity));
        // Robolectric holds no runtime permissions until they are granted, so RECORD_AUDIO is
        // missing here.
        assertFalse(Helper.hasPermissions(activity, Manifest.permission.RECORD_AUDIO));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(Helper.hasPermissions(activity, Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void copyFileOverwritesTheDestinationWithTheSourceBytes() throws Exception {
        File src = new File(activity.getFilesDir(), "src.mp4");
        File dst = new File(activity.getFilesDir(), "dst.mp4");
        Files.write(src.toPath(), new byte[]{1, 2});
        Files.write(dst.toPath(), new byte[]{9, 9, 9, 9});

        // The destination starts at 4 bytes and must end at 2, which shows it is truncated and not
        // only overwritten at the start.
        Helper.copyFile(src, dst);

        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void permissionFragmentGrantsAtOnceWhenAlreadyHeld() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final List<String> heard = new ArrayList<>();

        PermissionRequestFragment.requestPermissions(activity, new ArrayList<>(Arrays.asList(Manifest.permission.RECORD_AUDIO)),
                new IPermissionRequestCallback() {
                    public void onPermissionGrant() { heard.add("grant"); }
                    public void onPermissionDeny() { heard.add("deny"); }
                });
        // Idling runs the posted fragment work. With the permission held, it answers without
        // prompting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("grant"), heard);
        // No fragment is left behind after the answer.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
        // No system prompt was started, because the permission was already held.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
