/*
 * Builds and posts notifications on the app's default channel; tapping one opens HostActivity in a
 * fresh task. It has two layouts. The simple one shows a title and an HTML body, with a large icon
 * and a bundled sound. The transaction one shows the message as its title and the balance as its
 * body, and clears every existing notification first. Notification ids come from one static
 * counter shared by all instances, so each post gets a new id and is added beside earlier ones
 * rather than replacing them.
 */
package lorrora.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.selrinex.cash.HostActivity;
import com.selrinex.cash.R;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {

    private Context context;
    final Uri soundUri;
    final int smallIcon = R.mipmap.ic_launcher;

    /**
     * Static, so ids keep rising across the separate helpers built per push message; the first
     * post gets 1, since incrementAndGet runs before use. The count restarts with the process.
     */
    private final static AtomicInteger nextNotificationId = new AtomicInteger(0);

    public NotificationHelper(Context context) {
        this.context = context;
        // Points at a raw sound resource inside this app's own package, so the URI needs the
        // context's package name.
        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/onesignal_default_sound");
    }

    public void sendSimpleNotification(String titleTxt, String msgTxt){

        System.out.println("Running sendSimpleNotification ");
        Intent notificationIntent = new Intent(context, HostActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK removes
        // the task's existing activities, so HostActivity opens alone.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Both methods build an equal intent with request code 0, so the system hands back the
        // same PendingIntent for every notification.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(titleTxt)
                        .setContentText(Html.fromHtml(msgTxt))
                        .setSmallIcon(getSmallIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Html.fromHtml(msgTxt)))
                        .setSound(soundUri)
                        .setContentIntent(intent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // DEFAULT_ALL asks for the default sound, vibration and lights; on Android 8 and later the
        // channel's own settings decide these instead.
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification once the user taps it.
        notificationBuilder.setAutoCancel(true);

        notificationManager.notify(nextNotificationId.incrementAndGet(), notificationBuilder.build());
    }

    public void sendTransactionNotification(String msgTxt, String balanceTxt){
        System.out.println("Running transactionNotification ");
        Intent notificationIntent = new Intent(context, HostActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(msgTxt)
                        .setContentText(Html.fromHtml(balanceTxt))
                        .setSmallIcon(getSmallIcon())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Html.fromHtml(balanceTxt)))
                        .setContentIntent(intent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app is showing, including earlier simple ones, so only
        // the newest transaction stays visible.
        notificationManager.cancelAll();

        notificationBuilder.setAutoCancel(true);

        notificationManager.notify(nextNotificationId.incrementAndGet(), notificationBuilder.build());
    }

    private int getSmallIcon() {
        // API 21 (Lollipop) and above get the status-bar style icon; older versions get the large
        // default icon instead.
        boolean hasSmallIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return hasSmallIcon ? R.drawable.ic_stat_onesignal_default : R.drawable.ic_onesignal_large_icon_default;
    }
}
