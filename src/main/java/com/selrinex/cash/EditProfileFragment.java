/*
 * Shows the signed-in user's profile from values stored through PreferenceHelper and lets only age
 * and gender be edited and sent to the server. onViewCreated binds the views once and fills them
 * from stored keys. A save click validates the input, compares it with the stored values in
 * hasChanges, and starts ProfileUpdateTask. That task shows the spinner and posts the form on a
 * background thread, then reads status from the JSON reply. Back on the UI thread it writes the
 * new age and gender to preferences only when status is 1, so the next comparison uses them.
 */
package com.selrinex.cash;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.squareup.picasso.Picasso;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.view.CircularProgressView;
import lorrora.view.RobotoTextView;
import lorrora.view.RoundImageView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends android.support.v4.app.Fragment implements View.OnClickListener{

    /**
     * Cached layout; onCreateView returns this same view on later calls instead of inflating
     * again.
     */
    private View rootView = null;
    /**
     * Set on the first onViewCreated so view binding and listener setup run once per fragment
     * instance.
     */
    private boolean initialized = false;
    private Context context;
    private EditText emailField, countryField, ageField;
    private RadioButton maleRadio, femaleRadio;
    /**
     * Set from the radio buttons in onClick as "M" or "F" before hasChanges reads it and before it
     * is handed to the update task; it keeps its previous value if neither button is checked.
     */
    public String gender;
    private AppUtils helper;
    CircularProgressView progressView;
    private LinearLayout saveButton;
    private RobotoTextView balanceView,referralsView,nameView,referralIdView;
    private RoundImageView profilePic;

    public EditProfileFragment () {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            initialized = true;

            context = getActivity();

            // getView returns the view made in onCreateView; the host activity must be a
            // HostActivity because the next line casts it to set the toolbar title.
            rootView = getView();
            ((HostActivity) context).setToolbarTitle("Profile");

            helper  = new AppUtils(context);

            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            saveButton  =   (LinearLayout) rootView.findViewById(R.id.btnSave);

            balanceView = (RobotoTextView) rootView.findViewById(R.id.textBalance);
            referralsView = (RobotoTextView) rootView.findViewById(R.id.textReferrals);
            nameView = (RobotoTextView) rootView.findViewById(R.id.user_name);
            referralIdView = (RobotoTextView) rootView.findViewById(R.id.user_referralID);

            emailField = (EditText) rootView.findViewById(R.id.userEmail);
            countryField = (EditText)rootView.findViewById(R.id.userCountry);
            ageField = (EditText)rootView.findViewById(R.id.userAge);
            profilePic = (RoundImageView) rootView.findViewById(R.id.user_pic);

            Typeface typeFace1=Typeface.createFromAsset(getContext().getAssets(), "fonts/Font1.ttf");


            emailField.setTypeface(typeFace1);
            countryField.setTypeface(typeFace1);
            ageField.setTypeface(typeFace1);
            // Email and country are display-only; the age field and the gender radios are the only
            // inputs the save path reads.
            emailField.setEnabled(false);
            countryField.setEnabled(false);


            // Balance and referral count are stored as ints and default to 0; the other fields
            // default to an empty string when their key is absent.
            balanceView.setText(""+ PreferenceHelper.getInt(context,"balance",0));
            referralsView.setText(""+ PreferenceHelper.getInt(context,"referral_count",0));
            nameView.setText(PreferenceHelper.getString(context,"first_name",""));
            referralIdView.setText("Referral ID: "+ PreferenceHelper.getString(context,"refid",""));

            emailField.setText(PreferenceHelper.getString(context,"email",""));
            countryField.setText(PreferenceHelper.getString(context,"country",""));
            ageField.setText(PreferenceHelper.getString(context,"user_age",""));

            Picasso.with(context).load(PreferenceHelper.getString(context,"profile_pic","")).into(profilePic);

            maleRadio   =   (RadioButton) rootView.findViewById(R.id.radio_male);
            femaleRadio =   (RadioButton) rootView.findViewById(R.id.radio_female);

            // Only a stored value of exactly "M" or "F" preselects a button; any other value
            // leaves both unchecked, which a save then reports as "Select Gender".
            if(PreferenceHelper.getString(context,"user_gender","").contentEquals("M")){
                maleRadio.setChecked(true);
            }
            else if(PreferenceHelper.getString(context,"user_gender","").contentEquals("F")){
                femaleRadio.setChecked(true);
            }


            // The two listeners clear the opposite button whenever one becomes checked, so at most
            // one gender is selected at a time.
            maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        if(femaleRadio.isChecked()){
                            femaleRadio.setChecked(false);
                        }
                    }
                }
            });

            femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        if(maleRadio.isChecked()){
                            maleRadio.setChecked(false);
                        }
                    }
                }
            });

            saveButton.setOnClickListener(this);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnSave:

                // Checks run in order: empty age, then no gender, then no change. Only when all
                // pass is a request sent, so a click never starts a task with an empty age or
                // without a selected gender.
                String age = ageField.getText().toString();


                // gender is set before hasChanges runs because hasChanges compares this field, not
                // the radio buttons, with the stored value.
                if(maleRadio.isChecked()){
                    gender = "M";
                }
                else if(femaleRadio.isChecked()){
                    gender = "F";
                }

                if(age.isEmpty()){
                    AppUtils.showToast("Enter Age",context);
                }
                else if(!maleRadio.isChecked() && !femaleRadio.isChecked()){
                    AppUtils.showToast("Select Gender",context);
                }
                else if(!hasChanges()){
                    AppUtils.showToast("No Changes to Update",context);
                }
                else{
                    // A new task is made for each click, since an AsyncTask instance can be
                    // executed only once.
                    ProfileUpdateTask updateTask = new ProfileUpdateTask(context,age,gender);
                    updateTask.execute();
                }

                break;
        }
    }

    /**
     * Returns true when the typed age differs from the stored user_age or, if the age matches,
     * when gender differs from user_gender. For example, stored "25" and "M" with "25" typed and
     * female checked gives true; "25" with male checked gives false.
     */
    public Boolean hasChanges(){

        String current_age = ageField.getText().toString();
        String old_age = PreferenceHelper.getString(context,"user_age","");
        String old_gender = PreferenceHelper.getString(context,"user_gender","");
        Boolean flag = false;

        if(!old_age.contentEquals(current_age)){
            flag=true;
        }
        else if(!old_gender.contentEquals(gender)){
            flag=true;
        }

        return flag;
    }


    public class ProfileUpdateTask extends AsyncTask<Void, Void, Void> {

        /**
         * Defaults describe a failed call: status 0 makes showUpdateResult show the failure toast
         * unless a parsed server reply overwrites it.
         */
        private String response = null;
        private Boolean error=true;
        private String message = "Connection Error";
        private Integer status=0,newCredits=0;
        int userId;
        Context context;
        String age,gender;

        @Override
        protected Void doInBackground(Void... voids) {

            return updateProfile(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showUpdateResult(aVoid);
        }

        public ProfileUpdateTask(Context context,String age,String gender){
            this.context = context;
            // The stored user id is parsed here on the UI thread and later placed in the request
            // path, so it must be a decimal integer string when the task is built.
            userId =  Integer.parseInt(PreferenceHelper.getString(this.context, "userid",""));
            this.age = age;
            this.gender = gender;
        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Makes the spinner visible if it was hidden and restarts its animation either way.
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }


        }
        protected Void updateProfile(Void... voids) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {

                // A new client with one-minute connect, write and read timeouts is built for each
                // call.
                OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = okHttpBuilder.build();


                // Age and gender go as form fields, and the app hash from AppUtils goes in the
                // X-Authorization header, in a POST to the user's update endpoint.
                FormBody body = new FormBody.Builder()
                        .add("user_age",age)
                        .add("user_gender",gender)
                        .build();

               Request request = new Request.Builder().url("https://rewards.example/api/v1/user/" + userId + "/update").post(body)
                        .addHeader("X-Authorization", AppUtils.getAppHash(context)).build();

                response = client.newCall(request).execute().body().string();
                System.out.println(response);


            } catch (IOException e) {
                // An I/O failure leaves response null, so the parsing block below is skipped and
                // status stays 0.
                e.printStackTrace();
                message = "Connection Error";
                status = 0;

            }

            if (response != null) {

                try {
                    // The reply must carry error, message and status; a missing key or malformed
                    // body throws JSONException, which resets status to 0.
                    JSONObject object = new JSONObject(response);
                    error = object.getBoolean("error");
                    message = object.getString("message");
                    status = object.getInt("status");

                } catch (JSONException e) {
                    message = "Connection Error";
                    status = 0;
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void showUpdateResult( Void result){

            // Runs on the UI thread after updateProfile. Status 1 reports success and stores the
            // sent age and gender so later hasChanges calls compare against them; 0 reports
            // failure; any other status only hides the spinner.
            progressView.setVisibility(View.GONE);
            switch (status){
                case 0:
                    AppUtils.showToast("Profile Update Failed",context);
                    break;
                case 1:

                    AppUtils.showToast("Profile Updated Successfully",context);

                    PreferenceHelper.setString(context,"user_age",age);
                    PreferenceHelper.setString(context,"user_gender",gender);
                    break;
            }


        }

    }

}
