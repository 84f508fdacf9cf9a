// Stand-in for the font context wrapper (uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper); no default font is
// configured, so it only wraps the context.
package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;

public class CalligraphyContextWrapper extends ContextWrapper {

    private CalligraphyContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }
}
