// Stand-in for the support library's FragmentManager (android.support.v4.app.FragmentManager), wrapping the framework's.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentManager {

    final android.app.FragmentManager fragments;

    public FragmentManager(android.app.FragmentManager fragments) {
        this.fragments = fragments;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fragments.beginTransaction());
    }
}
