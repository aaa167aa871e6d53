/*
 * Tests the Install and Earn offer list and its details screen. offers() opens the list and waits
 * for it to load. tap() sends a real touch down and up to a row's centre, so the row's own click
 * handling runs. The three offers open differently: a Play Store page, a market search, and an
 * affiliate link. The first two record a pending install in DatabaseHelper. For the first offer, a
 * later ACTION_PACKAGE_ADDED broadcast marks that install completed and credits the coins, which
 * the server's balance shows after signing in again.
 */
package com.selrinex.cash;

import static com.selrinex.cash.TestSupport.shown;
import static com.selrinex.cash.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import lorrora.functionutility.DatabaseHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * Package of the first offer, used in its store link, its install record and the package-added
     * broadcast.
     */
    private static final String PKG = "com.example.wordquest";

    /** Opens Install and Earn and waits for its rows to be laid out. */
    private static RecyclerView offers(HostActivity host) {
        shadowOf(host).getNextStartedActivity(); // ReferralActivity, started for a new user
        // This call is expected to show OffersFragment.
        host.navigateTo(0, 2);
        TestSupport.await(() -> shown(host) instanceof OffersFragment);
        View root = shown(host).getView();
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return root.findViewById(R.id.progress_view).getVisibility() == View.GONE;
        });
        return root.findViewById(R.id.dynamic_listview);
    }

    private static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // The centre of the row, in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap; idling the main looper then
        // runs the click the view posts on the up event.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installedOfferIsReportedAndCredited() {
        ActivityController<HostActivity> controller = TestSupport.signedInController("Olive");
        HostActivity host = controller.get();
        RecyclerView list = offers(host);
        // Three offers load, with a call to action of Install Now on the first and Open Offer on
        // the third.
        assertEquals(3, list.getChildCount());
        assertEquals("Word Quest", text(list.getChildAt(0), R.id.title));
        assertEquals("Install Now", text(list.getChildAt(0), R.id.description));
        assertEquals("Open Offer", text(list.getChildAt(2), R.id.description));

        tap(list, 0);
        assertTrue(shown(host) instanceof OfferDetailsFragment);
        host = controller.recreate().get(); // a rotation re-creates the details from saved state
        View details = shown(host).getView();
        assertEquals("Word Quest", text(details, R.id.title));
        // The details show the offer's reward of 50.
        assertEquals("50", text(details, R.id.credits));
        details.findViewById(R.id.btnCTA).performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The call to action opens the Play Store details page for the package.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=" + PKG));
        DatabaseHelper db = new DatabaseHelper(host);
        // Clicking records a pending install for the package.
        assertTrue(db.hasInstall(PKG));

        // The package-added broadcast clears the pending state while keeping a row for the
        // package, now with status completed.
        host.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        TestSupport.await(() -> !db.hasInstall(PKG));
        assertEquals("completed", db.getInstall(PKG).getStatus());

        // Signing in again shows the 50 credited for the install.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HostActivity again = Robolectric.buildActivity(HostActivity.class, TestSupport.signIn(login, "Olive")).setup().get();
        assertEquals("50", text(again.getWindow().getDecorView(), R.id.coins_text));
    }

    @Test
    public void countryWithoutOffersShowsNoOffers() {
        HostActivity host = TestSupport.signedInHost("Remy");
        // The locale is switched after sign-in but before the list loads, so the list is built for
        // France and must stay empty with a No Offers message.
        Locale.setDefault(Locale.FRANCE);
        RecyclerView list = offers(host);
        assertEquals(0, list.getChildCount());
        TextView error = shown(host).getView().findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("No Offers", error.getText().toString());
    }

    @Test
    public void searchOfferIsRecordedAndAffiliateOfferIsNot() {
        HostActivity host = TestSupport.signedInHost("Sam");
        String refid = PreferenceManager.getDefaultSharedPreferences(host).getString("refid", "");
        RecyclerView list = offers(host);
        DatabaseHelper db = new DatabaseHelper(host);

        tap(list, 1);
        shown(host).getView().findViewById(R.id.btnCTA).performClick();
        // The search offer opens a market search and, like the store offer, records a pending
        // install.
        assertEquals("market://search?q=budget+buddy&c=apps", shadowOf(host).getNextStartedActivity().getDataString());
        assertTrue(db.hasInstall("com.example.budgetbuddy"));
        // Back-stack depth with one details screen open, compared after the second tap.
        int depth = host.getSupportFragmentManager().getBackStackEntryCount();

        // back on the list, one tap opens one details screen
        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shown(host) instanceof OffersFragment);
        tap(list, 2);
        // The depth matches the earlier one, so the tap added exactly one entry.
        assertEquals(depth, host.getSupportFragmentManager().getBackStackEntryCount());
        OfferDetailsFragment affiliate = (OfferDetailsFragment) shown(host);
        TestSupport.await(() -> affiliate.advertisingId != null); // looked up when the screen opens
        affiliate.getView().findViewById(R.id.btnCTA).performClick();
        // The affiliate link carries the user's referral id as sub and the advertising id as
        // google_aid.
        assertEquals("http://aff.example/click?offer=103&sub=" + refid + "&google_aid=" + affiliate.advertisingId,
                shadowOf(host).getNextStartedActivity().getDataString());
        // Opening an affiliate offer leaves no install record of any kind.
        assertFalse(db.hasInstall("com.example.freshmeals"));
        assertEquals(null, db.getInstall("com.example.freshmeals"));
    }
}
