// Stand-in for the support library's NotificationCompat (renamed android.support.v4.b.ac), on the framework's
// Notification.Builder.
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ac {

    /** Builds a builder's notification: a.a(builder, builder.a()). */
    public static final b_2 a = new b_2();

    public static class b_2 {
        public Notification a(d_2 builder, Notification.Builder framework) {
            Notification notification = framework.build();
            notification.flags |= builder.F.flags;
            return notification;
        }
    }

    /** An action button. */
    public static class a_2 {
        final CharSequence title;
        final PendingIntent intent;

        public a_2(CharSequence title, PendingIntent intent) {
            this.title = title;
            this.intent = intent;
        }
    }

    /** The big-text style. */
    public static class c_2 {
        CharSequence text;

        public c_2 a(CharSequence text) {
            this.text = text;
            return this;
        }
    }

    /** The builder. */
    public static class d_2 {
        private final Context context;
        private CharSequence title;
        private CharSequence text;
        private CharSequence ticker;
        private c_2 style;
        /** The large icon. */
        public Bitmap g;
        /** Holds the small icon and the flags. */
        public Notification F = new Notification();
        /** The action buttons. */
        public ArrayList<a_2> v = new ArrayList<a_2>();

        public d_2(Context context) {
            this.context = context;
        }

        /** The title. */
        public d_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** The text. */
        public d_2 b(CharSequence text) {
            this.text = text;
            return this;
        }

        /** The ticker. */
        public d_2 c(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        public d_2 a(c_2 style) {
            this.style = style;
            return this;
        }

        /** The framework builder holding everything set. */
        public Notification.Builder a() {
            Notification.Builder framework = new Notification.Builder(context)
                    .setSmallIcon(F.icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(ticker)
                    .setLargeIcon(g);
            if (style != null) {
                framework.setStyle(new Notification.BigTextStyle().bigText(style.text));
            }
            for (a_2 action : v) {
                framework.addAction(0, action.title, action.intent);
            }
            return framework;
        }
    }
}
