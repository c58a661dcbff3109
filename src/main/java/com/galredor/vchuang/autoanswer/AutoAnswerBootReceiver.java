/*
 * Broadcast receiver whose onReceive returns at once, reading neither the delivered intent nor the
 * context it is given.
 */
package com.galredor.vchuang.autoanswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class to listen to reboot events.
 */
public class AutoAnswerBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
