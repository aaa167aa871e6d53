package com.selrinex.cash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: a fresh device id, waiting for the app's AsyncTasks (which talk to the API
 * stand-in) while the main looper runs, and a user signed in through LoginActivity.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Gives this test run a device id that the API stand-in has not seen. */
    static String newDevice() {
        String id = "dev-" + UUID.randomUUID();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
        return id;
    }

    /** Runs the main looper until the condition holds; background tasks run meanwhile. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The result a Google account picker hands back to the app. */
    static Intent googleAccount(String name, String email) {
        return new Intent()
                .putExtra("idToken", "token-" + UUID.randomUUID())
                .putExtra("displayName", name)
                .putExtra("email", email)
                .putExtra("photoUrl", "http://media.example/" + name + ".png");
    }

    /** Ticks the terms box, signs in with a new Google account and returns what login started. */
    static Intent signIn(LoginActivity login, String name) {
        ((CheckBox) login.findViewById(R.id.terms_check_box)).setChecked(true);
        login.findViewById(R.id.sign_in_button).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity(); // the same picker, also listed as started
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, googleAccount(name, name + "@mail.example"));
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A new user signed in, with the main screen open and its dashboard shown. */
    static HostActivity signedInHost(String name) {
        return signedInController(name).get();
    }

    /** The same, with the controller that can re-create the main screen as a rotation does. */
    static ActivityController<HostActivity> signedInController(String name) {
        newDevice();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent host = signIn(login, name);
        assertEquals(HostActivity.class.getName(), host.getComponent().getClassName());
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, host).setup();
        await(() -> shown(controller.get()) != null);
        return controller;
    }

    /** The screen shown in the main screen's content frame. */
    static Fragment shown(HostActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drops the activities the app has started so far (one list for the whole app). */
    static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

}
