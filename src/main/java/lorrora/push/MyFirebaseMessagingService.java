/*
 * Receives Firebase push messages and reads four string fields from the data payload: userpoints,
 * message, coins and type. A message without a message field is dropped. Otherwise it is passed to
 * HostActivity, and then a system notification is posted, chosen by type, through a
 * NotificationHelper built for that message.
 */
package lorrora.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selrinex.cash.HostActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if(remoteMessage != null){
            System.out.println(remoteMessage.getData());
            String userPoints = remoteMessage.getData().get("userpoints");
            String message = remoteMessage.getData().get("message");
            String coins = remoteMessage.getData().get("coins");
            String type = remoteMessage.getData().get("type");
            // Used only by credit and debit notifications; for example, userpoints "250" gives
            // "Updated Balance: 250 Coins".
            String updateBalance = "Updated Balance: " + userPoints + " Coins";
            // Rebuilt for every message from the application context; the private send methods
            // below read this field, so they must run after it is set.
            notificationHelper = new NotificationHelper(getApplicationContext());

            // A null message skips both the HostActivity call and any notification, even when type
            // and points are present.
            if (message != null) {

                // HostActivity is always told first, before any notification is posted and
                // whatever the type.
                HostActivity.handlePushMessage(getApplicationContext(), message, userPoints, coins, type);

                // Credit and debit share the transaction layout. Any other type, or none, still
                // reaches HostActivity but posts nothing.
                switch (type != null ? type : "") {
                    case "credit":
                        sendTransactionNotification(message, updateBalance);
                        break;
                    case "debit":
                        sendTransactionNotification(message, updateBalance);
                        break;
                    case "redeem":
                        sendSimpleNotification("Reward Requested", message);
                        break;
                    case "approved":
                        sendSimpleNotification("Approved", message);
                        break;
                    case "pending":
                        sendSimpleNotification("Processing", message);
                        break;
                    case "declined":
                        sendSimpleNotification("Declined", message);
                        break;
                    case "message":
                        sendSimpleNotification("CashDay", message);
                        break;
                }
            }
        }
    }

    /**
     * Thin wrapper; it depends on notificationHelper having been set in onMessageReceived, and
     * would hit a null field if called earlier.
     */
    private void sendSimpleNotification(String title, String message){
        notificationHelper.sendSimpleNotification(title, message);
    }

    private void sendTransactionNotification(String message, String updateBalance){
        notificationHelper.sendTransactionNotification(message, updateBalance);
    }
}
