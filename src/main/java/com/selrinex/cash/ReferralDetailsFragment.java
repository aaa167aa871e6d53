/*
 * Loads the signed-in user's referrals from a server and lists each one with its name, picture,
 * active or locked state and joining time. onActivityCreated, run once per instance because of the
 * loaded flag, binds the views and starts LoadReferralsTask. That task shows a progress spinner
 * and fetches and parses the JSON off the main thread into the fragment's referrals list. Back on
 * the main thread it either shows No Referrals or hands that list to ReferralAdapter. The adapter
 * turns each UTC registration stamp into local time and shows Today or Yesterday with a time of
 * day, or else the full local date.
 */
package com.selrinex.cash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.model.Profile;
import lorrora.view.CircularProgressView;
import lorrora.view.RobotoTextView;
import lorrora.view.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralDetailsFragment extends android.support.v4.app.Fragment {

    private View rootView = null;
    private boolean loaded = false;
    ListView referralList;
    private ReferralAdapter adapter;
    CircularProgressView progressView;
    private RobotoTextView errorView;
    private Context context;
    /**
     * Written by the background task and read on the main thread in showResults; it stays null
     * until a response parses far enough to create it.
     */
    private ArrayList<Profile> referrals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated once per instance and then reused for later calls.
        if ( rootView == null )
            rootView = inflater.inflate(R.layout.fragment_referral_details,
                    container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup and the request run once per instance, on a fresh start and on a restored one
        // alike.
        if (!loaded) {
            loaded = true;
            context = getActivity();
            rootView = getView();
            ((HostActivity) context).setToolbarTitle("My Network");

            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            referralList = (ListView) rootView.findViewById(R.id.dynamic_listview);
            errorView = (RobotoTextView) rootView.findViewById(R.id.errorView);

            // The task is started only after the three views are found, since its pre and post
            // steps use them.
            LoadReferralsTask loadReferralsTask = new LoadReferralsTask(context);
            loadReferralsTask.execute();

        }
    }

    public class LoadReferralsTask extends AsyncTask<Void, Void, Void> {
        private String response = null;
        private Boolean success = true;
        /**
         * Starts at 0 and is set to 0 on every failure path; a nonzero value comes only from the
         * response's status field.
         */
        private Integer status = 0;
        /**
         * Shadows the fragment's context field; this one feeds the app hash header, while the user
         * ID lookup reads the fragment's field.
         */
        Context context;


        public LoadReferralsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Makes the spinner visible if it was hidden, and starts its animation in both cases.
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);

                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Raises the worker thread's priority before the blocking network call.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient client;
                String userID = PreferenceHelper.getString(ReferralDetailsFragment.this.context, "userid", "");
                // The request carries the app hash in the X-Authorization header and targets the
                // referral path for this user ID.
                Request request = new Request.Builder()
                        .addHeader("X-Authorization",AppUtils.getAppHash(context))
                        .url("https://api.example/api/v1/user/" + userID + "/referral").build();
                OkHttpClient.Builder b = new OkHttpClient.Builder();
                // Connect, write and read each time out after one minute; a timeout throws, is
                // caught below, and leaves response null.
                b.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
                client = b.build();
                // Reads the whole body as a string, blocking this background thread until it
                // arrives.
                response = client.newCall(request).execute().body().string();
                System.out.println(response);
            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
            }
            // Parsing happens only when a body arrived; otherwise referrals keeps its previous
            // value.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");

                    // The list is created only after status parses, so a response without status
                    // leaves it untouched, and a status of 0 leaves it empty.
                    referrals = new ArrayList<>();
                    if (status != 0) {

                        JSONArray jsonArray = jsonObject.getJSONArray("referrals");
                        // Each element must have f_name, profile_pic, registration_date and
                        // is_unlocked; a missing key throws and stops the loop, keeping the
                        // profiles already added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Profile profile = new Profile();
                            JSONObject referralObject = jsonArray.getJSONObject(i);
                            profile.setFirstName(referralObject.getString("f_name"));
                            profile.setProfilePic(referralObject.getString("profile_pic"));
                            profile.setRegistrationDate(referralObject.getString("registration_date"));
                            profile.setStatus(referralObject.getString("is_unlocked"));
                            referrals.add(profile);
                        }
                    } else {

                        status = 0;
                    }
                } catch (JSONException e) {
                    status = 0;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so the views can be changed here.
            showResults(result);
        }

        protected void showResults(Void result) {
            progressView.setVisibility(View.GONE);
            // The list stays null when the request or the parsing failed
            if (referrals == null || referrals.isEmpty()) {
                errorView.setText("No Referrals");
                errorView.setVisibility(View.VISIBLE);
            } else {
                // The adapter keeps the same list object that the task filled.
                adapter = new ReferralAdapter(getActivity(), referrals);
                referralList.setAdapter(adapter);

            }
        }
    }


    /**
     * Turns the list of Profile objects into rows, using the fragment's context and resources for
     * images and colours.
     */
    public class ReferralAdapter extends BaseAdapter {
        private final Activity activity;
        private ArrayList<Profile> referrals;

        public ReferralAdapter(Activity activity, ArrayList<Profile> referrals) {
            this.activity = activity;
            this.referrals = referrals;
        }


        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();

            // Inflates a new row on each call; the passed-in view is not reused.
            final View itemView = inflater.inflate(R.layout.item_referrals_child, null, true);
            LinearLayout main = (LinearLayout) itemView.findViewById(R.id.main);
            RoundImageView profilePic = (RoundImageView) itemView.findViewById(R.id.profile_pic);
            RobotoTextView name = (RobotoTextView) itemView.findViewById(R.id.f_name);
            RobotoTextView joining = (RobotoTextView) itemView.findViewById(R.id.joining);
            final RobotoTextView status = (RobotoTextView) itemView.findViewById(R.id.status);

            name.setText(referrals.get(position).getFirstName());
            String rStatus = referrals.get(position).getStatus();
            // Only the exact value Y counts as Active; any other value, including a lowercase y,
            // shows Locked.
            if (rStatus.contentEquals("Y"))
                status.setText("Active");
            else
                status.setText("Locked");

            // Loads the profile picture from its URL asynchronously into the round image view.
            Picasso.with(context).load(referrals.get(position).getProfilePic()).into(profilePic);

            // Rows alternate: position 0 gives (0+1)%2 = 1 and color3, position 1 gives 0 and
            // white.
            if ((position + 1) % 2 == 0)
                main.setBackgroundColor(getResources().getColor(R.color.white));
            else
                main.setBackgroundColor(getResources().getColor(R.color.color3));

            // The UTC stamp becomes a local date in dd MMM yyyy hh:mm a form, which relativeTime
            // then compares with the current time by day.
            String displayDate = getDisplayDateFromUtc(referrals.get(position).getRegistrationDate());
            // Only the exact words Today and Yesterday add the time of day, and every other
            // relative string falls back to the full local date; a local stamp at 09:15 on the
            // current day, for example, shows Today 09:15 AM.
            switch (relativeTime(displayDate).toString()) {
                case "Today":
                    joining.setText(relativeTime(displayDate) + " " + getTimeOfDayFromUtc(referrals.get(position).getRegistrationDate()));
                    break;
                case "Yesterday":
                    joining.setText(relativeTime(displayDate) + " " + getTimeOfDayFromUtc(referrals.get(position).getRegistrationDate()));
                    break;
                default:
                    joining.setText((getDisplayDateFromUtc(referrals.get(position).getRegistrationDate())));
                    break;
            }


            return itemView;
        }

        @Override
        public int getCount() {
            return referrals.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Profile, as the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Parses the display format back to milliseconds; text that fails to parse yields 0.
         */
        private long parseToMillis(String dateString) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            Date date = null;
            try {
                date = formatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                return 0L;
            }
            return date.getTime();
        }

        /**
         * Formats now in the same minute-precision pattern, so both sides of the comparison drop
         * their seconds alike.
         */
        private String currentTimestamp() {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            Date date = (calendar.getTime());
            return sdf.format(date);
        }

        private CharSequence relativeTime(String displayDate) {
            long time = parseToMillis(displayDate);
            long now = parseToMillis(currentTimestamp());
            // With day resolution in an English locale, a time on the current calendar day gives
            // Today and one on the day before gives Yesterday; older times give a longer span or a
            // date, and other locales give other words.
            return (DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS));

        }

        // Converts a UTC time stamp (yyyy-MM-dd HH:mm:ss) into the same format in local time
        private String formatUtcToLocal(String utcTimeStamp) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Parsing as UTC and then formatting with the device time zone shifts the clock time;
            // 18:30 UTC in a zone five and a half hours ahead becomes 00:00 on the next day.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date utcDate = null;
            try {
                utcDate = formatter.parse(utcTimeStamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.format(utcDate);

        }

        /**
         * Takes a local yyyy-MM-dd HH:mm:ss stamp and keeps only the 12-hour time, so 14:05:00
         * becomes 02:05 PM; input that fails to parse returns null.
         */
        private String toTimeOfDay(String dbTime) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");
            Date dt = null;
            String time = null;
            try {
                dt = sdf.parse(dbTime);
                time = sdfs.format(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return (time);

        }

        /**
         * Uses the same parse as toTimeOfDay but outputs the display pattern that parseToMillis
         * reads back; input that fails to parse returns null.
         */
        private String toDisplayDate(String dbTime) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdfs = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            Date dt = null;
            String time = null;
            try {
                dt = sdf.parse(dbTime);
                time = sdfs.format(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return (time);

        }

        /**
         * Converts the UTC stamp to local time first, so the time of day shown matches the
         * device's zone.
         */
        private String getTimeOfDayFromUtc(String utcTimeStamp) {
            String ts = formatUtcToLocal(utcTimeStamp);
            return toTimeOfDay(ts);

        }

        private String getDisplayDateFromUtc(String utcTimeStamp) {
            String ts = formatUtcToLocal(utcTimeStamp);
            return toDisplayDate(ts);

        }
    }
}
