/*
 * Drives the dashboard of a signed-in HostActivity through its four reward actions: daily
 * check-in, rewarded video, social task and referral bonus. A typical test opens a dialog by
 * clicking a dashboard view, clicks the dialog's action button, and then waits for a toast or a
 * view change. Stored results are checked after signing in again, so the preferences hold the
 * server's copy of the profile rather than what the screen wrote locally. Each test calls host()
 * first, or takes the ReferralActivity intent itself, so that later getNextStartedActivity calls
 * return only intents started by the test's own clicks.
 */
package com.selrinex.cash;

import static com.selrinex.cash.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import lorrora.functionutility.SocialLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /** A new user's main screen; the ReferralActivity it also starts is left unopened. */
    private static HostActivity host(String name) {
        HostActivity host = TestSupport.signedInHost(name);
        // Takes the ReferralActivity intent off the started queue, so a test's own
        // getNextStartedActivity call is not handed that intent first.
        shadowOf(host).getNextStartedActivity();
        return host;
    }

    private static DashboardFragment dashboard(HostActivity host) {
        // The cast fails with ClassCastException if another fragment is shown; a null result
        // passes the cast and fails later at getView.
        return (DashboardFragment) TestSupport.shown(host);
    }

    private static Dialog open(HostActivity host, int id) {
        // The returned dialog is the latest one Robolectric recorded, so the click must show its
        // dialog synchronously; otherwise an older dialog comes back.
        dashboard(host).getView().findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String regex) {
        // Both reads are null-checked because a test may start before any toast exists; matches
        // requires the whole text to fit the regex.
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().matches(regex));
    }

    /** Signs in again on this device, as the user does later; the app stores the server's profile. */
    private static SharedPreferences signInAgain(String name) {
        // A fresh LoginActivity is used so the preferences returned afterwards are refilled from
        // the sign-in reply.
        Intent next = TestSupport.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), name);
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
        return prefs();
    }

    @Test
    public void dailyCheckinOnceADay() {
        HostActivity host = host("Dan");
        Dialog dialog = open(host, R.id.btnCheckin);
        assertEquals("Earn 25 Coins for Login Everyday", text(dialog, R.id.description));
        dialog.findViewById(R.id.btnDailyCheckin).performClick();
        awaitToast("Check-In Successful");
        // The stored check-in time must have the form yyyy-MM-dd HH:mm:ss, as in 2024-01-31
        // 08:05:09.
        assertTrue(prefs().getString("last_checkin", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // A second check-in straight after the first must be refused.
        open(host, R.id.btnCheckin).findViewById(R.id.btnDailyCheckin).performClick();
        awaitToast("Please Try after .*");
        // Either wording is accepted, because the minutes shown depend on how much time passed
        // between storing the check-in and the second click.
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().matches("Please Try after (23 Hrs 59|24 Hrs 0) minutes"));
    }

    @Test
    public void rewardedVideoIsCreditedAndSlotCountsDown() {
        HostActivity host = host("Vic");
        TextView timeLeft = dashboard(host).getView().findViewById(R.id.timeLeft1);
        assertEquals("Watch Now", timeLeft.getText().toString());
        Dialog dialog = open(host, R.id.layout_video_1);
        assertEquals("Diamond Video", text(dialog, R.id.title));
        dialog.findViewById(R.id.btnVideoCheckin).performClick();
        // After one watch the slot counts down from 30 minutes; any value from 29 min, 50 sec up
        // to 30 min, 00 sec is accepted, allowing up to about ten seconds before the text is read.
        TestSupport.await(() -> timeLeft.getText().toString().matches("(30 min, 00|29 min, 5\\d) sec"));
        // The slot's progress bar stays visible while the slot is cooling down.
        assertEquals(View.VISIBLE, dashboard(host).getView().findViewById(R.id.progressbar_1).getVisibility());

        open(host, R.id.layout_video_1).findViewById(R.id.btnVideoCheckin).performClick();
        // The refused second click reports the same 30-minute cooldown in the toast's own wording.
        awaitToast("Please Try after (30 Minutes 0|29 Minutes 5\\d) seconds");
        // The server's balance is 10 after two clicks, so only the first watch was credited.
        assertEquals(10, signInAgain("Vic").getInt("balance", -1));
    }

    @Test
    public void socialTaskIsReportedWhenTheUserComesBack() {
        // A package with the Facebook app's name is installed in the shadow package manager before
        // sign-in, so the dashboard built afterwards finds it installed.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        TestSupport.newDevice();
        Intent main = TestSupport.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "Sol");
        // The controller is kept, unlike in host(), so the test can later pause and resume the
        // same activity.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, main).setup();
        HostActivity host = controller.get();
        TestSupport.await(() -> dashboard(host) != null);
        shadowOf(host).getNextStartedActivity(); // ReferralActivity, started for a new user

        Dialog dialog = open(host, R.id.layout_social_1);
        assertEquals("Facebook Like", text(dialog, R.id.title));
        dialog.findViewById(R.id.btnSocialCheckin).performClick();
        // The social button leaves the app with a VIEW intent for SocialLinks.facebookPageUrl.
        Intent like = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals(Uri.parse(SocialLinks.facebookPageUrl), like.getData());

        // Stopping and resuming the activity plays the user coming back from the browser; only
        // after this return does the fragment report the task and reset socialId to 0.
        controller.pause().stop().restart().resume();
        TestSupport.await(() -> dashboard(host).socialId == 0);
        // After sign-in the server's profile has social_checkin_1 set to 1, so the task is on
        // record.
        assertEquals(1, signInAgain("Sol").getInt("social_checkin_1", 0));
        // A new HostActivity built only from stored state must hide the finished task's row and
        // show 10 coins.
        HostActivity later = Robolectric.buildActivity(HostActivity.class).setup().get();
        TestSupport.await(() -> dashboard(later) != null);
        assertEquals(View.GONE, dashboard(later).getView().findViewById(R.id.layout_social_1).getVisibility());
        assertEquals("10", ((TextView) later.findViewById(R.id.coins_text)).getText().toString());
    }

    @Test
    public void referralBonusIsClaimedOnce() {
        HostActivity host = host("Cid");
        Dialog dialog = open(host, R.id.claim_bonus);
        ((EditText) dialog.findViewById(R.id.user_referralID)).setText("W4D4DACA");
        dialog.findViewById(R.id.btnProceed).performClick();
        awaitToast("Referral Bonus Claimed");

        // The claim adds 50 coins to the balance the server returns.
        assertEquals(50, signInAgain("Cid").getInt("balance", -1));
        // The second tap shows its toast at once, with no dialog and no wait, because the claim is
        // already stored.
        dashboard(host).getView().findViewById(R.id.claim_bonus).performClick();
        assertEquals("Referral Bonus Already Claimed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referralIdIsCheckedBeforeAndAfterLookup() {
        HostActivity host = host("Dee");
        Dialog dialog = open(host, R.id.claim_bonus);
        EditText input = dialog.findViewById(R.id.user_referralID);
        View proceed = dialog.findViewById(R.id.btnProceed);
        // An empty field and a seven-character id are both rejected inside the dialog by an error
        // on the field; the progress view stays gone, so no lookup was sent.
        proceed.performClick();
        assertEquals("Enter Referral ID", String.valueOf(input.getError()));
        input.setText("W4D4DAC");
        proceed.performClick();
        assertEquals("Invalid Referral ID", String.valueOf(input.getError()));
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_view).getVisibility()); // no lookup started

        // Eight-character ids pass the local check and go to lookup, where an unknown id and a
        // disabled id get different toasts.
        input.setText("NOSUCH00");
        proceed.performClick();
        awaitToast("Invalid Referral ID");
        input.setText("LOCKED01");
        proceed.performClick();
        awaitToast("This Referral ID is Disabled");
    }
}
