/*
 * Lists rewards fetched from the server and lets the user redeem one for coins. On first
 * attachment to its activity, the fragment reads the stored coin balance, shows it and starts
 * LoadRewardsTask. It also adds a touch listener, so a tap on a row re-checks the balance and
 * opens the redeem dialog. LoadRewardsTask downloads the list, parses it into the shared rewards
 * field and installs an adapter. RedeemTask posts the chosen reward with the typed address and
 * stored profile values, then shows a toast for the returned status. Both tasks share
 * progressView, showing it before their request and hiding it afterwards.
 */
package com.selrinex.cash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.model.Reward;
import lorrora.rewards.RewardsAdapter;
import lorrora.view.CircularProgressView;
import lorrora.view.RobotoTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsFragment extends android.support.v4.app.Fragment{

    /**
     * Kept across view recreation and replaced by getView() during the one-time setup, so
     * showRedeemDialog finds the shade view in the current layout.
     */
    private View rootView=null;
    /**
     * Guards the one-time setup, so a repeated onActivityCreated on the same instance neither
     * fetches the list again nor adds a second touch listener.
     */
    public boolean initialized = false;
    private Context context;

    private CircularProgressView progressView;
    private RecyclerView rewardsList;
    public RobotoTextView coinsText;
    /**
     * Null until LoadRewardsTask parses a response. The row click handler indexes into it by
     * adapter position, and rows only exist once an adapter built from this same list is
     * installed.
     */
    ArrayList<Reward> rewards=null;
    private AppUtils utils;

    /**
     * Cached copy of the stored "balance" preference; the click handler reads it again on every
     * tap.
     */
    private int balance;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if(rootView==null){
            rootView =inflater.inflate(R.layout.fragment_rewards, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);


        if(!initialized){
            initialized=true;

            context = getActivity();
            rootView = getView();
            utils=new AppUtils(context);

            // Defaults to 0 when nothing is stored, so a user with no saved balance sees 0 and
            // cannot afford any reward.
            balance = PreferenceHelper.getInt(context,"balance",0);
            rewardsList=(RecyclerView)rootView.findViewById(R.id.dynamic_listview);

            progressView=(CircularProgressView)rootView.findViewById(R.id.progress_view);
            coinsText=(RobotoTextView)rootView.findViewById(R.id.mcoins);

            // Appending an empty string makes the argument a String, so the number itself is shown
            // as text.
            coinsText.setText(balance + "");

            // Runs asynchronously; the list stays empty until onPostExecute installs an adapter.
            new LoadRewardsTask(context).execute();


        // Registered inside the initialized guard, so taps are handled once per instance rather
        // than once per activity creation.
        rewardsList.addOnItemTouchListener(new RecyclerTouchListener(context, rewardsList, new ItemClickListener(){

            @Override
            public void onItemClick(View view, int position) {


                // position comes from getChildAdapterPosition of the touched row, so it matches
                // the order in which LoadRewardsTask added rewards.
                Reward reward = rewards.get(position);

                // Reads the stored balance again, so the check uses the value stored at tap time
                // rather than the one read during setup.
                balance = PreferenceHelper.getInt(context, "balance", 0);


                // Equality is enough to redeem. For a reward costing 500 points, a balance of 499
                // shows the toast, while 500 opens the dialog.
                if (balance < reward.getPoints()) {

                    Toast.makeText(context, "Not Enough Coins", Toast.LENGTH_LONG).show();
                } else {

                    showRedeemDialog(reward);
                }

            }
        }));
        }
    }


    /**
     * Only changes the label: neither the balance field nor the stored preference is updated.
     * coinsText must already be bound, so call this only after the one-time setup has run.
     */
    public void setCoins(int coins){
        coinsText.setText(coins+"");
    }

    /**
     * Shows the shade view, then builds a titleless dialog with a transparent background and no
     * window dimming, so the shade is the only darkening. It fills the labels and icon by reward
     * type and hides the shade again whenever the dialog is dismissed.
     */
    private void showRedeemDialog(final Reward reward) {

        final View shadeView = rootView.findViewById(R.id.shade);
        shadeView.setVisibility(View.VISIBLE);

        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_redeem);

        final EditText emailInput=(EditText)dialog.findViewById(R.id.paypalEmail);
        ImageView icon=(ImageView)dialog.findViewById(R.id.icon);

        RobotoTextView title=(RobotoTextView)dialog.findViewById(R.id.title);
        RobotoTextView subtitle=(RobotoTextView)dialog.findViewById(R.id.textPaypal);

        // Types 1 to 6 each set title, subtitle, hint and icon; any other type keeps the text from
        // the dialog layout.
        switch (reward.getType()){

            case 1: //Paypal
                title.setText("Paypal Transfer");
                subtitle.setText("Paypal Address");
                emailInput.setHint("Enter Paypal Address");
                Picasso.with(context).load(R.drawable.paypal).error(R.drawable.placeholder).into(icon);

                break;

            case 2: //Paytm
                title.setText("Paytm Transfer");
                subtitle.setText("Paytm Wallet Number");
                emailInput.setHint("Enter Paytm  Number");
                Picasso.with(context).load(R.drawable.icon_bitcoins).error(R.drawable.placeholder).into(icon);

                break;

            case 3:
                title.setText("Amazon Voucher");
                subtitle.setText("Email Address");
                emailInput.setHint("Enter Email Address");
                Picasso.with(context).load(R.drawable.amazon).error(R.drawable.placeholder).into(icon);
                break;

            case 4:
                title.setText("iTunes Voucher");
                subtitle.setText("Email Address");
                emailInput.setHint("Enter Email Address");
                Picasso.with(context).load(R.drawable.amazon).error(R.drawable.placeholder).into(icon);
                break;

            case 5: //Google Play
                title.setText("Google Play Voucher");
                subtitle.setText("Email Address");
                emailInput.setHint("Enter Email Address");
                Picasso.with(context).load(R.drawable.gp2).error(R.drawable.placeholder).into(icon);

                break;

            case 6:
                title.setText("Steam Voucher");
                subtitle.setText("Email Address");
                emailInput.setHint("Enter Email Address");
                Picasso.with(context).load(R.drawable.amazon).error(R.drawable.placeholder).into(icon);
                break;

        }

        // The typeface is loaded from assets each time a dialog opens.
        emailInput.setTypeface( Typeface.createFromAsset(getContext().getAssets(), "fonts/Font1.ttf"));

        CardView btnProceed=(CardView)dialog.findViewById(R.id.btnProceed);
        CardView btnBack=(CardView)dialog.findViewById(R.id.btnBack);

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field shows a type-specific prompt and leaves the dialog open; types
                // outside 1 to 6 get no prompt.
                if(emailInput.getText().toString().isEmpty()){

                    switch (reward.getType()){

                        case 1:
                            AppUtils.showToast("Enter Paypal Email",context);
                            break;
                        case 2:
                            AppUtils.showToast("Enter Paytm Number",context);
                            break;
                        case 3:
                            AppUtils.showToast("Enter Email Address",context);

                            break;
                        case 4:
                            AppUtils.showToast("Enter Email Address",context);

                            break;
                        case 5:
                            AppUtils.showToast("Enter Email Address",context);

                            break;
                        case 6:
                            AppUtils.showToast("Enter Email Address",context);
                            break;
                    }


                }else{


                    // Type 2 only needs a non-empty field, while types 1 and 3 to 6 also need
                    // isValidEmail. The description is a type label followed by currency and
                    // amount, and the points cost is sent as RedeemTask's amount. For example,
                    // currency "USD", amount 5 and points 1000 give a description ending in "USD
                    // 5" and a form amount of "1000".
                    if(reward.getType()==2){

                        new RedeemTask(reward.getId(),"Paytm "+reward.getCurrency()+" "+reward.getAmount(),reward.getPoints(),emailInput.getText().toString(),"").execute();
                        // The dialog is dismissed only after the task starts; dismissing hides the
                        // shade, while the task's progress indicator belongs to the fragment
                        // layout and stays visible.
                        dialog.dismiss();
                    }
                    else if(reward.getType()==1){

                        // An invalid address shows a toast and keeps the dialog open, so the user
                        // can correct it without re-selecting the reward.
                        if(!AppUtils.isValidEmail(emailInput.getText().toString())){
                            AppUtils.showToast("Invalid Email Address",context);
                        }else{
                            new RedeemTask(reward.getId(),"Paypal "+reward.getCurrency()+" "+reward.getAmount(),reward.getPoints(),emailInput.getText().toString(),"").execute();
                            dialog.dismiss();
                        }
                    }
                    else if(reward.getType()==3){

                        if(!AppUtils.isValidEmail(emailInput.getText().toString())){
                            AppUtils.showToast("Invalid Email Address",context);
                        }else{
                            new RedeemTask(reward.getId(),"Amazon "+reward.getCurrency()+" "+reward.getAmount(),reward.getPoints(),emailInput.getText().toString(),"").execute();
                            dialog.dismiss();
                        }
                    }
                    else if(reward.getType()==4){

                        if(!AppUtils.isValidEmail(emailInput.getText().toString())){
                            AppUtils.showToast("Invalid Email Address",context);
                        }else{
                            new RedeemTask(reward.getId(),"iTunes "+reward.getCurrency()+" "+reward.getAmount(),reward.getPoints(),emailInput.getText().toString(),"").execute();
                            dialog.dismiss();
                        }

                    }
                    else if(reward.getType()==5){

                        if(!AppUtils.isValidEmail(emailInput.getText().toString())){
                            AppUtils.showToast("Invalid Email Address",context);
                        }else{
                            new RedeemTask(reward.getId(),"GooglePlay "+reward.getCurrency()+" "+reward.getAmount(),reward.getPoints(),emailInput.getText().toString(),"").execute();
                            dialog.dismiss();
                        }
                    }
                    else if(reward.getType()==6) { //Steam
                        if (!AppUtils.isValidEmail(emailInput.getText().toString())) {
                            AppUtils.showToast("Invalid Email Address", context);
                        } else {

                            new RedeemTask(reward.getId(), "Steam " + reward.getCurrency() + " " + reward.getAmount(), reward.getPoints(), emailInput.getText().toString(), "").execute();
                            dialog.dismiss();

                        }
                    }


                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                dialog.dismiss();
            }
        });

        // Every way the dialog closes passes through here, whether Back, a successful proceed or a
        // system cancel, so the shade never stays visible after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                shadeView.setVisibility(View.INVISIBLE);

            }
        });

        dialog.show();




    }

    @Override
    public void onResume(){
        super.onResume();
    }

    //Load rewards
    public class LoadRewardsTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Stays null when the request throws, which skips parsing and leaves status at 0.
         */
        private String response=null;
        private String errorMessage="Connection Error";
        /**
         * Becomes 1 only when the response's own "status" field says so; any other value leaves
         * the list unfilled.
         */
        private Integer status=0;

        Context context;

        public LoadRewardsTask(Context context){
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When the indicator is already visible, only the animation is restarted.
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            }
            else progressView.startAnimation();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Raises the priority of the AsyncTask worker thread running this request.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {

                // A GET request authenticated by the app hash in the X-Authorization header.
                Request request = new Request.Builder().addHeader("X-Authorization", AppUtils.getAppHash(context)).url("https://api.server.example/api/v1/user/list/rewards").build();

                // A new client is built for each load, with one-minute connect, write and read
                // timeouts.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES).build();

                // string() reads the whole body into memory; an IOException here leaves response
                // null.
                response= client.newCall(request).execute().body().string();

            } catch (IOException e) {
                e.printStackTrace();
                status=0;
                errorMessage="Connection Error";
            }

            try {
                if(response!=null) {

                    // Expects an object holding a "rewards" array and an int "status". The array
                    // is read first, so if it is missing a JSONException is thrown before status
                    // is set, and status ends at 0.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("rewards");
                    status=jsonObject.getInt("status");

                    // A fresh list replaces the field. If a row fails to parse, the catch resets
                    // status to 0, so the partly filled list is never shown.
                    rewards = new ArrayList<>();

                    for(int i = 0; i < jsonArray.length(); i++){

                        JSONObject row= jsonArray.getJSONObject(i);
                        Reward reward = new Reward();
                        // id arrives as a string and is parsed to int; "cat" becomes the type that
                        // the redeem dialog switches on.
                        reward.setId(Integer.parseInt(row.getString("id")));
                        reward.setType(row.getInt("cat"));
                        reward.setCurrency(row.getString("currency"));
                        reward.setTitle(row.getString("title"));
                        reward.setAmount(row.getInt("amount"));
                        reward.setPoints(row.getInt("points"));
                        rewards.add(reward);

                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
                status=0;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Hidden whatever the outcome, including errors.
            progressView.setVisibility(View.GONE);

            // Only status 1 is handled; any other status leaves the list empty and shows no
            // message.
            switch (status){

                case 1:

                    // status can only become 1 after the array was found, and the list is assigned
                    // right after, so rewards is not null here; an empty list installs no adapter.
                    if(!rewards.isEmpty()){
                        RewardsAdapter adapter;
                        LinearLayoutManager mLayoutManager;
                        adapter = new RewardsAdapter(context, rewards);
                        rewardsList.setHasFixedSize(true);
                        mLayoutManager = new LinearLayoutManager(context);
                        rewardsList.setLayoutManager(mLayoutManager);
                        rewardsList.setItemAnimator(new DefaultItemAnimator());
                        rewardsList.setAdapter(adapter);

                    }

                    break;
            }

        }
    }


    //REDEEM
    public class RedeemTask extends AsyncTask<Void, Integer, Void> {

        private String response=null;

        private Boolean error=true;
        private String message="Connection Error";
        private Integer status=0;

        /**
         * Field initializers run in declaration order before the constructor body, so context is
         * set before userId and the constructor read preferences with it.
         */
        Context context=RewardsFragment.this.context;
        /**
         * Read and parsed when the task is constructed on the UI thread, not when it runs.
         */
        int userId = Integer.parseInt(PreferenceHelper.getString(context, "userid", ""));
        int offerId;
        String country;
        String description ;
        String amount ;
        String firstName;
        String email;
        String mobile;


        public RedeemTask(int offerId,String description,int amount,String email,String mobile){

            this.offerId=offerId;
            // Country and first name come from preferences, with empty strings when they are not
            // stored.
            this.country=PreferenceHelper.getString(context, "country", "");
            this.description=description;
            // Holds the reward's points cost as text, not its currency amount.
            this.amount=String.valueOf(amount);
            this.firstName=PreferenceHelper.getString(context, "first_name", "");
            this.email=email;
            this.mobile=mobile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            }
            else progressView.startAnimation();

        }

        @Override
        protected Void doInBackground(Void... params) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {


                // Every caller in this fragment passes an empty mobile value, so that field is
                // always sent blank.
                FormBody formBody = new FormBody.Builder().add("offer_id", String.valueOf(offerId)).add("country", country).add("description", description).add("amount", amount).add("first_name", firstName).add("email",email).add("mobile",mobile).build();


                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES).build();


                // The user id goes into the path, and the form is sent as a POST carrying the same
                // app-hash header as the list request.
                Request request = new Request.Builder().url("https://api.server.example/api/v1/user/"+userId+"/redemption").post(formBody).addHeader("X-Authorization", AppUtils.getAppHash(context)).build();


                response= client.newCall(request).execute().body().string();

                // Prints the raw server reply to standard output.
                System.out.println(response);


        }catch (IOException e){
                // On a network failure, response is still null, so the logged and tracked event
                // carries null and the parse block is skipped, leaving status 0 and an "Error"
                // toast.
                e.printStackTrace();
                status=0;
                message = "Connection Error";
                ((HostActivity)context).logEvent("ERROR_REDEEM", response);
                AppUtils.trackEvent(((HostActivity)context).getApplication(), "ERROR_REDEEM", response);
            }

            try {
                if(response!=null){

                    // Fields are read in order, so if "status" is missing, error and message may
                    // already have been overwritten before the catch resets status to 0.
                    JSONObject jsonObject=new JSONObject(response);
                    error=jsonObject.getBoolean("error");
                    message=jsonObject.getString("message");
                    status=jsonObject.getInt("status");
                             }
            }catch (JSONException e){
                e.printStackTrace();
                status=0;
                message = "Connection Error";
                ((HostActivity)context).logEvent("ERROR_REDEEM", response);
                AppUtils.trackEvent(((HostActivity)context).getApplication(), "ERROR_REDEEM", response);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressView.setVisibility(View.GONE);

            // Status 0 shows "Error", 1 "Success" and 2 "Failed", while 5 shows the server's
            // message; other values show nothing. The displayed balance is not changed here.
            switch (status){

                case 0:

                    AppUtils.showToast("Error",context);

                    break;
                case 1: //Success
                    AppUtils.showToast("Success",context);

                    break;
                case 2: //Failed
                    AppUtils.showToast("Failed",context);

                    break;
                case 5:

                    AppUtils.showToast(message,context);

                    break;
            }
        }
    }


    /**
     * Turns single taps on RecyclerView rows into ItemClickListener calls; it is static and only
     * uses what its constructor receives.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, ItemClickListener listener) {
            this.listener = listener;
            // With onSingleTapUp returning true, the detector reports true only on the up event
            // that completes a tap, so drags and scrolls do not fire a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e){

                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // The row under the touch point, or null when the touch falls between or outside rows.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Always returns false, so touches are never taken from the RecyclerView; scrolling
            // and the row views still receive them.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e){


        }


        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept){


        }
    }


    /**
     * Callback receiving the tapped row view and its adapter position.
     */
    public interface ItemClickListener {

        public void onItemClick(View view, int position);
    }



}
