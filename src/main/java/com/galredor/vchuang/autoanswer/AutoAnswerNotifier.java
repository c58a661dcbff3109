/*
 * Wraps the system NotificationManager, which the constructor looks up once from the supplied
 * context, and addresses a single notification slot through the fixed ID below.
 */
package com.galredor.vchuang.autoanswer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

public class AutoAnswerNotifier {
    /**
     * Posting and cancelling must pass this same ID, or cancel will not reach the notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private SharedPreferences mSharedPreferences;
    private NotificationManager mNotificationManager;
    private Context mContext;

    public AutoAnswerNotifier(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    public void updateNotification() {
    }

    private void disableNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
