/*
 * Extends BroadcastReceiver, so Android calls onReceive on the main thread once for each delivered
 * broadcast Intent, passing the receiving Context.
 */
package com.lordanor.wkb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent intent) {

    }

    private void receiveNotification(Context context, Intent intent) {

    }

    private void moveTaskToFront(Context context) {

    }
}
