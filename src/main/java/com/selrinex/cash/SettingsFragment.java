/*
 * Shows settings: a switch that turns push notification subscription on or off and stores the
 * choice under "alerts_status", plus buttons that open social pages or support. Views and
 * listeners are bound in onCreateView every time the view is created. Social pages open in a
 * Custom Tab, and CustomTabHelper's fallback callback opens them in an external browser instead.
 * The host activity receives the title, the support request and, on every resume, a call hiding
 * its header.
 */
package com.selrinex.cash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.onesignal.OneSignal;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.functionutility.SocialLinks;
import lorrora.share.CustomTabHelper;

public class SettingsFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private SwitchCompat notificationSwitch;

    private AppUtils utils;

    private Context context;

    private View rootView = null;
    private boolean initialized = false;
    private Boolean alertsEnabled;

    private LinearLayout facebookButton;
    private LinearLayout twitterButton;
    private LinearLayout supportButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A view created earlier by this instance is reused; the lookups and listeners below still
        // run again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        }

        // Later code casts this context to HostActivity, so the fragment must be hosted there.
        context = getContext();

        ((HostActivity) context).setToolbarTitle("Settings");

        notificationSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_alerts);

        facebookButton = (LinearLayout) rootView.findViewById(R.id.btnFB);

        twitterButton = (LinearLayout) rootView.findViewById(R.id.btnTW);

        supportButton = (LinearLayout) rootView.findViewById(R.id.btnSupport);

        // Defaults to true, so without a stored choice the switch starts on.
        alertsEnabled = PreferenceHelper.getBoolean(context, "alerts_status", true);

        if (alertsEnabled) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so restoring the stored state
        // neither shows a toast nor changes the subscription.
        notificationSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    // Setting the state the switch already has does not fire this listener again.
                    notificationSwitch.setChecked(true);
                    OneSignal.setSubscription(true);

                    // The push subscription changes first, then the choice is stored so the next
                    // view creation shows the same state.
                    PreferenceHelper.setBoolean(context, "alerts_status", true);

                    AppUtils.showToast("Notifications Enabled", context);
                } else {
                    OneSignal.setSubscription(false);
                    notificationSwitch.setChecked(false);
                    PreferenceHelper.setBoolean(context, "alerts_status", false);

                    AppUtils.showToast("Notifications Disabled", context);
                }
            }
        });

        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on a fresh start; on a restored instance utils is not created.
        if (savedInstanceState == null) {
            if (!initialized) {
                initialized = true;
                rootView = getView();
                utils = new AppUtils(context);

            }

        }
    }

    @Override
    public void onClick(View view) {

        // Only the three button ids are handled; any other view is ignored.
        switch (view.getId()) {

            case R.id.btnFB:

                openInCustomTab(Uri.parse(SocialLinks.facebookPageUrl));

                break;
            case R.id.btnTW:

                openInCustomTab(Uri.parse(SocialLinks.twitterUrl));

                break;
            case R.id.btnSupport:

                ((HostActivity) context).openSupport();
                break;
        }
    }


    private void openInCustomTab(Uri url) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

        // Both the main and the secondary toolbar use the app's primary color.
        intentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.material_color_primary));
        intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.material_color_primary));
        intentBuilder.setShowTitle(true);
        intentBuilder.enableUrlBarHiding();
        intentBuilder.setStartAnimations(context, R.anim.push_right_in, R.anim.push_right_out);
        intentBuilder.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = intentBuilder.build();

        // CustomTabHelper calls onFallback when it does not use the Custom Tab, and the same uri
        // is then opened in a browser.
        CustomTabHelper.openUrl(getActivity(), customTabsIntent, url, new CustomTabHelper.FallbackCallback() {
            @Override
            public void onFallback(Activity activity, Uri uri) {
                openInBrowser(uri);
            }
        });
    }


    private void openInBrowser(Uri url) {
        // An implicit ACTION_VIEW intent, so the system picks the app that shows the link.
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the header stays hidden whenever this screen is shown again.
        super.onResume();

        ((HostActivity) context).setHeaderVisibility(View.GONE);

    }


}
