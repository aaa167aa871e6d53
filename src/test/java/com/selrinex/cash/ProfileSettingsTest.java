/*
 * Robolectric tests that sign a fresh user in, open the profile, settings and how-to-earn screens
 * on the main screen, and check what they display, the toasts their buttons raise, the preferences
 * they write and the intents they start. Every test calls signIn first, because it sets the shared
 * host that show and title read. Each screen is reached by a navigation position and confirmed by
 * the fragment type in the content frame. Results that arrive from background work are polled with
 * TestSupport.await; switch and button handlers that act at once are asserted right after the
 * click.
 */
package com.selrinex.cash;

import static com.selrinex.cash.TestSupport.drainStarted;
import static com.selrinex.cash.TestSupport.prefs;
import static com.selrinex.cash.TestSupport.shown;
import static com.selrinex.cash.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    /**
     * Set by signIn and read by show and title, so each test must call signIn before anything
     * else.
     */
    private HostActivity host;

    private void signIn(String name) {
        host = TestSupport.signedInHost(name);
        // Clearing the started-activity list here is what lets
        // settingsPagesOpenInBrowserAndSupportByMail read the browser intent as the next started
        // activity, instead of the referral screen.
        drainStarted(host); // the referral screen a new user is sent to
    }

    /** Opens navigation position n on the main screen; returns the shown screen's view. */
    private View show(int position, Class<? extends Fragment> type) {
        // The screen change is not awaited by navigateTo itself, so the loop keeps running the
        // looper until the content frame holds a fragment of the wanted type; positions used below
        // are 10 for profile, 9 for settings and 8 for how to earn.
        host.navigateTo(0, position);
        TestSupport.await(() -> type.isInstance(shown(host)));
        return shown(host).getView();
    }

    private String title() {
        // The title lives in the activity's toolbar, not in the fragment's view, so it is looked
        // up from host.
        return text(host.findViewById(R.id.toolbarInner), R.id.mtitle);
    }

    @Test
    public void profileShowsStoredUser() {
        signIn("Eve");
        View v = show(10, EditProfileFragment.class);
        assertEquals("Profile", title());
        assertEquals("Eve", text(v, R.id.user_name));
        // The referral id is assigned per sign-in, so the expected text is built from the stored
        // "refid" rather than a fixed value.
        assertEquals("Referral ID: " + prefs().getString("refid", "?"), text(v, R.id.user_referralID));
        assertEquals("0", text(v, R.id.textBalance));
        assertEquals("0", text(v, R.id.textReferrals));
        // The address is the one TestSupport.googleAccount builds from the display name; the field
        // being disabled means the email cannot be edited here.
        assertEquals("Eve@mail.example", text(v, R.id.userEmail));
        assertEquals("US", text(v, R.id.userCountry));
        assertFalse(v.findViewById(R.id.userEmail).isEnabled());
    }

    @Test
    public void profileChecksAgeThenGenderThenChanges() {
        signIn("Ivo");
        // Seeded before the screen opens so the fields are filled from these stored values.
        prefs().edit().putString("user_age", "30").putString("user_gender", "M").commit();
        View v = show(10, EditProfileFragment.class);
        EditText age = (EditText) v.findViewById(R.id.userAge);
        CompoundButton male = (CompoundButton) v.findViewById(R.id.radio_male);
        assertEquals("30", age.getText().toString());
        assertTrue(male.isChecked());

        // The three clicks show the order of checks: an empty age is reported before a missing
        // gender, and only with both set does it compare against the stored values.
        age.setText("");
        male.setChecked(false);
        v.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter Age", ShadowToast.getTextOfLatestToast());
        age.setText("30");
        v.findViewById(R.id.btnSave).performClick();
        assertEquals("Select Gender", ShadowToast.getTextOfLatestToast());
        male.setChecked(true);
        v.findViewById(R.id.btnSave).performClick();
        // Age 30 and male equal what was seeded, so no update request starts and the progress view
        // stays hidden.
        assertEquals("No Changes to Update", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void profileUpdateStoresAcceptedValuesOnly() {
        signIn("Uma");
        View v = show(10, EditProfileFragment.class);
        ((CompoundButton) v.findViewById(R.id.radio_female)).setChecked(true);
        ((EditText) v.findViewById(R.id.userAge)).setText("200");
        // Age 200 is sent but refused, which is reported asynchronously, hence the await on the
        // toast text.
        v.findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> "Profile Update Failed".equals(ShadowToast.getTextOfLatestToast()));
        // A new user's stored age is an empty string, and the refused update leaves it that way.
        assertEquals("", prefs().getString("user_age", "?"));

        ((EditText) v.findViewById(R.id.userAge)).setText("27");
        v.findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> "Profile Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("27", prefs().getString("user_age", "?"));
        // The female choice made before the first save is still selected and is stored along with
        // the accepted age 27.
        assertEquals("F", prefs().getString("user_gender", "?"));
        assertEquals(View.GONE, v.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void settingsSwitchStoresAlertsPreference() {
        signIn("Sam");
        View v = show(9, SettingsFragment.class);
        assertEquals("Settings", title());
        CompoundButton alerts = (CompoundButton) v.findViewById(R.id.switch_alerts);
        // Alerts start switched on for a new user.
        assertTrue(alerts.isChecked());

        // The switch handler writes "alerts_status" and shows its toast during the click, so no
        // await is needed; each getBoolean default is the opposite of the expected value so a
        // missing key fails the check.
        alerts.performClick();
        assertFalse(prefs().getBoolean("alerts_status", true));
        assertEquals("Notifications Disabled", ShadowToast.getTextOfLatestToast());
        alerts.performClick();
        assertTrue(prefs().getBoolean("alerts_status", false));
        assertEquals("Notifications Enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsPagesOpenInBrowserAndSupportByMail() {
        signIn("Lea");
        View v = show(9, SettingsFragment.class);
        v.findViewById(R.id.btnFB).performClick();
        // Reading the next started activity works only because signIn drained the referral intent
        // earlier.
        Intent fb = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fb.getAction());
        assertEquals("https://www.facebook.com/example.page", fb.getDataString());
        v.findViewById(R.id.btnTW).performClick();
        assertEquals("https://twitter.com/example_page", shadowOf(host).getNextStartedActivity().getDataString());

        v.findViewById(R.id.btnSupport).performClick();
        // Support opens a chooser; the mail intent is the one wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());
    }

    @Test
    public void howToEarnShowsItsTitle() {
        signIn("Ola");
        // Only the toolbar title is checked for this screen.
        show(8, HowToEarnFragment.class);
        assertEquals("How to Earn", title());
    }
}
