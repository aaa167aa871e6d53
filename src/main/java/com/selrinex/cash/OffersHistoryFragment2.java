/*
 * Lists the user's earnings history in a ListView, fetched once per fragment instance.
 * onActivityCreated binds the views and starts OffersHistoryLoadTask for the first page. The task
 * fetches that page on a background thread, turns the JSON history array into UserInfo items and
 * sets the shared fields history, noEarnings and hasMore. On the UI thread it then shows either a
 * "No Earnings" message or an OffersHistoryAdapter over the list. The adapter picks an icon and
 * title by entry type and shows each UTC server timestamp in local time.
 */
package com.selrinex.cash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.model.UserInfo;
import lorrora.view.CircularProgressView;
import lorrora.view.RobotoTextView;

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

public class OffersHistoryFragment2 extends android.support.v4.app.Fragment {

    private View rootView = null;
    private boolean loaded = false;
    private Context context;
    /**
     * Paging window passed to the load task; only the first page, offset 0 with 10 entries, is
     * requested.
     */
    private int offset = 0;
    private int limit = 10;
    private Boolean isEmpty=false;
    /**
     * Set by the load task on any request or parse failure, or when the server reports status 0;
     * showResults then shows the error text instead of the list.
     */
    private Boolean noEarnings=false;
    /**
     * True when the page came back full (10 or more entries), meaning more may follow.
     */
    private Boolean hasMore=false;
    /**
     * Set at the end of showResults, after either the list or the error text is shown.
     */
    private Boolean loadComplete=false;
    ListView listView;
    /**
     * Written on the background thread by the load task and read in showResults; AsyncTask makes
     * doInBackground's writes visible in onPostExecute. It stays null when the request fails.
     */
    private ArrayList<UserInfo> history;
    private OffersHistoryAdapter adapter;
    CircularProgressView progressView;
    private RobotoTextView errorView;

    public OffersHistoryFragment2(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated layout is kept and returned again when the view is recreated, so the
        // references taken in onActivityCreated stay bound to what is on screen.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_offers_history, container, false);

        }

        // Reports the screen as "Recent Notifications" each time a view is requested, including
        // when the cached view is reused.
        AppUtils.trackScreen(getActivity().getApplication(), "Recent Notifications");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading happens once per instance, on a fresh start and on a restored one alike. The
        // view lookups are inside this guard too, so they also run at most once.
        if (!loaded) {
            loaded = true;
            context = getActivity();

            // The host activity must be a HostActivity, because the next line casts it to set the
            // toolbar title to "Notifications".
            rootView = getView();
            ((HostActivity) context).setToolbarTitle("Notifications");

            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            listView = (ListView) rootView.findViewById(R.id.dynamic_listview);
            errorView = (RobotoTextView) rootView.findViewById(R.id.errorView);

            OffersHistoryLoadTask historyLoad = new OffersHistoryLoadTask(context,offset,limit);
            historyLoad.execute();
            // Runs right after the task is started, while the load is still in flight.
            setListBottomMargin(50);
        }
    }

    /**
     * Converts dp to pixels for the current display and sets it as the list's bottom margin; the
     * list's layout params must be margin params for the cast. For example, 50 dp at a density of
     * 2.0 gives 100 px, with any fraction dropped by the int cast.
     */
    public void setListBottomMargin(int dp) {
        float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,getResources().getDisplayMetrics());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        params.bottomMargin =  (int)scale;
        listView.setLayoutParams(params);
    }

    public class OffersHistoryLoadTask extends AsyncTask<Void, Void, Void>{

        private String responseBody = null;
        private Boolean flag=true;
        private Integer status=0;
        private int offset;
        private int limit;
        Context context;

        /**
         * Captures the paging window at creation, so later changes to the fragment's offset do not
         * affect a running task.
         */
        public OffersHistoryLoadTask(Context context,int offset,int limit){
            this.context = context;
            this.offset = offset;
            this.limit = limit;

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

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {

                // refid is read through the fragment's context and placed in the request path,
                // with offset and limit as query parameters; the app hash goes in the
                // X-Authorization header.
                String refid = PreferenceHelper.getString(OffersHistoryFragment2.this.context, "refid","");

                Request request = new Request.Builder() .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .url("https://rewards.example/api/v1/user/" + refid + "/offers?offset=" + offset + "&limit=" + limit).build();

                OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = okHttpBuilder.build();
                responseBody = client.newCall(request).execute().body().string();


            } catch (Exception e) {
                // Every exception is caught here, so any network failure leaves responseBody null,
                // skips parsing and marks the result as no earnings.
                e.printStackTrace();
                status=0;
                noEarnings = true;
            }

            if (responseBody != null) {

                try {
                    // A new list replaces any previous one before parsing. Status 0 from the
                    // server means no history; otherwise every element of the history array must
                    // carry id, sdk_name, credits, created and type, or the parse fails into the
                    // catch below.
                    JSONObject object = new JSONObject(responseBody);
                    status = object.getInt("status");
                    history = new ArrayList<>();

                    if(status!=0){
                        JSONArray array = object.getJSONArray("history");

                        for (int i=0; i< array.length(); i++) {

                            UserInfo userInfo = new UserInfo();
                            JSONObject jsonObject =array.getJSONObject(i);
                            userInfo.setId(jsonObject.getInt("id"));
                            userInfo.setSdkName(jsonObject.getString("sdk_name"));
                            userInfo.setCredits(jsonObject.getInt("credits"));
                            userInfo.setCreated(jsonObject.getString("created"));
                            userInfo.setType(jsonObject.getInt("type"));
                            history.add(userInfo);

                        }

                        // A page of fewer than 10 entries is the last one; 10 or more sets
                        // hasMore. With limit 10, a reply of 7 entries gives false and a reply of
                        // 10 gives true.
                        if(array.length()<10){
                            hasMore = false;
                        }
                        else if(array.length()>9){
                            hasMore = true;
                        }

                    }else{

                        noEarnings = true;
                    }



                } catch (JSONException e) {
                    // A malformed reply is handled like no earnings; history may hold entries
                    // parsed before the failure, but they are not shown.
                    status=0;
                    hasMore = false;
                    noEarnings = true;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResults(result);
        }

        /**
         * Hides the spinner, then noEarnings decides between the error text and a new adapter, so
         * history is read only after both the fetch and the parse succeeded.
         */
        protected void showResults( Void result){

            progressView.setVisibility(View.GONE);

            if(noEarnings){

                errorView.setText("No Earnings");
                errorView.setVisibility(View.VISIBLE);

            }else{

                adapter = new OffersHistoryAdapter(getActivity(), history);
                listView.setAdapter(adapter);
            }

            loadComplete=true;

        }

    }

    /**
     * Adapter over a fixed list of UserInfo entries; getItem and getItemId both return the
     * position itself rather than the entry.
     */
    public  class OffersHistoryAdapter extends BaseAdapter {

        private final Activity activity;
        private ArrayList<UserInfo> items;

        public OffersHistoryAdapter(Activity activity, ArrayList<UserInfo> items ) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {

            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.item_offers_history, null, true);
            TextView tileNameView = (TextView) view.findViewById(R.id.sdk_name);
            TextView createdView = (TextView) view.findViewById(R.id.created_at);
            ImageView itemTypeView = (ImageView) view.findViewById(R.id.type);
            TextView creditView  = (TextView) view.findViewById(R.id.credits);


            // Type codes pick the icon and title: 0, 4, 5 and 61 to 64 use the entry's sdk_name, 1
            // prefixes it with "Video Watch - ", and 3, 21, 22 and 23 use fixed labels. A type
            // with no case, such as 2, leaves the row's icon and title as the layout defines them.
            switch (items.get(position).getType()){

                case 0:
                    itemTypeView.setImageResource(R.drawable.icon_install_history);
                    tileNameView.setText(items.get(position).getSdkName());
                    break;
                case 1:
                    itemTypeView.setImageResource(R.drawable.icon_video_history);
                    tileNameView.setText("Video Watch - "+items.get(position).getSdkName());
                    break;

                case 3:
                    itemTypeView.setImageResource(R.drawable.icon_daily_bonus);
                    tileNameView.setText("Daily Check-In");
                    break;
                case 4:
                    itemTypeView.setImageResource(R.drawable.icon_install_history);
                    tileNameView.setText(items.get(position).getSdkName());
                    break;
                case 5:
                    itemTypeView.setImageResource(R.drawable.icon_unlocked);
                    tileNameView.setText(items.get(position).getSdkName());
                    break;
                case 21:
                    itemTypeView.setImageResource(R.drawable.icon_signup_bonus);
                    tileNameView.setText("Referral Bonus");
                    break;
                case 22:
                    itemTypeView.setImageResource(R.drawable.icon_referral_complete);
                    tileNameView.setText("Invite Bonus");
                    break;
                case 23:
                    itemTypeView.setImageResource(R.drawable.icon_referral_complete);
                    tileNameView.setText("Friend Invitation");
                    break;
                case 61:
                    itemTypeView.setImageResource(R.drawable.like);
                    tileNameView.setText(items.get(position).getSdkName());
                    break;

                case 62:
                    itemTypeView.setImageResource(R.drawable.twitter);
                    tileNameView.setText(items.get(position).getSdkName());
                    break;
                case 63:
                    itemTypeView.setImageResource(R.drawable.facebook);
                    tileNameView.setText(items.get(position).getSdkName());
                    break;
                case 64:
                    itemTypeView.setImageResource(R.drawable.twittershare);
                    tileNameView.setText(items.get(position).getSdkName());
                    break;


            }
            creditView.setText(items.get(position).getCredits()+"");

            // The entry's UTC time becomes a local "dd MMM yyyy hh:mm a" string, and relativeTime
            // compares it with now. The switch below matches the English labels DateUtils returns.
            String date = getLocalDate(items.get(position).getCreated());
            String times = relativeTime(date).toString();

            // Recent entries show the relative day plus the local time
            switch (times) {

                case "Yesterday":
                    createdView.setText(relativeTime(date) + " " + getLocalTime(items.get(position).getCreated()));
                    break;

                case "Today":
                    createdView.setText(relativeTime(date) + " " + getLocalTime(items.get(position).getCreated()));
                    break;
                default:
                    // Older entries show the full local date and time, the same string held in
                    // date.
                    createdView.setText(getLocalDate(items.get(position).getCreated()));
                    break;

            }

            return view;
        }

        /**
         * Parses the "dd MMM yyyy hh:mm a" form produced by formatDate and currentDateTime; on a
         * parse failure it logs the error and returns 0.
         */
        private long parseDate(String date) {
            long timestamp = 0;
            String format = "dd MMM yyyy hh:mm a";
            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(format);
            Date date1;
            try {
                date1 = formatter.parse(date);
                timestamp = date1.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            return timestamp;
        }

        /**
         * Formats the current time in the same pattern parseDate reads, which drops seconds, so
         * both timestamps compared in relativeTime have minute precision.
         */
        private String currentDateTime() {
            String currentDateTime;
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            currentDateTime = sdf.format(cal.getTime());
            return currentDateTime;
        }

        private CharSequence relativeTime(String date) {

            // A day is the minimum resolution, so anything within the same day reads
            // as the day rather than hours or minutes.
            CharSequence ret = null;

            // Both values go through the same format and parse in the device's zone, so now and
            // time are measured on the same minute-level scale.
            long now = parseDate(currentDateTime());
            long time = parseDate(date);

            ret = DateUtils.getRelativeTimeSpanString(time,
                    now,
                    DateUtils.DAY_IN_MILLIS);

            return ret;
        }

        /**
         * Reads a "yyyy-MM-dd HH:mm:ss" timestamp as UTC and writes it back in the same pattern in
         * the device's default time zone. For example, 23:30:00 UTC in a zone two hours ahead
         * becomes 01:30:00 on the next day, which can move an entry from Yesterday to Today.
         */
        private String convertToLocal(String serverTime) {

            String dateTime = serverTime;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date value = null;
            try {
                value = formatter.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormatter.setTimeZone(TimeZone.getDefault());
            dateTime = dateFormatter.format(value);

            return dateTime;

        }

        /**
         * Reformats a local "yyyy-MM-dd HH:mm:ss" string as a 12-hour clock time, so 14:05:00
         * becomes 02:05 PM in an English locale; returns null if parsing fails.
         */
        private String formatTime(String dateTime){

            String formatDate = null;

            SimpleDateFormat oldFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat newFormat = new SimpleDateFormat("hh:mm a");

            try {
                formatDate = newFormat.format(oldFormatter.parse(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return formatDate;

        }

        /**
         * Takes the same input pattern as formatTime but keeps the day, month name and year ahead
         * of the 12-hour time; returns null if parsing fails.
         */
        private String formatDate(String dateTime){

            String formatDate = null;

            SimpleDateFormat oldFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");

            try {
                formatDate = newFormat.format(oldFormatter.parse(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return formatDate;

        }

        /**
         * Turns a server timestamp into local 12-hour time: convertToLocal shifts the zone, then
         * formatTime drops the date.
         */
        private String getLocalTime(String serverTime) {

            String dateTime = serverTime;
            dateTime = convertToLocal(dateTime);
            dateTime = formatTime(dateTime);

            return dateTime;

        }

        /**
         * Turns a server timestamp into a local full date and time: convertToLocal, then
         * formatDate, giving the form parseDate expects.
         */
        private String getLocalDate(String serverTime) {

            String dateTime = serverTime;
            dateTime = convertToLocal(dateTime);
            dateTime = formatDate(dateTime);

            return dateTime;

        }
    }


}
