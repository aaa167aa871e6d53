/*
 * Shows one offer passed in through fragment arguments and, when its button is tapped, opens a
 * Play Store search, a Play Store listing or an affiliate link, depending on the offer type.
 * Opening the Play Store stores a pending Install row through the static DatabaseHelper, keyed by
 * package name. The static helpers check for such a row and resend it through InstallReportTask,
 * which posts device and offer fields and marks the row complete when the JSON reply has error
 * false and status 1.
 */
package com.selrinex.cash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.squareup.picasso.Picasso;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.DatabaseHelper;
import lorrora.functionutility.PreferenceHelper;
import lorrora.model.Install;
import lorrora.view.RobotoTextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * context is the host activity; onActivityCreated casts it to HostActivity to set the toolbar
     * title, so this fragment only works inside that activity.
     */
    private Context context;
    private View rootView = null;
    private boolean initialized = false;
    private ImageView iconView;
    private RobotoTextView typeView;
    private RobotoTextView creditsView;
    private RobotoTextView titleView;
    private RobotoTextView descriptionView;
    private RobotoTextView ctaButton;
    private String offerType;
    private String offerTitle;
    private String offerDescription;
    private String offerPackage;
    private String offerUrl;
    private String offerIcon;
    /**
     * Bundle.getInt returns 0 when the "offerid" or "credit" argument is absent, so a missing
     * value is shown and stored as 0.
     */
    private int offerId;
    private int offerCredit;
    private AppUtils appHelper;
    /**
     * This is static and replaced on every call to onActivityCreated and to each static helper. InstallReportTask
     * uses whichever DatabaseHelper was created last.
     */
    private static DatabaseHelper offerDb;

    /**
     * Form field names for the install report; InstallReportTask sends the device, package,
     * installed, offer, OS, brand, model, user and credits keys.
     */
    private static String pubIdKey = "pub_id";
    private static String appIdKey = "app_id";
    private static String offerIdKey = "offer_id";
    private static String deviceIdKey = "device_id";
    private static String deviceBrandKey = "device_brand";
    private static String deviceModelKey = "device_model";
    private static String deviceOsKey = "device_os";
    private static String packageNameKey = "package_name";
    private static String packageKey = "package";
    private static String userIdKey = "user_id";
    private static String creditsKey = "credits";
    private static String installedKey = "installed";
    private static String uninstalledKey = "uninstalled";

    /**
     * Written by the background lookup in fetchAdvertisingId and read on the main thread, hence
     * volatile; it stays null until a lookup succeeds.
     */
    volatile String advertisingId = null;

    private static final String logTag = "OfferDetailsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflates only on the first call and then returns the same view. When the fragment comes
        // back from the back stack, its views keep the text and listener bound earlier, and the
        // initialized check in onActivityCreated skips rebinding.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.direct_offer_details, container, false);
        }

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Skips setup on repeat calls, so the Bundle fields and view bindings are set once per
        // instance, restored or not.
        if (initialized) {
            return;
        }
        initialized = true;

        context = getActivity();
        rootView = getView();

        appHelper = new AppUtils(context);
        offerDb = new DatabaseHelper(context);
        // Starts the advertising ID lookup now, so that its result is ready when the button is tapped.
        fetchAdvertisingId(getActivity());

        // Reads the keys OffersFragment puts in its Bundle. getArguments must be non-null, and
        // "type" must be non-null, because bindOffer and onClick switch on it and a switch on a
        // null String throws NullPointerException.
        offerType = getArguments().getString("type");
        offerId = getArguments().getInt("offerid");
        offerTitle = getArguments().getString("title");
        offerDescription = getArguments().getString("description");
        offerPackage = getArguments().getString("package");
        offerUrl = getArguments().getString("url");
        offerIcon = getArguments().getString("icon");
        offerCredit = getArguments().getInt("credit");

        ((HostActivity) context).setToolbarTitle("Install and Earn");

        iconView = (ImageView) rootView.findViewById(R.id.icon);
        typeView = (RobotoTextView) rootView.findViewById(R.id.type);
        titleView = (RobotoTextView) rootView.findViewById(R.id.title);
        descriptionView = (RobotoTextView) rootView.findViewById(R.id.description);
        creditsView = (RobotoTextView) rootView.findViewById(R.id.credits);
        ctaButton = (RobotoTextView) rootView.findViewById(R.id.btnCTA);

        ctaButton.setOnClickListener(this);

        bindOffer(offerType);

    }

    /**
     * Fills the views from the fields read in onActivityCreated. The description is parsed as
     * HTML, the credit is shown as a plain decimal, and Picasso loads the icon asynchronously,
     * showing the placeholder drawable if loading fails.
     */
    private void bindOffer(String type) {

        titleView.setText(offerTitle);
        descriptionView.setText(Html.fromHtml(offerDescription));
        creditsView.setText(offerCredit + "");
        Picasso.with(context).load(offerIcon).error(R.drawable.placeholder).into(iconView);

        // Each known type sets the same string on both the label and the button: INSTALL uses
        // offer_type_2, SEARCH uses offer_type_1 and AFF uses offer_type_3. Any other type leaves
        // both with their layout text.
        switch (type) {
            case "INSTALL":
                typeView.setText(getResources().getString(R.string.offer_type_2));
                ctaButton.setText(getResources().getString(R.string.offer_type_2));
                break;
            case "SEARCH":
                typeView.setText(getResources().getString(R.string.offer_type_1));
                ctaButton.setText(getResources().getString(R.string.offer_type_1));
                break;
            case "AFF":
                typeView.setText(getResources().getString(R.string.offer_type_3));
                ctaButton.setText(getResources().getString(R.string.offer_type_3));
                break;
        }

    }

    @Override
    public void onClick(View v) {

        // Only the call-to-action button is handled; it is the only view this fragment registers
        // itself on.
        switch (v.getId()) {

            case R.id.btnCTA:

                switch (offerType) {
                    case "SEARCH":
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://search?q=" + offerUrl + "&c=apps")));

                            // Reached only if startActivity returned without throwing, so a record
                            // is saved only when the store actually opened.
                            saveInstallRecord(offerId, offerPackage,offerTitle, offerCredit);

                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri
                                    .parse("http://play.google.com/store/apps/details?id=" + offerPackage));

                            // Checks for a handler before the second startActivity so the fallback
                            // cannot throw again. If there is no handler, the user gets a toast
                            // and no Install row is stored.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {

                                startActivity(intent);

                                saveInstallRecord(offerId, offerPackage, offerTitle, offerCredit);


                            } else {
                                // Show Error Message
                                AppUtils.showToast("No App to Handle this Request", context);
                            }
                        }

                        break;
                    case "INSTALL":
                        try {
                            // For INSTALL, the listing URL carries the referrer from
                            // buildPlayStoreUrl. The fallback builds the same URI but checks for a
                            // handler first, as in the SEARCH branch.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buildPlayStoreUrl(offerPackage))));
                            saveInstallRecord(offerId, offerPackage, offerTitle, offerCredit);
                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(buildPlayStoreUrl(offerPackage)));

                            if (intent.resolveActivity(context.getPackageManager()) != null) {

                                startActivity(intent);

                                saveInstallRecord(offerId, offerPackage,offerTitle, offerCredit);
                            } else {
                                // Show Error Message
                                AppUtils.showToast("No App to Handle this Request", context);
                            }
                        }

                        break;
                    case "AFF":

                        // The affiliate link opens in whatever handles the URL; unlike the other
                        // branches, no Install row is stored here.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buildAffiliateUrl(offerUrl))));
                        break;

                }

                break;
            default:
                break;
        }

    }

    /**
     * InstallReportTask casts its params by index, so they must stay in this order and these
     * types: Context, String, Integer, String, String, Integer. The first Integer is the offer id.
     */
    public static void reportInstall(Context context, String offerpackage , int offerId , String packagename, String userid, int credit) {
        // A new task is created per call, because an AsyncTask instance can only be executed once.
        new InstallReportTask().execute(context, offerpackage, offerId, packagename, userid, credit);
    }

    /**
     * Stores the offer as a pending Install through the static offerDb; refId comes from the
     * "refid" preference, or an empty string if it is unset. isInstalled and retryPendingInstall
     * later find the row by package name, and InstallReportTask passes the same package to
     * completeInstall.
     */
    public void saveInstallRecord(int offerId, String packageName, String appName, int credit) {
        //save new install
        Install i = new Install();

        i.setOfferId(offerId);
        i.setPackage(packageName);
        i.setAppName(appName);
        i.setRefId(PreferenceHelper.getString(context, "refid", ""));
        i.setCredit(credit);
        i.setStatus("pending");

        offerDb.addInstall(i);
    }

    private String buildPlayStoreUrl(String offerPackage) {
        String url = "https://play.google.com/store/apps/details?id=" + offerPackage + "&referrer=utm_source%3Dpromoter%26utm_medium%3Dcpi";
        return url;
    }

    private String buildAffiliateUrl(String offerUrl) {
        // Uses the ID stored by the lookup that started when the screen opened.
        String addAid = "&google_aid=" + fetchAdvertisingId(getActivity());
        String url =  offerUrl + PreferenceHelper.getString(context, "refid", "") + addAid;
        return url;
    }

    // Returns the value from an earlier lookup; the new one is fetched in the background
    public String fetchAdvertisingId(final Activity activity) {

        // AsyncTask.execute runs the Runnable on AsyncTask's default serial executor;
        // getAdvertisingIdInfo blocks on Google Play services, so it must not run on the main
        // thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                AdvertisingIdClient.Info adInfo = null;

                try {

                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);

                    // A null info clears any earlier ID.
                    advertisingId = adInfo != null ? adInfo.getId() : null;

                } catch (IOException | com.google.android.gms.common.GooglePlayServicesRepairableException | com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                    // Advertising ID unavailable; the previous value is kept
                }

            }
        });

        // Read right after the lookup is queued, so the first call on a fresh fragment returns
        // null.
        return advertisingId;
    }

    /**
     * Replaces the static offerDb with a helper for the given context, which later
     * InstallReportTask completions then use. It then reports whether a row for packagename is
     * stored.
     */
    public static Boolean isInstalled(String packagename, Context context) {

        Boolean status = false;

        offerDb = new DatabaseHelper(context);

        status = offerDb.hasInstall(packagename);

        return status;
    }

    /**
     * Resends a stored install. Its package name fills both package parameters of reportInstall,
     * and its refId is sent as the user id. A row for packagename has to exist, because its fields
     * are read straight from the result of getInstall.
     */
    public static void retryPendingInstall(String packagename, Context context) {

        offerDb = new DatabaseHelper(context);
        Install i = offerDb.getInstall(packagename);

        reportInstall(context, packagename, i.getOfferId(),i.getPackage(), i.getRefId(), i.getCredit());

    }

    /**
     * Runs one install report: doInBackground posts the form and parses the reply, and
     * onPostExecute logs the outcome on the main thread. Params are read by index in the order
     * documented on reportInstall; a wrong type in any slot throws ClassCastException.
     */
    public static class InstallReportTask extends AsyncTask<Object, Void, Void> {

        private String response;
        /**
         * A boxed Boolean that onPostExecute unboxes. Every path on which doInBackground returns
         * normally assigns it first: true on a request or JSON failure, otherwise the reply's
         * "error" value.
         */
        private Boolean error;
        private String err;

        @Override
        protected Void doInBackground(Object... params) {

            Context context = (Context) params[0];
            String offerpackage = (String) params[1];
            int offerId = (int) params[2];
            String packagename = (String) params[3];
            String userid = (String) params[4];
            int credit = (int) params[5];

            // The timestamp uses the device's default time zone and the pattern yyyy-MM-dd
            // HH:mm:ss.
            String installedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            int api_version = Build.VERSION.SDK_INT;

            String brand = Build.BRAND.toUpperCase();
            String model = Build.MODEL.toUpperCase();

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {

                // A new client is built for each report, with one-minute connect, write and read
                // timeouts.
                OkHttpClient.Builder okClient = new OkHttpClient.Builder();

                okClient.connectTimeout(1, TimeUnit.MINUTES);
                okClient.writeTimeout(1, TimeUnit.MINUTES);
                okClient.readTimeout(1, TimeUnit.MINUTES);

                OkHttpClient client = okClient.build();

                // A URL-encoded form of the device, offer and install details. The user id is the
                // refId the caller passes, and brand and model are upper-cased.
                FormBody body = new FormBody.Builder()
                    .add(deviceIdKey, AppUtils.getAndroidId(context))
                    .add(packageKey, offerpackage)
                    .add(installedKey, installedAt)
                    .add(offerIdKey, String.valueOf(offerId))
                    .add(packageNameKey, packagename)
                    .add(deviceOsKey, String.valueOf(api_version))
                    .add(deviceBrandKey, brand)
                    .add(deviceModelKey, model)
                    .add(userIdKey, userid)
                    .add(creditsKey, String.valueOf(credit))
                    .build();

                Request request = new Request.Builder()
                    .url("https://rewards.example/api/v1/install/add")
                    .post(body)
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

                    // Blocks until the whole body is read. Any exception here or above leaves
                    // response null and sets error, so the parsing below is skipped. A reply with
                    // any HTTP status is parsed.
                    response = client.newCall(request).execute().body().string();

                    Log.d("JSON Response:", response);
                    Log.d("JSON Response:", request.toString());

            } catch (Exception exception) {
                exception.printStackTrace();
                error = true;
            }

            // Expects a JSON object with boolean "error", int "status" and string "message"; a
            // missing or mistyped key throws JSONException and sets error. For example,
            // {"error":false,"status":1,"message":"ok","postback":"p"} marks the install complete.
            if (response != null) {

                try {

                    JSONObject jsonResponse = new JSONObject(response);
                    error = jsonResponse.getBoolean("error");
                    int status = jsonResponse.getInt("status");
                    err = jsonResponse.getString("message");

                    if (!error) {
                        if (status == 1) {

                            try {
                                // Marks the row keyed by offerpackage through whichever
                                // DatabaseHelper the static field holds at that moment. Because
                                // "postback" is read afterwards, a reply without it still
                                // completes the row, and the resulting exception is swallowed.
                                offerDb.completeInstall(offerpackage);
                                Log.e(logTag, "USER CREDIT " + jsonResponse.getString("postback"));

                            } catch (Exception e) {

                            }

                        } else {
                            // When error is false but status is anything other than 1, the
                            // server's message is logged and the row stays pending.
                            Log.e(logTag, "INSTALLATION REPORTING FAILED, REASON" + err);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    error = true;
                    Log.e(logTag, "JSON_ERROR: " + e.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // err holds the server message, or null when the request failed, which String.valueOf
            // logs as "null".
            if (error) {
                Log.d("Error Reporting Install", String.valueOf(err));
            }
        }
    }
}
