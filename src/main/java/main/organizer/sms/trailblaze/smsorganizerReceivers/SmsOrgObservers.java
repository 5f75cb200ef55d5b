/*
 * A lazily created singleton Observable that stores received messages and notifies registered
 * observers. Received messages are passed to observers as the argument, while refresh and rule-run
 * notices carry none.
 */
package main.organizer.sms.trailblaze.smsorganizerReceivers;

import android.content.Context;

import java.util.Observable;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMessage;

public class SmsOrgObservers extends Observable {

    static SmsOrgObservers smsOrgObserverInstance;

    private SmsOrgObservers() {

    }

    public static SmsOrgObservers getSmsOrgObserverInst() {

        if (smsOrgObserverInstance == null) {
            smsOrgObserverInstance = new SmsOrgObservers();
        }
        return smsOrgObserverInstance;
    }

    /**
     * The message is stored before observers hear of it.
     */
    public void doMessageReceivedActions(SMessage sMessage, Context ctx) {
        insertNewMessage(sMessage, ctx);
        // notifyObservers sends nothing unless setChanged was called first.
        setChanged();
        notifyObservers(sMessage);
    }

    /**
     * The context is unused; this behaves the same as doRuleExecutedActions.
     */
    public void refreshObservers(Context ctx) {
        setChanged();
        notifyObservers();
    }

    public void doRuleExecutedActions(Context ctx) {
        setChanged();
        notifyObservers();
    }

    public void insertNewMessage(SMessage sMessage, Context ctx) {
        SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
        smsOrgDBUtil.insertNewMessage(ctx, sMessage);
    }
}
