// Stand-in for the support library's DialogFragment (renamed android.support.v4.b.h).
package android.support.v4.b;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class h extends i {

    /** The dialog; set before a(LayoutInflater, ViewGroup) runs. */
    public Dialog f;

    /** Makes the dialog. */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        f = getDialog();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** Dismisses the dialog. */
    public void a(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    /** Shows the dialog, adding it through the transaction. */
    public int a(w transaction, String tag) {
        return show(transaction.transaction, tag);
    }
}
