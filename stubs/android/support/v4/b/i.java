// Stand-in for the support library's Fragment (renamed android.support.v4.b.i), on the framework's DialogFragment
// so that its subclass h can also be shown as a dialog; added to a container it is a plain fragment.
package android.support.v4.b;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

@SuppressWarnings("deprecation")
public class i extends DialogFragment {

    /** The arguments. */
    public Bundle p;
    /** The target fragment and its request code, set by a(i, int). */
    public i q;
    public int s;
    /** The manager this fragment was added to. */
    public n z;
    /** The parent fragment, when this one was added to a fragment's child manager. */
    public i D;
    public boolean J;

    /** The view; null when the fragment has none. */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void a(Bundle savedInstanceState) {
    }

    public void a(Activity activity) {
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    public void a(i target, int requestCode) {
        q = target;
        s = requestCode;
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public String a(int resId) {
        return getString(resId);
    }

    public Activity f() {
        return getActivity();
    }

    public Resources g() {
        return getResources();
    }

    /** The child fragment manager. */
    public n h() {
        return new n(getChildFragmentManager());
    }

    public void f(Bundle arguments) {
        setArguments(arguments);
        p = arguments;
    }

    private void readState() {
        p = getArguments();
        z = new n(getFragmentManager());
        D = (i) getParentFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        readState();
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readState();
        a(savedInstanceState);
    }

    /** In a dialog the container is null. In a container the view goes into a holder of its own, so a layout
     *  inflated with attachToRoot true (inflate(id, container)) works there as well. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readState();
        if (container == null) {
            return a(inflater, null);
        }
        FrameLayout holder = new FrameLayout(container.getContext());
        View view = a(inflater, holder);
        if (view == null) {
            return null;
        }
        if (view != holder) {
            holder.addView(view);
        }
        return holder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }
}
