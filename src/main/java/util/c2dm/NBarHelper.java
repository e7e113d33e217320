/*
 * Registers a notification channel inside a group on Android 8 and later, and builds notifications
 * on that channel that open the app's launch activity when tapped. On those versions the channel
 * must exist before a notification from Create is posted, and both methods use CHANNEL_ID. On
 * older versions the version check skips channel setup.
 */
package util.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import kr.co.briredex.ilh.kakao.R;

public class NBarHelper {

    private static final String CHANNEL_ID = "channel_notice";
    private static final String GROUP_ID = "group_notice";

    public static void CreateChannel(Context context) {
        // Channel and group APIs exist only from API 26; below it this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The user-visible name of the group.
            CharSequence groupName = GROUP_ID;
            NotificationChannelGroup mChannelGroup = new NotificationChannelGroup(GROUP_ID, groupName);
            notificationManager.createNotificationChannelGroup(mChannelGroup);

            // Default importance plays a sound but does not pop up over the screen.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            CharSequence channelName = context.getString(R.string.notification_channel_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);

            String description = context.getString(R.string.notification_channel_description);
            mChannel.setDescription(description);
            mChannel.setGroup(GROUP_ID);
            mChannel.setLightColor(Color.RED);
            // Public visibility shows the full content on the lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Calling this again with the same id is allowed; the system then only updates fields
            // such as the name and description.
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public static Notification Create(Context pContext,String msgTitle, String msgData){
        String PakageName = pContext.getPackageName();

        Intent intent = pContext.getPackageManager().getLaunchIntentForPackage(PakageName);
        // Request code 0 and FLAG_UPDATE_CURRENT make every notification share one PendingIntent,
        // whose intent is replaced on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(pContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext, CHANNEL_ID);

        Bitmap largeIcon = BitmapFactory.decodeResource(pContext.getResources() ,R.drawable.icon);
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(msgTitle);
        builder.setContentText(msgData);
        builder.setWhen(System.currentTimeMillis());
        // Resource URI built from the package name and the sound's resource id.
        builder.setSound(Uri.parse("android.resource://"+ PakageName+"/"+ R.raw.push_sound));
        // Pattern in milliseconds: wait 200, vibrate 100, wait 200, vibrate 100.
        long[] vibrate = new long[]{200, 100, 200, 100};
        // On API 26 and later the channel's own sound and vibration settings apply instead of
        // these builder values.
        builder.setVibrate(vibrate);
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        return notification;
    }
}
