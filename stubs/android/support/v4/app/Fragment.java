// Stand-in for the support library's Fragment (android.support.v4.app.Fragment). The framework's fragment manager
// holds it through a DialogFragment of the framework's (Host) that hands each step on to it: added to a container
// it is a plain fragment, and its subclass DialogFragment can also be shown as a dialog.
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

@SuppressWarnings("deprecation")
public class Fragment {

    /** The framework's fragment that stands for this one. */
    public final Host host = new Host(this);

    private Fragment target;
    private int targetRequestCode;

    /** The view; null when the fragment has none. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onAttach(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        target = fragment;
        targetRequestCode = requestCode;
    }

    public Fragment getTargetFragment() {
        return target;
    }

    public int getTargetRequestCode() {
        return targetRequestCode;
    }

    public void setArguments(Bundle arguments) {
        host.setArguments(arguments);
    }

    public Bundle getArguments() {
        return host.getArguments();
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    public String getString(int resId) {
        return host.getString(resId);
    }

    public Activity getActivity() {
        return host.getActivity();
    }

    public Resources getResources() {
        return host.getResources();
    }

    /** The manager this fragment was added to. */
    public FragmentManager getFragmentManager() {
        return new FragmentManager(host.getFragmentManager());
    }

    public FragmentManager getChildFragmentManager() {
        return new FragmentManager(host.getChildFragmentManager());
    }

    /** The parent fragment, when this one was added to a fragment's child manager. */
    public Fragment getParentFragment() {
        android.app.Fragment parent = host.getParentFragment();
        return parent instanceof Host ? ((Host) parent).fragment : null;
    }

    /** The framework's fragment for a support fragment; public and static, as the framework's manager asks. */
    public static class Host extends android.app.DialogFragment {

        public final Fragment fragment;

        Host(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            fragment.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragment.onCreate(savedInstanceState);
        }

        /** In a dialog the container is null. In a container the view goes into a holder of its own, so a layout
         *  inflated with attachToRoot true (inflate(id, container)) works there as well. */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (container == null) {
                return fragment.onCreateView(inflater, null, savedInstanceState);
            }
            FrameLayout holder = new FrameLayout(container.getContext());
            View view = fragment.onCreateView(inflater, holder, savedInstanceState);
            if (view == null) {
                return null;
            }
            if (view != holder) {
                holder.addView(view);
            }
            return holder;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (fragment instanceof DialogFragment) {
                return ((DialogFragment) fragment).onCreateDialog(savedInstanceState);
            }
            return super.onCreateDialog(savedInstanceState);
        }

        Dialog createDefaultDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
