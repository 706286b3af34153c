/*
 * Stand-in for androidx.core.app.NotificationCompat (not served by Maven Central here). The app calls
 * the builder's setters under short names: b(int) small icon, b(CharSequence) title,
 * a(PendingIntent) content intent, a(CharSequence) text, and a() or build() to build.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder b(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder b(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder a(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Notification a() {
            return builder.build();
        }

        public Notification build() {
            return a();
        }
    }
}
