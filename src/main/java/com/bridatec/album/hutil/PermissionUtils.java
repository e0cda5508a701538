/*
 * Requests runtime permissions through XXPermissions and passes each result to an optional caller
 * callback. Every denial is forwarded first, and then a dialog explains why the permissions are
 * needed and offers to open the settings screen for exactly the denied list. The dialog text
 * depends on which group of PermissionConstants permissions the denied list fully covers.
 */
package com.bridatec.album.hutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bridatec.album.R;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionUtils {

    /**
     * Receives the granted and denied lists unchanged from XXPermissions.
     */
    public interface PermissionCallback {
        public void onGranted(List<String> permissions, boolean isAll);

        public void onDenied(List<String> permissions, boolean doNotAskAgain);
    }

    /**
     * A callback that only needs the granted case.
     */
    public interface OnPermissionListener extends PermissionCallback {
        @Override
        default void onDenied(List<String> permissions, boolean doNotAskAgain) {
        }
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        XXPermissions.with(activity)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> list, boolean isAll) {
                        if (callback != null) {
                            callback.onGranted(list, isAll);
                        }
                    }

                    @Override
                    public void onDenied(List<String> list, boolean doNotAskAgain) {
                        if (callback != null) {
                            callback.onDenied(list, doNotAskAgain);
                        }
                        // Runs after the callback and also when callback is null, so every denial
                        // shows the dialog.
                        showRationaleDialog(activity, list);
                    }
                });
    }

    /**
     * A null array gives false, and an empty array gives true.
     */
    private static boolean containsAll(List<String> list, String[] permissions) {
        // Treating null as false keeps a missing group from selecting the camera-only message.
        if (permissions == null) return false;
        for (String permission : permissions) {
            if (!list.contains(permission)) {
                return false;
            }
        }
        return true;
    }

    private static void showRationaleDialog(Activity activity, List<String> deniedPermissions) {
        int messageId = R.string.permission_rationale_storage_and_camera;
        // The camera-only text is used only when the denied list covers every camera permission
        // but not every storage permission. If all storage permissions are denied, the combined
        // text stays even when camera permissions are denied too.
        if (!containsAll(deniedPermissions, PermissionConstants.STORAGE_PERMISSIONS) &&
                containsAll(deniedPermissions, PermissionConstants.CAMERA_PERMISSIONS)) {
            messageId = R.string.permission_rationale_camera;
        }
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(activity);
        builder.setMessage(messageId)
                .setPositiveButton(R.string.action_go_settings,
                        (DialogInterface dialog, int id) -> {
                            // The dialog is dismissed before startPermissionActivity receives the same denied list.
                            dialog.dismiss();
                            XXPermissions.startPermissionActivity(activity, deniedPermissions);
                        })
                .setNegativeButton(R.string.action_cancel,
                        (DialogInterface dialog, int id) -> {
                            // Cancel only closes the dialog, so no further callback follows.
                            dialog.dismiss();
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
