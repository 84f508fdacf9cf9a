// Stand-in for the font context wrapper under its short name (d.a.a.a.b_2); no default font is configured, so it only wraps the context.
package d.a.a.a;

import android.content.Context;
import android.content.ContextWrapper;

public class b_2 extends ContextWrapper {

    private b_2(Context base) {
        super(base);
    }

    public static Context a(Context base) {
        return new b_2(base);
    }
}
