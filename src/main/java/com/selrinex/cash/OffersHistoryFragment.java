/*
 * Shows the user's completed-offer history as a paged list fetched from the server.
 * onActivityCreated starts the first page once, then either shows the host activity's interstitial
 * ad or asks the host to load one. OffersHistoryLoadTask downloads and parses a page on a worker
 * thread, and its showResult runs on the main thread to bind the adapter or append rows. The tasks
 * and the scroll listener share fragment fields such as offers, offset, requestCount, hasMore,
 * noEarnings and finished. The scroll listener calls loadMore when the list is scrolled to its end
 * and stops. OffersHistoryAdapter draws each row with an icon and label chosen by type, and a
 * creation time converted from UTC to the device's zone.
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
import android.widget.AbsListView;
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

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersHistoryFragment extends Fragment {

    /**
     * Kept across view re-creation, so onCreateView inflates the layout once per fragment instance
     * and returns the same root afterwards.
     */
    private View rootView = null;
    private Context context;
    /**
     * Set by the first onActivityCreated and never cleared, so the one-time setup below runs once
     * per instance.
     */
    private boolean loaded = false;
    /**
     * Backing list of the adapter. The first response replaces it with a fresh list on the worker
     * thread; later pages are appended to this same list on the main thread.
     */
    private ArrayList<UserInfo> offers;
    OffersHistoryAdapter adapter;
    ListView listView;
    /**
     * Advances by pageSize for each page received after the first. With pageSize 10, the third
     * page asks for offset=20&limit=10.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * Last positions reported by onScroll. onScrollStateChanged reads them to tell whether the
     * final row of the list is on screen.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Number of responses whose body was read. A value of 1 marks the first page, which builds the
     * list and adapter; higher values mark appended pages. A failed request leaves it unchanged.
     */
    private int requestCount = 0;
    CircularProgressView progressView;
    private Boolean hasRequested = false;
    /**
     * Makes showResult show the No Earnings message instead of the list. It is set by a failed
     * request, by a failed parse, or by a zero status on the first page.
     */
    private Boolean noEarnings = false;
    /**
     * True while the latest page came back full; loadMore does nothing once it is false.
     */
    private Boolean hasMore = false;
    /**
     * False while a page task is in flight and set back to true at the end of showResult. loadMore
     * uses it to keep only one task running at a time.
     */
    private Boolean finished = false;
    private RobotoTextView errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_offers_history, container, false);
        }

        AppUtils.trackScreen(getActivity().getApplication(), "Completed Offer List");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once per instance, on a fresh start and on a restored one alike, so the first
        // fetch and the ad logic do not repeat when the view is re-created.
        if (!loaded) {
            loaded = true;

            context = getActivity();

            rootView = getView();

            // Views are looked up once here and held in fields, because the task and the scroll
            // listener use them later.
            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);

            listView = (ListView) rootView.findViewById(R.id.dynamic_listview);

            errorView = (RobotoTextView) rootView.findViewById(R.id.errorView);

            // The first page starts at offset 0 with pageSize rows. The host must be a
            // HistoryActivity, since the casts below fail for any other activity.
            new OffersHistoryLoadTask(context, offset, pageSize).execute();

            // Display Interstitial Ad
            if (((HistoryActivity) context).interstitialAd.isLoaded()) {
                ((HistoryActivity) context).interstitialAd.show();
            } else {
                // If interstitial ad did not get loaded reload Interstitial Ad
                ((HistoryActivity) context).loadInterstitialAd();
            }
        }
    }

    /**
     * Fetches one page of history in doInBackground and applies it in onPostExecute. The first
     * page fills the fragment's offers directly; later pages are collected into rows and merged in
     * showResult.
     */
    public class OffersHistoryLoadTask extends AsyncTask<Void, Void, Void> {
        private String response = null;
        private Boolean hasFetched = true;
        /**
         * Ends as the server's status for this page, or 0 after a network error, a parse error or
         * a zero status from the server.
         */
        private Integer status = 0;
        Context context;
        private int offset;
        private int limit;
        // Rows of a later page, added to offers on the main thread in showResult.
        private ArrayList<UserInfo> rows = new ArrayList<>();

        public OffersHistoryLoadTask(Context context, int offset, int limit) {
            this.context = context;
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the spinner again if an earlier result hid it; in both branches its animation
            // is restarted.
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        /**
         * Runs on the worker thread. A network or read error is caught and leaves response null,
         * which skips the parse block; noEarnings then makes showResult show the message.
         */
        protected Void loadOffers(Void... unused) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                // The user id is read from the preference refid, is empty when unset, and is
                // placed in the request path.
                String userId = PreferenceHelper.getString(OffersHistoryFragment.this.context, "refid", "");

                // offset and limit come from the constructor. The first task asks for offset 0,
                // and loadMore asks for the saved offset plus pageSize.
                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .url("https://api.rewards.example/api/v1/user/" + userId + "/offers?offset=" + this.offset + "&limit=" + this.limit)
                        .build();

                OkHttpClient.Builder client = new OkHttpClient.Builder();

                // Connect, write and read may each wait up to one minute before the call throws
                // into the catch below.
                client.connectTimeout(1, TimeUnit.MINUTES)
                      .writeTimeout(1, TimeUnit.MINUTES)
                      .readTimeout(1, TimeUnit.MINUTES);

                OkHttpClient okHttpClient = client.build();

                Call call = okHttpClient.newCall(request);

                // A blocking call, which is why it runs in the background step.
                Response response = call.execute();

                this.response = response.body().string();

                // Counted only after the body was read, so the branch below can tell the first
                // page from later ones.
                OffersHistoryFragment.this.requestCount++;
            } catch (Exception e) {
                e.printStackTrace();
                this.status = 0;
                OffersHistoryFragment.this.noEarnings = true;
            }

            // Parsing JSON data
            if (this.response != null) {
                try {
                    // Getting response data
                    final JSONObject response = new JSONObject(this.response);
                    // Getting status
                    this.status = response.getInt("status");

                    // First page: a new list replaces offers and keeps every row of the response.
                    // A zero status means there is no history and turns on the message.
                    if (OffersHistoryFragment.this.requestCount == 1) {
                        OffersHistoryFragment.this.offers = new ArrayList<>();

                        if (this.status != 0) {
                            final JSONArray historyData = response.getJSONArray("history");

                            for (int i = 0; i < historyData.length(); i++) {
                                UserInfo userInfo = new UserInfo();
                                JSONObject history = historyData.getJSONObject(i);
                                userInfo.setId(history.getInt("id"));
                                userInfo.setSdkName(history.getString("sdk_name"));
                                userInfo.setCredits(history.getInt("credits"));
                                userInfo.setCreated(history.getString("created"));
                                userInfo.setType(history.getInt("type"));
                                OffersHistoryFragment.this.offers.add(userInfo);
                            }

                            // A page of 10 or more rows counts as full and allows another request,
                            // while a page of 7 rows ends paging. The threshold matches pageSize
                            // 10.
                            OffersHistoryFragment.this.hasMore = historyData.length() > 9;
                        } else {
                            OffersHistoryFragment.this.noEarnings = true;
                            OffersHistoryFragment.this.hasMore = false;
                        }
                    } else if (OffersHistoryFragment.this.requestCount > 1) {
                        // Later page: rows go into this task's own list, so the list bound to the
                        // adapter changes only on the main thread.
                        if (this.status != 0) {
                            final JSONArray historyData = response.getJSONArray("history");

                            for (int i = 0; i < historyData.length(); i++) {
                                UserInfo userInfo = new UserInfo();
                                JSONObject history = historyData.getJSONObject(i);
                                userInfo.setId(history.getInt("id"));
                                userInfo.setSdkName(history.getString("sdk_name"));
                                userInfo.setCredits(history.getInt("credits"));
                                userInfo.setCreated(history.getString("created"));
                                userInfo.setType(history.getInt("type"));
                                this.rows.add(userInfo);
                            }

                            OffersHistoryFragment.this.hasMore = historyData.length() > 9;
                            // Cleared so that showResult appends the rows instead of showing the
                            // message.
                            OffersHistoryFragment.this.noEarnings = false;
                            // The offset is saved only after a page arrives. If the page at offset
                            // 10 succeeds, the field becomes 10 and the next loadMore asks for 20.
                            // If it fails, the field stays 0 and offset 10 is asked for again.
                            OffersHistoryFragment.this.offset = this.offset;
                        } else {
                            // A zero status on a later page stops paging but leaves the list on
                            // screen.
                            OffersHistoryFragment.this.noEarnings = false;
                            OffersHistoryFragment.this.hasMore = false;
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing field ends paging and turns on the message, on
                    // the first page and on later ones alike.
                    this.status = 0;
                    OffersHistoryFragment.this.noEarnings = true;
                    OffersHistoryFragment.this.hasMore = false;
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadOffers(voids);
        }

        @Override
        protected void onPostExecute(Void unused) {
            showResult(unused);
        }

        /**
         * Runs on the main thread after each task. It hides the spinner, shows either the message
         * or the list, and finally reopens loadMore.
         */
        protected void showResult(Void unused) {
            progressView.setVisibility(View.GONE);

            if (OffersHistoryFragment.this.noEarnings) {
                errorView.setText("No Earnings");

                errorView.setVisibility(View.VISIBLE);
            } else {
                // Creating OffersHistoryAdapter Object
                if (OffersHistoryFragment.this.requestCount == 1) {
                    OffersHistoryFragment.this.adapter = new OffersHistoryAdapter(getActivity(), OffersHistoryFragment.this.offers);
                    OffersHistoryFragment.this.listView.setAdapter(OffersHistoryFragment.this.adapter);
                } else if (OffersHistoryFragment.this.requestCount > 1) {
                    OffersHistoryFragment.this.offers.addAll(this.rows);
                    OffersHistoryFragment.this.adapter.notifyDataSetChanged();
                }

                // A new listener is set after each result and replaces the previous one.
                OffersHistoryFragment.this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Fires when the last row is on screen and scrolling has stopped. For
                        // example, with rows 5 to 9 visible, 5 + 5 equals the total of 10.
                        if (OffersHistoryFragment.this.firstVisibleItem + OffersHistoryFragment.this.visibleItemCount == OffersHistoryFragment.this.totalItemCount && scrollState == SCROLL_STATE_IDLE) {
                            // Passes the fragment's hasMore as it stands at scroll time.
                            loadMore(hasMore);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        OffersHistoryFragment.this.firstVisibleItem = firstVisibleItem;
                        OffersHistoryFragment.this.visibleItemCount = visibleItemCount;
                        OffersHistoryFragment.this.totalItemCount = totalItemCount;
                    }
                });
            }

            // Set even after an error, so a later scroll may start another task.
            OffersHistoryFragment.this.finished = true;
        }

        /**
         * Asks for the page after the last one received, so pages go 0, 10, 20 and so on, and a
         * failed page is asked for again. Nothing happens once hasMore is false or while a page
         * is loading.
         */
        private void loadMore(Boolean hasMore) {
            if (hasMore && OffersHistoryFragment.this.finished) {
                // Cleared before the new task starts, so further idle scroll events cannot launch
                // a second one.
                OffersHistoryFragment.this.finished = false;
                new OffersHistoryLoadTask(
                        OffersHistoryFragment.this.context,
                        OffersHistoryFragment.this.offset + OffersHistoryFragment.this.pageSize,
                        OffersHistoryFragment.this.pageSize).execute();
            }
        }
    }

    /**
     * Row adapter over the list passed in, which is the fragment's offers. Rows appended to that
     * list appear after notifyDataSetChanged.
     */
    public class OffersHistoryAdapter extends BaseAdapter {
        private final Activity activity;
        private ArrayList<UserInfo> items;

        public OffersHistoryAdapter(Activity activity, ArrayList<UserInfo> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row.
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
            view = inflater.inflate(R.layout.item_offers_history, null, true);

            TextView sdkName = (TextView) view.findViewById(R.id.sdk_name);
            TextView createdAt = (TextView) view.findViewById(R.id.created_at);
            ImageView type = (ImageView) view.findViewById(R.id.type);
            TextView credits = (TextView) view.findViewById(R.id.credits);

            // The row type chooses the icon and label. Types 0 and 4 share the install icon, type
            // 1 prefixes the name with Video Watch, and types 3, 21, 22 and 23 show fixed labels.
            // The other listed types show the name with their own icon, and any unlisted type
            // keeps the layout's icon and text.
            switch (items.get(position).getType()) {
                case 0:
                case 4:
                    type.setImageResource(R.drawable.icon_install_history);
                    sdkName.setText(items.get(position).getSdkName());
                    break;
                case 1:
                    type.setImageResource(R.drawable.icon_video_history);
                    sdkName.setText("Video Watch - " + items.get(position).getSdkName());
                    break;
                case 3:
                    type.setImageResource(R.drawable.icon_daily_bonus);
                    sdkName.setText("Daily Check-In");
                    break;
                case 21:
                    type.setImageResource(R.drawable.icon_signup_bonus);
                    sdkName.setText("Referral Bonus");
                    break;
                case 22:
                    type.setImageResource(R.drawable.icon_referral_complete);
                    sdkName.setText("Invite Bonus");
                    break;
                case 23:
                    type.setImageResource(R.drawable.icon_referral_complete);
                    sdkName.setText("Friend Invitation");
                    break;
                case 63:
                    type.setImageResource(R.drawable.facebook);
                    sdkName.setText(items.get(position).getSdkName());
                    break;
                case 62:
                    type.setImageResource(R.drawable.twitter);
                    sdkName.setText(items.get(position).getSdkName());
                    break;
                case 61:
                    type.setImageResource(R.drawable.like);
                    sdkName.setText(items.get(position).getSdkName());
                    break;
                case 64:
                    type.setImageResource(R.drawable.twittershare);
                    sdkName.setText(items.get(position).getSdkName());
                    break;
                case 5:
                    type.setImageResource(R.drawable.icon_unlocked);
                    sdkName.setText(items.get(position).getSdkName());
                    break;
            }

            // Concatenating an empty string turns the int into text; setText with a bare int would
            // treat it as a resource id.
            credits.setText(items.get(position).getCredits() + "");
            // displayDate is the creation time in the device's zone, written as dd MMM yyyy hh:mm
            // a. When relativeDate gives Today or Yesterday, the row shows that word with the
            // time, such as Yesterday 02:05 PM; otherwise it shows the full local date and time.
            String displayDate=localDateTime(items.get(position).getCreated());

            switch (relativeDate(displayDate).toString()) {
                case "Today":
                   createdAt.setText(relativeDate(displayDate) + " " +
                            localTime(items.get(position).getCreated()));
                   break;
                case "Yesterday":
                    createdAt.setText(relativeDate(displayDate) + " " +
                            localTime(items.get(position).getCreated()));
                    break;
                default:
                    createdAt.setText(localDateTime(items.get(position).getCreated()));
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
         * Reads the server string as UTC and writes it in the same pattern in the device's zone.
         * For example, 18:30:00 UTC becomes 00:00:00 of the next day in a zone five and a half
         * hours ahead. A parse failure is printed and leaves inputTime null.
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

            // Switching the parser's zone before formatting is what shifts the time into local
            // time.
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
         * Works like formatTime but keeps the date, using the pattern that parseMillis and now
         * also use.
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
         * Reads a string in the display pattern back into epoch milliseconds and returns 0 when
         * parsing fails. The pattern has no seconds, so results are whole minutes.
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
         * Gives the current time in the display pattern, so it gets the same minute rounding as a
         * row's time.
         */
        private String now() {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String now = dateFormat.format(calendar.getTime());

            return now;
        }


        /**
         * Compares the row time with now at day resolution. DateUtils gives Today or Yesterday for
         * those days, in the English locale, and a day count or a date for older ones; getView
         * matches only those two English words.
         */
        private CharSequence relativeDate(String someDate) {
            long timeInMilliseconds = parseMillis(someDate);
            long now = parseMillis(now());

            return DateUtils.getRelativeTimeSpanString(timeInMilliseconds, now, DateUtils.DAY_IN_MILLIS);
        }
    }
}
