package lorrora.functionutility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selrinex.cash.MainApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Small helpers shared by the screens: status bar, toasts, device and app identity, analytics.
 */
public class AppUtils {

    private Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    /**
     * Lets the activity's content show through the status bar (translucent before Lollipop).
     */
    public void setTransparentStatusBar() {
        Window window = ((Activity) context).getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The X-Authorization value: hex SHA-256 of the package name and the app's signing
     * certificates, so it identifies this build of the app.
     */
    public static String getAppHash(Context context) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(context.getPackageName().getBytes("UTF-8"));
            Signature[] signatures = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // The platform leaves signatures null when it has none for the package.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    digest.update(signature.toByteArray());
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException
                | java.io.UnsupportedEncodingException e) {
            // Cannot happen for the app's own package and a standard digest.
            throw new IllegalStateException(e);
        }
    }

    public static void trackEvent(Application application, String category, String action) {
        Tracker tracker = ((MainApplication) application).getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public static void trackScreen(Application application, String screenName) {
        Tracker tracker = ((MainApplication) application).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Lowercase ISO country of the SIM, or of the default locale when there is no SIM country.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toLowerCase(Locale.US);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
