/*
 * Keeps at most one loading dialog in a static field. Showing first hides any earlier dialog, then
 * inflates the spinner view, starts its animation and shows a dialog that cannot be cancelled.
 * Hiding dismisses the dialog if it is showing and clears the field, so a second call, or a call
 * before any show, does nothing.
 */
package com.welvorio.qianyi.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.welvorio.qianyi.R;

/**
 * A modal loading dialog, shown while an upload runs.
 */
public class LoadingManager {

    private static Dialog loadingDialog;

    public static void showLoadingDialog(Context context) {
        hideLoadingDialog(context);
        View view = View.inflate(context, R.layout.view_loading_dialog, null);
        view.findViewById(R.id.loading).startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_progressbar));
        loadingDialog = new Dialog(context);
        loadingDialog.setContentView(view);
        // Back does not close it; only hideLoadingDialog does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void hideLoadingDialog(Context context) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
