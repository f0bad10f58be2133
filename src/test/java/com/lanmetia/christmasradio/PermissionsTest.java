/*
 * Checks that when all requested permissions are denied and a rationale should be shown, the main
 * screen explains the request in a dialog whose positive button asks for the same four permissions
 * again.
 */
package com.lanmetia.christmasradio;

import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest extends MainScreen {
    @Test
    public void declinedPermissionsAreExplainedAndAskedAgain() throws Exception {
        MainActivity a = loaded();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // assertArrayEquals compares position by position, so the request must list the
        // permissions in exactly this order.
        String[] all = {GET_ACCOUNTS, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};
        assertArrayEquals(all, asked.requestedPermissions);
        int[] denied = new int[all.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The rationale flag is set for each permission so the denial is of the kind that the
        // activity explains before asking again.
        for (String p : all) shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        a.onRequestPermissionsResult(asked.requestCode, all, denied);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Needs Explanation", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // assertNotSame proves a second request was made, not the first one read back.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        assertArrayEquals(all, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }
}
