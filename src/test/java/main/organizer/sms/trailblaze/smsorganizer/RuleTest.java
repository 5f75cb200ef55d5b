/*
 * Tests of the rules feature: the create form's checks, shown in order through toasts; showing and
 * deleting a rule; refusing a new rule once the table is full; the repeating alarm that runs the
 * rules on messages newer than the last logged run; and ExecuteRules matching a single rule on
 * sender, body and delay. Rules are made through the screen or written directly with
 * SMSOrgDBUtil.createRule, and the outcome is read from the screen, the app's tables and the
 * phone's SMS store.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;
import main.organizer.sms.trailblaze.smsorganizerExecuteActions.ExecuteRules;
import main.organizer.sms.trailblaze.smsorganizerUtil.RuleBean;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RuleTest extends AppTest {

    @Test
    public void rulesAreCreatedWithEachInputCheckedShownAndDeleted() {
        SMSOrgMainActivity main = start();
        drawer(main, R.id.nav_rules);
        // After the first run the only rule is the seeded OTP rule.
        assertEquals(Arrays.asList("OTP"), names(main));
        main.getFab().performClick();
        Phone.settle();
        assertEquals("Create Rule", main.getTitle().toString());

        // The form is checked in a fixed order (name, then sender or content, then action), and
        // each failed create shows a toast for the first missing field only.
        create(main);
        assertEquals("Please provide a rule name ", ShadowToast.getTextOfLatestToast());
        ((TextView) main.findViewById(R.id.ruleName)).setText("Parcels");
        create(main);
        assertEquals("Please provide either Sender's Name/Message Content ", ShadowToast.getTextOfLatestToast());
        ((TextView) main.findViewById(R.id.messageContentCondition)).setText("Parcel");
        create(main);
        assertEquals("Please select an action", ShadowToast.getTextOfLatestToast());

        ((Spinner) main.findViewById(R.id.spinnerActions)).setSelection(2);
        ((Spinner) main.findViewById(R.id.spinnerFolder)).setSelection(2);
        ((TextView) main.findViewById(R.id.ruleDelay)).setText("0");
        ((CheckBox) main.findViewById(R.id.CheckBoxResponse)).setChecked(true);
        // With the response box ticked the new rule also acts on messages already stored, so the
        // existing parcel message moves to OTPs straight away.
        create(main);
        assertEquals(Arrays.asList("OTPs"), column("SELECT f.NAME FROM MESSAGE_FOLDER m JOIN FOLDER f ON f._id = m.FOLDER_ID WHERE m.TEXT LIKE 'Parcel%'"));
        // The new rule is listed before the older OTP rule.
        assertEquals(Arrays.asList("Parcels", "OTP"), names(main));

        tap(grid(main), 0);
        assertEquals("Parcels", main.getTitle().toString());
        assertEquals("Parcel", text(main.getWindow().getDecorView(), R.id.msgTextConditionContentView));
        assertEquals("Move To Folder", text(main.getWindow().getDecorView(), R.id.actionsView));
        assertEquals("OTPs", text(main.getWindow().getDecorView(), R.id.folderView));
        assertEquals("Yes", text(main.getWindow().getDecorView(), R.id.appliedExistingMsgValue));

        main.onBackPressed();
        Phone.settle();
        assertEquals("Rules", main.getTitle().toString());
        // A long press opens the rule's context menu, and picking Delete removes the rule from the
        // grid and from the RULES table.
        longPress(grid(main), 0);
        pick("Delete");
        assertEquals(Arrays.asList("OTP"), names(main));
        assertEquals(Arrays.asList("OTP"), column("SELECT NAME FROM RULES"));
    }

    @Test
    public void noMoreThanTwelveRules() {
        SMSOrgMainActivity main = start();
        // Together with the seeded OTP rule this leaves thirteen rows in RULES before the add
        // button is pressed.
        for (int i = 0; i < 12; i++) {
            RuleBean rule = new RuleBean();
            rule.setName("Rule " + i);
            new SMSOrgDBUtil().createRule(rule, main);
        }
        drawer(main, R.id.nav_rules);
        main.getFab().performClick();
        assertEquals("You have exceeded maximum number of rules", ShadowToast.getTextOfLatestToast());
        // After the refusal the title is still Rules, so no create form was opened.
        assertEquals("Rules", main.getTitle().toString());
    }

    @Test
    public void theAlarmRunsTheRulesOnRecentMessagesAndLogsTheRun() throws Exception {
        usualPhone();
        // Bob's number gets an unread message from thirty minutes ago.
        phone.message("+15550002", "Call me back", 1, 0, now - 30 * 60000L);
        SMSOrgMainActivity main = launch();
        // the last run was an hour ago; the message came after it
        db().execSQL("UPDATE EXECUTION_LOG SET EXECUTION_TIME = ?", new Object[]{now - 60 * 60000L});
        RuleBean rule = new RuleBean();
        rule.setName("No Bob");
        // "Bob" is the contact's name and does not appear in the number, so the match has to go
        // through the contact.
        rule.setAddressContainsText("Bob");
        rule.setAction(main.getString(R.string.action_delete));
        // With this flag the message is also deleted from the phone's store, which the store
        // assertion below checks.
        rule.setDeletePerm(1);
        new SMSOrgDBUtil().createRule(rule, main);

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm repeats every 4 minutes, 240000 ms.
        assertEquals(4 * 60 * 1000, alarm.getIntervalMs());
        // Firing the alarm's PendingIntent by hand runs the same work the alarm would.
        alarm.operation.send();
        Phone.settle();

        // Only the message newer than the last run is deleted; the older OTP in the same thread
        // stays.
        assertEquals(Arrays.asList("Your OTP is 482913"), store("body", "thread_id = 2"));
        assertEquals(Arrays.asList("Your OTP is 482913"), column("SELECT CONTENT FROM SMS_MESSAGE WHERE THREAD_ID = 2"));
        assertEquals(2, column("SELECT _id FROM EXECUTION_LOG").size());
    }

    @Test
    public void aRuleActsOnlyWhenSenderBodyAndDelayAllMatch() {
        usualPhone();
        // This parcel message is five minutes old, so it is still inside the rule's delay.
        phone.message("+15550003", "Parcel 7782 is on its way", 1, 0, now - 5 * 60000L);
        SMSOrgMainActivity main = launch();
        RuleBean rule = new RuleBean();
        rule.setRuleID("7");
        rule.setAddressContainsText("0003");
        rule.setContentContainsText("Parcel");
        rule.setAction(main.getString(R.string.action_delete));
        rule.setRuleDelay(60);
        new ExecuteRules().executeRuleInBackGround(main, rule, true, 0);
        // only the two-hour-old parcel message is past the delay; deleted from the app alone
        assertEquals(Arrays.asList("Parcel 7782 is on its way"), column("SELECT CONTENT FROM SMS_MESSAGE WHERE THREAD_ID = 3"));
        // The phone's store still holds both parcel messages, because without the delete flag the
        // rule deletes from the app's tables only.
        assertEquals(2, store("_id", "thread_id = 3").size());

        // The same RuleBean is reused: sender Alice, body "lunch", action move to OTPs, and a
        // delay of 0 so the message's age does not matter.
        rule.setAddressContainsText("Alice");
        rule.setContentContainsText("lunch");
        rule.setAction(main.getString(R.string.action_move_to_folder));
        rule.setFolderName("OTPs");
        rule.setRuleDelay(0);
        new ExecuteRules().executeRuleInBackGround(main, rule, true, 0);
        // OTPs now holds the moved lunch message next to the OTP message filed on the first run.
        assertEquals(Arrays.asList("Hi, are we still on for lunch?", "Your OTP is 482913"),
                column("SELECT m.TEXT FROM MESSAGE_FOLDER m JOIN FOLDER f ON f._id = m.FOLDER_ID WHERE f.NAME = 'OTPs' ORDER BY m.TEXT"));
    }

    /**
     * Presses the create button and waits for the resulting screen change or toast.
     */
    private void create(SMSOrgMainActivity main) {
        main.findViewById(R.id.CreateRule).performClick();
        Phone.settle();
    }

    private GridView grid(SMSOrgMainActivity main) {
        return (GridView) main.findViewById(R.id.gridview);
    }

    /**
     * Rule names in grid order, newest first.
     */
    private List<String> names(SMSOrgMainActivity main) {
        return texts(grid(main), R.id.rule_name);
    }
}
