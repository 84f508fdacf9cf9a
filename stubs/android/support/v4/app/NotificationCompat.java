// Stand-in for the support library's NotificationCompat (android.support.v4.app.NotificationCompat), on the
// framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Copies the builder's fields onto a framework Notification.Builder when build is called.
 */
@SuppressWarnings("deprecation")
public class NotificationCompat {

    /** A button on the notification. */
    public static class Action {
        final CharSequence title;
        final PendingIntent intent;

        public Action(CharSequence title, PendingIntent intent) {
            this.title = title;
            this.intent = intent;
        }
    }

    /** The expanded text. */
    public static class BigTextStyle {
        CharSequence text;

        public BigTextStyle bigText(CharSequence text) {
            this.text = text;
            return this;
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence text;
        private CharSequence ticker;
        private BigTextStyle style;

        public Bitmap mLargeIcon;
        /** Its icon is the small icon; its flags are added to the built notification's. */
        public Notification mNotification = new Notification();
        public ArrayList<Action> mActions = new ArrayList<Action>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        public Builder setStyle(BigTextStyle style) {
            this.style = style;
            return this;
        }

        public Notification build() {
            Notification.Builder framework = new Notification.Builder(context)
                    .setSmallIcon(mNotification.icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(ticker)
                    .setLargeIcon(mLargeIcon);
            if (style != null) {
                framework.setStyle(new Notification.BigTextStyle().bigText(style.text));
            }
            for (Action action : mActions) {
                // Each action gets icon 0, because this stub's Action holds no icon, unlike the
                // support library's Action, whose constructor takes one.
                framework.addAction(0, action.title, action.intent);
            }
            Notification notification = framework.build();
            notification.flags |= mNotification.flags;
            return notification;
        }
    }
}
