/*
 * Lets the user enter an eight-character referral code, looks up who owns it, asks for
 * confirmation, then links the code to the current account. A tap on the referral card runs
 * validateInput, and if that passes, FetchReferralTask asks the server for the code's owner. A
 * successful lookup of an active owner opens showConfirmDialog. Proceeding there starts
 * ReferralLinkTask, which posts the code against the user's stored "refid" preference and, on
 * status 1, opens HostActivity and closes this screen. Both tasks share the activity's progress
 * view and context, and they report failures as toasts.
 */
package com.selrinex.cash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.BaseActivity;
import lorrora.functionutility.PreferenceHelper;
import lorrora.model.LoginCredentials;
import lorrora.view.CircularProgressView;
import lorrora.view.RobotoTextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate; both inner tasks copy it into their own field when they are
     * constructed, so they must be created after onCreate has run.
     */
    Context activityContext;
    AppUtils utils;
    CircularProgressView progressView;
    EditText inviteCodeField;
    RobotoTextView noRefIdButton;
    CardView referralCard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_activity);
        activityContext = this;
        utils = new AppUtils(activityContext);
        utils.setTransparentStatusBar();

        //init views
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        inviteCodeField = (EditText) findViewById(R.id.et_invite_code);
        // The AllCaps filter uppercases letters as they enter the field, so the code that is
        // validated and sent to the server is always uppercase.
        inviteCodeField.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        noRefIdButton = (RobotoTextView) findViewById(R.id.btnNoRefID);
        referralCard = (CardView) findViewById(R.id.btnReferral);
        referralCard.setOnClickListener(this);
        noRefIdButton.setOnClickListener(this);


        //setup Toolbar
        setupToolbar();

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Installs the inner toolbar as the action bar and titles it. It hides the coins box with
     * INVISIBLE, which keeps its layout space. It also turns off the home/up affordance, so the
     * back key is the only way off this screen.
     */
    public void setupToolbar() {
        Toolbar  mToolbar = (Toolbar) findViewById(R.id.toolbarInner);
        setSupportActionBar(mToolbar);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.mtitle);
        LinearLayout coins_box = (LinearLayout)mToolbar.findViewById(R.id.coins_box);
        coins_box.setVisibility(View.INVISIBLE);
        mTitle.setText("Referral ID");
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Fills the field with a fixed code but does not submit it; the user still taps the
            // referral card, which runs the same validation and lookup as a typed code.
            case R.id.btnNoRefID:
                inviteCodeField.setText("W4D4DACA");
                break;
            case R.id.btnReferral:
                // validateInput shows its own toast when it fails, so nothing else is shown here.
                if (validateInput()) {
                    new FetchReferralTask(inviteCodeField.getText().toString()).execute();
                }
                break;
        }
    }

    /**
     * Posts the confirmed referral id as the form field "referral_id" to an invite endpoint whose
     * path ends in this user's own "refid" preference. It then maps the JSON "status" to
     * navigation or a toast. The fields start as a connection-error result, so any network or
     * parse failure leaves status at 0.
     */
    public class ReferralLinkTask extends AsyncTask<Void, Void, Void> {

        private String response = null;
        private Boolean error = true;
        private String  message = "Connection Error";
        private Integer status = 0;
        Context context = activityContext;
        /**
         * Read once, on the UI thread, when the task object is constructed; an unset preference
         * gives an empty string at the end of the URL path.
         */
        String refId = PreferenceHelper.getString(activityContext, "refid", "");
        String referralId;

        public ReferralLinkTask(String referralId) {
            this.referralId = referralId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the spinner is already visible, only its animation is restarted.
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            }else {
                progressView.startAnimation();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Each run builds its own client with one-minute connect, write and read timeouts,
                // so a stalled server keeps the spinner up for up to a minute per phase.
                builder.connectTimeout(1L, TimeUnit.MINUTES).writeTimeout(1L, TimeUnit.MINUTES).readTimeout(1L, TimeUnit.MINUTES);
                OkHttpClient okClient = builder.build();
                //Create Request Body
                FormBody body = new FormBody.Builder()
                        .add("referral_id", referralId)
                        .build();
                //Create Request
                Request request = new Request.Builder()
                        .url("https://api.rewards.example/api/v1/user/invite/" + refId)
                        .post(body)
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .build();
                // The whole body is read as a string. An IOException is caught below and leaves
                // response null, so the JSON block is skipped and the connection-error defaults
                // stand.
                response = okClient.newCall(request).execute().body().string();
                System.out.println(response);
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
                status = 0;
                message = "Connection Error";
            }
            // A body that parses but lacks any of "error", "status" or "message" throws
            // JSONException, which resets the result to status 0.
            if (response != null) {
                try {
                    JSONObject jobject = new JSONObject(response);
                    error = jobject.getBoolean("error");
                    status = jobject.getInt("status");
                    message = jobject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = true;
                    status = 0;
                    message = "Connection Error";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressView.setVisibility(View.GONE);
            // Status 1 opens HostActivity and finishes this screen, so back does not return here.
            // Status 2 reports a disabled code. Statuses 3 and 0 show the same failure toast. Any
            // other value only hides the spinner.
            switch (status) {
                case 1:
                    startActivity(new Intent(activityContext, HostActivity.class));
                    finish();
                    break;
                case 2:
                    AppUtils.showToast("This Referral ID is Disabled",context);
                    break;
                case 3:
                    AppUtils.showToast("Failed to Link referral",context);
                    break;
                case 0:
                    AppUtils.showToast("Failed to Link referral",activityContext);
                    break;
            }
        }

    }

    /**
     * Looks up the owner of the typed code with a GET request. Unlike the link task, its status is
     * not taken from the server: it becomes 1 only when user_detail.first_name,
     * user_detail.is_active and the top-level referral_id all parse.
     */
    public class FetchReferralTask extends AsyncTask<Void, Void, Void> {

        private String response = null;
        private Boolean error = true;
        private String  message = "Connection Error";
        private Integer status = 0;
        Context context = activityContext;
        LoginCredentials referralDetail;
        String referralId;

        public FetchReferralTask(String referralId) {
            this.referralId = referralId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            }else {
                progressView.startAnimation();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(1L, TimeUnit.MINUTES).writeTimeout(1L, TimeUnit.MINUTES).readTimeout(1L, TimeUnit.MINUTES);
                OkHttpClient okClient = builder.build();
                //Create Request
                Request request = new Request.Builder()
                        .url("https://api.rewards.example/api/v1/info/referral/" + Uri.encode(referralId))
                        .get()
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .build();
                response = okClient.newCall(request).execute().body().string();
                System.out.println(response);
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
                status = 0;
                message = "Connection Error";
            }
            if (response != null) {
                try {
                    JSONObject jobject = new JSONObject(response);
                    // The server's error flag is stored, but status does not depend on it; only a
                    // full parse of the fields below sets status to 1.
                    error = jobject.getBoolean("error");
                    JSONObject jUserDetail = jobject.getJSONObject("user_detail");
                    //Set User object
                    referralDetail = new LoginCredentials();
                    referralDetail.setName(jUserDetail.getString("first_name"));
                    referralDetail.setIsActive(jUserDetail.getString("is_active"));
                    // The referral id is taken from the response rather than the typed text, and
                    // this value is what the confirm dialog later links.
                    referralDetail.setReferralId(jobject.getString("referral_id"));
                    status = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = true;
                    status = 0;
                    message = "Connection Error";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressView.setVisibility(View.GONE);

            switch (status) {
                case 1:
                    // Activity is tested by substring, so for example "Y" or "YES" passes and "N"
                    // does not.
                    if (referralDetail.getIsActive().contains("Y")) {
                        showConfirmDialog(referralDetail);
                    }else {
                        AppUtils.showToast("This Referral ID is Disabled", context);
                    }
                    break;
                case 0:
                    AppUtils.showToast("Invalid Referral ID", context);
                    break;
            }
        }

    }

    /**
     * Returns false and shows a toast when the field is empty or its length is not exactly 8. For
     * example, a 7-character entry gives "Invalid Referral ID", and an empty field gives "Enter
     * Referral ID". The AllCaps filter does not change the length.
     */
    public Boolean validateInput() {
        Boolean result = true;
        if (inviteCodeField.getText().toString().isEmpty()) {
            result = false;
            AppUtils.showToast("Enter Referral ID", this);
        } else if (inviteCodeField.getText().length() < 8 || inviteCodeField.getText().length() > 8 ) {
            result = false;
            AppUtils.showToast("Invalid Referral ID", this);
        }
        return result;
    }

    public void showConfirmDialog(final LoginCredentials credentials) {
        // The shade view replaces the dialog's own dimming, which is turned off below together
        // with the title bar and the window background.
        final View shade = findViewById(R.id.shade);
        shade.setVisibility(View.VISIBLE);
        final Dialog confirmDialog = new Dialog(this);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmDialog.setContentView(R.layout.dialog_confirm_referral);

        TextView title = (TextView) confirmDialog.findViewById(R.id.title);
        TextView description = (TextView) confirmDialog.findViewById(R.id.description);
        CardView proceed = (CardView) confirmDialog.findViewById(R.id.btnProceed);
        CardView back = (CardView) confirmDialog.findViewById(R.id.btnBack);
        ImageView dismiss = (ImageView) confirmDialog.findViewById(R.id.btnDismiss);

        // Greets the user by the stored first_name, or an empty name if none is stored, and names
        // the code's owner from the lookup.
        String hi = "Hi " + PreferenceHelper.getString(activityContext, "first_name", "");
        String desc = "Referral ID which you used belongs to " + credentials.getName() + ". Shall we Proceed?";
        title.setText(hi);
        description.setText(desc);

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link task shows the activity's own progress view, so the dialog can be
                // dismissed right after the task starts.
                new ReferralLinkTask(credentials.getReferralId()).execute();
                confirmDialog.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

            }
        });


        // Every way of closing the dialog ends here, whether proceed, back, the close icon or a
        // system dismissal, so the shade is always hidden again.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shade.setVisibility(View.INVISIBLE);
            }
        });

        confirmDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back key skips linking entirely.
        super.onBackPressed();
        finish();
    }
}
