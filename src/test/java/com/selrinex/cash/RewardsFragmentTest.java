/*
 * Tests for the rewards catalogue: the balance shown, tapping a reward row, the per-type
 * redemption dialog and the server's answer to a redemption. Rows are tapped with real down and up
 * touch events after scrolling them into view, and the looper clock is advanced in small steps so
 * layout and posted work run. Balances are earned through the referral and install flows, then
 * confirmed by signing the same user in again, which reloads the balance into the preferences. The
 * second test forces a local balance the server does not hold, so every dialog passes the coin
 * check and the final request is refused.
 */
package com.selrinex.cash;

import static com.selrinex.cash.TestSupport.drainStarted;
import static com.selrinex.cash.TestSupport.shown;
import static com.selrinex.cash.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RewardsFragmentTest {

    /**
     * Also used in the dialog loop to skip the email check, because this row asks for a phone
     * number.
     */
    private static final int PAYTM = 2; // row of "Paytm 10 INR", 100 coins, the cheapest reward

    private static void frames() {
        // idleFor advances the looper clock by 20 ms, so delayed posts such as layout passes run,
        // which a plain idle would not reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Opens Rewards and waits for the catalogue to load. */
    private static RecyclerView rewards(HostActivity host) {
        // Drops the referral intent left by sign-in so later started-activity reads are not
        // confused by it.
        drainStarted(host);
        host.navigateTo(0, 6);
        TestSupport.await(() -> shown(host) instanceof RewardsFragment);
        View root = shown(host).getView();
        // frames runs inside the poll so delayed work keeps advancing; the hidden progress view
        // marks the catalogue as loaded.
        TestSupport.await(() -> {
            frames();
            return root.findViewById(R.id.progress_view).getVisibility() == View.GONE;
        });
        return root.findViewById(R.id.dynamic_listview);
    }

    private static void tap(RecyclerView list, int position) {
        // findViewByPosition only returns rows that are laid out, so the row is scrolled in and a
        // frame is run first.
        list.scrollToPosition(position);
        frames();
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's left and top are relative to the list, so the centre point is in the
        // coordinates the list's touch handling expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a plain tap rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames();
    }

    private static HostActivity signInAgain(String name) {
        // newDevice is not called, so this sign-in reuses the device id of the earlier one and
        // brings back that user's balance from the server into "balance".
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HostActivity host = Robolectric.buildActivity(HostActivity.class, TestSupport.signIn(login, name)).setup().get();
        TestSupport.await(() -> shown(host) != null);
        return host;
    }

    private static int storedBalance(Activity a) {
        // -1 marks a missing stored balance.
        return PreferenceManager.getDefaultSharedPreferences(a).getInt("balance", -1);
    }

    @Test
    public void earnedCoinsRedeemTheCheapestReward() {
        HostActivity host = TestSupport.signedInHost("Rita");
        String refid = PreferenceManager.getDefaultSharedPreferences(host).getString("refid", "");
        RecyclerView list = rewards(host);
        assertEquals("0", text(shown(host).getView(), R.id.mcoins));
        // Row 2 is the 100-coin reward; with 0 coins the tap below only raises a toast and opens
        // no dialog.
        assertEquals("Paytm 10 INR", text(list.getLayoutManager().findViewByPosition(PAYTM), R.id.title));
        assertEquals("100 Coins", text(list.getLayoutManager().findViewByPosition(PAYTM), R.id.points));
        tap(list, PAYTM);
        assertEquals("Not Enough Coins", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // 50 coins for the house referral code, 50 for an offer install
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        referral.findViewById(R.id.btnNoRefID).performClick();
        referral.findViewById(R.id.btnReferral).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnProceed).performClick();
        TestSupport.await(referral::isFinishing);
        // The install report is run directly as the task, with the signed-in user's refid and 50
        // as its last arguments, and awaited until it finishes.
        OfferDetailsFragment.InstallReportTask install = new OfferDetailsFragment.InstallReportTask();
        install.execute(host, "com.example.wordquest", 101, "com.example.wordquest", refid, 50);
        TestSupport.await(() -> install.getStatus() == AsyncTask.Status.FINISHED);
        // The referral screen started the main screen; that intent is dropped from the app-wide
        // started list.
        drainStarted(referral);

        // The earned coins reach the device only through a fresh sign-in, which then stores 100.
        host = signInAgain("Rita");
        assertEquals(100, storedBalance(host));
        list = rewards(host);
        assertEquals("100", text(shown(host).getView(), R.id.mcoins));
        tap(list, PAYTM);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Paytm Transfer", text(dialog.getWindow().getDecorView(), R.id.title));
        ((TextView) dialog.findViewById(R.id.paypalEmail)).setText("9876543210");
        dialog.findViewById(R.id.btnProceed).performClick();
        // The dialog closes as soon as the request is sent, before the "Success" toast arrives.
        assertFalse(dialog.isShowing());
        TestSupport.await(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));

        drainStarted(host);
        // The redemption cost the whole balance: 100 earned minus 100 spent leaves 0 after signing
        // in again.
        assertEquals(0, storedBalance(signInAgain("Rita")));
    }

    @Test
    public void redeemDialogChecksInputPerTypeAndServerRefusesShortBalance() {
        HostActivity host = TestSupport.signedInHost("Ravi");
        // a pushed balance the server does not back
        HostActivity.handlePushMessage(host, "Bonus", "100000", "100000", "1");
        RecyclerView list = rewards(host);
        // leaving the screen and coming back must not double the tap handling
        host.navigateTo(0, 8);
        frames();
        host.onBackPressed();
        TestSupport.await(() -> shown(host) instanceof RewardsFragment);
        frames();

        // Index i holds row i's expected dialog title and the toast for proceeding with an empty
        // field.
        String[] titles = {"Paypal Transfer", "Paypal Transfer", "Paytm Transfer", "Amazon Voucher",
                "iTunes Voucher", "Google Play Voucher", "Steam Voucher"};
        String[] empty = {"Enter Paypal Email", "Enter Paypal Email", "Enter Paytm Number", "Enter Email Address",
                "Enter Email Address", "Enter Email Address", "Enter Email Address"};
        for (int i = 0; i < titles.length; i++) {
            // The shown-dialog count before the tap is compared afterwards, so a second handler
            // opening a second dialog would fail the check.
            int dialogs = ShadowDialog.getShownDialogs().size();
            tap(list, i);
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(titles[i], text(dialog.getWindow().getDecorView(), R.id.title));
            dialog.findViewById(R.id.btnProceed).performClick();
            assertEquals(empty[i], ShadowToast.getTextOfLatestToast());
            if (i != PAYTM) {
                ((TextView) dialog.findViewById(R.id.paypalEmail)).setText("ravi.mail.example");
                dialog.findViewById(R.id.btnProceed).performClick();
                assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
            }
            // Failed input checks leave the dialog open; only the back button closes it.
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btnBack).performClick();
            assertFalse(dialog.isShowing());
        }

        tap(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.paypalEmail)).setText("ravi@mail.example");
        dialog.findViewById(R.id.btnProceed).performClick();
        assertFalse(dialog.isShowing());
        // The email is valid and the local balance is high enough, so the refusal, shown as
        // "Failed", comes from the server.
        TestSupport.await(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
