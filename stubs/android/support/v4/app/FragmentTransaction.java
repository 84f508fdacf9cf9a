// Stand-in for the support library's FragmentTransaction (android.support.v4.app.FragmentTransaction), wrapping the
// framework's.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentTransaction {

    final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** Puts the fragment, as a plain fragment, in place of the container's. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        fragment.host.setShowsDialog(false);
        transaction.replace(containerViewId, fragment.host);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
