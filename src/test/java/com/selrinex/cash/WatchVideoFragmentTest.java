package com.selrinex.cash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WatchVideoFragmentTest {

    @Test
    public void watchedVideoIsCreditedAndItsSlotCountsDown() {
        HostActivity host = TestSupport.signedInHost("Wes");
        shadowOf(host).getNextStartedActivity(); // ReferralActivity, started for a new user
        host.navigateTo(0, 3);
        TestSupport.await(() -> {
            Fragment shown = TestSupport.shown(host);
            return shown instanceof WatchVideoFragment && shown.getView() != null;
        });
        assertEquals("Watch Video & Earn", ((TextView) host.findViewById(R.id.mtitle)).getText().toString());
        TextView timeLeft = host.findViewById(R.id.timeLeft4);
        assertEquals("Watch Now", timeLeft.getText().toString());
        assertEquals("10 Coins", ((TextView) host.findViewById(R.id.video_coins4)).getText().toString());

        host.findViewById(R.id.layout_video_4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ADColony", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.btnVideoCheckin).performClick();
        TestSupport.await(() -> timeLeft.getText().toString().matches("(30 min, 00|29 min, 5\\d) sec"));
        assertEquals("Watch Now", ((TextView) host.findViewById(R.id.timeLeft1)).getText().toString());

        Intent next = TestSupport.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "Wes");
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("balance", -1));
    }
}
