/*
 * Shows the people the user referred, fetched once from the server as a single list with no
 * paging. onActivityCreated sets the host toolbar title and starts ReferralsLoadTask. That task
 * downloads and parses the list on a worker thread into the fragment's referrals field. Its
 * showResult then shows either an empty-state message or ReferralsAdapter. The adapter draws each
 * referral's name, a picture loaded by Picasso, a striped background and a joining time converted
 * from UTC to the device's zone.
 */
package com.selrinex.cash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralsFragment extends Fragment {

    /**
     * Kept across view re-creation, so the layout is inflated once per fragment instance.
     */
    private View rootView = null;
    private Context context;
    /**
     * Set on the first onActivityCreated, so the setup and the fetch run once per instance.
     */
    private boolean loaded = false;
    private RobotoTextView errorView;
    /**
     * Filled by the task on the worker thread. It stays null until a body has been parsed.
     */
    private ArrayList<Profile> referrals;
    ReferralsAdapter adapter;
    ListView listView;
    CircularProgressView progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_referrals, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetches once per instance, on a fresh start and on a restored one alike.
        if (!loaded) {
            loaded = true;

            context = getActivity();

            // getView returns the inflated root. The host must be a HostActivity, as the toolbar
            // cast requires.
            rootView = getView();

            ((HostActivity) context).setToolbarTitle("My Referrals");

            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);

            listView = (ListView) rootView.findViewById(R.id.dynamic_listview);

            errorView = (RobotoTextView) rootView.findViewById(R.id.errorView);

            // The only request this fragment makes.
            new ReferralsLoadTask(context).execute();
        }
    }

    /**
     * Downloads the referral list on a worker thread and shows it on the main thread.
     */
    public class ReferralsLoadTask extends AsyncTask<Void, Void, Void> {
        private String response = null;
        private Boolean hasFetched = true;
        /**
         * Ends as the server status, or 0 after a network error, a parse error or a zero status.
         */
        private Integer status = 0;
        Context context;

        public ReferralsLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the spinner again if it was hidden; in both branches its animation restarts.
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        /**
         * Runs on the worker thread. A request error leaves response null and skips parsing, so
         * referrals keeps its earlier value.
         */
        protected Void loadReferrals(Void... unused) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {

                // The user id is read from the preference userid and is empty when unset.
                String userId = PreferenceHelper.getString(ReferralsFragment.this.context, "userid", "");

                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .url("https://api.rewards.example/api/v1/user/" + userId + "/referral")
                        .build();

                OkHttpClient.Builder client = new OkHttpClient.Builder();

                // Connect, write and read may each wait up to one minute before the call throws
                // into the catch.
                client.connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES);

                OkHttpClient okHttpClient = client.build();

                Call call = okHttpClient.newCall(request);

                Response response = call.execute();

                this.response = response.body().string();

                // Writes the raw body to standard output.
                System.out.println(this.response);
            } catch (Exception e) {
                e.printStackTrace();
                this.status = 0;
            }

            // Parsing JSON data
            if (this.response != null) {
                try {
                    // Getting response data
                    final JSONObject response = new JSONObject(this.response);
                    // Getting status
                    this.status = response.getInt("status");

                    // A fresh list is made before the status check, so a zero status leaves it
                    // empty and showResult shows the message.
                    ReferralsFragment.this.referrals = new ArrayList<>();

                    if (this.status != 0) {
                        // Each entry needs f_name, status, profile_pic and registration_date. A
                        // missing key throws into the catch, and the list keeps only the entries
                        // read before it.
                        final JSONArray referralsData = response.getJSONArray("referrals");

                        for (int i = 0; i < referralsData.length(); i++) {
                            Profile profile = new Profile();
                            JSONObject ref = referralsData.getJSONObject(i);
                            profile.setFirstName(ref.getString("f_name"));
                            profile.setStatus(ref.getString("status"));
                            profile.setProfilePic(ref.getString("profile_pic"));
                            profile.setRegistrationDate(ref.getString("registration_date"));
                            ReferralsFragment.this.referrals.add(profile);
                        }
                    } else {
                        this.status = 0;
                    }
                } catch (JSONException e) {
                    this.status = 0;
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadReferrals(voids);
        }

        @Override
        protected void onPostExecute(Void unused) {
            showResult(unused);
        }

        protected void showResult(Void unused) {
            // Hides the spinner, then shows either the message or a new adapter over the whole
            // list.
            progressView.setVisibility(View.GONE);

            // The list stays null when the request failed
            if (ReferralsFragment.this.referrals == null || ReferralsFragment.this.referrals.isEmpty()) {
                errorView.setText("No Referrals Under You");

                errorView.setVisibility(View.VISIBLE);
            } else {
                // Creating ReferralsAdapter Object
                ReferralsFragment.this.adapter = new ReferralsAdapter(getActivity(), ReferralsFragment.this.referrals);
                ReferralsFragment.this.listView.setAdapter(ReferralsFragment.this.adapter);
            }
        }
    }

    /**
     * Row adapter over the referrals list. Each row shows a picture, a first name and a joining
     * time.
     */
    public class ReferralsAdapter extends BaseAdapter {
        private final Activity activity;
        private ArrayList<Profile> referrals;

        public ReferralsAdapter(Activity activity, ArrayList<Profile> referrals) {
            this.activity = activity;
            this.referrals = referrals;
        }

        @Override
        public int getCount() {
            return referrals.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the profile.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // inflate the layout for each item of listView
            LayoutInflater inflater = activity.getLayoutInflater();
            // A new row view is inflated on every call.
            view = inflater.inflate(R.layout.item_referrals_child, null, true);

            LinearLayout main = (LinearLayout) view.findViewById(R.id.main);

            RoundImageView profilePic = (RoundImageView) view.findViewById(R.id.profile_pic);
            RobotoTextView name = (RobotoTextView) view.findViewById(R.id.f_name);
            RobotoTextView joining = (RobotoTextView) view.findViewById(R.id.joining);

            name.setText(referrals.get(position).getFirstName());

            // Picasso loads the picture from the profile_pic value and puts it into the view once
            // it arrives.
            Picasso.with(ReferralsFragment.this.context)
                    .load(referrals.get(position).getProfilePic())
                    .into(profilePic);

            // Stripes the rows. Position 0 gives (0 + 1) % 2 = 1 and gets color3, position 1 gets
            // white, and so on alternately.
            if ((position + 1) % 2 == 0) {
                main.setBackgroundColor(
                        ReferralsFragment.this.getResources().getColor(R.color.white));
            } else {
                main.setBackgroundColor(
                        ReferralsFragment.this.getResources().getColor(R.color.color3));
            }

            // displayDate is the registration time in the device's zone. Today or Yesterday rows
            // show that word with the time, such as Today 09:15 AM; older rows show the full local
            // date and time.
            String displayDate=localDateTime(referrals.get(position).getRegistrationDate());

            switch (relativeDate(displayDate).toString()) {
                case "Today":
                    joining.setText(relativeDate(displayDate) + " " +
                            localTime(referrals.get(position).getRegistrationDate()));
                    break;
                case "Yesterday":
                    joining.setText(relativeDate(displayDate) + " " +
                            localTime(referrals.get(position).getRegistrationDate()));
                    break;
                default:
                    joining.setText(localDateTime(referrals.get(position).getRegistrationDate()));
            }

            return view;
        }

        /**
         * Turns the server time into local clock time only, through toLocalTime and then
         * formatTime.
         */
        private String localTime(String serverTime) {
            String localDateTime;
            String localTime;

            localDateTime = toLocalTime(serverTime);
            localTime = formatTime(localDateTime);

            return localTime;
        }

        /**
         * Turns the server time into local date and time, through toLocalTime and then
         * formatDateTime.
         */
        private String localDateTime(String serverTime) {
            String localDateTime;
            String localTime;

            localDateTime = toLocalTime(serverTime);
            localTime = formatDateTime(localDateTime);

            return localTime;
        }

        /**
         * Reads the server string as UTC, then switches the same formatter to the device's zone
         * before writing it. For example, 18:30:00 UTC becomes 00:00:00 of the next day in a zone
         * five and a half hours ahead.
         */
        private String toLocalTime(String serverTime) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date inputTime = null;

            try {
                inputTime = inputFormat.parse(serverTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            inputFormat.setTimeZone(TimeZone.getDefault());

            String localTime = inputFormat.format(inputTime);

            return localTime;
        }

        /**
         * Turns yyyy-MM-dd HH:mm:ss into twelve-hour time, so 14:05:00 becomes 02:05 PM. It
         * returns null when parsing fails.
         */
        private String formatTime(String localDateTime) {
            String localTime = null;

            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");

            Date inputTime = null;

            try {
                inputTime = inputFormat.parse(localDateTime);
                localTime = outputFormat.format(inputTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return localTime;
        }

        /**
         * Keeps the date as well as the time, in the pattern that parseMillis and now read and
         * write.
         */
        private String formatDateTime(String localDateTime) {
            String localTime = null;

            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");

            Date inputTime = null;

            try {
                inputTime = inputFormat.parse(localDateTime);
                localTime = outputFormat.format(inputTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return localTime;
        }

        /**
         * Reads the display pattern back into epoch milliseconds in whole minutes and returns 0
         * when parsing fails.
         */
        private long parseMillis(String someDate) {
            long millis = 0;

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");

            try {
                Date date = dateFormat.parse(someDate);
                millis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return millis;
        }

        /**
         * Gives the current time in the display pattern, rounded to the minute like the row's
         * time.
         */
        private String now() {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String now = dateFormat.format(calendar.getTime());

            return now;
        }


        /**
         * Compares the registration time with now at day resolution. DateUtils gives Today or
         * Yesterday for those days, in the English locale, and getView checks for exactly those
         * words.
         */
        private CharSequence relativeDate(String someDate) {
            long timeInMilliseconds = parseMillis(someDate);
            long now = parseMillis(now());

            return DateUtils.getRelativeTimeSpanString(timeInMilliseconds, now, DateUtils.DAY_IN_MILLIS);
        }
    }
}
