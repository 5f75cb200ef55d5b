package main.organizer.sms.trailblaze.smsorganizerUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;

/**
 * Helpers for listing, date labels and sending SMS. The two receivers are registered on each
 * sendSMS call, in place of the pair an earlier call registered, and held here until onStop
 * unregisters them.
 */
public class SMSOrgUtil
{
    BroadcastReceiver messageSentReceiver;
    BroadcastReceiver messageReceiveReceiver;
    /**
     * Set from insertNewMessage in sendSMS. It is null until the first send, and later it always
     * holds the most recently stored message. Each delivery report carries its own message's id.
     */
    Long msgId = null;
    boolean receiversRegistered = false;

    /**
     * Only "all" yields a cursor; any other folder id returns null. A null folderId throws
     * NullPointerException.
     */
    public Cursor getMessageList(String folderId,Context ctx)
    {
        SMSOrgDBUtil sMSOrgDBUtil = new SMSOrgDBUtil();
        Cursor c = null;

        if(folderId.equals("all"))
        {
            c =  sMSOrgDBUtil.getAllMessages(ctx);
        }

        return c;
    }

    /**
     * Turns epoch millis into a label, e.g. "Today 3:05 PM", "Yesterday 9:12 AM" or "Mon, Mar 4,
     * 9:30 AM". Days are compared by year and day-of-year, so a Dec 31 message seen on Jan 1 gets
     * the full date, not "Yesterday".
     */
    public String datFormatter(long smsTimeInMilis)
    {
        String dateFormatted="";
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            dateFormatted = "Today "
                    + DateFormat.format("h:mm aa", smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1){
            dateFormatted = "Yesterday "
                    + DateFormat.format("h:mm aa", smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            dateFormatted = DateFormat.format("EEE, MMM d, h:mm aa", smsTime)
                    .toString();
        } else {
            dateFormatted = DateFormat.format("EEE, MMM d, h:mm aa", smsTime)
                    .toString();
        }

        return  dateFormatted;
    }

    /**
     * Registers the sent and delivery receivers on ctx, stores the text locally, then splits and
     * sends it. The pair registered by an earlier call is unregistered first, so only the latest
     * pair of receivers is kept; it takes the delivery reports of earlier messages too.
     */
    public void sendSMS(String address, String message,final Context ctx)
    {
        onStop(ctx);
        final SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
        SmsManager sm = SmsManager.getDefault();
        IntentFilter sendIntentFilter = new IntentFilter("CTS_SMS_SEND_ACTION");
        IntentFilter receiveIntentFilter = new IntentFilter("CTS_SMS_DELIVERY_ACTION");
        PendingIntent sent = PendingIntent.getBroadcast(ctx, 0,new Intent("CTS_SMS_SEND_ACTION"), 0);
        PendingIntent deliver = PendingIntent.getBroadcast(ctx, 0,new Intent("CTS_SMS_DELIVERY_ACTION"), 0);

        messageSentReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Result codes not listed here show no toast.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(context, "Message Sending failed : Generic failure",Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(context, "Message Sending failed : Radio off", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(context, "Message Sending failed : Null PDU", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(context, "Message Sending failed : No service", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        ctx.registerReceiver(messageSentReceiver, sendIntentFilter);
        messageReceiveReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        // A delivery report that arrives before any message has been inserted has
                        // no id to update.
                        if(msgId!=null)
                        {
                            smsOrgDBUtil.updateDeliveryReport(ctx, intent.getLongExtra("msgId", msgId), "1");
                        }

                        //refresh all the fragments that are listening to SMS change events
                        SmsOrgObservers.getSmsOrgObserverInst().refreshObservers(ctx);
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(ctx, "SMS Not Delivered", Toast.LENGTH_SHORT).show();
                        if(msgId!=null)
                        {
                            smsOrgDBUtil.updateDeliveryReport(ctx, intent.getLongExtra("msgId", msgId), "0");
                        }

                        //refresh all the fragments that are listening to SMS change events
                        SmsOrgObservers.getSmsOrgObserverInst().refreshObservers(ctx);
                        break;
                }
            }
        };

        ctx.registerReceiver(messageReceiveReceiver, receiveIntentFilter);
        receiversRegistered = true;

        // type 2 = sent, read = 1
        SMessage sms  = new SMessage(0,address,message,null, System.currentTimeMillis(),0, 2,1);
        // The insert runs whether or not sending succeeds. The returned id goes with the delivery
        // intents, and the delivery receiver updates that message.
        msgId = smsOrgDBUtil.insertNewMessage(ctx, sms);

        // divideMessage splits the text into pieces that each fit one SMS. Each piece needs one
        // sent intent and one delivery intent, so all three lists have the same size.
        ArrayList<String> parts = sm.divideMessage(message);

        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
        for(int i=0; i<parts.size(); i++)
        {

            // With the same action and request code, these calls yield matching PendingIntents, so
            // the receivers cannot tell the parts apart. The delivery intents of one message use
            // its id as request code, so they keep that id as extra.
            sentIntents.add(PendingIntent.getBroadcast(ctx, 0,new Intent("CTS_SMS_SEND_ACTION"), 0));
            deliveryIntents.add(PendingIntent.getBroadcast(ctx, msgId == null ? 0 : msgId.intValue(),
                    new Intent("CTS_SMS_DELIVERY_ACTION").putExtra("msgId", msgId), 0));
        }

        try
        {
            // If this throws, the message stays stored.
            sm.sendMultipartTextMessage(address,null,parts,sentIntents,deliveryIntents);
            Toast.makeText(ctx, "Message Sent", Toast.LENGTH_LONG).show();
        }
        catch (Exception ex)
        {
            Toast.makeText(ctx, "Message Sending failed : Did the message have invalid characters?",Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }

        SmsOrgObservers.getSmsOrgObserverInst().refreshObservers(ctx);
    }

    /**
     * Unregisters only if sendSMS has run. Exceptions from unregistering, such as a receiver that
     * is no longer registered, are printed and swallowed.
     */
    public void onStop(Context ctx)
    {
        try
        {
            if(receiversRegistered)
            {
                ctx.unregisterReceiver(messageSentReceiver);
                ctx.unregisterReceiver(messageReceiveReceiver);
                receiversRegistered = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


}
