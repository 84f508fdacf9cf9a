// Stand-in for the support library's FragmentTransaction (renamed; the code never names it), wrapping the framework's.
package android.support.v4.b;

import android.app.FragmentTransaction;

@SuppressWarnings("deprecation")
public class w {

    final FragmentTransaction transaction;

    w(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds the transaction to the back stack. */
    public w a() {
        transaction.addToBackStack(null);
        return this;
    }

    /** Replaces the screen's content with the fragment, shown as a plain fragment. */
    public w b(i fragment) {
        fragment.setShowsDialog(false);
        transaction.replace(android.R.id.content, fragment);
        return this;
    }

    /** Commits. */
    public int c() {
        return transaction.commit();
    }
}
