/*
 * Shows a two-button alert with the given message and passes only the positive button on to the
 * caller's listener.
 */
package com.welvorio.qianyi.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.welvorio.qianyi.R;

public class DialogManager {

    public interface ConfirmOnClickListener {
        void onConfirm();
    }

    /** OK calls onConfirm; the other button only closes. */
    public static void showConfirmDialog(Context context, String message, final ConfirmOnClickListener listener) {
        // The dialog is shown at once and not kept, so code cannot dismiss it. Back or an outside
        // tap closes it without calling onConfirm.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
