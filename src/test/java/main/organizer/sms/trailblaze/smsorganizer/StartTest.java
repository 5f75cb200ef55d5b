package main.organizer.sms.trailblaze.smsorganizer;

import android.Manifest;
import android.content.Intent;
import android.provider.Telephony;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startsWithTheAppNameAndAsksForContacts() {
        SMSOrgMainActivity main = Robolectric.buildActivity(SMSOrgMainActivity.class).setup().get();

        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        ShadowActivity shadow = shadowOf(main);
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        while (!Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(asked.getAction())) {
            asked = shadow.getNextStartedActivityForResult().intent;
        }
        assertEquals(main.getPackageName(), asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        assertEquals(SMSOrgMainActivity.MY_PERMISSIONS_REQUEST_READ_CONTACTS, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }
}
