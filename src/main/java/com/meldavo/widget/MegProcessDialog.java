package com.meldavo.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A plain indeterminate loading dialog that screens show while they wait for a request.
 */
public class MegProcessDialog {

    private Context context;
    private ProgressDialog progressDialog;

    public MegProcessDialog(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    public void setLoadingDialogCancelable(boolean cancelable) {
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void showLoadingDialog() {
        // A dialog cannot be shown for an activity that is going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already detached, for example after a configuration change.
                e.printStackTrace();
            }
        }
    }
}
