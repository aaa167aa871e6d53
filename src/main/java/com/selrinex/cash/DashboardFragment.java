/*
 * Runs the rewards dashboard: it binds tiles for four rewarded-video providers, four social tasks,
 * the daily check-in, the referral bonus and navigation, and reports each earning action to a REST
 * backend through AsyncTask subclasses. A video tap opens a dialog, and VideoCheckinTask registers
 * the check-in with the server and stores the returned timestamp under video_checkin_N. The
 * matching ad SDK then plays, and its reward callback posts coins through VideoCoinsTask.
 * refreshVideoStatus rebuilds each slot's cooldown from the stored timestamps, and server config
 * cached in json_data sets the credits, the interval and the banner unit.
 */
package com.selrinex.cash;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.dd.processbutton.iml.ActionProcessButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.functionutility.SocialLinks;
import lorrora.model.LoginCredentials;
import lorrora.view.CircularProgressView;
import lorrora.view.RobotoTextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every tile and as the reward listener for AdColony and
 * AppLovin, while Chartboost and Vungle report through separate callback objects. All four reward
 * paths end the same way: they post coins using videoCredit and then redraw the slot timers.
 */
public class DashboardFragment extends android.support.v4.app.Fragment
        implements View.OnClickListener, com.adcolony.sdk.AdColonyRewardListener, AppLovinAdRewardListener {
    /**
     * Created once in onViewCreated and registered with shareDialog, which social type 3 uses to
     * share the referral link.
     */
    com.facebook.CallbackManager callbackManager;
    ShareDialog shareDialog;
    private Context context;
    private AppUtils utils;
    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so later calls
     * return the same hierarchy along with its listeners, banner and running timers.
     */
    private View rootView = null;
    /**
     * Guards the one-time setup in onViewCreated. Because rootView is reused, running that setup
     * again would add a second banner AdView to the same container and repeat every lookup.
     */
    private boolean initialized = false;
    private LinearLayout videoLayout1;
    private LinearLayout videoLayout2;
    private LinearLayout videoLayout3;
    private LinearLayout videoLayout4;
    private LinearLayout socialHeader;
    private LinearLayout socialLayout1;
    private LinearLayout socialLayout2;
    private LinearLayout socialLayout3;
    private LinearLayout socialLayout4;
    private LinearLayout rateAppLayout;
    private AppLovinIncentivizedInterstitial appLovinAd;
    /**
     * Each dialog field is replaced whenever its show method runs, and the task started from that
     * dialog later dismisses whatever instance the field holds when the task finishes.
     */
    private Dialog videoDialog;
    private Dialog checkinDialog;
    private Dialog socialDialog;
    /**
     * These buttons are looked up when their dialog is built, and the tasks' onPreExecute and
     * result handlers read them, so each task has to start from the dialog that set its button.
     */
    private ActionProcessButton videoCheckinButton;
    private ActionProcessButton dailyCheckinButton;
    private ActionProcessButton socialCheckinButton;
    private RelativeLayout checkinLayout;
    private RelativeLayout inviteLayout;
    /**
     * The user's own referral ID from the refid preference. It feeds getReferralLink and the share
     * text for social types 3 and 4.
     */
    private String referralId;
    LinearLayout redeemLayout;
    LinearLayout claimBonusLayout;
    ProgressBar progressBar1;
    ProgressBar progressBar2;
    ProgressBar progressBar3;
    ProgressBar progressBar4;
    RobotoTextView videoCoins1;
    RobotoTextView videoCoins2;
    RobotoTextView videoCoins3;
    RobotoTextView videoCoins4;
    RobotoTextView referralBonusText;
    /**
     * Starts as the dashboard's spinner, but showReferralDialog overwrites it with the dialog's
     * spinner. Both referral tasks show and hide whichever view it holds when they run.
     */
    CircularProgressView progressView;
    TextView timeLeft1;
    TextView timeLeft2;
    TextView timeLeft3;
    TextView timeLeft4;
    LinearLayout profileLayout;
    LinearLayout howtoLayout;
    LinearLayout helpLayout;
    LinearLayout settingsLayout;
    LinearLayout historyLayout;
    /**
     * applyJsonConfig replaces this with the server's video_credit string, and VideoCoinsTask
     * posts that string unchanged as the amount.
     */
    String videoCredit = "1"; // 1 Coin for each video
    /**
     * Shown in the daily check-in dialog text and overwritten from daily_credit by
     * applyJsonConfig.
     */
    String dailyCredit = "5";
    /**
     * applyJsonConfig overwrites this from video_interval. Every Watch Now decision, countdown
     * length and progress value is measured against it, and getProgressPercent divides by it, so
     * it must stay above zero.
     */
    int videoInterval = 30; // Minutes between each video
    int dailyMinutes = 1440;
    /**
     * The pending social task: 0 means none, and 1 to 4 match the social dialog types. The social
     * dialog sets it when the external app or share screen opens, performSocialCheckin reads it,
     * and SocialCheckinTask resets it to 0 on status 0 or 1.
     */
    int socialId = 0;
    /**
     * The banner ad unit from the banner config key. It stays empty until applyJsonConfig runs,
     * which is why setupBannerAd is called after it.
     */
    String bannerId = "";
    /**
     * Registered in initChartboost. Only a completed rewarded video pays, labelled Silver Video to
     * match slot 4. Load failures are ignored, so when no video is cached, showChartboostVideo
     * simply shows nothing.
     */
    private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {

        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            addVideoCoins(0, videoCredit, "Silver Video");
            refreshVideoStatus();
        }
    };

    /**
     * Returns the cached hierarchy when one exists. Inflation uses attachToRoot false because the
     * fragment manager attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        }
        return rootView;
    }

    /**
     * Runs the whole setup once per fragment instance, and the order matters. Views must be bound
     * before refreshVideoStatus writes to them. This first refresh still uses the default
     * 30-minute interval because applyJsonConfig runs later, and onResume redraws with the
     * configured value. setupBannerAd must follow applyJsonConfig so that bannerId is set.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!initialized) {
            initialized = true;

            context = getActivity();
            // getView returns the hierarchy handed back by onCreateView, which is the cached one
            // after the first inflation.
            rootView = getView();

            utils = new AppUtils(context);
            // Update Video Coin Texts
            videoCoins1 = (RobotoTextView) rootView.findViewById(R.id.video_coins1);
            videoCoins2 = (RobotoTextView) rootView.findViewById(R.id.video_coins2);
            videoCoins3 = (RobotoTextView) rootView.findViewById(R.id.video_coins3);
            videoCoins4 = (RobotoTextView) rootView.findViewById(R.id.video_coins4);

            rateAppLayout = (LinearLayout) rootView.findViewById(R.id.btnRateApp);

            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);

            checkinLayout = (RelativeLayout) rootView.findViewById(R.id.btnCheckin);
            inviteLayout = (RelativeLayout) rootView.findViewById(R.id.btnInvite);

            claimBonusLayout = (LinearLayout) rootView.findViewById(R.id.claim_bonus);

            profileLayout = (LinearLayout) rootView.findViewById(R.id.btnMyProfile);
            howtoLayout = (LinearLayout) rootView.findViewById(R.id.btnHowto);
            helpLayout = (LinearLayout) rootView.findViewById(R.id.btnHelp);
            settingsLayout = (LinearLayout) rootView.findViewById(R.id.btnSettings);
            historyLayout = (LinearLayout) rootView.findViewById(R.id.btnHistory);
            redeemLayout = (LinearLayout) rootView.findViewById(R.id.btnRedeem);
            referralBonusText = (RobotoTextView) rootView.findViewById(R.id.referral_bonus);

            progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressbar_1);
            progressBar2 = (ProgressBar) rootView.findViewById(R.id.progressbar_2);
            progressBar3 = (ProgressBar) rootView.findViewById(R.id.progressbar_3);
            progressBar4 = (ProgressBar) rootView.findViewById(R.id.progressbar_4);

            timeLeft1 = (TextView) rootView.findViewById(R.id.timeLeft1);
            timeLeft2 = (TextView) rootView.findViewById(R.id.timeLeft2);
            timeLeft3 = (TextView) rootView.findViewById(R.id.timeLeft3);
            timeLeft4 = (TextView) rootView.findViewById(R.id.timeLeft4);

            // Tints each slot's bar with the primary colour. SRC_IN keeps the drawable's shape and
            // replaces only its colour.
            progressBar1.getProgressDrawable().setColorFilter(
                    android.support.v4.content.ContextCompat.getColor(context, R.color.material_color_primary), PorterDuff.Mode.SRC_IN);
            progressBar2.getProgressDrawable().setColorFilter(
                    android.support.v4.content.ContextCompat.getColor(context, R.color.material_color_primary), PorterDuff.Mode.SRC_IN);
            progressBar3.getProgressDrawable().setColorFilter(
                    android.support.v4.content.ContextCompat.getColor(context, R.color.material_color_primary), PorterDuff.Mode.SRC_IN);
            progressBar4.getProgressDrawable().setColorFilter(
                    android.support.v4.content.ContextCompat.getColor(context, R.color.material_color_primary), PorterDuff.Mode.SRC_IN);

            refreshVideoStatus();

            videoLayout1 = (LinearLayout) rootView.findViewById(R.id.layout_video_1);
            videoLayout2 = (LinearLayout) rootView.findViewById(R.id.layout_video_2);
            videoLayout3 = (LinearLayout) rootView.findViewById(R.id.layout_video_3);
            videoLayout4 = (LinearLayout) rootView.findViewById(R.id.layout_video_4);

            socialHeader = (LinearLayout) rootView.findViewById(R.id.social_header);

            socialLayout1 = (LinearLayout) rootView.findViewById(R.id.layout_social_1);
            socialLayout2 = (LinearLayout) rootView.findViewById(R.id.layout_social_2);
            socialLayout3 = (LinearLayout) rootView.findViewById(R.id.layout_social_3);
            socialLayout4 = (LinearLayout) rootView.findViewById(R.id.layout_social_4);

            // Every tile routes to onClick below, which picks the action by view ID.
            checkinLayout.setOnClickListener(this);
            inviteLayout.setOnClickListener(this);

            inviteLayout.setOnClickListener(this);
            profileLayout.setOnClickListener(this);
            howtoLayout.setOnClickListener(this);
            helpLayout.setOnClickListener(this);
            settingsLayout.setOnClickListener(this);
            historyLayout.setOnClickListener(this);
            redeemLayout.setOnClickListener(this);

            videoLayout1.setOnClickListener(this);
            videoLayout2.setOnClickListener(this);
            videoLayout3.setOnClickListener(this);
            videoLayout4.setOnClickListener(this);

            socialLayout1.setOnClickListener(this);
            socialLayout2.setOnClickListener(this);
            socialLayout3.setOnClickListener(this);
            socialLayout4.setOnClickListener(this);
            rateAppLayout.setOnClickListener(this);
            claimBonusLayout.setOnClickListener(this);

            // The AdColony, Chartboost and AppLovin SDKs start here, before any tile can be
            // tapped, so their ad caches begin filling early. Vungle is only queried at play time.
            initAds();
            updateSocialCheckinViews();
            applyJsonConfig();
            setupBannerAd();
            // Read after the views are wired. Only the share flows and getReferralLink use it.
            referralId = PreferenceHelper.getString(context, "refid", "");

            callbackManager = com.facebook.CallbackManager.Factory.create();
            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, new com.facebook.FacebookCallback<Object>() {});
        }
    }

    /**
     * Builds a LARGE_BANNER AdView for bannerId and places it inside native_AdView. The
     * surrounding layout_native is shown when an ad loads and set to GONE when loading fails, so a
     * failed banner takes no space. Each call adds another AdView to the same container.
     */
    private void setupBannerAd() {
        final LinearLayout nativeAdView = (LinearLayout) rootView.findViewById(R.id.native_AdView);
        final LinearLayout nativeLayout = (LinearLayout) rootView.findViewById(R.id.layout_native);
        // Create the banner Ad with the specific banner sizes
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(bannerId);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load Request and set AdListener
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                nativeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                nativeLayout.setVisibility(View.GONE);
            }
        });
        nativeAdView.addView(adView);
    }


    /**
     * Initialises three ad SDKs up front. Vungle has no setup here and is checked only through
     * canPlayAd when slot 2 plays.
     */
    private void initAds() {

        // Initialize Ads
        initAdColony();
        initChartboost();
        initAppLovinAd();
    }

    /**
     * Turns off Chartboost's own activity lifecycle hooks, installs the reward delegate, enables
     * full logging, and caches a rewarded video for the Default location that showChartboostVideo
     * later checks.
     */
    private void initChartboost() {
        Chartboost.setActivityCallbacks(false);
        Chartboost.setDelegate(chartboostDelegate);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.cacheRewardedVideo("Default");
    }

    /**
     * Creates the AppLovin incentivized interstitial and starts loading an ad, so that
     * showAppLovinAd can find one ready. The null argument means there is no load listener.
     */
    private void initAppLovinAd() {
        appLovinAd = AppLovinIncentivizedInterstitial.create(getActivity());
        appLovinAd.preload(null);
    }

    /**
     * Configures AdColony with the app and zone IDs and routes its rewards to onReward.
     * playAdColonyVideo requests ads from the same zone ID.
     */
    private void initAdColony() {
        com.adcolony.sdk.AdColony.configure(getActivity(), "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        com.adcolony.sdk.AdColony.setRewardListener(this);
    }

    /**
     * Redraws the four video slots from the timestamps that VideoCheckinTask stored. A slot whose
     * elapsed whole minutes exceed videoInterval shows Watch Now; any other slot gets a countdown
     * for the rest of the interval. Example with a 30-minute interval and a check-in 12 minutes
     * ago: elapsed is 12, remaining is "18", progress is 100 - 1800/30 = 40, and the timer runs
     * about 18 minutes. An empty or unparsable timestamp leaves the server time at 0, so elapsed
     * is huge and the slot reads Watch Now.
     */
    private void refreshVideoStatus() {
        // Update Time Left on Each layout if available
        String videoCheckin1 = PreferenceHelper.getString(context, "video_checkin_1", "");
        String videoCheckin2 = PreferenceHelper.getString(context, "video_checkin_2", "");
        String videoCheckin3 = PreferenceHelper.getString(context, "video_checkin_3", "");
        String videoCheckin4 = PreferenceHelper.getString(context, "video_checkin_4", "");
        String videoCheckin5 = PreferenceHelper.getString(context, "video_checkin_5", "");

        // Check if Interval Greater than videoInterval minutes
        if (getElapsedMinutes(videoCheckin1) > videoInterval) {
            // Set Watch Now
            timeLeft1.setText("Watch Now");
            progressBar1.setVisibility(View.GONE);
        } else {
            // Set Remaining Time with Counter
            startCountdown(getRemainingMillis(videoCheckin1), timeLeft1, progressBar1);
            // When elapsed equals the interval exactly, the countdown branch runs with remaining
            // "0", so the bar is set to 100. The timer starts with zero or negative time, finishes
            // at once, and its onFinish shows Watch Now.
            progressBar1.setProgress(getProgressPercent(Long.parseLong(getRemainingMinutes(
                    videoCheckin1))));
            progressBar1.setVisibility(View.VISIBLE);
        }
        if (getElapsedMinutes(videoCheckin2) > videoInterval) {
            // Set Watch Now
            timeLeft2.setText("Watch Now");
            progressBar2.setVisibility(View.GONE);
        } else {
            // Set Remaining Time with Counter
            startCountdown(getRemainingMillis(videoCheckin2), timeLeft2, progressBar2);
            progressBar2.setProgress(getProgressPercent(Long.parseLong(getRemainingMinutes(
                    videoCheckin2))));
            progressBar2.setVisibility(View.VISIBLE);
        }
        if (getElapsedMinutes(videoCheckin3) > videoInterval) {
            // Set Watch Now
            timeLeft3.setText("Watch Now");
            progressBar3.setVisibility(View.GONE);
        } else {
            // Set Remaining Time with Counter
            startCountdown(getRemainingMillis(videoCheckin3), timeLeft3, progressBar3);
            progressBar3.setProgress(getProgressPercent(Long.parseLong(getRemainingMinutes(
                    videoCheckin3))));
            progressBar3.setVisibility(View.VISIBLE);
        }
        if (getElapsedMinutes(videoCheckin4) > videoInterval) {
            // Set Watch Now
            timeLeft4.setText("Watch Now");
            progressBar4.setVisibility(View.GONE);
        } else {
            // Set Remaining Time with Counter
            startCountdown(getRemainingMillis(videoCheckin4), timeLeft4, progressBar4);
            progressBar4.setProgress(getProgressPercent(Long.parseLong(getRemainingMinutes(
                    videoCheckin4))));
            progressBar4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the remaining whole minutes as text, which refreshVideoStatus parses back into a
     * long. Elapsed time is truncated first, so with 12.9 minutes elapsed of 30 this returns "18".
     */
    public String getRemainingMinutes(String serverStr) {
        String remainingMin = "";
        remainingMin = "" + (videoInterval - getElapsedMinutes(serverStr));
        return remainingMin;
    }

    /**
     * Returns the interval in milliseconds minus the time since serverStr, with one-second
     * precision. Example: a 30-minute interval is 1,800,000 ms, and a check-in 754 seconds ago
     * leaves 1,046,000. The server string is parsed first, so if it fails both times stay 0 and
     * the full interval comes back. refreshVideoStatus calls this only after getElapsedMinutes has
     * found the string recent.
     */
    public long getRemainingMillis(String serverStr) {
        // Get Current Time
        long currentTime;
        // The product is computed in int before widening, so it fits only for intervals up to
        // about 35,000 minutes.
        long videoInterMillis = videoInterval * 60 * 1000;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTimestamp = "";

        // Get Current Time in GMT and assign to currTime
        dateFormat2.setTimeZone(TimeZone.getTimeZone("gmt"));
        // The current time is formatted as GMT text and then reparsed with dateFormat, which reads
        // it in the device zone just like the server string. Because both sides are read the same
        // way, the difference is the gap between GMT now and the server timestamp taken as GMT.
        currentTimestamp = dateFormat2.format(new Date());
        currentTime = 0;
        long serverTime = 0;

        try {
            Date serverDate = dateFormat.parse(serverStr);
            Date currentDate = dateFormat.parse(currentTimestamp);
            serverTime = serverDate.getTime();
            currentTime = currentDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long elapsed = currentTime - serverTime;
        long remainMillis = videoInterMillis - elapsed;
        return remainMillis;
    }

    /**
     * Gives the share of the interval already used, as a ProgressBar value. Integer division
     * truncates: with 7 of 30 minutes remaining, 100 - 700/30 = 100 - 23 = 77. Remaining time
     * above the interval gives a negative value, and an interval of zero throws
     * ArithmeticException.
     */
    public int getProgressPercent(long remainingMinutes) {
        int percentage = 100 - (int) ((remainingMinutes * 100) / videoInterval);
        return percentage;
    }

    /**
     * Returns the minutes since serverStr, truncated toward zero. Unlike getRemainingMillis, this
     * parses the current date first, so an empty or malformed serverStr still yields a real
     * currentTime against a server time of 0. That makes elapsed the minutes since the epoch, and
     * the slot reads as ready. A timestamp in the future gives a negative result.
     */
    public long getElapsedMinutes(String serverStr) {
        // Get Current Time
        long currentTime = 0;
        long serverTime = 0;
        long elapsed;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTimestamp = "";

        // Get Current Time in GMT and assign to currTime
        dateFormat2.setTimeZone(TimeZone.getTimeZone("gmt"));
        // Same GMT-then-device-zone round trip as in getRemainingMillis, so the two methods
        // measure the same gap.
        currentTimestamp = dateFormat2.format(new Date());

        // Convert ServerTime and CurrentTime into milliseconds
        try {
            Date currentDate = dateFormat.parse(currentTimestamp);
            currentTime = currentDate.getTime();
            Date serverDate = dateFormat.parse(serverStr);
            serverTime = serverDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The long division truncates: 754,000 ms becomes 12 minutes.
        elapsed = (currentTime - serverTime) / 60 / 1000; // convert milliseconds to minutes
        System.out.println("Current Time: " + currentTime + "\nLast Checkin Time: " + serverTime);

        return elapsed;
    }

    /**
     * Runs a one-second CountDownTimer that writes minutes and seconds into textView. When it
     * finishes, it shows Watch Now and hides the bar. refreshVideoStatus runs at setup, on every
     * onResume and after each reward, so without the cancel below, two timers would write to the
     * same label.
     */
    private void startCountdown(long remainingTime, final TextView textView, final ProgressBar progressBar) {
        // The slot's running timer is kept on its text view and cancelled before a new one starts.
        if (textView.getTag() instanceof CountDownTimer) ((CountDownTimer) textView.getTag()).cancel();
        textView.setTag(new CountDownTimer(remainingTime, 1000) {

            public void onTick(long millisUntilFinished) {
                // Work out Minutes and seconds remaining
                long minutes = (millisUntilFinished / 60000) % 60;
                // The modulo drops whole hours: 3,754,000 ms shows "02 min, 34 sec". An interval
                // of an hour or more therefore displays only the part under an hour.
                int seconds = (int) (millisUntilFinished / 1000) % 60;

                // Format progress text
                String date = String.format("%02d min, %02d sec", minutes, seconds);
                textView.setText(date);
            }

            // Also runs immediately when start() is called with zero or negative time, which is
            // how a just-expired slot switches to Watch Now.
            public void onFinish() {
                // Set Watch Now
                textView.setText("Watch Now");
                progressBar.setVisibility(View.GONE);
            }
        }.start());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dispatches every tile by view ID. The navigation tiles cast context to HostActivity, so this
     * fragment must be hosted by that activity. Video and social tiles pass their slot number, 1
     * to 4, to the dialog builders.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCheckin:
                showCheckinDialog();
                break;
            case R.id.btnInvite:
                ((HostActivity) context).navigateTo(1, 4);
                break;
            case R.id.btnMyProfile:
                ((HostActivity) context).showFragment(new EditProfileFragment(), "FragProfile");
                break;
            case R.id.btnHowto:

                ((HostActivity) context).showFragment(new HowToEarnFragment(), "FragHowTo");
                break;
            case R.id.btnHelp:
                ((HostActivity) context).openHelp();
                break;
            case R.id.btnHistory:
                startActivity(new Intent(context, HistoryActivity.class));
                break;
            case R.id.btnSettings:
                ((HostActivity) context).showFragment(new SettingsFragment(), "FragSettings");
                break;
            case R.id.btnRedeem:
                ((HostActivity) context).navigateTo(2, 6);
                break;
            case R.id.layout_video_1:
                showVideoDialog(1);
                break;
            case R.id.layout_video_2:
                showVideoDialog(2);
                break;
            case R.id.layout_video_3:
                showVideoDialog(3);
                break;
            case R.id.layout_video_4:
                showVideoDialog(4);
                break;
            case R.id.layout_social_1:
                showSocialDialog(1);
                break;
            case R.id.layout_social_2:
                showSocialDialog(2);
                break;
            case R.id.layout_social_3:
                showSocialDialog(3);
                break;
            case R.id.layout_social_4:
                showSocialDialog(4);
                break;
            case R.id.btnRateApp:
                rateApp();
                break;
            case R.id.claim_bonus:
                // Only a stored value of exactly N opens the referral dialog. A missing key
                // defaults to Y and shows the already-claimed toast. The key, trailing tab
                // included, must match the one used wherever the flag is saved.
                String usedCode = PreferenceHelper.getString(context, "usedcode\t", "Y");
                if (usedCode.contentEquals("N")) {
                    showReferralDialog();
                } else {
                    AppUtils.showToast("Referral Bonus Already Claimed", context);
                }
                break;
        }
    }

    /**
     * Builds a new title-less dialog for one of the four social tasks, dims the dashboard with the
     * shade view until the dialog is dismissed, and sets the text and icon by socialType. The
     * button only launches the external action and records it in socialId; coins are requested
     * later through performSocialCheckin. An unknown socialType leaves the layout's default text
     * and a button that does nothing.
     */
    private void showSocialDialog(final int socialType) {
        final View blackShade = rootView.findViewById(R.id.shade);
        blackShade.setVisibility(View.VISIBLE);
        socialDialog = new Dialog(context);
        // FEATURE_NO_TITLE must be requested before setContentView, or Dialog throws. The
        // transparent background lets the layout's own card shape show through.
        socialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        socialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lWindowParams = socialDialog.getWindow().getAttributes();
        lWindowParams.windowAnimations = R.style.DialogAnimation;
        socialDialog.setContentView(R.layout.dialog_social);
        socialCheckinButton = (ActionProcessButton) socialDialog.findViewById(R.id.btnSocialCheckin);
        ImageView socialIcon = (ImageView) socialDialog.findViewById(R.id.titleIcon);
        TextView title = (TextView) socialDialog.findViewById(R.id.title);
        TextView description = (TextView) socialDialog.findViewById(R.id.description);
        switch (socialType) {
            case 1:
                title.setText("Facebook Like");
                description.setText("Like us on Facebook to Earn 10 Coins");
                socialCheckinButton.setText("Like Now");
                Picasso.with(context).load(R.drawable.like).into(socialIcon);
                break;
            case 2:
                title.setText("Twitter Follow");
                description.setText("Follow us on Twitter to Earn 10 Coins");
                socialCheckinButton.setText("Follow Now");
                Picasso.with(context).load(R.drawable.twitter).into(socialIcon);
                break;
            case 3:
                title.setText("Facebook Share");
                description.setText("Share us on Facebook to Earn 10 Coins");
                socialCheckinButton.setText("Share Now");
                Picasso.with(context).load(R.drawable.facebook).into(socialIcon);
                break;
            case 4:
                title.setText("Twitter Share");
                description.setText("Share us on Twitter to Earn 10 Coins");
                socialCheckinButton.setText("Share Now");
                Picasso.with(context).load(R.drawable.twittershare).into(socialIcon);
                break;
        }


        socialCheckinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // socialId is set right after startActivity returns, meaning when the other app
                // opens, not when the like, follow or share is confirmed. If the app is missing, a
                // toast is shown and socialId keeps its previous value.
                PackageManager pm = context.getPackageManager();
                Intent socialIntent = new Intent(Intent.ACTION_VIEW);
                String shareText = "";
                switch (socialType) {
                    case 1:
                        if (isPackageInstalled("com.facebook.katana", pm)) {
                            socialIntent.setData(Uri.parse(SocialLinks.facebookPageUrl));
                            startActivity(socialIntent);
                            // Update Checkin Done
                            socialId = 1;
                        } else {
                            Toast.makeText(context,
                                    "Facebook App Not Installed", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        if (isPackageInstalled("com.twitter.android", pm)) {
                            socialIntent.setData(Uri.parse(SocialLinks.twitterUrl));
                            startActivity(socialIntent);
                            // Update Checkin Done
                            socialId = 2;
                        } else {
                            Toast.makeText(context,
                                    "Twitter App Not Installed", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        // canShow reports whether a link share can be presented. If it cannot, the
                        // tap is ignored and socialId is left unchanged.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent content =
                                    new ShareLinkContent.Builder().setContentUrl(Uri.parse(getReferralLink())).build();

                            shareDialog.show(content);
                            // Update Checkin Done
                            socialId = 3;
                        }
                        break;
                    case 4:
                        // Built before the install check so that both branches below send the same
                        // referral ID and link.
                        shareText = "Get Unlimited Free Paypal Cash, Use my Referral ID " + referralId + " and Get Free Bonus Coins " + getReferralLink();
                        if (isPackageInstalled("com.twitter.android", pm)) {
                            Intent share = new Intent(android.content.Intent.ACTION_SEND).setType("text/plain");

                            // Route the share to the twitter app
                            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                            // Picks the first resolved activity whose package starts with the
                            // Twitter package. If none matches, the intent stays implicit and the
                            // system picks the handler.
                            for (ResolveInfo info : resolveInfos) {
                                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                                    share.setClassName(info.activityInfo.packageName,
                                            info.activityInfo.name);
                                    break;
                                }
                            }
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, shareText);
                            startActivity(share);
                            // Update Checkin Done
                            socialId = 4;
                        } else {
                            // Without the app, the same text goes to the web tweet intent in a
                            // browser, and the task still counts as launched.
                            String tweetUrl = "https://twitter.com/intent/tweet?text=" + shareText;
                            Uri uri = Uri.parse(tweetUrl);
                            Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(browseIntent);
                            socialId = 4;
                        }
                        break;
                }
            }
        });

        // Any dismissal, including back or an outside touch, sets the shade to INVISIBLE, which
        // keeps its space in the layout.
        socialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                blackShade.setVisibility(View.INVISIBLE);
            }
        });
        socialDialog.show();
    }

    /**
     * Appends the raw referralId as the whole query string. With an empty refid preference, the
     * link ends at the question mark.
     */
    public String getReferralLink() {
        return "http://referral.example/ref/?" + referralId;
    }


    // If the rateApp button is clicked ,
    // This should redirect the user to google play store app entry
    private void rateApp() {
        // Tries the market scheme first. If no store app handles it, startActivity throws
        // ActivityNotFoundException and the web listing is tried instead, but only after
        // resolveActivity confirms something can open it; otherwise a toast is shown. The flags
        // open the store in its own document task that is not kept in history.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://play.google.com/store/apps/details?id="
                    + context.getPackageName()));
            if (i.resolveActivity(context.getPackageManager()) != null) {
                startActivity(i);
            } else {
                Toast.makeText(context, "No App to handle this request",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Redraws the timers every time the dashboard returns to the foreground. This picks up the
     * configured interval after the first setup and any check-in stored meanwhile, then passes 1
     * to the host's updateNavigation.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refresh video timers
        refreshVideoStatus();
        ((HostActivity) context).updateNavigation(1);
    }

    /**
     * AdColony reward for slot 3. Each delivered reward posts videoCredit coins labelled Gold
     * Video and then redraws the timers.
     */
    @Override
    public void onReward(com.adcolony.sdk.AdColonyReward reward) {
        addVideoCoins(0, videoCredit, "Gold Video");
        refreshVideoStatus();
    }

    /**
     * AppLovin's verified reward for slot 1, labelled Diamond Video. The other listener outcomes
     * below have empty bodies, so a rejected, over-quota, failed or declined view pays nothing.
     */
    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
        addVideoCoins(0, videoCredit, "Diamond Video");
        refreshVideoStatus();
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

    }

    /**
     * Turns an H:M:S string from the daily check-in response into words, for example "05:12:40"
     * becomes "5 Hrs 12 minutes". Fewer than three colon-separated parts throw
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException. Seconds
     * are parsed but not shown.
     */
    public String formatHoursMinutes(String inputStr) {
        String hour, min, sec, formatted;
        String[] split = inputStr.split(":");

        hour = split[0];
        min = split[1];
        sec = split[2];

        int hours = Integer.parseInt(hour);
        int minutes = Integer.parseInt(min);
        int seconds = Integer.parseInt(sec);


        formatted = hours + " Hrs " + minutes + " minutes";
        return formatted;
    }

    /**
     * Same parsing for the video cooldown message, but it keeps minutes and seconds: "00:07:09"
     * gives "7 Minutes 9 seconds". The hour part is dropped, so "01:07:09" reads the same.
     */
    public String formatMinutesSeconds(String inputStr) {
        String hour, min, sec, formatted;
        String[] split = inputStr.split(":");
        hour = split[0];
        min = split[1];
        sec = split[2];

        int hours = Integer.parseInt(hour);
        int minutes = Integer.parseInt(min);
        int seconds = Integer.parseInt(sec);

        formatted = minutes + " Minutes " + seconds + " seconds";

        return formatted;
    }

    /**
     * Maps slot numbers to SDKs: 1 AppLovin, 2 Vungle, 3 AdColony, 4 Chartboost, matching the
     * titles in showVideoDialog and the labels each reward callback posts. It runs only after the
     * server has accepted the check-in, so the slot's cooldown has already started whether or not
     * an ad is available.
     */
    private void playVideoByProvider(int videoProvider) {
        switch (videoProvider) {
            case 1: // Diamond Video
                showAppLovinAd();
                break;
            case 2: // Platinum Video
                playVungleVideo();
                break;
            case 3: // Gold Video
                playAdColonyVideo();
                break;
            case 4: // Silver Video
                showChartboostVideo();
                break;
        }
    }

    /**
     * Plays only if Vungle reports a playable ad for the placement; otherwise nothing happens.
     * When the ad ends, the timers are redrawn whether or not the view earned a reward.
     */
    public void playVungleVideo() {
        if (Vungle.canPlayAd("YOUR_VUNGLE_PLACEMENT_ID")) {
            Vungle.playAd("YOUR_VUNGLE_PLACEMENT_ID", null, new PlayAdCallback() {
                @Override
                public void onAdStart(String s) {

                }

                @Override
                public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                    // Called when the user leaves the ad and control is returned to your application.
                    // Check to see if the user watched the video fully and if so reward them.
                    if (wasSuccessfulView) {
                        addVideoCoins(0, videoCredit, "Platinum Video");
                    }
                    refreshVideoStatus();
                }

                @Override
                public void onError(String placementReferenceId, Throwable throwable) {
                    System.out.println("Error Loading Vungle: "+throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Requests an interstitial from the configured zone and shows it as soon as the request is
     * filled. The reward arrives later through onReward, because initAdColony registered this
     * fragment as the reward listener. No callback handles an unfilled request.
     */
    private void playAdColonyVideo() {
        com.adcolony.sdk.AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID",
                new com.adcolony.sdk.AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial interstitial) {
                        interstitial.show();
                    }
                });
    }

    /**
     * Passes this as the reward listener so that userRewardVerified fires. When no ad is ready,
     * the tap only starts a new load, and a later play has to go through VideoCheckinTask again.
     */
    public void showAppLovinAd() {
        // Show the ad if it is ready, otherwise preload one
        if (appLovinAd.isAdReadyToDisplay()) {
            appLovinAd.show(getActivity(), this, null, null, null);
        } else {
            appLovinAd.preload(null);
        }
    }

    /**
     * Shows only a video that initChartboost cached for the Default location. Payment arrives
     * through chartboostDelegate.
     */
    private void showChartboostVideo() {
        if (Chartboost.hasRewardedVideo("Default")) {
            Chartboost.showRewardedVideo("Default");
        }
    }

    /**
     * Fire-and-forget: the task posts the type, amount and advert label to the coins endpoint, and
     * the caller gets no result. execute() uses AsyncTask's default serial executor, so these and
     * the other tasks run one after another.
     */
    public void addVideoCoins(int type, String amount, String advert){
        new VideoCoinsTask(type,amount,advert).execute();
    }

    /**
     * Loads the cached server config from json_data and applies the fields in order, stopping at
     * the first missing key or malformed JSON. Example: if banner is absent, the coin labels,
     * videoCredit and dailyCredit are applied, but bannerId stays empty, the invite texts keep
     * their layout values and videoInterval stays 30. An empty stored string fails at the
     * JSONObject constructor, so every default remains.
     */
    public void applyJsonConfig() {
        String jsonStr = PreferenceHelper.getString(context, "json_data", "");
        if (jsonStr != null) {
            // load user data
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // Update Video Coin Texts
                videoCoins1.setText(dataObject.getString("video_credit") + " Coins");
                videoCoins2.setText(dataObject.getString("video_credit") + " Coins");
                videoCoins3.setText(dataObject.getString("video_credit") + " Coins");
                videoCoins4.setText(dataObject.getString("video_credit") + " Coins");
                videoCredit = dataObject.getString("video_credit");
                dailyCredit = dataObject.getString("daily_credit");
                bannerId = dataObject.getString("banner");
                String referralCredit = dataObject.getString("invite_credit");
                TextView miniInvite = (TextView) rootView.findViewById(R.id.text_mini_invite);
                miniInvite.setText("Minimum " + dataObject.getString("mini_invite") + " Coins required to claim Invite Bonus");
                referralBonusText.setText(referralCredit + " Coins");
                // Video Timer Interval
                int minInterval = Integer.parseInt(dataObject.getString("video_interval"));
                // video_interval arrives as a string and is parsed separately. It is the last
                // value applied, so any earlier missing key leaves the default interval in place.
                videoInterval = minInterval;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the confirmation dialog for slot 1 to 4 with the provider's title. The button starts
     * VideoCheckinTask, which asks the server before any ad plays. Each tap starts another task,
     * and videoDialog always points at the newest dialog.
     */
    private void showVideoDialog(final int videoProvider) {
        final View blackShade = rootView.findViewById(R.id.shade);
        blackShade.setVisibility(View.VISIBLE);
        videoDialog = new Dialog(context);
        videoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        videoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lWindowParams = videoDialog.getWindow().getAttributes();
        lWindowParams.windowAnimations = R.style.DialogAnimation;
        videoDialog.setContentView(R.layout.dialog_video);
        videoCheckinButton = (ActionProcessButton) videoDialog.findViewById(R.id.btnVideoCheckin);
        TextView title = (TextView) videoDialog.findViewById(R.id.title);
        switch (videoProvider) {
            case 1:
                title.setText("Diamond Video");
                break;
            case 2:
                title.setText("Platinum Video");
                break;
            case 3:
                title.setText("Gold Video");
                break;
            case 4:
                title.setText("Silver Video");
                break;
        }


        videoCheckinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VideoCheckinTask(videoProvider).execute();
            }
        });

        videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                blackShade.setVisibility(View.INVISIBLE);
            }
        });
        videoDialog.show();
    }

    /**
     * Shows dailyCredit as it is currently configured. The button runs DailyCheckinTask, which
     * dismisses this dialog when it handles the response.
     */
    private void showCheckinDialog() {
        final View blackShade = rootView.findViewById(R.id.shade);
        blackShade.setVisibility(View.VISIBLE);
        checkinDialog = new Dialog(context);
        checkinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lWindowParams = checkinDialog.getWindow().getAttributes();
        lWindowParams.windowAnimations = R.style.DialogAnimation;
        checkinDialog.setContentView(R.layout.dialog_checkin);
        dailyCheckinButton = (ActionProcessButton) checkinDialog.findViewById(R.id.btnDailyCheckin);

        TextView title = (TextView) checkinDialog.findViewById(R.id.title);
        TextView description = (TextView) checkinDialog.findViewById(R.id.description);
        title.setText("Daily Checkin");
        description.setText("Earn " + dailyCredit + " Coins for Login Everyday");

        dailyCheckinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DailyCheckinTask().execute();
            }
        });

        checkinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                blackShade.setVisibility(View.INVISIBLE);
            }
        });
        checkinDialog.show();
    }

    /**
     * Submits the pending social task recorded by the social dialog, and does nothing while
     * socialId is 0 or out of range. The reset to 0 happens only in SocialCheckinTask's result
     * handler, so a second call before that handler runs submits the same task again.
     */
    public void performSocialCheckin() {
        System.out.println("Social Checkin: Social ID set is " + socialId);
        switch (socialId) {
            case 1: // FB Like
                new SocialCheckinTask(context, 1).execute();
                break;
            case 2: // Twitter Follow
                new SocialCheckinTask(context, 2).execute();
                break;
            case 3: // FB Share
                new SocialCheckinTask(context, 3).execute();
                break;
            case 4: // Twitter Share
                new SocialCheckinTask(context, 4).execute();
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. Both
     * branches assign status, so its initial value is never returned.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean status = true;
        try {
            packageManager.getPackageInfo(packagename, 0);
            status = true;
        } catch (PackageManager.NameNotFoundException e) {
            status = false;
        }
        return status;
    }

    /**
     * Hides each social tile whose social_checkin_N preference is 1 and shows the rest. The header
     * is hidden only when all four are 1, and this method never makes it visible again.
     */
    public void updateSocialCheckinViews() {
        int socialCheckin1 = PreferenceHelper.getInt(context, "social_checkin_1", 0);
        int socialCheckin2 = PreferenceHelper.getInt(context, "social_checkin_2", 0);
        int socialCheckin3 = PreferenceHelper.getInt(context, "social_checkin_3", 0);
        int socialCheckin4 = PreferenceHelper.getInt(context, "social_checkin_4", 0);

        // Social Checkin Status
        if (socialCheckin1 == 1) {
            socialLayout1.setVisibility(View.GONE);
        } else {
            socialLayout1.setVisibility(View.VISIBLE);
        }
        if (socialCheckin2 == 1) {
            socialLayout2.setVisibility(View.GONE);
        } else {
            socialLayout2.setVisibility(View.VISIBLE);
        }
        if (socialCheckin3 == 1) {
            socialLayout3.setVisibility(View.GONE);
        } else {
            socialLayout3.setVisibility(View.VISIBLE);
        }
        if (socialCheckin4 == 1) {
            socialLayout4.setVisibility(View.GONE);
        } else {
            socialLayout4.setVisibility(View.VISIBLE);
        }
        // Hide Social Header if Done
        if (socialCheckin1 == 1 && socialCheckin2 == 1
                && socialCheckin3 == 1 && socialCheckin4 == 1) {
            socialHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the referral code dialog and points the progressView field at its spinner, so the
     * lookup and link tasks animate inside the dialog. Proceed validates the input and starts
     * ReferralLookupTask. In this code the dialog stays open through both tasks and closes only
     * through Back or a system dismissal.
     */
    private void showReferralDialog() {
        // Show the Referral ID Dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_referral);
        final EditText referralIdInput = (EditText) dialog.findViewById(R.id.user_referralID);
        // From here on, this fragment no longer references the dashboard's own spinner.
        progressView = (CircularProgressView) dialog.findViewById(R.id.progress_view);
        CardView proceedButton = (CardView) dialog.findViewById(R.id.btnProceed);
        CardView backButton = (CardView) dialog.findViewById(R.id.btnBack);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean referralIdValid = validateReferralId(referralIdInput);
                if (referralIdValid) {
                    // Passes the raw text, which ReferralLookupTask places directly into the URL
                    // path.
                    new ReferralLookupTask(referralIdInput.getText().toString()).execute();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Accepts exactly eight characters of any kind. Empty input gets Enter Referral ID, and any
     * other length gets Invalid Referral ID; a seven-character code, for example, is rejected.
     */
    public Boolean validateReferralId(EditText referralIdInput) {
        if (referralIdInput.getText().toString().isEmpty()) {
            referralIdInput.setError("Enter Referral ID");
            return false;
        } else if (referralIdInput.getText().length() < 8 || referralIdInput.getText().length() > 8) {
            referralIdInput.setError("Invalid Referral ID");
            return false;
        } else {
            return true;
        }
    }

    /**
     * POSTs an empty body to the daily check-in endpoint for the stored refid. The server's
     * message field carries data: on status 1 and 2 it is saved as last_checkin, and on status 2
     * it is also read as an H:M:S wait. Any network or JSON failure leaves status 0, which just
     * closes the dialog.
     */
    public class DailyCheckinTask extends AsyncTask<Void, Void, Void> {

        private String response = null;
        private Boolean hasError = true;
        private String errorMessage = "Connection Error";
        private Integer status = 0;
        private Integer statusFallback = 0;
        Context context;
        String refId;

        @Override
        protected Void doInBackground(Void... voids) {
            sendDailyCheckin();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleDailyCheckinResult(aVoid);
        }

        // CONSTRUCTOR
        public DailyCheckinTask() {
            context = DashboardFragment.this.context;
            // refid is read once at construction, on the UI thread. An empty value still sends a
            // request to the endpoint path with nothing appended.
            refId = PreferenceHelper.getString(DashboardFragment.this.context, "refid", "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dailyCheckinButton.setProgress(1);
            dailyCheckinButton.setText("Checkin In...");
        }

        /**
         * Runs on the AsyncTask worker thread. On IOException, response stays null and parsing is
         * skipped. Otherwise status comes straight from the server, so an unexpected value reaches
         * the handler unchanged and matches no case.
         */
        protected void sendDailyCheckin(Void... arg0) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                // Each task builds its own client with one-minute connect, write and read limits,
                // so a stalled server can hold the task, and the serial queue behind it, for
                // minutes.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();

                // OkHttp needs a request body for POST, so an empty one with no media type is
                // sent.
                RequestBody formBody = RequestBody.create(null, new byte[0]);

                Request request = new Request.Builder()
                        .url("https://api.example/api/v1/user/checkin/" + refId)
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .build();

                // body().string() reads the whole body regardless of HTTP status, so an error page
                // reaches the JSON parser and becomes status 0.
                response = client.newCall(request).execute().body().string();
                System.out.println("Daily Checkin: " + response);
            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                errorMessage = "Checkin Error";
            }

            if (response != null) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    hasError = mainObject.getBoolean("error");
                    errorMessage = mainObject.getString("message");
                    status = mainObject.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                    errorMessage = "Checkin Error";
                    // Records the raw body as an event. The cast requires the host activity to be
                    // HostActivity.
                    AppUtils.trackEvent(((HostActivity) DashboardFragment.this.context).getApplication(), "ERROR_CHECKIN", response);
                }
            }
        }

        /**
         * Runs on the UI thread. It resets the button and dismisses checkinDialog before the
         * switch, so every outcome closes the dialog; status 0 ends with no toast.
         */
        protected void handleDailyCheckinResult(Void aVoid) {
            dailyCheckinButton.setProgress(0);
            checkinDialog.dismiss();
            switch (status) {
                case 0: // Error in Connection
                    break;
                case 1: // checkin success
                    PreferenceHelper.setString(DashboardFragment.this.context, "last_checkin", errorMessage);
                    AppUtils.showToast("Check-In Successful", DashboardFragment.this.context);
                    break;

                case 2: // checkin failed
                    // On refusal, last_checkin receives the wait text instead of a timestamp, so
                    // the key can hold either form. formatHoursMinutes throws unless the message
                    // has the H:M:S shape.
                    PreferenceHelper.setString(DashboardFragment.this.context, "last_checkin", errorMessage);
                    String txt = "Please Try after " + formatHoursMinutes(errorMessage);
                    AppUtils.showToast(txt, DashboardFragment.this.context);
                    break;
            }
        }
    }

    /**
     * Asks the server to open a video slot before any ad plays. The provider field carries the
     * slot number. On status 1 the message is stored as that slot's video_checkin value, which
     * must parse as yyyy-MM-dd HH:mm:ss for the countdown to work. Status 2 means the slot is
     * cooling down, and the message is read as an H:M:S wait.
     */
    public class VideoCheckinTask extends AsyncTask<Void, Void, Void> {

        private String response = null;
        private Boolean hasError = true;
        private String errorMessage = "Connection Error";
        private Integer status = 0;
        private Integer lastStatus = 0;
        Context context;
        String refId;
        int provider;

        @Override
        protected Void doInBackground(Void... voids) {
            sendVideoCheckin();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleVideoCheckinResult(aVoid);
        }

        // CONSTRUCTOR
        public VideoCheckinTask(int provider) {
            context = DashboardFragment.this.context;
            refId = PreferenceHelper.getString(DashboardFragment.this.context, "refid", "");
            this.provider = provider;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress 1 puts the ActionProcessButton into its loading state until
            // handleVideoCheckinResult sets it back to 0.
            videoCheckinButton.setProgress(1);
            videoCheckinButton.setText("Loading Videos");
        }

        protected void sendVideoCheckin(Void... arg0) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();

                // The slot number 1 to 4 is sent as text; it is the same number used in the
                // video_checkin preference key.
                FormBody formBody = new FormBody.Builder()
                        .add("provider", String.valueOf(provider))
                        .build();

                Request request = new Request.Builder()
                        .url("https://api.example/api/v1/video/checkin/" + refId)
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .build();

                response = client.newCall(request).execute().body().string();

            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                errorMessage = "Checkin Error";
            }

            // The timestamp is saved here, on the worker thread, before onPostExecute plays the
            // ad, so the cooldown is recorded even if no ad is shown.
            if (response != null) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    hasError = mainObject.getBoolean("error");
                    errorMessage = mainObject.getString("message");
                    status = mainObject.getInt("status");
                    if (status == 1) {
                        // Store the checkin time for the provider
                        switch (provider) {
                            case 1: // Diamond
                                PreferenceHelper.setString(DashboardFragment.this.context, "video_checkin_1", errorMessage);
                                break;
                            case 2: // Platinum
                                PreferenceHelper.setString(DashboardFragment.this.context, "video_checkin_2", errorMessage);
                                break;
                            case 3: // Gold
                                PreferenceHelper.setString(DashboardFragment.this.context, "video_checkin_3", errorMessage);
                                break;
                            case 4: // Silver
                                PreferenceHelper.setString(DashboardFragment.this.context, "video_checkin_4", errorMessage);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                    errorMessage = "Checkin Error";
                    AppUtils.trackEvent(((HostActivity) DashboardFragment.this.context).getApplication(), "ERROR_CHECKIN", response);
                }
            }
        }

        /**
         * Closes the dialog for every status. On success it plays the provider's ad; on status 2
         * it shows the remaining wait and redraws the timers. On success the timers are not
         * redrawn here, so the slot can show Watch Now until a reward callback or onResume redraws
         * it.
         */
        protected void handleVideoCheckinResult(Void aVoid) {
            videoCheckinButton.setProgress(0);
            videoDialog.dismiss();
            switch (status) {
                case 0: // Error in Connection
                    break;
                case 1: // video checkin success
                    // Play Video
                    playVideoByProvider(provider);
                    break;

                case 2: // video checkin failed
                    String txt = "Please Try after " + formatMinutesSeconds(errorMessage);
                    AppUtils.showToast(txt, DashboardFragment.this.context);
                    // Redraws from the timestamp already stored on this device, which may differ
                    // from the wait the server just reported.
                    refreshVideoStatus();
                    break;
            }
        }
    }

    /**
     * POSTs the social task number as the site field to the user's socialcheckin endpoint. On
     * status 0 or 1 it clears the fragment's pending socialId. No tile is hidden here; tiles
     * change only when updateSocialCheckinViews next reads the preferences.
     */
    public class SocialCheckinTask extends AsyncTask<Void, Void, Void> {

        private String response = null;
        private Boolean hasError = true;
        private Integer status = 0;
        Context context;
        String refId;
        /**
         * Shadows the fragment's socialId, which is why the handler writes through
         * DashboardFragment.this.
         */
        int socialId;

        @Override
        protected Void doInBackground(Void... voids) {
            sendSocialCheckin();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleSocialResult(aVoid);
        }

        // CONSTRUCTOR
        public SocialCheckinTask(Context context, int socialId) {
            // Unlike the other tasks, this one receives its context as an argument;
            // performSocialCheckin passes the fragment's context.
            this.context = context;
            refId = PreferenceHelper.getString(context, "refid", "");
            this.socialId = socialId;
        }

        protected void sendSocialCheckin(Void... arg0) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();

                FormBody formBody = new FormBody.Builder()
                        .add("site", String.valueOf(socialId))
                        .build();

                Request request = new Request.Builder()
                        .url("https://api.example/api/v1/user/" + refId + "/socialcheckin")
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .build();

                response = client.newCall(request).execute().body().string();

                System.out.println(response);
            } catch (IOException e) {
                e.printStackTrace();
                status = 0;

            }

            if (response != null) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    hasError = mainObject.getBoolean("error");
                    status = mainObject.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                }
            }
        }

        /**
         * Status 0 and 1 both clear the pending task. Any other status leaves socialId set, so the
         * next performSocialCheckin sends it again.
         */
        protected void handleSocialResult(Void aVoid) {
            switch (status) {
                case 0: // Error in Connection
                    // Reset pending social checkin
                    DashboardFragment.this.socialId = 0;
                    System.out.println(response);
                    break;
                case 1: // social checkin success
                    // Reset pending social checkin
                    DashboardFragment.this.socialId = 0;
                    System.out.println(response);
                    break;
            }
        }

    }

    /**
     * GETs the public details for the typed referral ID. status becomes 1 only when user_detail
     * with first_name and is_active and the top-level referral_id all parse; a missing field
     * counts as an invalid ID.
     */
    public class ReferralLookupTask extends AsyncTask<Void, Void, Void> {

        private String response = null;
        private Boolean hasError = true;
        private String errorMessage = "Connection Error";
        private Integer status = 0;
        Context context;
        String referralId;
        LoginCredentials userInfo;

        @Override
        protected Void doInBackground(Void... voids) {
            lookupReferral();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleLookupResult(aVoid);
        }

        // CONSTRUCTOR
        public ReferralLookupTask(String refId) {
            context = DashboardFragment.this.context;
            referralId = refId;
        }

        /**
         * Shows the spinner that progressView holds, which is the referral dialog's after
         * showReferralDialog. The animation restarts either way.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        protected void lookupReferral(Void... arg0) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();

                Request request = new Request.Builder()
                        .url("https://api.example/api/v1/info/referral/" + referralId)
                        .get()
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .build();

                response = client.newCall(request).execute().body().string();

                System.out.println(response);
            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                errorMessage = "Connection Error";
            }

            if (response != null) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    hasError = mainObject.getBoolean("error");
                    // Get User Details
                    JSONObject userDetail = mainObject.getJSONObject("user_detail");
                    userInfo = new LoginCredentials();
                    userInfo.setName(userDetail.getString("first_name"));
                    userInfo.setIsActive(userDetail.getString("is_active"));
                    userInfo.setReferralId(mainObject.getString("referral_id"));
                    // status is set here rather than read from the response, so reaching this line
                    // means every field above was present.
                    status = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                    errorMessage = "Connection Error";
                }
            }

        }

        /**
         * Hides the spinner before the switch. Status 0 covers both network and parsing failures,
         * so both show Invalid Referral ID.
         */
        protected void handleLookupResult(Void aVoid) {
            progressView.setVisibility(View.GONE);
            switch (status) {
                case 0: // Error in Connection
                    AppUtils.showToast("Invalid Referral ID", context);
                    break;
                case 1: // can proceed to referral
                    if (userInfo.getIsActive().contains("Y")) {
                        // Only an is_active value containing Y continues. The link task receives
                        // the referral_id returned by the server, not the raw input.
                        new ReferralLinkTask(userInfo.getReferralId()).execute();
                    } else {
                        AppUtils.showToast("This Referral ID is Disabled", context);
                    }
                    break;
            }
        }
    }

    /**
     * POSTs the looked-up code as referral_id to the invite endpoint for the user's own refid,
     * then maps the server's status 0 to 4 to toasts; any other status shows nothing. Nothing here
     * closes the referral dialog or changes the claimed flag that onClick reads.
     */
    public class ReferralLinkTask extends AsyncTask<Void, Void, Void> {

        private String response = null;
        private Boolean hasError = true;
        private String errorMessage = "Connection Error";
        private Integer status = 0;
        Context context;
        String referralId;
        String referralCode;

        @Override
        protected Void doInBackground(Void... voids) {
            linkReferral();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleLinkResult(aVoid);
        }

        // CONSTRUCTOR
        public ReferralLinkTask(String referralCode) {
            context = DashboardFragment.this.context;
            referralId = PreferenceHelper.getString(DashboardFragment.this.context, "refid", "");
            this.referralCode = referralCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        /**
         * On either failure path, hasError, status and errorMessage are reset together, so the
         * handler sees a consistent status 0.
         */
        protected void linkReferral(Void... arg0) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();

                FormBody formBody = new FormBody.Builder()
                        .add("referral_id", referralCode)
                        .build();

                Request request = new Request.Builder()
                        .url("https://api.example/api/v1/user/invite/" + referralId)
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .build();

                response = client.newCall(request).execute().body().string();

                System.out.println(response);
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
                status = 0;
                errorMessage = "Connection Error";
            }

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    hasError = jsonObject.getBoolean("error");
                    status = jsonObject.getInt("status");
                    errorMessage = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    hasError = true;
                    status = 0;
                    errorMessage = "Connection Error";
                }
            }
        }

        /**
         * Hides the spinner first, so every status, including unmapped ones, ends the loading
         * state.
         */
        protected void handleLinkResult(Void aVoid) {
            progressView.setVisibility(View.GONE);
            switch (status) {
                case 0: // Invalid referral id
                    Toast.makeText(context, "Failed to Link referral", Toast.LENGTH_LONG).show();
                    break;
                case 1: // Success
                    Toast.makeText(context, "Referral Bonus Claimed", Toast.LENGTH_LONG).show();
                    break;
                case 2: // Already used referral code
                    Toast.makeText(context, "This Referral ID is Disabled", Toast.LENGTH_LONG).show();
                    break;
                case 3: // Inactive Refid
                    Toast.makeText(context, "Failed to Link referral", Toast.LENGTH_LONG).show();
                    break;
                case 4: // insufficient balance
                    Toast.makeText(context, "Insufficient Balance", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Reports a rewarded view: the type, the advert label such as Gold Video, and the amount go to
     * the coins endpoint for refid. The outcome is only recorded in errorMessage; nothing is shown
     * or stored.
     */
    public class VideoCoinsTask extends AsyncTask<Void, Void, Void> {

        private String response = null;
        private Boolean hasError = true;
        private String errorMessage = "Connection Error";
        private Integer status = 0;
        Context context;
        String refId;
        int type;
        String amount;
        String advert;

        @Override
        protected Void doInBackground(Void... voids) {
            sendVideoCoins();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleVideoCoinsResult(aVoid);
        }

        // CONSTRUCTOR
        public VideoCoinsTask(int type, String amount, String advert) {
            context = DashboardFragment.this.context;
            refId = PreferenceHelper.getString(DashboardFragment.this.context, "refid", "");
            this.type = type;
            this.amount = amount;
            this.advert = advert;
        }

        protected void sendVideoCoins(Void... arg0) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();

                FormBody formBody = new FormBody.Builder()
                        .add("type", String.valueOf(type))
                        .add("advert", advert)
                        .add("amount", String.valueOf(amount))
                        .build();

                Request request = new Request.Builder()
                        .url("https://api.example/api/v1/video/coins/" + refId)
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .build();

                // On IOException this assignment never happens, so the logEvent call that follows
                // reports a null response.
                response = client.newCall(request).execute().body().string();

                System.out.println(response);
            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                errorMessage = "Connection Error";
                ((HostActivity) DashboardFragment.this.context).logEvent("ERROR_UPDATE_VIDEO_COINS", response);
            }

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    hasError = jsonObject.getBoolean("error");
                    status = jsonObject.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                    errorMessage = "Connection Error";
                    ((HostActivity) DashboardFragment.this.context).logEvent("ERROR_UPDATE_VIDEO_COINS", response);
                }
            }
        }

        /**
         * Only labels the outcome inside the task, so nothing on screen shows whether the coins
         * were credited.
         */
        protected void handleVideoCoinsResult(Void aVoid) {
            switch (status) {
                case 0: // Failed
                    errorMessage = "failed";
                    break;
                case 1: // Success
                    errorMessage = "success";
                    break;
            }
        }
    }
}
