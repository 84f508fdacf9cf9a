// Stand-in for the support library's AppCompatActivity (renamed android.support.v7.app.f), on the framework's Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.b.n;
import android.support.v7.widget.Toolbar;

@SuppressWarnings("deprecation")
public class f extends Activity {

    /** Sets the toolbar as the action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The delegate; its a() is the action bar. */
    public g d() {
        return new g(this);
    }

    /** The fragment manager. */
    public n b_() {
        return new n(getFragmentManager());
    }
}
