// Stand-in for the support library's AppCompatActivity (android.support.v7.app.AppCompatActivity), on the framework's
// Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

@SuppressWarnings("deprecation")
public class AppCompatActivity extends Activity {

    /** Sets the toolbar as the action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
