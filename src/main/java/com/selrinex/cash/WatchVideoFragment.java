/*
 * Shows four ad-video slots that each unlock after a cooldown, and pays coins once a rewarded
 * video finishes. Each slot's last check-in time is kept in preferences under video_checkin_1 to
 * video_checkin_4. updateVideoButtons compares that time with the current GMT time and shows
 * either "Watch Now" or a live countdown with a progress bar. Tapping a slot opens a dialog whose
 * button posts a check-in to the server; on success the returned time is stored and that slot's
 * network plays a video (1 AppLovin, 2 Chartboost, 3 Vungle, 4 AdColony). Each network's reward
 * callback posts the coin amount through CoinUpdateTask and redraws the slots.
 */
package com.selrinex.cash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.view.CircularProgressView;
import lorrora.view.RobotoTextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdColony and AppLovin reward callbacks arrive on this fragment directly, while Chartboost
 * rewards come through chartboostDelegate and Vungle rewards through an inline PlayAdCallback.
 */
public class WatchVideoFragment extends android.support.v4.app.Fragment implements View.OnClickListener, com.adcolony.sdk.AdColonyRewardListener, AppLovinAdRewardListener {

    TextView timeLeftText1;
    TextView timeLeftText2;
    TextView timeLeftText3;
    TextView timeLeftText4;

    RobotoTextView coinsText1;
    RobotoTextView coinsText2;
    RobotoTextView coinsText3;
    RobotoTextView coinsText4;
    private View rootView = null;

    CircularProgressView progressView;
    ProgressBar progressBar1;
    ProgressBar progressBar2;
    ProgressBar progressBar3;
    ProgressBar progressBar4;

    private boolean initialized = false;

    /**
     * Coin amount sent with every reward; loadVideoConfig replaces it with "video_credit" from the
     * cached config.
     */
    String rewardCredit = "1";
    /**
     * Cooldown per slot in minutes, replaced by "video_interval" from config; it drives the unlock
     * test, the countdown length and the progress scale.
     */
    int videoIntervalMinutes = 30;
    private Context appContext;
    private Dialog videoDialog;
    private ActionProcessButton checkinButton;
    private LinearLayout layoutVideo1;
    private LinearLayout layoutVideo2;
    private LinearLayout layoutVideo3;
    private LinearLayout layoutVideo4;
    /**
     * Filled by loadVideoConfig, so loadBannerAd must run after it.
     */
    String bannerAdUnitId = "";
    private AppLovinIncentivizedInterstitial rewardedInterstitial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated only once and returned again when the fragment's view is recreated,
        // so the views found in onActivityCreated stay the ones on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_watchnearn, container, false);
        }
        AppUtils.trackScreen(getActivity().getApplication(), "Invite Friends");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs once per fragment instance; later calls keep the listeners and ad SDK setup
        // already done on the same cached root view.
        if (!initialized) {
            initialized = true;
            appContext = getActivity();
            rootView = getView();

            ((HostActivity) appContext).setToolbarTitle("Watch Video & Earn");

            if (rootView != null) {
                coinsText1 = rootView.findViewById(R.id.video_coins1);
                coinsText2 = rootView.findViewById(R.id.video_coins2);
                coinsText3 = rootView.findViewById(R.id.video_coins3);
                coinsText4 = rootView.findViewById(R.id.video_coins4);

                progressView = rootView.findViewById(R.id.progress_view);
                progressBar1 = rootView.findViewById(R.id.progressbar_1);
                progressBar2 = rootView.findViewById(R.id.progressbar_2);
                progressBar3 = rootView.findViewById(R.id.progressbar_3);
                progressBar4 = rootView.findViewById(R.id.progressbar_4);

                timeLeftText1 = rootView.findViewById(R.id.timeLeft1);
                timeLeftText2 = rootView.findViewById(R.id.timeLeft2);
                timeLeftText3 = rootView.findViewById(R.id.timeLeft3);
                timeLeftText4 = rootView.findViewById(R.id.timeLeft4);

                progressBar1.getProgressDrawable().setColorFilter(ContextCompat.getColor(appContext, R.color.color1), PorterDuff.Mode.SRC_IN);
                progressBar2.getProgressDrawable().setColorFilter(ContextCompat.getColor(appContext, R.color.color2), PorterDuff.Mode.SRC_IN);
                progressBar3.getProgressDrawable().setColorFilter(ContextCompat.getColor(appContext, R.color.color1), PorterDuff.Mode.SRC_IN);
                progressBar4.getProgressDrawable().setColorFilter(ContextCompat.getColor(appContext, R.color.color1), PorterDuff.Mode.SRC_IN);

                // This first render uses the default 30-minute interval because the config is
                // loaded below; onResume, which runs after this, renders again with the configured
                // interval.
                updateVideoButtons();

                layoutVideo1 = rootView.findViewById(R.id.layout_video_1);
                layoutVideo2 = rootView.findViewById(R.id.layout_video_2);
                layoutVideo3 = rootView.findViewById(R.id.layout_video_3);
                layoutVideo4 = rootView.findViewById(R.id.layout_video_4);

                layoutVideo1.setOnClickListener(this);
                layoutVideo2.setOnClickListener(this);
                layoutVideo3.setOnClickListener(this);
                layoutVideo4.setOnClickListener(this);

                initAds();
                // Must precede loadBannerAd, which reads the banner unit id set here.
                loadVideoConfig();
                loadBannerAd();
            }
        }
    }

    /**
     * Adds a large AdMob banner to native_AdView; the surrounding layout_native is shown when an
     * ad loads and hidden when loading fails.
     */
    private void loadBannerAd() {
        final LinearLayout adContainer = rootView.findViewById(R.id.native_AdView);
        final LinearLayout adcontainerNative = rootView.findViewById(R.id.layout_native);

        /** Make an AdView object**/
        AdView admobAdView = new AdView(appContext);
        admobAdView.setAdSize(AdSize.LARGE_BANNER);

        /* Set the Ad Unit ID*/

        admobAdView.setAdUnitId(bannerAdUnitId);

        admobAdView.loadAd(new AdRequest.Builder().build());


        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adcontainerNative.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adcontainerNative.setVisibility(View.GONE);

            }
        });

        adContainer.addView(admobAdView);
    }

    /**
     * Only these three networks are prepared ahead of a tap; Vungle readiness is checked only when
     * its slot is played.
     */
    private void initAds() {
        setupAdColony();
        setupAppLovin();
        setupChartboost();
    }

    private void setupChartboost() {
        Chartboost.setActivityCallbacks(false);
        Chartboost.setDelegate(chartboostDelegate);

        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        // Caches a video for the "Default" location so showChartboostAd finds one ready; the
        // reward arrives in chartboostDelegate.
        Chartboost.cacheRewardedVideo("Default");
    }

    private void setupAppLovin() {
        rewardedInterstitial = AppLovinIncentivizedInterstitial.create(getActivity());
        // Preloads so the first tap can show an ad; showAppLovinAd preloads again when nothing is
        // ready.
        rewardedInterstitial.preload(null);
    }

    private void setupAdColony() {
        com.adcolony.sdk.AdColony.configure(getActivity(), "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");

        // Routes AdColony rewards to onReward.
        com.adcolony.sdk.AdColony.setRewardListener(this);
    }

    /**
     * The same rule is applied to each of the four slots: a slot unlocks once more than
     * videoIntervalMinutes whole minutes have passed since its stored check-in; otherwise a
     * countdown starts on its text and its bar shows how much of the cooldown has passed.
     */
    private void updateVideoButtons() {
        String chkin1 = PreferenceHelper.getString(appContext, "video_checkin_1", "");
        String chkin2 = PreferenceHelper.getString(appContext, "video_checkin_2", "");
        String chkin3 = PreferenceHelper.getString(appContext, "video_checkin_3", "");
        String chkin4 = PreferenceHelper.getString(appContext, "video_checkin_4", "");

        // A check-in that fails to parse counts from the epoch, so the elapsed value is huge and
        // the slot shows Watch Now. When elapsed minutes equal the interval, the real remaining
        // time is zero or negative, so the countdown finishes at once and also shows Watch Now.
        if (getMinutesSinceCheckin(chkin1) > videoIntervalMinutes) {
            timeLeftText1.setText("Watch Now");
            progressBar1.setVisibility(View.GONE);
        } else {
            startCountdown(getTimeUntilNextVideo(chkin1), timeLeftText1, progressBar1);
            // Example with a 30-minute interval and 12 minutes remaining: 100 - 1200 / 30 = 60
            // percent.
            progressBar1.setProgress(toProgressPercent(Long.parseLong(getRemainingMinutes(chkin1))));
            progressBar1.setVisibility(View.VISIBLE);
        }


        if (getMinutesSinceCheckin(chkin2) > videoIntervalMinutes) {
            timeLeftText2.setText("Watch Now");
            progressBar2.setVisibility(View.GONE);
        } else {
            startCountdown(getTimeUntilNextVideo(chkin2), timeLeftText2, progressBar2);
            progressBar2.setProgress(toProgressPercent(Long.parseLong(getRemainingMinutes(chkin2))));
            progressBar2.setVisibility(View.VISIBLE);
        }

        if (getMinutesSinceCheckin(chkin3) > videoIntervalMinutes) {
            timeLeftText3.setText("Watch Now");
            progressBar3.setVisibility(View.GONE);
        } else {
            startCountdown(getTimeUntilNextVideo(chkin3), timeLeftText3, progressBar3);
            progressBar3.setProgress(toProgressPercent(Long.parseLong(getRemainingMinutes(chkin3))));
            progressBar3.setVisibility(View.VISIBLE);
        }

        if (getMinutesSinceCheckin(chkin4) > videoIntervalMinutes) {
            timeLeftText4.setText("Watch Now");
            progressBar4.setVisibility(View.GONE);
        } else {
            startCountdown(getTimeUntilNextVideo(chkin4), timeLeftText4, progressBar4);
            progressBar4.setProgress(toProgressPercent(Long.parseLong(getRemainingMinutes(chkin4))));
            progressBar4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whole minutes left, as a string that the caller parses back; with an interval of 30 and 18
     * minutes elapsed this gives "12".
     */
    public String getRemainingMinutes(String lastCheckin) {
        return (videoIntervalMinutes - getMinutesSinceCheckin(lastCheckin)) + "";
    }

    /**
     * Milliseconds until the slot unlocks, from the interval minus the elapsed time; with 30
     * minutes and 17 min 26 s elapsed, 1,800,000 - 1,046,000 = 754,000.
     */
    public long getTimeUntilNextVideo(String lastCheckin) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The current time is rendered as GMT wall-clock text and then parsed with the same
        // default-zone formatter as the stored check-in, so both sides share one zone; the
        // difference is right when the stored string is a GMT time.
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        String currentTime = sdf.format(new Date());

        long diff = 0L;
        long currentTimeMsec = 0L;
        long lastCheckinMsec = 0L;
        try {
            Date d1 = formatter.parse(lastCheckin);
            Date d2 = formatter.parse(currentTime);

            lastCheckinMsec = d1.getTime();
            currentTimeMsec = d2.getTime();

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        diff = currentTimeMsec - lastCheckinMsec;
        return (videoIntervalMinutes * 60 * 1000) - diff;
    }

    /**
     * Turns remaining minutes into the share of the cooldown already passed: 0 remaining gives
     * 100, a full interval remaining gives 0.
     */
    public int toProgressPercent(long progressValue) {
        int percent = 0;
        // Integer division truncates; 7 minutes remaining of 30 gives 700 / 30 = 23, so 77.
        percent = 100 - (int) (progressValue * 100 / videoIntervalMinutes);
        return percent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The slot number becomes the provider number that the dialog, the check-in task and the
     * preference key all use.
     */
    public void onClick(View view) {
        switch (view.getId()) {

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
        }
    }

    /**
     * Whole minutes since the check-in, truncated. The current time is parsed first, so a check-in
     * that fails to parse leaves the current time set and the check-in at 0, giving a very large
     * value.
     */
    public long getMinutesSinceCheckin(String lastCheckin) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        String currentTime = sdf.format(new Date());


        long diff = 0L;
        long currentTimeMsec = 0L;
        long lastCheckinMsec = 0L;
        try {
            Date d2 = formatter.parse(currentTime);
            currentTimeMsec = d2.getTime();
            Date d1 = formatter.parse(lastCheckin);

            lastCheckinMsec = d1.getTime();

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // Example: 1,046,000 ms / 60 / 1000 = 17 whole minutes.
        diff = (currentTimeMsec - lastCheckinMsec) / 60 / 1000;

        System.out.println("Time Difference: " + diff);
        System.out.println("Current Time: " + currentTimeMsec + "\nLast Checkin Time: " + lastCheckinMsec);
        return diff;
    }

    /**
     * Counts the given milliseconds down in one-second ticks on the slot's text; the progress bar
     * keeps the value set by the caller and is only hidden when the timer finishes.
     */
    private void startCountdown(long ms, final TextView textView, final ProgressBar progressBar) {
        // The slot's running timer is kept on its text view and cancelled before a new one starts.
        if (textView.getTag() instanceof CountDownTimer) ((CountDownTimer) textView.getTag()).cancel();
        textView.setTag(new CountDownTimer(ms, 1000) {

            public void onTick(long millisUntilFinished) {
                // Minutes and seconds are taken modulo the hour and the minute; 754,000 ms gives
                // "12 min, 34 sec", and any whole hours are left out of the text.
                String s = String.format("%02d min, %02d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                textView.setText(s);
            }

            public void onFinish() {
                textView.setText("Watch Now");
                progressBar.setVisibility(View.GONE);
            }
        }.start());
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every slot when the fragment returns to the front, for example after an ad
        // closes, using the interval loaded from config.
        updateVideoButtons();
    }

    @Override
    public void onReward(com.adcolony.sdk.AdColonyReward adColonyReward) {
        awardCoins(0, rewardCredit, "ADColony");
        updateVideoButtons();
    }

    /**
     * Expects three colon-separated integer fields; "00:12:05" gives "12 Minutes 5 seconds", and
     * the hours field is not part of the text. Fewer than three fields or non-numeric parts throw.
     */
    public String formatDuration(String remainingTime) {
        String formatted = "";
        String[] timeArray = remainingTime.split(":");
        int hours = Integer.parseInt(timeArray[0]);
        int minutes = Integer.parseInt(timeArray[1]);
        int seconds = Integer.parseInt(timeArray[2]);


        formatted = minutes + " Minutes " + seconds + " seconds";


        return formatted;
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
        awardCoins(0, rewardCredit, "Applovin");
        updateVideoButtons();
    }

    /**
     * These AppLovin outcomes pay nothing; the slot keeps the countdown started by its check-in.
     */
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
     * Uses the same numbering as the dialog titles and check-in keys; any other value shows
     * nothing.
     */
    private void showAdForProvider(int provider) {
        switch (provider) {
            case 1:
                showAppLovinAd();
                break;
            case 2:
                showChartboostAd();
                break;
            case 3:
                showVungleAd();
                break;
            case 4:
                showAdColonyAd();
                break;
            default:
                break;
        }
    }

    /**
     * Only a completed rewarded video pays; a load failure is ignored.
     */
    private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {

        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            awardCoins(0, rewardCredit, "Chartboost");
            updateVideoButtons();
        }
    };

    /**
     * Plays only when the placement has an ad ready; otherwise nothing is shown, while the
     * check-in stored just before stays in place.
     */
    public void showVungleAd() {

        if (Vungle.canPlayAd("YOUR_VUNGLE_PLACEMENT_ID")) {
            Vungle.playAd("YOUR_VUNGLE_PLACEMENT_ID", null, new PlayAdCallback() {
                @Override
                public void onAdStart(String id) {

                }

                @Override
                public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                    // Coins are paid only when the video ran to the end.
                    if (completed) {
                        awardCoins(0, rewardCredit, "Vungle");
                        updateVideoButtons();
                    }
                }

                @Override
                public void onError(String id, Throwable error) {
                    System.out.println("Error Loading Vungle: " + error.getLocalizedMessage());
                }
            });
        }
    }

    private void showAdColonyAd() {

        // Requests an ad for the zone and shows it once filled; the reward then arrives in
        // onReward through the listener set in setupAdColony.
        com.adcolony.sdk.AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", new com.adcolony.sdk.AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
                ad.show();
            }
        });

    }

    public void showAppLovinAd() {
        // If nothing is ready, this tap only starts a preload and shows no ad.
        if (rewardedInterstitial.isAdReadyToDisplay()) {
            rewardedInterstitial.show(getActivity(), this, null, null, null);
        } else {
            // We need to preload an interstitial
            rewardedInterstitial.preload(null);
        }
    }


    private void showChartboostAd() {
        // Shows only when a video is cached for "Default".
        if (Chartboost.hasRewardedVideo("Default")) {
            Chartboost.showRewardedVideo("Default");
        }
    }


    /**
     * Starts the coin post on a background task; its outcome is not shown to the user.
     */
    public void awardCoins(int type, String amount, String provider) {
        CoinUpdateTask task = new CoinUpdateTask(type, amount, provider);
        task.execute();
    }

    /**
     * Reads the "data" object of the cached JSON for video_credit, banner and video_interval. A
     * missing key throws and skips every assignment after it; for example, without "banner" the
     * interval stays at 30.
     */
    public void loadVideoConfig() {
        String jsonData = PreferenceHelper.getString(appContext, "json_data", "");
        if (jsonData != null) {
            JSONObject videoConfig = null;
            try {
                videoConfig = new JSONObject(jsonData);
                JSONObject jsonObject = videoConfig.getJSONObject("data");

                coinsText1.setText(jsonObject.getString("video_credit") + " Coins");
                coinsText2.setText(jsonObject.getString("video_credit") + " Coins");
                coinsText3.setText(jsonObject.getString("video_credit") + " Coins");
                coinsText4.setText(jsonObject.getString("video_credit") + " Coins");

                rewardCredit = jsonObject.getString("video_credit");
                bannerAdUnitId = jsonObject.getString("banner");
                videoIntervalMinutes = Integer.parseInt(jsonObject.getString("video_interval"));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Shows a shade view behind the dialog, and the dismiss listener hides it again.
     */
    private void showVideoDialog(final int adProvider) {

        final View view = rootView.findViewById(R.id.shade);
        view.setVisibility(View.VISIBLE);


        videoDialog = new Dialog(appContext);
        videoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        videoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        videoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        videoDialog.setContentView(R.layout.dialog_video);

        checkinButton = videoDialog.findViewById(R.id.btnVideoCheckin);
        TextView title = videoDialog.findViewById(R.id.title);

        switch (adProvider) {
            case 1:
                title.setText("Applovin");
                break;
            case 2:
                title.setText("Chartboost");
                break;
            case 3:
                title.setText("Vungle");
                break;
            case 4:
                title.setText("ADColony");
                break;
            default:
                break;

        }

        // Each tap starts a new check-in task for this slot's provider.
        checkinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VideoCheckinTask videoCheckinTask = new VideoCheckinTask(adProvider);
                videoCheckinTask.execute();
            }
        });

        videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                view.setVisibility(View.INVISIBLE);
            }
        });


        videoDialog.show();
    }


    /**
     * Posts the provider number to the check-in endpoint for the stored refid. The server status
     * decides the outcome: 1 stores the returned time under the slot's key and plays the ad, and 2
     * shows the wait time as a toast.
     */
    public class VideoCheckinTask extends AsyncTask<Void, Object, Void> {
        private String responseBody = null;
        private Boolean error = true;
        private String message = "Connection Error";
        /**
         * Stays 0 when the request or parsing fails, so onPostExecute only closes the dialog.
         */
        private Integer status = 0;
        private Integer pendingStatus = 0;
        Context context = appContext;
        int provider;
        String refId = PreferenceHelper.getString(appContext, "refid", "");

        public VideoCheckinTask(int provider) {
            this.provider = provider;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // A progress value of 1 puts the button in its loading state until onPostExecute
            // resets it to 0.
            checkinButton.setProgress(1);
            checkinButton.setText("Loading Videos");
        }

        protected Void doInBackground(Void... arg0) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = builder.build();


                FormBody formBody = new FormBody.Builder()

                        .add("provider", String.valueOf(provider))

                        .build();

                Request request = new Request.Builder()
                        .url("https://api.example/api/v1/video/checkin/" + refId)
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .build();


                // Blocking call, made here on the task's background thread.
                responseBody = client.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                message = "Checkin Error";

            }

            if (responseBody != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    error = jsonObject.getBoolean("error");
                    message = jsonObject.getString("message");
                    status = jsonObject.getInt("status");
                    // On other statuses the message is kept as is; for status 2 it is passed to
                    // formatDuration as the wait time.
                    if (status == 1) {
                        // On success the server returns the check-in time in "message"
                        switch (provider) {
                            case 1:
                                PreferenceHelper.setString(appContext, "video_checkin_1", message);
                                break;
                            case 2:
                                PreferenceHelper.setString(appContext, "video_checkin_2", message);
                                break;
                            case 3:
                                PreferenceHelper.setString(appContext, "video_checkin_3", message);
                                break;
                            case 4:
                                PreferenceHelper.setString(appContext, "video_checkin_4", message);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                    message = "Checkin Error";
                    AppUtils.trackEvent(((HostActivity) context).getApplication(), "ERROR_CHECKIN", responseBody);
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            checkinButton.setProgress(0);
            videoDialog.dismiss();


            // Any status besides 1 and 2 just closes the dialog.
            switch (status) {
                case 1:
                    showAdForProvider(provider);
                    break;
                case 2:
                    AppUtils.showToast("Please Try after " + formatDuration(message), appContext);
                    // Redraws the slots from the stored check-in times.
                    updateVideoButtons();
                    break;
            }


        }
    }


    /**
     * Posts the reward type, network name and amount to the coins endpoint for the stored refid
     * and reads the error and status fields; onPostExecute only turns the status into a message.
     */
    public class CoinUpdateTask extends AsyncTask<Void, Object, Void> {
        private String responseBody = null;
        private Boolean error = true;
        private String message = "Connection Error";
        private Integer status = 0;
        int type;
        String amount;
        Context context = appContext;
        String advert;
        String refId = PreferenceHelper.getString(appContext, "refid", "");

        public CoinUpdateTask(int type, String amount, String advert) {
            this.type = type;
            this.amount = amount;
            this.advert = advert;
        }

        public Void doInBackground(Void... msg) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = builder.build();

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


                responseBody = client.newCall(request).execute().body().string();
                System.out.println(responseBody);
            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                message = "Connection Error";
                ((HostActivity) context).logEvent("ERROR_UPDATE_VIDEO_COINS", responseBody);

            }

            if (responseBody != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    error = jsonObject.getBoolean("error");
                    status = jsonObject.getInt("status");


                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                    message = "Connection Error";
                    ((HostActivity) context).logEvent("ERROR_UPDATE_VIDEO_COINS", responseBody);
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Maps status 1 to "success" and 0 to "failed"; other values leave the message
            // unchanged.
            switch (status) {
                case 1:
                    message = "success";
                    break;
                case 0:
                    message = "failed";
                    break;

            }


        }
    }
}
