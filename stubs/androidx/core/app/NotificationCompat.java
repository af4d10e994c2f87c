/*
 * Stand-in for the AndroidX Core library's NotificationCompat: only its Builder, which is the
 * framework Notification.Builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public final class NotificationCompat {

    private NotificationCompat() {
    }

    public static class Builder extends Notification.Builder {

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            super(context);
        }
    }
}
