/*
 * Tests for the referral screen: a new user taking the house code through the confirmation dialog
 * on to the main screen, and the checks a typed referral id passes through. Length is checked on
 * the device with an immediate toast; an id of acceptable length is looked up in the background,
 * and its result comes back as a toast or as the confirmation dialog. Toast counts are used to
 * wait for the background result, since its text can repeat an earlier toast.
 */
package com.selrinex.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {

    @Test
    public void newUserLinksHouseCodeAndReachesHost() {
        HostActivity host = TestSupport.signedInHost("Bea");
        // A new user is sent from the main screen to the referral screen, and the test builds that
        // screen from the very intent the main screen started.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ReferralActivity.class.getName(), started.getComponent().getClassName());
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class, started).setup().get();
        // The no-referral-id button fills the house code into the field.
        referral.findViewById(R.id.btnNoRefID).performClick();
        assertEquals("W4D4DACA", ((EditText) referral.findViewById(R.id.et_invite_code)).getText().toString());
        referral.findViewById(R.id.btnReferral).performClick();
        // Submitting looks the code up in the background; the confirmation dialog appears only
        // once it answers.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Hi Bea", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        assertEquals("Referral ID which you used belongs to House. Shall we Proceed?",
                ((TextView) confirm.findViewById(R.id.description)).getText().toString());
        confirm.findViewById(R.id.btnProceed).performClick();
        // Proceeding also finishes in the background, so the test waits for the main screen to be
        // started.
        TestSupport.await(() -> shadowOf(referral).peekNextStartedActivity() != null);
        assertEquals(HostActivity.class.getName(),
                shadowOf(referral).getNextStartedActivity().getComponent().getClassName());
        // The referral screen finishes itself once it hands over to the main screen.
        assertTrue(referral.isFinishing());
    }

    @Test
    public void referralIdIsValidatedThenLookedUp() {
        // Built without a sign-in or intent, since only the id checks are exercised.
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        EditText field = referral.findViewById(R.id.et_invite_code);
        referral.findViewById(R.id.btnReferral).performClick();
        assertEquals("Enter Referral ID", ShadowToast.getTextOfLatestToast());
        // Seven characters and, below, nine characters are both rejected on the device at once, so
        // only an eight-character id goes on to the lookup.
        field.setText("ABC1234");
        referral.findViewById(R.id.btnReferral).performClick();
        assertEquals("Invalid Referral ID", ShadowToast.getTextOfLatestToast());
        field.setText("ABC123456");
        referral.findViewById(R.id.btnReferral).performClick();
        assertEquals("Invalid Referral ID", ShadowToast.getTextOfLatestToast());
        // Three clicks gave exactly three toasts, so nothing from the background is still pending.
        assertEquals(3, ShadowToast.shownToastCount());

        field.setText("zz99zz99");
        referral.findViewById(R.id.btnReferral).performClick();
        // The result repeats the previous toast's text, so the wait is on the toast count reaching
        // 4 rather than on the text.
        TestSupport.await(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Invalid Referral ID", ShadowToast.getTextOfLatestToast());
        field.setText("LOCKED01");
        referral.findViewById(R.id.btnReferral).performClick();
        TestSupport.await(() -> ShadowToast.shownToastCount() == 5);
        assertEquals("This Referral ID is Disabled", ShadowToast.getTextOfLatestToast());
        // Neither the unknown nor the disabled id opened the confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
