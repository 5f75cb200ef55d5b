/*
 * Runs every stored rule each time its broadcast arrives, through executeNoRefresh, so observers
 * get no refresh notice.
 */
package main.organizer.sms.trailblaze.smsorganizerExecuteActions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExecuteRuleAlarmManager extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        ExecuteRules er = new ExecuteRules();
        er.executeNoRefresh(context);
    }


}
