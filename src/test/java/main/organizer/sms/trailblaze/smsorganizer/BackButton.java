package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's Activity.onBackPressed only finishes the activity; the phone's pops the fragment
 * back stack first. This shadow lets the phone's own code run.
 */
@Implements(Activity.class)
public class BackButton extends ShadowActivity {

    @Implementation
    protected void onBackPressed() {
        reflector(PhoneActivity.class, realActivity).onBackPressed();
    }

    @ForType(Activity.class)
    interface PhoneActivity {
        @Direct
        void onBackPressed();
    }
}
