/*
 * Covers two LoginActivity paths outside a normal sign-in: an account that comes back suspended,
 * which must leave the user on the login screen with a toast, and the terms link, which opens a
 * browser on the terms page.
 */
package com.selrinex.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void suspendedAccountGetsToastAndStaysOnLogin() {
        // ANDROID_ID is set before the activity is built, and the test expects the sign-in made on
        // this device to be reported as suspended.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "suspended-device");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.terms_check_box)).setChecked(true);
        login.findViewById(R.id.sign_in_button).performClick();
        // The click starts the account picker for a result; the test answers it with an account
        // result built by TestSupport, as the picker would.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // Robolectric also lists the picker among plain started activities, so it is removed here;
        // otherwise the assertNull below would find it.
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, TestSupport.googleAccount("Locked", "locked@app.example"));
        TestSupport.await(() -> "ACCOUNT SUSPENDED".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing further is started and login is not finishing, so the user stays on the sign-in
        // screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void termsLinkOpensBrowser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_terms).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The terms link opens a VIEW intent on the terms page.
        assertEquals("http://app.example/terms.html", next.getDataString());
    }
}
