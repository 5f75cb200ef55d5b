/*
 * Service that only returns null from onBind and declares no other behavior of its own.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class HeadlessSmsSendService extends Service {

    // Binding is not supported.
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

}
