/*
 * Downloads the offers for the device's country, parses them into Payment objects and lists them
 * in a RecyclerView; tapping a row opens OfferDetailsFragment with that offer's fields.
 * LoadOffersTask is an inner class: doInBackground fills the fragment's offers field, and
 * onPostExecute on the main thread either builds an OffersAdapter over that list or shows "No
 * Offers". RecyclerItemClickListener turns taps into adapter positions that index that same list.
 */
package com.selrinex.cash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.model.Payment;
import lorrora.view.CircularProgressView;
import lorrora.view.RobotoTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends Fragment {

    private View rootView = null;
    private Context context;
    /**
     * Set on the first call to onActivityCreated, so the request and the view lookups run once per instance.
     */
    public boolean initialized = false;
    private RecyclerView offersList;
    private CircularProgressView progressView;
    private RobotoTextView errorView;
    private AppUtils appHelper;
    /**
     * Null until LoadOffersTask parses a reply. It is written on the background thread and read in
     * onPostExecute and the click listener, relying on AsyncTask making the writes in
     * doInBackground visible to onPostExecute.
     */
    ArrayList<Payment> offers = null;
    private int balance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflates only once and returns the kept view afterwards, so coming back from the details
        // screen shows the already-filled list without a new request.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_offers, container, false);
        }

        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        if(!initialized) {
            initialized = true;
            context = getActivity();
            rootView = getView();

            ((HostActivity) context).setToolbarTitle("Install and Earn");

            appHelper = new AppUtils(context);

            // Read from the "balance" preference, or 0 if it is unset.
            balance = PreferenceHelper.getInt(context, "balance", 0);

            offersList = (RecyclerView) rootView.findViewById(R.id.dynamic_listview);
            progressView = (CircularProgressView)rootView.findViewById(R.id.progress_view);
            errorView = (RobotoTextView)rootView.findViewById(R.id.errorView);

            // Started after the view lookups, because onPreExecute and onPostExecute use
            // progressView, errorView and offersList.
            new OffersFragment.LoadOffersTask(context).execute();



        // Registered inside the initialized block, so the list gets one touch listener per
        // fragment; a second one would open the details screen twice per tap.
        offersList.addOnItemTouchListener(new OffersFragment.RecyclerItemClickListener(context, offersList, new OffersFragment.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // position is the tapped row's adapter position, which indexes the same list the
                // adapter shows.
                Payment o = offers.get(position);

                // These keys must match the ones OfferDetailsFragment reads. "url" carries
                // package_url. "type" is upper-cased so the details
                // screen matches "INSTALL", "SEARCH" or "AFF" whatever case the server sends.
                Bundle args = new Bundle();
                args.putString("type", o.getType().toUpperCase(java.util.Locale.ROOT));
                args.putInt("offerid", o.getId());
                args.putString("title", o.getName());
                args.putString("description", o.getDescription());
                args.putString("package", o.getPackage());
                args.putString("url", o.getPackageUrl());
                args.putString("icon", o.getIcon());
                args.putInt("credit", o.getCredit());

                Fragment nextFrag = new OfferDetailsFragment();
                nextFrag.setArguments(args);
                // Replaces content_frame and keeps this fragment on the back stack under
                // "FragOffers", so Back returns to the list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, nextFrag).addToBackStack("FragOffers").commit();

            }
        }));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Callback that receives the tapped row view and its adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Turns single taps on a row into OnItemClickListener calls. onInterceptTouchEvent always returns false, so the
     * touch is never claimed and scrolling keeps working.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OffersFragment.OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OffersFragment.OnItemClickListener listener) {
            this.listener = listener;

            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true on the
            // lift of a short tap but not for drags or long presses, and that result triggers the
            // click below.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // findChildViewUnder returns null when the touch lands between or below the rows, and
            // then no click is sent.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    public class LoadOffersTask extends AsyncTask<Void, Void, Void> {

        private  String response = null;
        private  String err = "Connection Error";
        /**
         * flag tells onPostExecute which outcome to show: 1 after a full parse, 0 otherwise.
         */
        private  Integer flag = 0;
        Context context;

        public LoadOffersTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // Shows the spinner if it is hidden; the animation restarts in both branches.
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


                // Sends the app hash in a header and appends the country code to the path, so the
                // code "US" requests .../api/v1/offers/US.
                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAppHash(context))
                        .url("https://rewards.example/api/v1/offers/"+ AppUtils.getCountryCode(context))
                        .build();

                OkHttpClient.Builder okClient = new OkHttpClient.Builder();

                okClient.connectTimeout(1, TimeUnit.MINUTES);
                okClient.writeTimeout(1, TimeUnit.MINUTES);
                okClient.readTimeout(1, TimeUnit.MINUTES);

                // Only IOException is caught here; on failure, response stays null and flag stays
                // 0. A body with any HTTP status is read and passed to the parser.
                response = okClient.build().newCall(request).execute().body().string();

            } catch (IOException exception) {
                exception.printStackTrace();
                flag = 0;
                err = "Connection Error";
            }

            if (response != null) {

                try {
                    // Expects {"offers":[...]}, with each item holding offer_id, title,
                    // description, icon, type, package, package_url and credit. A missing key in
                    // any item throws JSONException, and the whole load counts as failed.
                    JSONObject jsonResponse = new JSONObject(response);

                    JSONArray jso = jsonResponse.getJSONArray("offers");

                    // A new list is created on each run and filled before flag is set, so after a
                    // parse error it holds only the items read before the failure while flag stays
                    // 0.
                    offers = new ArrayList<Payment>();

                    for (int i = 0; i < jso.length(); i++) {

                        JSONObject jObject = jso.getJSONObject(i);

                        Payment d = new Payment();

                        d.setId(jObject.getInt("offer_id"));
                        d.setName(jObject.getString("title"));
                        d.setDescription(jObject.getString("description"));
                        d.setIcon(jObject.getString("icon"));
                        d.setType(jObject.getString("type"));
                        d.setPackage(jObject.getString("package"));
                        d.setPackageUrl(jObject.getString("package_url"));
                        d.setCredit(jObject.getInt("credit"));

                        offers.add(d);

                    }

                    // Set only after every item has been parsed. {"offers":[]} also gives 1, with
                    // an empty list, which onPostExecute shows as "No Offers".
                    flag = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    flag = 0;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the main thread; the spinner is hidden in every case before either the list
            // or the error text is shown.
            progressView.setVisibility(View.GONE);

            switch (flag) {
                case 0:
                    errorView.setText("No Offers");
                    errorView.setVisibility(View.VISIBLE);
                    break;

                case 1:

                    // The layout manager, animator and adapter are set only here, after the data
                    // has arrived.
                    if (!offers.isEmpty()) {
                        OffersAdapter adapter = new OffersAdapter(OffersFragment.this.context, offers);

                        offersList.setHasFixedSize(true);
                        LinearLayoutManager llm = new LinearLayoutManager(OffersFragment.this.context);
                        offersList.setLayoutManager(llm);
                        offersList.setItemAnimator(new DefaultItemAnimator());
                        offersList.setAdapter(adapter);
                    } else {
                        errorView.setText("No Offers");
                        errorView.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }

    }


    /**
     * Binds each Payment to a direct_offer_item row.
     */
    public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {

        /**
         * Holds the list passed in, which is the same object as the fragment's offers field, so
         * positions match the lookup in the click listener.
         */
        Context context;
        ArrayList<Payment> offers;

        public OffersAdapter(Context context, ArrayList<Payment> offers) {
            super();
            this.context = context;
            this.offers = offers;
        }

        public class OfferViewHolder extends RecyclerView.ViewHolder {

            public RobotoTextView titleView;
            public RobotoTextView typeView;
            public ImageView iconView;
            public RobotoTextView creditsView;

            public OfferViewHolder(View v) {
                super(v);

                titleView = (RobotoTextView) v.findViewById(R.id.title);
                // The type label is shown in the row's description view.
                typeView = (RobotoTextView) v.findViewById(R.id.description);
                iconView = (ImageView) v.findViewById(R.id.icon);
                creditsView = (RobotoTextView) v.findViewById(R.id.credits);

            }

        }

        /**
         * Inflates with the parent for layout params but with attachToRoot false, because
         * RecyclerView attaches rows itself.
         */
        public OfferViewHolder createOfferViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.direct_offer_item, viewGroup, false);
            return new OfferViewHolder(view);
        }

        /**
         * getResources here is OffersFragment's, since the adapter is an inner class, so binding
         * needs the fragment attached to its activity. The type is upper-cased the same way as in
         * the click listener, which passes it on.
         */
        public void bindOffer(OfferViewHolder holder, int position) {
            Payment offer = offers.get(position);

            holder.titleView.setText(offer.getName());

            // Any type other than the three cases leaves typeView's
            // text unchanged.
            switch (offer.getType().toUpperCase(java.util.Locale.ROOT)) {
                case "INSTALL":
                    holder.typeView.setText(getResources().getString(R.string.offer_type_2));
                    break;
                case "SEARCH":
                    holder.typeView.setText(getResources().getString(R.string.offer_type_1));
                    break;
                case "AFF":
                    holder.typeView.setText(getResources().getString(R.string.offer_type_3));
                    break;
                default:
                    break;
            }

            // The credit is shown as plain decimal text.
            holder.creditsView.setText(offer.getCredit()+"");

            // The placeholder is shown if loading the icon fails.
            Picasso.with(context).load(offer.getIcon()).error(R.drawable.placeholder).into(holder.iconView);

        }

        @Override
        public OffersFragment.OffersAdapter.OfferViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createOfferViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(OffersFragment.OffersAdapter.OfferViewHolder offerViewHolder, int i) {
            bindOffer(offerViewHolder, i);
        }

        @Override
        public int getItemCount() {
            // The size of the list given at construction.
            return offers.size();
        }
    }
}
