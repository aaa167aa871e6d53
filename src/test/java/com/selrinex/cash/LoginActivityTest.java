/*
 * Checks LoginActivity's sign-in. On a new device, signing in ends on HostActivity, stores the
 * user's first name and an eight-character referral id in the default preferences, and finishes
 * the login screen. With the terms box unticked, the sign-in button only shows a toast.
 */
package com.selrinex.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void newDeviceIsRegisteredAndReachesHost() {
        TestSupport.newDevice();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = TestSupport.signIn(login, "Ada");
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("Ada", prefs.getString("first_name", ""));
        // The referral id from the server is stored and is eight characters long.
        assertEquals(8, prefs.getString("refid", "").length());
        // Login finishes itself, so going back does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInNeedsTheTermsTicked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Accept Terms to Proceed", ShadowToast.getTextOfLatestToast());
        // With the terms unaccepted, no account picker is started for result.
        assertEquals(null, shadowOf(login).getNextStartedActivityForResult());
    }
}
