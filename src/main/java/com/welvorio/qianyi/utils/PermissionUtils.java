/*
 * Maps a group name to a permission array, checks that every permission in it is granted, requests
 * them, and builds the refusal dialog that opens this app's details screen in Settings.
 * openAppDetailsInit passes the static listener set through setOnClickListener. openAppDetails
 * passes none, so only the launch path reacts to the buttons beyond opening Settings.
 */
package com.welvorio.qianyi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Permission groups, their checks and requests, and the dialog that sends the user to the app's
 * details settings after a refusal.
 */
public class PermissionUtils {

    public static final String INIT = "init";
    public static final String STORAGE = "storage";
    public static final String CAMERA = "camera";

    public static final String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] camera = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface OnClickListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

    /**
     * The field is static although its setter is an instance method, so the last listener set
     * through any instance is the one openAppDetailsInit uses.
     */
    private static OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    private static String[] permissions(String group) {
        // Every group except CAMERA maps to the storage pair, including INIT, STORAGE and null.
        // CAMERA adds the camera permission in front of that pair.
        return CAMERA.equals(group) ? camera : storage;
    }

    public static boolean checkPermissionAllGranted(Context context, String group) {
        // Returns at the first permission that is not granted. Worked example: for CAMERA with
        // camera granted but write storage refused, the loop returns false at the third entry.
        for (String permission : permissions(group)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String group, int requestCode) {
        // The activity gets requestCode back in onRequestPermissionsResult and matches the answer
        // to this request by it.
        ActivityCompat.requestPermissions(activity, permissions(group), requestCode);
    }

    /** The launch screen's refusal dialog: confirm opens the settings, cancel closes the app. */
    public static void openAppDetailsInit(Activity activity) {
        // "储存" is the storage word put into the dialog message.
        showAppDetailsDialog(activity, "储存", onClickListener);
    }

    public static void openAppDetails(Activity activity, String what) {
        showAppDetailsDialog(activity, what, null);
    }

    private static void showAppDetailsDialog(final Activity activity, String what, final OnClickListener listener) {
        // The dialog cannot be cancelled, so Back or an outside tap does not close it; the user
        // has to pick one of the two buttons.
        new AlertDialog.Builder(activity)
                .setMessage("千蚁需要" + what + "权限，请到 “应用信息 -> 权限” 中授予！")
                .setCancelable(false)
                .setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is told before Settings is started.
                        if (listener != null) {
                            listener.onConfirmClicked();
                        }
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                })
                .show();
    }
}
