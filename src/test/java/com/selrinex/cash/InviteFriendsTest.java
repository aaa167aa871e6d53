/*
 * Tests the invite and referral screens with two users on two simulated devices. Ann signs up
 * first. The device is then swapped so Ben can sign up and enter Ann's referral id through
 * ReferralActivity. Ann's ANDROID_ID is then put back, so she signs in again on her own device and
 * finds Ben in both of her referral lists. loaded() waits for a screen's progress view to hide
 * while moving the main looper's clock forward. The second test re-creates the host after each
 * screen opens, checking that every screen restores its content and title.
 */
package com.selrinex.cash;

import static com.selrinex.cash.TestSupport.drainStarted;
import static com.selrinex.cash.TestSupport.shown;
import static com.selrinex.cash.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    /** Shows the screen, waits for its list to load and returns its view. */
    private static View loaded(HostActivity host, Class<?> screen) {
        TestSupport.await(() -> screen.isInstance(shown(host)));
        View root = shown(host).getView();
        TestSupport.await(() -> {
            // Moves the main looper's clock forward 20 ms on each check, so list loads posted with
            // a delay can finish inside the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return root.findViewById(R.id.progress_view).getVisibility() == View.GONE;
        });
        return root;
    }

    private static String firstRowName(View root) {
        ListView list = root.findViewById(R.id.dynamic_listview);
        // Exactly one row must be laid out before its name is read.
        assertEquals(1, list.getChildCount());
        return text(list.getChildAt(0), R.id.f_name);
    }

    @Test
    public void inviteScreenShowsIdCopiesSharesAndListsReferrals() {
        HostActivity first = TestSupport.signedInHost("Ann");
        Context app = first.getApplication();
        // Ann's ANDROID_ID and referral id are saved before the device is swapped, so both can be
        // restored and compared later.
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String refid = PreferenceManager.getDefaultSharedPreferences(app).getString("refid", "");
        drainStarted(first);

        // a friend signs up on another device and enters Ann's id
        TestSupport.newDevice();
        TestSupport.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "Ben");
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        ((TextView) referral.findViewById(R.id.et_invite_code)).setText(refid);
        referral.findViewById(R.id.btnReferral).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the owner of the entered id before the referral is applied.
        assertEquals("Referral ID which you used belongs to Ann. Shall we Proceed?", text(confirm.getWindow().getDecorView(), R.id.description));
        confirm.findViewById(R.id.btnProceed).performClick();
        // The referral screen finishes once the friend confirms.
        TestSupport.await(() -> referral.isFinishing());
        drainStarted(referral);

        // Restoring Ann's ANDROID_ID makes the next sign-in happen on her device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        Intent main = TestSupport.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "Ann");
        HostActivity host = Robolectric.buildActivity(HostActivity.class, main).setup().get();
        TestSupport.await(() -> shown(host) != null);
        drainStarted(host);
        host.navigateTo(0, 4);
        TestSupport.await(() -> shown(host) instanceof InviteFriendsFragment);
        View invite = shown(host).getView();
        assertEquals(refid, text(invite, R.id.text_inviteID));
        // Ben's sign-up counts as one referral on Ann's invite screen.
        assertEquals("Referred Friends:1", text(invite, R.id.referral_Count));
        assertEquals("You Earn 100 Coins & Your Friend Earn 50 Coins", text(invite, R.id.text_referral_points));

        invite.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the bare referral id on the clipboard and confirms with a toast.
        assertEquals(refid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Referral ID Copied", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.btn_invite).performClick();
        // Sharing goes through a chooser wrapping a SEND intent, whose text ends with the id and
        // an invite link carrying the id as its query.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("ID " + refid
                + " and Get Free Bonus Coins, Download app now http://invite.example/ref/?" + refid));

        invite.findViewById(R.id.text_viewDetails).performClick();
        // View details opens ReferralsFragment, which lists Ben as the only referral.
        assertEquals("Ben", firstRowName(loaded(host, ReferralsFragment.class)));
        assertEquals("My Referrals", text(host.getWindow().getDecorView(), R.id.mtitle));

        host.navigateTo(0, 5);
        View network = loaded(host, ReferralDetailsFragment.class);
        assertEquals("Ben", firstRowName(network));
        // On the network screen Ben's row shows the status Active.
        assertEquals("Active", text(((ListView) network.findViewById(R.id.dynamic_listview)).getChildAt(0), R.id.status));
        assertEquals("My Network", text(host.getWindow().getDecorView(), R.id.mtitle));
    }

    @Test
    public void userWithoutReferralsSeesNoneAlsoAfterRotation() {
        ActivityController<HostActivity> controller = TestSupport.signedInController("Cleo");
        controller.get().navigateTo(0, 4);
        TestSupport.await(() -> shown(controller.get()) instanceof InviteFriendsFragment);
        // each screen is re-created from its saved state, as a rotation does
        HostActivity host = controller.recreate().get();
        View invite = shown(host).getView();
        assertEquals(TestSupport.prefs().getString("refid", ""), text(invite, R.id.text_inviteID));
        assertEquals("Referred Friends:0", text(invite, R.id.referral_Count));
        invite.findViewById(R.id.text_viewDetails).performClick();
        // A user without referrals sees error text instead of rows, worded No Referrals Under You
        // here and No Referrals on the network screen.
        assertEquals("No Referrals Under You", text(loaded(host, ReferralsFragment.class), R.id.errorView));
        // Re-creation must bring back the same screen, error text and title.
        host = controller.recreate().get();
        assertEquals("No Referrals Under You", text(loaded(host, ReferralsFragment.class), R.id.errorView));
        assertEquals("My Referrals", text(host.getWindow().getDecorView(), R.id.mtitle));
        host.navigateTo(0, 5);
        assertEquals("No Referrals", text(loaded(host, ReferralDetailsFragment.class), R.id.errorView));
        host = controller.recreate().get();
        assertEquals("No Referrals", text(loaded(host, ReferralDetailsFragment.class), R.id.errorView));
        assertEquals("My Network", text(host.getWindow().getDecorView(), R.id.mtitle));
    }
}
