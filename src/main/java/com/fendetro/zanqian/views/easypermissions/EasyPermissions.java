/*
 * Static helpers for Android runtime permissions. hasPermissions checks that all the given
 * permissions are held. requestPermissions asks through the support Fragment, first showing a
 * rationale dialog when the system says one is due for any permission. onRequestPermissionsResult
 * is meant to be called from a result callback. It splits the answer into granted and denied lists
 * and passes them to every receiver that implements PermissionCallbacks.
 */
package com.fendetro.zanqian.views.easypermissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: check, ask through the fragment (so that the fragment's own
 * onRequestPermissionsResult is called), and hand the answer on to the receivers.
 */
public class EasyPermissions {

    /**
     * What a receiver of {@link #onRequestPermissionsResult} implements to hear the answer.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Returns false at the first permission not granted; an empty perms list gives true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Before Android 6 every permission of the manifest is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the rationale first when the user has refused once already, then asks.
     */
    public static void requestPermissions(final Fragment fragment, String rationale,
                                          final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // One permission needing a rationale is enough to show the dialog for all of them.
            showRationale = showRationale || fragment.shouldShowRequestPermissionRationale(perm);
        }
        if (!showRationale) {
            fragment.requestPermissions(perms, requestCode);
            return;
        }
        // Pressing the negative button only closes the dialog: no request is made and no callback
        // runs.
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(rationale)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.requestPermissions(perms, requestCode);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are read in pairs and must be the same length. Empty
        // arrays, as after an interrupted request, lead to no callbacks.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            // Receivers that don't implement PermissionCallbacks are skipped. Each callback runs
            // only when its list is non-empty, so a receiver may get both, one or neither.
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}
