// Stand-in for the support library's ActionBar (renamed; the code never names it), wrapping the framework's.
package android.support.v7.app;

import android.app.ActionBar;

public class e {

    private final ActionBar bar;

    e(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the home button as up. */
    public void a(boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Shows the bar. */
    public void a() {
        bar.show();
    }

    /** The elevation. */
    public void a(float elevation) {
        bar.setElevation(elevation);
    }
}
