package lorrora.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Opens a URL in a custom tab when an installed browser supports them.
 */
public class CustomTabHelper {

    /**
     * Called instead when no installed browser supports custom tabs.
     */
    public interface FallbackCallback {
        void onFallback(Activity activity, Uri uri);
    }

    public static void openUrl(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
            FallbackCallback fallback) {
        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0);
        if (services.isEmpty()) {
            fallback.onFallback(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(services.get(0).serviceInfo.packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
