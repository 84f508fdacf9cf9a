// Stand-in for the support library's DialogFragment (android.support.v4.app.DialogFragment).
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    /** Makes the dialog. */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return host.createDefaultDialog(savedInstanceState);
    }

    public Dialog getDialog() {
        return host.getDialog();
    }

    public void dismiss() {
        host.dismiss();
    }

    public void dismissAllowingStateLoss() {
        host.dismissAllowingStateLoss();
    }

    /** Shows the dialog, adding it through the transaction. */
    public int show(FragmentTransaction transaction, String tag) {
        return host.show(transaction.transaction, tag);
    }
}
