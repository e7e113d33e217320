package util.c2dm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * The service GcmBroadcastReceiver starts under a wake lock. The receiver has already shown the
 * push, so this only releases the wake lock.
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("GcmIntentService.java | onHandleIntent", "push handled");
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
