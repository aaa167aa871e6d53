/*
 * Shows a user's redeemed-reward history as a paged list fetched from a web API ten rows at a
 * time. onActivityCreated starts the first HistoryLoadTask, which fetches and parses a page off
 * the main thread. Its onPostExecute then shows a "No Payouts" message, builds RewardsAdapter, or
 * appends the page to the list the adapter holds. A scroll listener set after each page asks for
 * the next one when the list rests at its end, and hasMore and dataLoaded let only one task run at
 * a time. items, hasMore and offset are written in the background step and read on the main thread
 * later.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.view.CircularProgressView;
import lorrora.view.RobotoTextView;

import java.text.DateFormat;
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

import data.model.RewardHistoryItem;

/**
 * Paging state lives in the fragment across view recreation: rootView is inflated once and reused,
 * and the initialized flag keeps the first load from running twice.
 */
public class OffersHistoryFragment3 extends android.support.v4.app.Fragment {

    ListView listView;
    CircularProgressView progressView;
    private Context context;


    private RobotoTextView errorView;
    private View rootView = null;

    private boolean initialized = false;
    /**
     * Start index of the last page received; advanced only when a later page arrives.
     */
    private int offset = 0;
    /**
     * Rows asked for per request, and also the step between page offsets.
     */
    private int pageSize = 10;
    /**
     * The next three hold the latest positions reported by the scroll listener's onScroll,
     * compared in onScrollStateChanged to tell when the last row is on screen.
     */
    private int firstVisible;
    private int visibleCount;
    private int totalCount;
    /**
     * True once a page has arrived with at least one row. It also picks the parsing branch of the
     * next task: false replaces items, true collects rows to append. It is set false when the
     * server status is 0 or a later page comes back empty, which stops further loads.
     */
    private Boolean hasMore = false;
    /**
     * Set true at the end of each onPostExecute and false when loadNextPage starts a task, so a
     * scroll cannot start a second request while one is running.
     */
    private Boolean dataLoaded = false;

    /**
     * Null until the first non-empty page; onPostExecute creates it once and only notifies it
     * afterwards.
     */
    private RewardsAdapter adapter;

    /**
     * Replaced with a new list by the first-page branch of doInBackground and grown on the main
     * thread by addAll.
     */
    private ArrayList<RewardHistoryItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Inflated once and returned again on later calls, so the views looked up in
        // onActivityCreated stay the ones on screen.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_offers_history, container, false);

        }

        AppUtils.trackScreen(getActivity().getApplication(), "Completed Offer List");

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once per fragment instance, so later calls neither look the views up again nor
        // fetch the first page again.
        if (!initialized) {
            initialized = true;
            context = this.getActivity();
            rootView = this.getView();
            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            listView = (ListView) rootView.findViewById(R.id.dynamic_listview);
            errorView = (RobotoTextView) rootView.findViewById(R.id.errorView);
            // First page: offset 0, limit 10.
            new HistoryLoadTask(context, offset, pageSize).execute();
        }
    }


    public class HistoryLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the request throws, which skips parsing entirely and leaves hasMore and
         * items as they were.
         */
        private String responseBody = null;
        private Boolean isFirst = true;
        /**
         * 0 marks a failed request, a JSON error, or a reply whose status field is 0.
         */
        private Integer status = 0;
        Context context;

        private int offset;
        private int limit;
        // Rows of a later page, added to items on the main thread in onPostExecute.
        private ArrayList<RewardHistoryItem> rows = new ArrayList<>();


        public HistoryLoadTask(Context context, int offset, int limit) {
            super();
            this.context = context;
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // UI work in pre-execute: We show the indeterminate progressbar:
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {

                // An empty user id is used when none is stored; the URL is still built with it.
                final String userId = PreferenceHelper.getString(OffersHistoryFragment3.this.context, "userid", "");

                // Execute the request and get the response

                Request request = new Request.Builder().
                        addHeader("X-Authorization", AppUtils.getAppHash(context)).
                        url("https://rewards.example/api/v1/user/" + userId + "/rewards" + "?offset=" + offset + "&limit=" + limit
                        ).build();

                // A new client per task, with one-minute connect, write and read timeouts.
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES);

                // Reads the whole body as text; any failure on the way lands in the catch below.
                responseBody = clientBuilder.build().newCall(request).execute().body().string();


            } catch (Exception ex) {
                ex.printStackTrace();
                status = 0;
            }

            try {
                if (responseBody != null) {
                    JSONObject json = new JSONObject(responseBody);
                    status = json.getInt("status");
                    // Branches on fragment state. Without earlier rows, this reply is treated as a
                    // first page and replaces items; otherwise its rows are collected for
                    // appending.
                    if (!hasMore) {

                        items = new ArrayList<>();

                        if (status != 0) {
                            JSONArray json_items = json.getJSONArray("history");
                            for (int i = 0; i < json_items.length(); i++) {
                                RewardHistoryItem item = new RewardHistoryItem();
                                JSONObject temp_item = json_items.getJSONObject(i);
                                item.setId(temp_item.getInt("id"));
                                item.setOrderId(temp_item.getString("order_id"));
                                item.setOfferId(temp_item.getInt("offer_id"));
                                item.setCreated(temp_item.getString("created"));
                                item.setTitle(temp_item.getString("title"));
                                item.setIsActive(temp_item.getString("is_active"));
                                item.setAmount(temp_item.getInt("amount"));

                                items.add(item);
                                // Set inside the loop, so an empty first page leaves hasMore false
                                // and onPostExecute shows the empty message.
                                hasMore = true;
                            }
                        } else {
                            hasMore = false;
                        }

                    } else {

                        if (status != 0) {
                            JSONArray json_items = json.getJSONArray("history");
                            // An empty page ends paging.
                            hasMore = json_items.length() > 0;
                            // Records this task's offset as the last page received, so the next
                            // request asks for this offset plus pageSize.
                            OffersHistoryFragment3.this.offset = offset;
                            for (int i = 0; i < json_items.length(); i++) {
                                RewardHistoryItem item = new RewardHistoryItem();
                                JSONObject temp_item = json_items.getJSONObject(i);
                                item.setId(temp_item.getInt("id"));
                                item.setOrderId(temp_item.getString("order_id"));
                                item.setOfferId(temp_item.getInt("offer_id"));
                                item.setCreated(temp_item.getString("created"));
                                item.setTitle(temp_item.getString("title"));
                                item.setIsActive(temp_item.getString("is_active"));
                                item.setAmount(temp_item.getInt("amount"));

                                // onPostExecute appends these to the list the adapter already
                                // holds, so notifyDataSetChanged shows the new rows without a new
                                // adapter.
                                rows.add(item);

                            }
                        } else {
                            // Server status 0 on a later page stops paging; the rows already shown
                            // stay.
                            hasMore = false;
                        }
                    }

                }

            } catch (JSONException ex) {
                // A malformed reply or a missing field aborts the page; rows parsed before the
                // error stay in items or rows.
                status = 0;
                ex.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            progressView.setVisibility(View.GONE);

            // Empty only while no page has produced a row, so a failed later page keeps the list
            // and does not show the message.
            if (items == null || items.isEmpty()) {
                errorView.setText("No Payouts");
                errorView.setVisibility(View.VISIBLE);
            } else {
                // hasMore is also still true after a failed later page. Its rows list is empty, so
                // addAll adds nothing, but the listener is set again.
                if (hasMore) {
                    if (adapter == null) {
                        adapter = new RewardsAdapter(OffersHistoryFragment3.this.getActivity(), items);
                        listView.setAdapter(adapter);
                    } else {
                        items.addAll(rows);
                        adapter.notifyDataSetChanged();
                    }

                    // Set again after each page; ListView keeps only the latest listener, so each
                    // scroll event is handled once.
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                            OffersHistoryFragment3.this.firstVisible = firstVisibleItem;
                            OffersHistoryFragment3.this.visibleCount = visibleItemCount;
                            OffersHistoryFragment3.this.totalCount = totalItemCount;
                        }

                        @Override
                        public void onScrollStateChanged(AbsListView list, int scrollState) {
                            // load the next page once the list has come to rest at its end
                            if (firstVisible + visibleCount == totalCount && scrollState == SCROLL_STATE_IDLE) {
                                // Passes the fragment's hasMore at scroll time. With rows 5 to 9
                                // visible out of 10, 5 + 5 == 10 triggers a load once scrolling
                                // stops.
                                loadNextPage(hasMore);
                            }

                        }


                    });
                } else {
                    // A later page that came back empty or with status 0: nothing is added, and
                    // the adapter is only refreshed.
                    adapter.notifyDataSetChanged();
                }
            }
            // Reopens the loadNextPage gate whatever the outcome, failures included.
            dataLoaded = true;
        }

        /**
         * The parameter shadows the fragment field and receives its value at the moment of the
         * call.
         */
        private void loadNextPage(Boolean hasMore) {
            if (hasMore && dataLoaded) {
                // One request at a time, for the page after the last one received: 0, 10, 20 with
                // a page size of 10. A failed page is asked for again.
                dataLoaded = false;
                new HistoryLoadTask(OffersHistoryFragment3.this.context, OffersHistoryFragment3.this.offset + pageSize, pageSize).execute();
            }

        }
    }


    /**
     * Renders each RewardHistoryItem as a row with a coin line, a title and a creation time, shown
     * relative to today when it falls today or yesterday.
     */
    public class RewardsAdapter extends BaseAdapter {

        private final Activity activity;
        private ArrayList<RewardHistoryItem> rewards;

        public RewardsAdapter(Activity activity, ArrayList<RewardHistoryItem> rewards) {

            super();
            this.activity = activity;
            this.rewards = rewards;

        }

        /**
         * Parses a string in the display pattern, in the default time zone, into epoch
         * milliseconds; returns 0 when the text does not match.
         */
        private long parseDisplayTime(String datetime) {

            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            Date date = null;
            try {
                date = format.parse(datetime);
                return date.getTime();

            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            return 0;

        }

        /**
         * Formats now in the same minute-precision pattern, so relativeTime compares two values
         * truncated the same way.
         */
        private String currentDisplayTime() {

            DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            Calendar cal = Calendar.getInstance();
            return dateFormat.format(cal.getTime());

        }

        /**
         * Both times pass through the display pattern, so seconds are dropped from each. With
         * DAY_IN_MILLIS as the minimum resolution, DateUtils yields whole-day phrases, which
         * getView matches against "Today" and "Yesterday".
         */
        private CharSequence relativeTime(String item_created_at) {

            long display_offer_time = parseDisplayTime(item_created_at);
            long current_time = parseDisplayTime(currentDisplayTime());

            CharSequence display = DateUtils.getRelativeTimeSpanString(display_offer_time, current_time, DateUtils.DAY_IN_MILLIS);


            return display;
        }

        /**
         * Reads yyyy-MM-dd HH:mm:ss as UTC and writes the same pattern in the device's zone. In a
         * UTC+2 zone, 10:00:00 becomes 12:00:00, and the date rolls forward for times after 22:00.
         */
        private String convertUtcToLocal(String utc) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = null;
            try {
                date = dateFormat.parse(utc);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateFormat.setTimeZone(TimeZone.getDefault());
            String result = dateFormat.format(date);

            return result;
        }


        /**
         * Parses and formats in the same default zone, so no shift happens and the input must
         * already be local. For example, 14:05:00 gives "02:05 PM".
         */
        private String timeOfDay(String utc) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            String time = null;
            try {
                time = timeFormat.format(dateFormat.parse(utc));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return time;
        }

        /**
         * Same-zone reformat from yyyy-MM-dd HH:mm:ss to dd MMM yyyy hh:mm a; returns null if the
         * input does not parse.
         */
        private String formatDateTime(String utc) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");

            String result = null;
            try {
                result = dateTimeFormat.format(dateFormat.parse(utc));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return result;
        }


        /**
         * This and localDateTime chain the UTC-to-local step with a display formatter, so the
         * created field is read as UTC.
         */
        private String localTimeOfDay(String utc) {

            String localTime = convertUtcToLocal(utc);
            String time = timeOfDay(localTime);

            return time;
        }

        private String localDateTime(String utc) {

            String localTime = convertUtcToLocal(utc);
            String time = formatDateTime(localTime);

            return time;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = activity.getLayoutInflater();

            // A fresh row view is inflated on every call.
            View view = inflater.inflate(R.layout.item_rewards_history, null, true);
            TextView created_at_text = (TextView) view.findViewById(R.id.created_at);
            TextView title_text = (TextView) view.findViewById(R.id.title);
            TextView amount_text = (TextView) view.findViewById(R.id.amount);

            amount_text.setText(rewards.get(position).getTitle());
            title_text.setText("You Redeemed " + rewards.get(position).getAmount() + " Coins");

            String local_datetime = localDateTime(rewards.get(position).getCreated());
            String relative_time = relativeTime(local_datetime).toString();

            // The relative phrase decides the text. "Today" and "Yesterday" get the local time of
            // day appended, for example "Today 02:05 PM"; anything else shows the full local date
            // and time.
            switch (relative_time) {
                case "Today":
                    created_at_text.setText(relativeTime(local_datetime) + " " + localTimeOfDay(rewards.get(position).getCreated()));
                    break;

                case "Yesterday":
                    created_at_text.setText(relativeTime(local_datetime) + " " + localTimeOfDay(rewards.get(position).getCreated()));
                    break;

                default:
                    created_at_text.setText(localDateTime(rewards.get(position).getCreated()));

            }

            return view;
        }

        @Override
        public int getCount() {
            return rewards.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the item; getItemId uses the position as the id
            // too.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


}
