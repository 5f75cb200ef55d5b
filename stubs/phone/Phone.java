package phone;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephony;

import com.android.internal.telephony.ISms;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

import main.organizer.sms.trailblaze.smsorganizer.R;
import main.organizer.sms.trailblaze.smsorganizer.SMSOrgMainActivity;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone and its user, around the app in Robolectric. It registers the SMS store
 * and contacts stand-ins and the SMS service, launches SMSOrgMainActivity, says yes when the app
 * asks to be the default SMS app and for each permission, as the user would, runs the activities
 * the app starts, and waits for the app's background work. As a start (mvn test -Dtest=Phone)
 * it loads stubs/phone.txt, runs the app, prints the screen's title and rows and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    public final Application app = RuntimeEnvironment.getApplication();
    public final SmsStore sms = Robolectric.setupContentProvider(SmsStore.class, "sms");
    public final ContactsStore contacts = Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");

    {
        // The phone's SMS service, which SmsManager asks for the subscription that sends: it has
        // one, with id 1, and every other question gets a plain default.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("getPreferredSmsSubscription")) {
                        return 1;
                    }
                    if (method.getName().equals("asBinder")) {
                        return new Binder();
                    }
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : type == long.class ? 0L : null;
                }));
    }

    /** A message in the phone's store: type 1 received, 2 sent. */
    public Uri message(String address, String body, int type, int read, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("type", type);
        values.put("read", read);
        values.put("date", date);
        return app.getContentResolver().insert(Uri.parse(type == 2 ? "content://sms/sent" : "content://sms/inbox"), values);
    }

    /** Launches the app as the launcher does, runs the activities it starts, and waits. */
    public SMSOrgMainActivity launch() {
        ActivityController<SMSOrgMainActivity> main = Robolectric.buildActivity(SMSOrgMainActivity.class).setup();
        answer(main.get());
        runStarted(main);
        return main.get();
    }

    /** The user says yes to the default SMS app and to each permission the app asks for. */
    public void answer(Activity main) {
        while (answer(main, true)) {
            settle();
        }
        settle();
    }

    /**
     * The user says yes to the default SMS app, and answers the next permission request the app
     * has open with yes or no; false when none is open. As on the phone, the answer comes back as
     * the result of the request's activity, which closes the request.
     */
    public boolean answer(Activity main, boolean yes) {
        ShadowActivity screen = shadowOf(main);
        ShadowActivity.IntentForResult asked;
        while ((asked = screen.getNextStartedActivityForResult()) != null) {
            if (Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(asked.intent.getAction())) {
                ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
                screen.receiveResult(asked.intent, Activity.RESULT_OK, null);
            } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
                String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                Arrays.fill(results, yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (yes) {
                    shadowOf(app).grantPermissions(names);
                }
                screen.receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the app's own activities that the given one started (the first-run setup) in front of
     * it, until they finish, then brings it back.
     */
    public void runStarted(ActivityController<? extends Activity> from) {
        settle();
        Intent next;
        while ((next = shadowOf(from.get()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                from.pause().stop();
                ActivityController<? extends Activity> started;
                try {
                    started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                settle();
                if (started.get().isFinishing()) {
                    started.pause().stop().destroy();
                }
                from.restart().resume();
                settle();
            }
        }
    }

    /** Waits until no thread runs the app's code and the main looper is idle. */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 3; i++) {
            shadowMainLooper().idle();
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey() == Thread.currentThread()) {
                    continue;
                }
                for (StackTraceElement frame : t.getValue()) {
                    busy |= frame.getClassName().startsWith("main.organizer.sms.trailblaze");
                }
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The visible texts of each row of a list, joined by " | ". */
    public static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(texts(row, new StringBuilder())).append('\n');
        }
        return out.toString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * The start: stubs/phone.txt holds the phone's contacts ("contact|name|number") and messages
     * ("sms|address|in or out|read 0 or 1|minutes ago|body").
     */
    @Test
    public void start() throws Exception {
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(Paths.get("stubs/phone.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", 6);
            if (f[0].equals("contact")) {
                contacts.addContact(f[1], f[2]);
            } else if (f[0].equals("sms")) {
                message(f[1], f[5], f[2].equals("out") ? 2 : 1, Integer.parseInt(f[3]), now - Long.parseLong(f[4]) * 60000);
            }
        }
        SMSOrgMainActivity main = launch();
        System.out.println("Screen: " + main.getTitle());
        ListView list = (ListView) main.findViewById(R.id.lvMsg);
        System.out.print(rows(list));

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Saved target/screen.png");
    }
}
