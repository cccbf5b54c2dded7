package com.dralanix.uniwebview;

import android.app.Activity;
import android.app.ProgressDialog;

public final class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Activity activity) {
        super(activity);
    }
    /**
     * super is never called, so back presses cannot close the dialog.
     */
    @Override
    public final void onBackPressed() {
        // Back presses are ignored while the dialog is shown.
        return;
    }
}
