/*
 * Tests that feed hand-built data bundles to MyFirebaseMessagingService.onMessageReceived and
 * check the stored "balance", the posted notifications and, with a main screen open, the coin
 * text. The push helper builds one message per call, while balance and notifications read
 * application-wide state, so within a test each push sees what earlier pushes left behind. The
 * second test traces which message types notify, which only store the balance, and which are
 * ignored entirely.
 */
package com.selrinex.cash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import lorrora.push.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The "message" key is left out when message is null, while "userpoints" and "type" are always
     * put, even as null; "coins" is fixed at 10.
     */
    private static void push(String message, String userPoints, String type) {
        Bundle data = new Bundle();
        if (message != null) data.putString("message", message);
        data.putString("userpoints", userPoints);
        data.putString("coins", "10");
        data.putString("type", type);
        // A new service instance is set up for every push.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static int balance() {
        // The default of -1 tells a missing balance apart from a stored zero.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("balance", -1);
    }

    private static String extra(Notification n, String key) {
        // String.valueOf turns a missing extra into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void creditPushUpdatesBalanceAndNotifies() {
        HostActivity host = TestSupport.signedInHost("Fay");
        push("You earned 10 coins", "777", "credit");
        // The coin text on the open main screen is updated through the looper, so it is polled
        // until it shows 777.
        TestSupport.await(() -> "777".equals(((TextView) host.findViewById(R.id.coins_text)).getText().toString()));
        assertEquals(777, balance());
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("You earned 10 coins", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Updated Balance: 777 Coins", extra(n, Notification.EXTRA_TEXT));
        // Masking isolates the auto-cancel bit from any other flags set on the notification.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
    }

    @Test
    public void pushTypesPickTheirNotificationOrNone() {
        // No main screen is opened in this test, so the service is exercised on its own.
        push("Your reward is approved", "40", "approved");
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Approved", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Your reward is approved", extra(n, Notification.EXTRA_TEXT));
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);

        // An unknown type stores the balance (50) but posts no notification, so the count stays at
        // 1.
        push("Something else", "50", "promo");
        assertEquals(50, balance());
        assertEquals(1, notifications().size());

        // Without a message the push is ignored: the balance stays at 50 and nothing is posted.
        push(null, "60", "credit");
        assertEquals(50, balance());
        assertEquals(1, notifications().size());

        // A missing type still stores the balance, now 70, and posts nothing.
        push("No type given", "70", null);
        assertEquals(70, balance());
        assertEquals(1, notifications().size());
    }
}
