/*
 * Checks the wallet history screen and the notifications list. Each test first earns something,
 * either with a daily check-in or with direct calls to the dashboard's onReward, so that the lists
 * have rows. The test then opens HistoryActivity from the intent the dashboard started, or shows
 * the notifications fragment in the host. Tabs are found among the fragment manager's fragments,
 * and each list is read through its adapter. rows() returns -1 while a list has no adapter, which
 * lets the waits tell a list that has not loaded from one that loaded with no rows. One test calls
 * the earnings list's scroll listener directly to check when a further page is fetched.
 */
package com.selrinex.cash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import lorrora.functionutility.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private static DashboardFragment dashboard(HostActivity host) {
        return (DashboardFragment) TestSupport.shown(host);
    }

    /** Clicks the dashboard's history button and opens the activity it starts. */
    private static ActivityController<HistoryActivity> openHistory(HostActivity host) {
        // The dashboard may start other activities first, such as ReferralActivity for a new user,
        // so queued intents are skipped until the HistoryActivity one; if the queue runs out, next
        // is null and the loop throws NullPointerException.
        dashboard(host).getView().findViewById(R.id.btnHistory).performClick();
        Intent next;
        do {
            next = shadowOf(host).getNextStartedActivity();
        } while (!HistoryActivity.class.getName().equals(next.getComponent().getClassName()));
        // The activity is built from the started intent, so any extras the dashboard put on it
        // reach HistoryActivity.
        return Robolectric.buildActivity(HistoryActivity.class, next).setup();
    }

    private static View tab(HistoryActivity history, Class<?> type) {
        // Returns the view of the first attached fragment that is an instance of the given type,
        // and fails the test if there is none.
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    private static ListView list(View root) {
        return (ListView) root.findViewById(R.id.dynamic_listview);
    }

    private static int rows(View root) {
        // Returns -1 when no adapter is set, whether the list has not loaded or it ended in an
        // error; otherwise returns the adapter's row count, which may be 0.
        return list(root).getAdapter() == null ? -1 : list(root).getAdapter().getCount();
    }

    @Test
    public void walletHistoryListsEarningsAndNoPayouts() {
        HostActivity host = TestSupport.signedInHost("Hana");
        // A single daily check-in is meant to leave exactly one earning of 25 in the history.
        dashboard(host).getView().findViewById(R.id.btnCheckin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDailyCheckin).performClick();
        TestSupport.await(() -> "Check-In Successful".equals(ShadowToast.getTextOfLatestToast()));

        // a rotation re-creates both tabs from their saved state before they have loaded
        HistoryActivity history = openHistory(host).recreate().get();
        View earnings = tab(history, OffersHistoryFragment.class);
        View redeem = tab(history, OffersHistoryFragment3.class);
        // Waits until the earnings list has an adapter and the Redeem tab shows its error view,
        // meaning both re-created tabs have answered.
        TestSupport.await(() -> rows(earnings) >= 0 && redeem.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);

        assertEquals("Wallet History", text(history.findViewById(R.id.toolbarInner), R.id.mtitle).getText().toString());
        TabLayout tabs = (TabLayout) history.findViewById(R.id.sliding_tabs);
        assertEquals("Earnings", tabs.getTabAt(0).getText().toString());
        assertEquals("Redeem", tabs.getTabAt(1).getText().toString());
        // The ad view stays hidden on this screen.
        assertEquals(View.GONE, history.findViewById(R.id.ad_View).getVisibility());
        assertEquals(1, rows(earnings));
        View row = list(earnings).getAdapter().getView(0, null, list(earnings));
        assertEquals("Daily Check-In", text(row, R.id.sdk_name).getText().toString());
        assertEquals("25", text(row, R.id.credits).getText().toString());
        assertEquals("No Payouts", text(redeem, R.id.errorView).getText().toString());
    }

    @Test
    public void earningsAskForTheNextPageOnlyAfterAFullOne() {
        HostActivity host = TestSupport.signedInHost("Pia");
        // Eleven calls to the reward callback create eleven earnings, one more than the first page
        // of ten.
        for (int i = 0; i < 11; i++) {
            dashboard(host).onReward(null); // the video provider's reward callback
        }
        View earnings = tab(openHistory(host).get(), OffersHistoryFragment.class);
        ListView list = list(earnings);
        View progress = earnings.findViewById(R.id.progress_view);
        TestSupport.await(() -> rows(earnings) == 10 && progress.getVisibility() == View.GONE);

        // Rows 0 to 9 of 10 are visible, so the end of a full page has been reached; the next page
        // loads and adds the eleventh row.
        scrollToEnd(list, 0, 10, 10);
        TestSupport.await(() -> rows(earnings) == 11 && progress.getVisibility() == View.GONE);
        View row = list.getAdapter().getView(10, null, list);
        assertEquals("Video Watch - Gold Video", text(row, R.id.sdk_name).getText().toString());

        // Rows 1 to 10 of 11 are visible. The last page held only one row, fewer than ten, so
        // reaching the end must start no load: the progress view stays gone and the count stays at
        // 11.
        scrollToEnd(list, 1, 10, 11);
        assertEquals(View.GONE, progress.getVisibility());
        TestSupport.await(() -> true);
        assertEquals(11, rows(earnings));
        assertEquals(View.GONE, earnings.findViewById(R.id.errorView).getVisibility());
    }

    private static void scrollToEnd(ListView list, int first, int visible, int total) {
        // Uses the listener the fragment set on the list, reporting the position first and the
        // idle state second, since the list is never really scrolled.
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        l.onScroll(list, first, visible, total);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void unknownUserOrMalformedReplyShowNoEarningsAndNoPayouts() {
        // an id the server never gave out, then a path that answers a body without "history"
        for (String id : new String[] {"NOBODY01", "../config?"}) {
            // Both refid and userid are overwritten, so the history screen is opened for this id
            // alone.
            PreferenceHelper.setString(RuntimeEnvironment.getApplication(), "refid", id);
            PreferenceHelper.setString(RuntimeEnvironment.getApplication(), "userid", id);
            HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
            View earnings = tab(history, OffersHistoryFragment.class);
            View redeem = tab(history, OffersHistoryFragment3.class);
            TestSupport.await(() -> earnings.findViewById(R.id.errorView).getVisibility() == View.VISIBLE
                    && redeem.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
            assertEquals("No Earnings", text(earnings, R.id.errorView).getText().toString());
            assertEquals("No Payouts", text(redeem, R.id.errorView).getText().toString());
            // The earnings tab has no adapter and shows its error view, so an unknown user and a
            // reply without history end the same way.
            assertEquals(-1, rows(earnings));
        }
    }

    @Test
    public void bellOpensNotificationsList() {
        ActivityController<HostActivity> controller = TestSupport.signedInController("Noa");
        HostActivity first = controller.get();
        // One reward gives the notifications list exactly one row.
        dashboard(first).onReward(null);
        first.findViewById(R.id.notif).performClick();
        TestSupport.await(() -> TestSupport.shown(first) instanceof OffersHistoryFragment2);
        // After re-creation the host must come back showing the notifications fragment and its
        // title, not the dashboard.
        HostActivity host = controller.recreate().get(); // as a rotation does
        View root = TestSupport.shown(host).getView();
        TestSupport.await(() -> rows(root) >= 0);

        assertEquals("Notifications", text(host.findViewById(R.id.toolbarInner), R.id.mtitle).getText().toString());
        assertEquals(1, rows(root));
        View row = list(root).getAdapter().getView(0, null, list(root));
        assertEquals("Video Watch - Gold Video", text(row, R.id.sdk_name).getText().toString());
        assertEquals("10", text(row, R.id.credits).getText().toString());
    }
}
