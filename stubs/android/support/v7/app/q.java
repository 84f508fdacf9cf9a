// Stand-in for the support library's v7 NotificationCompat (renamed android.support.v7.app.q): its builder.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.b.ac;

public class q {

    public static class b_2 extends ac.d_2 {
        public b_2(Context context) {
            super(context);
        }
    }
}
