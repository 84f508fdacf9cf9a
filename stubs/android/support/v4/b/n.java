// Stand-in for the support library's FragmentManager (renamed android.support.v4.b.n), wrapping the framework's.
package android.support.v4.b;

import android.app.FragmentManager;

@SuppressWarnings("deprecation")
public class n {

    final FragmentManager fragments;

    public n(FragmentManager fragments) {
        this.fragments = fragments;
    }

    /** Begins a transaction. */
    public w a() {
        return new w(fragments.beginTransaction());
    }
}
