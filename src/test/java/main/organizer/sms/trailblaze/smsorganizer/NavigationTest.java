/*
 * Robolectric tests that move the main activity through the navigation drawer, the folder grid,
 * the back button and a stop-and-restart, checking the title and the list's row count after each
 * step. A last test asks the package manager which components answer the SMS, MMS,
 * respond-via-message and compose intents, and with which permissions. Each step that posts work
 * is followed by Phone.settle(), which idles the main looper and waits until no other thread is
 * running the app's code, so the assertions see the finished screen.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import main.organizer.sms.trailblaze.smsorganizerReceivers.MmsReceiver;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsReceiver;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class NavigationTest extends AppTest {

    @Test
    public void drawerItemsOpenTheirScreensAndBackLeavesThem() {
        SMSOrgMainActivity main = start();
        drawer(main, R.id.nav_rules);
        assertEquals("Rules", main.getTitle().toString());
        drawer(main, R.id.nav_folders);
        assertEquals("Folders", main.getTitle().toString());
        // The second cell of the folder grid is expected to open Sent, whose list holds a single
        // message.
        tap((GridView) main.findViewById(R.id.foldergridview), 1);
        assertEquals("Sent", main.getTitle().toString());
        assertEquals(1, list(main).getAdapter().getCount());

        // Each back press is settled before the title is read, because the screen change and the
        // list reload can finish on the looper or on a background thread.
        main.onBackPressed();
        Phone.settle();
        assertEquals("Folders", main.getTitle().toString());
        main.onBackPressed();
        Phone.settle();
        // A second back leaves the folder screen for the all-conversations screen, which lists the
        // three threads again.
        assertEquals(main.getString(R.string.all_conv), main.getTitle().toString());
        assertEquals(3, list(main).getAdapter().getCount());

        // Choosing the all-messages item while already on that screen must keep the same title.
        drawer(main, R.id.nav_all_messages);
        assertEquals(main.getString(R.string.all_conv), main.getTitle().toString());
    }

    @Test
    public void leavingTheAppAndComingBackKeepsTheScreen() {
        usualPhone();
        // The controller is built here rather than through start() so the test keeps it for the
        // lifecycle calls below; answer() grants the default-app and permission requests and
        // runStarted() runs the first-run activities before returning.
        ActivityController<SMSOrgMainActivity> app = Robolectric.buildActivity(SMSOrgMainActivity.class).setup();
        phone.answer(app.get());
        phone.runStarted(app);
        // Opening the first conversation row shows Alice Smith's thread, which has three messages.
        tap(list(app.get()), 0);
        // Pausing, stopping, restarting and resuming the same instance is leaving the app and
        // coming back without the activity being destroyed.
        app.pause().stop().restart().resume();
        Phone.settle();
        assertEquals("Alice Smith", app.get().getTitle().toString());
        assertEquals(3, list(app.get()).getAdapter().getCount());
    }

    @Test
    public void backWithTheDrawerOpenOnlyClosesIt() {
        SMSOrgMainActivity main = start();
        drawer(main, R.id.nav_rules);
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // With animate set to false, the drawer is fully open at once, so the back press below
        // meets an open drawer.
        drawerLayout.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // the drawer slides shut as the screen is drawn, frame by frame
        for (int frame = 0; frame < 30; frame++) {
            // Thirty frames of 20 ms advance the looper by 600 ms in all; each frame's draw into
            // an off-screen 320 by 480 bitmap lets the close animation move on.
            shadowMainLooper().idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        }

        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("Rules", main.getTitle().toString());
        // The rules grid still being found shows that the back press did not pop the rules screen.
        assertNotNull(main.findViewById(R.id.gridview));
    }

    @Test
    public void faqListsTheNineQuestionsWithTheirAnswers() {
        SMSOrgMainActivity main = start();
        drawer(main, R.id.nav_faq);
        assertEquals("FAQ", main.getTitle().toString());
        ListView faq = list(main);
        assertEquals(9, faq.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so the texts are read from the
        // adapter's own binding of positions 1 and 4.
        assertEquals("Q. What is a 'rule'?", text(faq.getAdapter().getView(1, null, faq), R.id.questionView));
        assertEquals("Yes", text(faq.getAdapter().getView(4, null, faq), R.id.answerView));
    }

    @Test
    public void theManifestMakesItADefaultSmsApp() {
        // Under Robolectric this package manager resolves intents against the app's manifest.
        PackageManager pm = phone.app.getPackageManager();
        // only() fails on zero or several matches, so a missing or duplicated receiver entry
        // breaks the test.
        ResolveInfo sms = only(pm.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION), 0));
        assertEquals(SmsReceiver.class.getName(), sms.activityInfo.name);
        assertEquals(Manifest.permission.BROADCAST_SMS, sms.activityInfo.permission);
        // The MIME type has to be set, since the WAP push receiver is only matched for the MMS
        // message type.
        ResolveInfo mms = only(pm.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message"), 0));
        assertEquals(MmsReceiver.class.getName(), mms.activityInfo.name);
        assertEquals(Manifest.permission.BROADCAST_WAP_PUSH, mms.activityInfo.permission);
        ResolveInfo respond = only(pm.queryIntentServices(new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, Uri.parse("smsto:5550001")), 0));
        assertEquals(HeadlessSmsSendService.class.getName(), respond.serviceInfo.name);
        assertEquals(Manifest.permission.SEND_RESPOND_VIA_MESSAGE, respond.serviceInfo.permission);
        // Both the sms and smsto schemes must open the compose screen.
        for (String scheme : new String[]{"sms", "smsto"}) {
            assertEquals(ComposeSmsActivity.class.getName(), only(pm.queryIntentActivities(
                    new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":5550001")), 0)).activityInfo.name);
        }
        assertEquals(ComposeSmsActivity.class.getName(), only(pm.queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), 0)).activityInfo.name);
    }

    /**
     * Asserts exactly one match and returns it.
     */
    private static ResolveInfo only(List<ResolveInfo> found) {
        assertEquals(1, found.size());
        return found.get(0);
    }
}
