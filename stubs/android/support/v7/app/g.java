// Stand-in for the support library's AppCompatDelegate (renamed; the code never names it): hands out the action bar.
package android.support.v7.app;

import android.app.Activity;

public class g {

    private final Activity activity;

    g(Activity activity) {
        this.activity = activity;
    }

    /** The action bar. */
    public e a() {
        return new e(activity.getActionBar());
    }
}
