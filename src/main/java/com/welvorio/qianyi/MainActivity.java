/*
 * A launch screen that checks the permissions in PermissionUtils.INIT, opens WebPageModule, and
 * then finishes itself. On Android M and later, a missing grant triggers a runtime request. A
 * refusal calls PermissionUtils.openAppDetailsInit, and the listener callbacks then either close
 * the activity or arm a recheck in onResume. openWebPageModule picks the start page in this order:
 * a freshly downloaded widget folder, copied into the app's widget directory; an existing widget
 * copy; or the bundled asset page. Umeng analytics is told of each resume and pause.
 */
package com.welvorio.qianyi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.welvorio.qianyi.utils.CommonUtil;
import com.welvorio.qianyi.utils.FileUtils;
import com.welvorio.qianyi.utils.PermissionUtils;
import com.welvorio.qianyi.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends AppCompatActivity implements PermissionUtils.OnClickListener {

    private static final String TAG = "MainActivity";

    /**
     * Set when the user confirms through the PermissionUtils listener; from then on each onResume
     * on M or later rechecks the grants, then finishes or opens the web page.
     */
    private boolean appDetails = false;
    private PermissionUtils permissionUtils;

    private static final int REQUEST_INIT_CODE = 100;   // 初始化权限请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        permissionUtils = new PermissionUtils();
        permissionUtils.setOnClickListener(this);
        // When every permission is already granted, the page opens at once; otherwise the outcome
        // arrives in onRequestPermissionsResult under REQUEST_INIT_CODE.
        if (checkPermissions(PermissionUtils.INIT, REQUEST_INIT_CODE)) {
            openWebPageModule();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Below M, permissions are granted at install time, so there is nothing to recheck.
        if (appDetails && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this, PermissionUtils.INIT);
            if (!isAllGranted) {
                finish();
            } else {
                openWebPageModule();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void openWebPageModule() {
        Intent intent = new Intent(this, WebPageModule.class);
        Log.d(TAG, "run: getWidget " + SharedPreferencesUtils.getDownloadWidget());
        // A non-blank stored download path whose folder holds index.html means an update is
        // waiting. The path is joined directly to "index.html", so it must end with a separator.
        if (!CommonUtil.isBlank(SharedPreferencesUtils.getDownloadWidget()) && FileUtils.fileIsExists(SharedPreferencesUtils.getDownloadWidget() + "index.html")) {
            Log.d(TAG, "run:  newFile startUrl :file://" + SharedPreferencesUtils.getDownloadWidget() + "index.html");
            String newPath = FileUtils.makeRootDirectory(FileUtils.getWidgetPath() + "widget").getAbsolutePath();
            FileUtils.copyFolder(SharedPreferencesUtils.getDownloadWidget(), newPath);
            // Clearing the downloaded files and the stored path makes the next launch skip this
            // branch and take the existing-widget branch below.
            FileUtils.clearDownloadWidgetFile(SharedPreferencesUtils.getDownloadWidget());
            SharedPreferencesUtils.setDownloadWidget("");
            intent.putExtra("startUrl", "file://" + FileUtils.getWidgetPath() + "widget/index.html");
        } else if (FileUtils.fileIsExists(FileUtils.getWidgetPath() + "widget/index.html")) {
            Log.d(TAG, "run: oldFile startUrl :file://" + SharedPreferencesUtils.getDownloadWidget() + "index.html");
            intent.putExtra("startUrl", "file://" + FileUtils.getWidgetPath() + "widget/index.html");
        } else {
            Log.d(TAG, "run: asset startUrl :");
            intent.putExtra("startUrl", "file:///android_asset/widget/index.html");
        }
        startActivity(intent);
        // Finishing removes this launch screen, so going back from the web page does not return
        // here.
        finish();
    }

    // 权限申请监听回调

    @Override
    public void onConfirmClicked() {
        appDetails = true;
    }

    @Override
    public void onCancelClicked() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_INIT_CODE) {
            // Any denied entry, or an empty result from a cancelled request, counts as refusal
            // and sends the user to the app details screen.
            boolean granted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                openWebPageModule();
            } else {
                PermissionUtils.openAppDetailsInit(this);
            }
        }
    }

    /**
     * 检查权限
     *
     * @param permission 权限
     * @param requestCode 请求码 {@link #REQUEST_INIT_CODE}
     */
    public boolean checkPermissions(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this, permission);
            if (!isAllGranted) {
                // 请求权限
                PermissionUtils.requestPermissions(this, permission, requestCode);
                // False means a request is now pending, so the caller must wait for
                // onRequestPermissionsResult instead of continuing.
                return false;
            }
        }
        return true;
    }
}
