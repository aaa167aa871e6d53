/*
 * Tests HostActivity navigation: the drawer menu, the dashboard's shortcut buttons, going back,
 * and analytics hits. SCREENS and TITLES are parallel arrays indexed by drawer item position. The
 * item at position n must open SCREENS[n], be checked, and set the toolbar title to TITLES[n], so
 * reordering the menu means reordering both arrays. Most entries are fragments shown in the host.
 * HistoryActivity is started as a separate activity, so its entry is checked through the
 * started-intent queue instead.
 */
package com.selrinex.cash;

import static com.selrinex.cash.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import lorrora.functionutility.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    /**
     * Ten entries, one for each of the first ten drawer items, in menu order.
     */
    private static final Class<?>[] SCREENS = {DashboardFragment.class, OffersFragment.class,
            WatchVideoFragment.class, InviteFriendsFragment.class, ReferralDetailsFragment.class,
            RewardsFragment.class, HistoryActivity.class, HowToEarnFragment.class,
            SettingsFragment.class, EditProfileFragment.class};
    /**
     * Entry 6 repeats Rewards because the history item starts another activity, and the host's
     * title is expected to stay as the previous item left it.
     */
    private static final String[] TITLES = {"Selrinex Cash", "Install and Earn", "Watch Video & Earn",
            "Invite Friends", "My Network", "Rewards", "Rewards", "How to Earn", "Settings", "Profile"};

    private static void awaitShown(HostActivity host, Class<?> screen) {
        TestSupport.await(() -> screen.isInstance(shown(host)));
    }

    private static String text(HostActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTitleAndBalanceAndOpensEveryScreen() {
        TestSupport.newDevice();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = TestSupport.signIn(login, "Cal");
        // The balance is written after sign-in but before HostActivity is built, so the header
        // shows 250.
        PreferenceHelper.setInt(login, "balance", 250);
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        awaitShown(host, DashboardFragment.class);
        // Discards the ReferralActivity intent started for a new user, so the history check below
        // reads the right intent.
        shadowOf(host).getNextStartedActivity();
        assertEquals("Selrinex Cash", text(host, R.id.mtitle));
        assertEquals("250", text(host, R.id.coins_text));

        Menu menu = ((NavigationView) host.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < SCREENS.length; i++) {
            // performIdentifierAction runs the item's selection as a tap would.
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            if (SCREENS[i] == HistoryActivity.class) {
                // History is started as a separate activity, so the test waits for its intent
                // instead of a shown fragment.
                TestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
                assertEquals(HistoryActivity.class.getName(),
                        shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            } else {
                awaitShown(host, SCREENS[i]);
            }
            assertTrue(menu.getItem(i).isChecked());
            assertEquals(TITLES[i], text(host, R.id.mtitle));
        }
        host.findViewById(R.id.notif).performClick();
        awaitShown(host, OffersHistoryFragment2.class);
        assertEquals("Notifications", text(host, R.id.mtitle));
    }

    @Test
    public void dashboardButtonsOpenInviteAndRewards() {
        HostActivity host = TestSupport.signedInHost("Dov");
        Menu menu = ((NavigationView) host.findViewById(R.id.nav_view)).getMenu();
        shown(host).getView().findViewById(R.id.btnInvite).performClick();
        awaitShown(host, InviteFriendsFragment.class);
        assertTrue(menu.findItem(R.id.nav_invite).isChecked());
        // Popping the back stack must return to the dashboard before the next button is pressed.
        host.getSupportFragmentManager().popBackStack();
        awaitShown(host, DashboardFragment.class);
        shown(host).getView().findViewById(R.id.btnRedeem).performClick();
        awaitShown(host, RewardsFragment.class);
        assertTrue(menu.findItem(R.id.nav_rewards).isChecked());
    }

    @Test
    public void goingBackFromSettingsRestoresHeaderAndTitle() {
        HostActivity host = TestSupport.signedInHost("Fay");
        // This call is expected to end on SettingsFragment, a screen that hides the coin box.
        host.navigateTo(0, 9);
        awaitShown(host, SettingsFragment.class);
        assertEquals(android.view.View.GONE, host.findViewById(R.id.coins_box).getVisibility());
        // Going back must show the dashboard again, with its coin box and title restored.
        host.onBackPressed();
        awaitShown(host, DashboardFragment.class);
        assertEquals(android.view.View.VISIBLE, host.findViewById(R.id.coins_box).getVisibility());
        assertEquals("Selrinex Cash", text(host, R.id.mtitle));
    }

    @Test
    public void screenHitsAndErrorEventsReachTheTracker() {
        HostActivity host = TestSupport.signedInHost("Eli");
        shown(host).getView().findViewById(R.id.btnHowto).performClick();
        awaitShown(host, HowToEarnFragment.class);
        assertEquals("How to Earn", text(host, R.id.mtitle));
        // Hits are read from the GAv4 log tag, and each must carry the tracking id from the
        // google_analytics_id string resource.
        String tid = "&tid=" + host.getString(R.string.google_analytics_id);
        // The screen hit names the screen HowToEarn in &cd.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&cd=HowToEarn")
                && l.msg.contains("&t=screenview") && l.msg.contains(tid)));
        // logEvent's first argument becomes the event category &ec and its second the action &ea.
        host.logEvent("ERROR_CHECKIN", "bad reply");
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&ea=bad reply")
                && l.msg.contains("&ec=ERROR_CHECKIN") && l.msg.contains("&t=event")));
    }
}
