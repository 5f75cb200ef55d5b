/*
 * Accepts its broadcast and does nothing with it, since onReceive has an empty body.
 */
package main.organizer.sms.trailblaze.smsorganizerReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
