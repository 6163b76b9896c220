/*
 * Wraps a prebuilt Dialog in a DialogFragment: setDialog must come before showing, since
 * onCreateDialog returns whatever is stored, null otherwise.
 */
package net.jalvivia.android.fresh.screen.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {

    private Dialog mDialog = null;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mDialog;
    }
}
