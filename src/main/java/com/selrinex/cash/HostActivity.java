/*
 * Hosts the app's screens in one content frame. Drawer items, the toolbar's notif button and
 * outside callers go through showFragment, which replaces the frame's fragment and pushes a
 * back-stack entry. A back-stack listener restores the title and the header as entries come and
 * go. On first creation ConfigTask downloads the config into preferences off the main thread, then
 * places the dashboard as the base screen outside the back stack. The coin balance lives in the
 * "balance" preference; onResume and pushed messages both redraw it from there, and pushes reach
 * the live instance through the static current field.
 */
package com.selrinex.cash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.view.CustomTypefaceMenu;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The main screen: toolbar with title and coin balance, a navigation drawer that opens every
 * screen, and content_frame where the screens' fragments are shown. Navigation positions count
 * from 1 in menu order (1 Home ... 4 Invite Friends, 6 Rewards ... 10 Profile).
 */
public class HostActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String CONFIG_URL = "https://app.example/api/v1/config";
    /**
     * The instance last created or resumed, or null once it is destroyed; handlePushMessage
     * reaches an open screen through it from outside the activity.
     */
    private static HostActivity current;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView titleView;
    private TextView coinsView;
    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        // Set here as well as in onResume so a push that arrives before the first resume still
        // finds this instance.
        current = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarInner);
        setSupportActionBar(toolbar);
        // The built-in title is hidden; titles go to the mtitle view through setToolbarTitle
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) toolbar.findViewById(R.id.mtitle);
        coinsView = (TextView) toolbar.findViewById(R.id.coins_text);
        header = toolbar.findViewById(R.id.coins_box);
        setToolbarTitle(getString(R.string.app_name));
        toolbar.findViewById(R.id.notif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened as an ordinary back-stack screen; the checked drawer item does not
                // change.
                showFragment(new OffersHistoryFragment2(), "FragNotifications");
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer; syncState draws the icon for
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Font2.ttf");
        Menu menu = navigationView.getMenu();
        // The font is loaded once before the loop and shared, and each span covers the full title
        // so the whole label uses it.
        for (int i = 0; i < menu.size(); i++) {
            SpannableString title = new SpannableString(menu.getItem(i).getTitle());
            title.setSpan(new CustomTypefaceMenu("", font), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            menu.getItem(i).setTitle(title);
        }

        // Going back shows the previous screen: the home screen gets the app's title back, and
        // the header that the settings screen hides comes back elsewhere.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setToolbarTitle(getString(R.string.app_name));
                }
                // This runs after pushes as well as pops, so opening settings hides the header and
                // any later change shows it again.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                setHeaderVisibility(shown instanceof SettingsFragment ? View.GONE : View.VISIBLE);
            }
        });

        // Only on a fresh start: after a recreation the fragment manager restores the shown
        // screen, so the config is not fetched again and the referral screen does not reopen.
        if (savedInstanceState == null) {
            new ConfigTask(this).execute();
            // The flag is read with default "Y", so with no stored value ReferralActivity is not
            // opened; only a stored "N" opens it on top of this activity.
            if ("N".equals(PreferenceHelper.getString(this, "usedcode\t", "Y"))) {
                startActivity(new Intent(this, ReferralActivity.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the static slot back from any instance created since this one.
        current = this;
        // Picks up a balance written while this activity was paused.
        refreshCoins();
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The check-in reruns each time the activity resumes with the dashboard shown.
        if (shown instanceof DashboardFragment) {
            ((DashboardFragment) shown).performSocialCheckin();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the instance that holds the slot clears it, so an old instance destroyed after a
        // new one was created leaves the new reference in place.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by identity and i + 1 is the item's place in menu order, so the
            // third item opens position 3.
            if (menu.getItem(i) == item) {
                navigateTo(0, i + 1);
            }
        }
        // Returning true makes NavigationView show the tapped item as selected.
        return true;
    }

    /**
     * Opens the screen at navigation position (counted from 1) and marks its item. The first
     * argument names the caller's button group and does not change the screen.
     */
    public void navigateTo(int group, int position) {
        // Marking runs before the switch, so position 7, which starts HistoryActivity instead of a
        // fragment, still becomes the checked item.
        updateNavigation(position);
        drawerLayout.closeDrawers();
        // Positions 1, 4 and 6 also set the toolbar title; the others keep whatever title is
        // showing.
        switch (position) {
            case 1:
                setToolbarTitle(getString(R.string.app_name));
                showFragment(new DashboardFragment(), "FragHome");
                break;
            case 2:
                showFragment(new OffersFragment(), "FragOffers");
                break;
            case 3:
                showFragment(new WatchVideoFragment(), "FragVideo");
                break;
            case 4:
                setToolbarTitle(getString(R.string.nav_invite));
                showFragment(new InviteFriendsFragment(), "FragInvite");
                break;
            case 5:
                showFragment(new ReferralDetailsFragment(), "FragNetwork");
                break;
            case 6:
                setToolbarTitle(getString(R.string.nav_rewards));
                showFragment(new RewardsFragment(), "FragRewards");
                break;
            case 7:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case 8:
                showFragment(new HowToEarnFragment(), "FragHowTo");
                break;
            case 9:
                showFragment(new SettingsFragment(), "FragSettings");
                break;
            case 10:
                showFragment(new EditProfileFragment(), "FragProfile");
                break;
        }
    }

    public void updateNavigation(int position) {
        // Positions count from 1 and menu indexes from 0, so position 1 checks item 0; callers
        // pass 1 up to the number of menu items.
        navigationView.getMenu().getItem(position - 1).setChecked(true);
    }

    public void showFragment(Fragment fragment, String tag) {
        // Each call adds an entry named by the tag, so Back returns to the previous screen and
        // opening one screen twice stacks two entries. The commit runs asynchronously and throws
        // if the activity's state is already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    public void setHeaderVisibility(int visibility) {
        header.setVisibility(visibility);
    }

    public void logEvent(String category, String action) {
        AppUtils.trackEvent(getApplication(), category, action);
    }

    public void openHelp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/help.html")));
    }

    public void openSupport() {
        // SENDTO with a mailto URI limits the choice to email apps; the subject is the app name
        // followed by " Support".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Support");
        startActivity(Intent.createChooser(intent, "Contact Support"));
    }

    private void refreshCoins() {
        // Shows 0 while no balance has been stored.
        coinsView.setText(String.valueOf(PreferenceHelper.getInt(this, "balance", 0)));
    }

    /**
     * Called by the push service: stores the pushed balance and shows it in an open HostActivity.
     */
    public static void handlePushMessage(Context context, String message, String userPoints, String coins, String type) {
        if (userPoints == null) {
            return;
        }
        // parseInt throws NumberFormatException on non-numeric text such as "12.5" before anything
        // is stored; "250" stores 250.
        PreferenceHelper.setInt(context, "balance", Integer.parseInt(userPoints));
        // Copied to a final local so the Runnable redraws the instance read here even if current
        // changes first. The redraw is posted because the caller need not be on the main thread.
        final HostActivity host = current;
        if (host != null) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.refreshCoins();
                }
            });
        }
    }

    /**
     * Fetches the app config into the "json_data" preference, then shows the dashboard, which
     * reads it.
     */
    static class ConfigTask extends AsyncTask<Void, Void, Void> {

        /**
         * Used as the Context for the request hash and the preference write, and to place the
         * dashboard afterwards.
         */
        private final HostActivity host;

        ConfigTask(HostActivity host) {
            this.host = host;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Connecting and reading may each wait up to a minute before the call fails.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .build();
            // The request carries AppUtils.getAppHash as X-Authorization, and the hashing runs
            // here off the main thread.
            Request request = new Request.Builder()
                    .url(CONFIG_URL)
                    .addHeader("X-Authorization", AppUtils.getAppHash(host))
                    .build();
            try {
                // The body text is stored as is; a network or read failure goes to the catch and
                // leaves any earlier json_data in place.
                String body = client.newCall(request).execute().body().string();
                PreferenceHelper.setString(host, "json_data", body);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after success or failure alike, so the dashboard may read an older or absent
            // json_data; nothing is placed if the activity is finishing.
            if (!host.isFinishing()) {
                // Not added to the back stack, so this is the base screen an empty back stack
                // leaves showing. commitAllowingStateLoss avoids the exception commit would throw
                // if the task ends after the state was saved.
                host.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new DashboardFragment(), "FragHome")
                        .commitAllowingStateLoss();
            }
        }
    }
}
