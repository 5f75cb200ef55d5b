/*
 * Reads the stored rules and applies each one to stored messages, either deleting matches or
 * putting them into a folder. execute and executeNoRefresh load each rule row into a RuleBean and
 * pass it to executeRule. executeRule starts one background thread per rule, and
 * executeRuleInBackGround then scans messages and applies the action. Both entry points record an
 * execution time after they start the threads. executeRule reads the previous execution time
 * before that record is written, so each scan window is anchored on the run before. execute also
 * notifies observers after each rule, and executeNoRefresh does not.
 */
package main.organizer.sms.trailblaze.smsorganizerExecuteActions;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;

import main.organizer.sms.trailblaze.smsorganizer.R;
import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;
import main.organizer.sms.trailblaze.smsorganizerUtil.Contact;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import main.organizer.sms.trailblaze.smsorganizerUtil.RuleBean;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMessage;

public class ExecuteRules {

    /**
     * Columns 0 to 7 map to id, address text, content text, action, folder, delay in minutes, the
     * apply-existing flag (1 means true) and the delete-permanently flag. Observers are notified
     * right after each rule's thread starts, so listeners can refresh before that rule's work is
     * done.
     */
    public void execute(Context ctx) {
        SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
        Cursor c = smsOrgDBUtil.getDetailedRuleList(ctx);

        // With no rules the loop is skipped, but the execution time is still recorded below.
        if(c.getCount() > 0) {
            while (c.moveToNext()) {
                RuleBean ruleBean = new RuleBean();
                ruleBean.setRuleID(c.getString(0));
                ruleBean.setAddressContainsText(c.getString(1));
                ruleBean.setContentContainsText(c.getString(2));
                ruleBean.setAction(c.getString(3));
                ruleBean.setFolderName(c.getString(4));
                ruleBean.setRuleDelay(c.getInt(5));
                ruleBean.setApplyExisting((c.getInt(6)==1));
                ruleBean.setDeletePerm(c.getInt(7));
                executeRule(ctx, ruleBean);
                SmsOrgObservers.getSmsOrgObserverInst().doRuleExecutedActions(ctx);
            }
        }
        c.close();

        // Written once all rule threads have started, not when they finish; the next run's
        // executeRule reads this value as its last execution date.
        smsOrgDBUtil.insertExecTime(ctx);
    }

    /**
     * Loads rules the same way as execute but sends no observer notice; the alarm receiver uses
     * this path.
     */
    public void executeNoRefresh(Context ctx) {
        SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
        Cursor c = smsOrgDBUtil.getDetailedRuleList(ctx);

        if(c.getCount() > 0) {
            while (c.moveToNext()) {
                RuleBean ruleBean = new RuleBean();
                ruleBean.setRuleID(c.getString(0));
                ruleBean.setAddressContainsText(c.getString(1));
                ruleBean.setContentContainsText(c.getString(2));
                ruleBean.setAction(c.getString(3));
                ruleBean.setFolderName(c.getString(4));
                ruleBean.setRuleDelay(c.getInt(5));
                ruleBean.setApplyExisting((c.getInt(6)==1));
                ruleBean.setDeletePerm(c.getInt(7));
                executeRule(ctx, ruleBean);
            }
        }
        c.close();

        smsOrgDBUtil.insertExecTime(ctx);
    }

    /**
     * The lock covers only starting the thread. Rule work runs unsynchronized, so several rules
     * can run at once. The scan covers all messages if either the caller or the rule's own flag
     * asks for it. The last execution date is read here, before the caller logs this run.
     */
    public synchronized void executeRule(Context ctx, RuleBean ruleBean, boolean applyToAllMessages) {
        // Example: a rule with apply-existing set scans all messages even when it comes through
        // the two-argument overload, which passes false.
        final boolean applyAll = applyToAllMessages || ruleBean.isApplyExisting();
        final long lastExecutionDate = new SMSOrgDBUtil().lastExecutionDate(ctx);

        // Any exception in the rule work is caught and printed, so a failing rule ends only its
        // own thread and other rules keep going.
        Thread background = new Thread(new Runnable()  {
            public void run() {
                try {
                    executeRuleInBackGround(ctx, ruleBean, applyAll, lastExecutionDate);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });

        background.start();
    }

    /**
     * Applies the rule's action to each scanned message that matches every non-empty filter and is
     * at least the rule delay old. lastExecutionDate is the run logged before this one.
     */
    public void executeRuleInBackGround(Context ctx, RuleBean ruleBean, boolean applyToAllMessages, long lastExecutionDate) {
        SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();

        long lastExecTime = 0;
        // Example: a delay of 10 minutes gives 600000 ms.
        long ruleDelay = ruleBean.getRuleDelay() * 60 * 1000 /* convert from minutes to milliseconds */;

        // When applyToAllMessages is true, lastExecTime stays 0 and the query starts from date 0.
        if(!applyToAllMessages) {
            // Start twice the rule delay plus 5 minutes before the last exec date.
            // Execute rule only post this date.

            lastExecTime = lastExecutionDate - (2*ruleDelay) - 5*60*1000;
        }

        // Example: with a 10 minute delay the window starts 2*600000 + 300000 = 1500000 ms, or 25
        // minutes, before the previous run. A message that was younger than the delay at that run
        // falls inside this window again.
        Cursor allSmsPostLastExec = smsOrgDBUtil.getAllMessagesPostDate(ctx, lastExecTime);
        // On an empty cursor, isAfterLast is already true, so the loop body never runs.
        allSmsPostLastExec.moveToFirst();
        while(!allSmsPostLastExec.isAfterLast()) {

            // Builds the message from columns 0 to 6; column 0 is read again below as the id for
            // the delete calls.
            SMessage sMessage = new SMessage(allSmsPostLastExec.getLong(0), allSmsPostLastExec.getString(1), allSmsPostLastExec.getString(2),
                    null, allSmsPostLastExec.getLong(4), allSmsPostLastExec.getLong(3), allSmsPostLastExec.getInt(5), allSmsPostLastExec.getInt(6));

            // With an address filter, the sender must match it, and if content text is also set,
            // the body must match too. Without an address filter only the content filter is
            // checked, so a rule with both filters empty acts on no message.
            if (ruleBean.getAddressContainsText() != null && ruleBean.getAddressContainsText().length() > 0) {
                String address = sMessage.getSenderPhoneNo();
                String addressAsContactName = "";
                ContactsList contactsList = ContactsList.getContactList();
                ArrayList<Contact> contactsArrayList = contactsList.getContactArrayList();

                // There is no break, so when several contacts match the number, the name of the
                // last one is used.
                for (Contact c: contactsArrayList)
                {
                    if(PhoneNumberUtils.compare(ctx, address, c.getPhone()))
                    {
                        addressAsContactName = c.getName();
                    }
                }

                // Message age in ms; a delay of 0 lets through any message whose time is not in
                // the future.
                long timeSinceMessage = System.currentTimeMillis() - sMessage.getTime();
                // The filter must be a case-sensitive substring of either the raw number or the
                // resolved contact name, and a null sender never matches. Example: filter "Bank"
                // matches a sender whose contact is named "Home Bank" even though the number does
                // not contain it.
                if (address != null && (address.contains(ruleBean.getAddressContainsText()) || addressAsContactName.contains(ruleBean.getAddressContainsText()))) {

                    if (ruleBean.getContentContainsText() != null && ruleBean.getContentContainsText().length() > 0) {
                        String body = sMessage.getContent();
                        if (body != null && body.contains(ruleBean.getContentContainsText())) {

                            if (timeSinceMessage >= ruleDelay) {
                                // The action is compared with localized resource strings; an
                                // action equal to neither string does nothing.
                                if (ruleBean.getAction().equals(ctx.getString(R.string.action_delete))) {
                                    long msgId = allSmsPostLastExec.getLong(0);
                                    // A value of 1 deletes permanently; any other value removes
                                    // the message only from the app.
                                    if(ruleBean.getDeletePerm()==1) {
                                        smsOrgDBUtil.deleteMessagePermanently(ctx, msgId);
                                    } else {
                                        smsOrgDBUtil.deleteMessageFromApp(ctx, msgId);
                                    }
                                } else if (ruleBean.getAction().equals(ctx.getString(R.string.action_move_to_folder))) {
                                    smsOrgDBUtil.insertMessageIntoFolder(sMessage, ruleBean.getFolderName(), ruleBean.getRuleID(), ctx);
                                }
                            }
                        }
                    } else {
                        // The address matched and no content filter is set, so only the delay
                        // decides.
                        if (timeSinceMessage >= ruleDelay) {
                            if (ruleBean.getAction().equals(ctx.getString(R.string.action_delete))) {
                                long msgId = allSmsPostLastExec.getLong(0);
                                if(ruleBean.getDeletePerm()==1) {
                                    smsOrgDBUtil.deleteMessagePermanently(ctx, msgId);
                                } else {
                                    smsOrgDBUtil.deleteMessageFromApp(ctx, msgId);
                                }
                            } else if (ruleBean.getAction().equals(ctx.getString(R.string.action_move_to_folder))) {
                                smsOrgDBUtil.insertMessageIntoFolder(sMessage, ruleBean.getFolderName(), ruleBean.getRuleID(), ctx);
                            }
                        }
                    }
                }
            } else {
                // There is no address filter, so the content text and the delay alone decide.
                if (ruleBean.getContentContainsText() != null && ruleBean.getContentContainsText().length() > 0) {
                    String body = sMessage.getContent();
                    if(body != null && body.contains(ruleBean.getContentContainsText())) {
                        long timeSinceMessage = System.currentTimeMillis() - sMessage.getTime();
                        if (timeSinceMessage >= ruleDelay) {
                            if (ruleBean.getAction().equals(ctx.getString(R.string.action_delete))) {
                                long msgId = allSmsPostLastExec.getLong(0);
                                if(ruleBean.getDeletePerm()==1) {
                                    smsOrgDBUtil.deleteMessagePermanently(ctx, msgId);
                                } else {
                                    smsOrgDBUtil.deleteMessageFromApp(ctx, msgId);
                                }
                            } else if (ruleBean.getAction().equals(ctx.getString(R.string.action_move_to_folder))) {
                                smsOrgDBUtil.insertMessageIntoFolder(sMessage, ruleBean.getFolderName(), ruleBean.getRuleID(), ctx);
                            }
                        }
                    }
                }
            }

            allSmsPostLastExec.moveToNext();
        }
        allSmsPostLastExec.close();
    }

    /**
     * Passes false, so the scan covers all messages only when the rule's own apply-existing flag
     * is set.
     */
    public void executeRule(Context ctx, RuleBean ruleBean) {

       executeRule(ctx, ruleBean, false);
    }
}
