/*
 * A receiver with an empty onReceive, so any broadcast it gets is accepted and ignored.
 */
package main.organizer.sms.trailblaze.smsorganizerExecuteActions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExecuteSyncAppMsgsAlrmManager extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
