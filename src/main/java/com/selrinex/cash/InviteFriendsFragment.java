/*
 * Shows the user's referral ID, referral count and the coin rewards for referring, and lets the
 * user copy the ID, open the referral list or share an invite text. onCreateView inflates the
 * layout once per instance, and onActivityCreated, guarded by the loaded flag, reads stored
 * preferences, binds the views and points every button at the single onClick method. The ID read
 * during that setup is what the copy, share and link-building steps use, so they depend on it
 * having run first. A share dialog with a callback manager is also set up, and onActivityResult
 * logs invitation IDs returned for request code 0.
 */
package com.selrinex.cash;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;
import lorrora.view.RobotoTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so one onClick method handles all three buttons by switching
 * on the clicked view's ID.
 */
public class InviteFriendsFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    private View rootView = null;
    /**
     * Set true on the first onActivityCreated so the views are looked up and the listeners
     * attached only once per instance, even if the activity is created again.
     */
    private boolean loaded = false;
    /**
     * The host activity, kept for preference reads, the clipboard, toasts and the cast to
     * HostActivity in onClick.
     */
    private Context appContext;
    private String referralId;
    private String referralLink;
    private int referralCount;
    private String imageUrl;
    private RelativeLayout copyButton;
    private RobotoTextView inviteIdView;
    private RobotoTextView viewDetailsView;
    private RobotoTextView inviteButton;
    private RobotoTextView referralCountView;
    private RobotoTextView pointsView;
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is kept in a field and reused, so a later call returns the same view instead of
        // inflating a new one.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_invite_friends,
                    container, false);
        AppUtils.trackScreen(getActivity().getApplication(),"Invite Friends");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs once per instance, on a fresh start and on a restored one alike.
        if (!loaded) {
            loaded = true;
            appContext = getActivity();
            // Replaces the field with the view the fragment actually holds, which is the one
            // returned from onCreateView.
            rootView = getView();

            // Both values fall back to defaults when absent: an empty ID and a count of 0.
            referralId = PreferenceHelper.getString(appContext, "refid", "");
            referralCount = PreferenceHelper.getInt(appContext, "referral_count", 0);
            // Must follow the read of referralId, since the link appends that field; called before
            // it, the link would end in the text null.
            referralLink = getReferralLink();
            imageUrl ="http://media.example/download/preview.jpeg";
            copyButton = (RelativeLayout) rootView.findViewById(R.id.btnCopy);
            inviteIdView = (RobotoTextView) rootView.findViewById(R.id.text_inviteID);
            viewDetailsView = (RobotoTextView) rootView.findViewById(R.id.text_viewDetails);
            inviteButton = (RobotoTextView) rootView.findViewById(R.id.btn_invite);
            referralCountView = (RobotoTextView) rootView.findViewById(R.id.referral_Count);
            pointsView = (RobotoTextView) rootView.findViewById(R.id.text_referral_points);

            inviteIdView.setText(referralId);
            // A count of 3, for example, shows Referred Friends:3 with no space after the colon.
            referralCountView.setText("Referred Friends:" + referralCount);

            inviteButton.setOnClickListener(this);
            viewDetailsView.setOnClickListener(this);
            copyButton.setOnClickListener(this);

            // Expects stored JSON with a data object holding referral_credit and invite_credit; a
            // missing key or text that is not JSON throws JSONException, which is printed and
            // leaves the points text as laid out.
            String json_data = PreferenceHelper.getString(appContext, "json_data", "");
            if (json_data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json_data);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String referralCredit = dataObject.getString("referral_credit");
                    String inviteCredit = dataObject.getString("invite_credit");
                    // With credits 50 and 20, the line reads You Earn 50 Coins & Your Friend Earn
                    // 20 Coins.
                    pointsView.setText("You Earn "+referralCredit+" Coins" + " & Your Friend Earn " + inviteCredit + " Coins");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The callback manager is created before the dialog registers its callback with it;
            // the three handlers below take no action on success, cancel or error.
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(this);

            shareDialog.registerCallback(callbackManager, new FacebookCallback<Object>() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {

                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCopy:
                // Uses the context that the setup above stored.
                ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the bare referral ID, not the link, as plain text.
                ClipData clipData = ClipData.newPlainText("WatchNEarn", referralId);
                clipboard.setPrimaryClip(clipData);
                AppUtils.showToast("Referral ID Copied", appContext);
                break;
            case R.id.text_viewDetails:
                ((HostActivity)appContext).showFragment(new ReferralsFragment(), "FragReferrals");
                break;
            case R.id.btn_invite:
                shareReferral();
                break;

        }
    }

    //Referral Link
    public String getReferralLink() {
        // Builds the link from the current referralId by appending it as the query string after
        // the question mark.
        return "http://invite.example/ref/?" + referralId;
    }


    private void shareReferral(){
        // Sends a plain-text ACTION_SEND through a chooser so the user picks the receiving app;
        // the text carries both the referral ID and the link.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String shareText="Hi, I am earning free paypal cash upto 100$ daily. You can also earn, Download this amazing app & Use my referral ID "+referralId+" and Get Free Bonus Coins, Download app now "+getReferralLink();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Libero - $100 Referral Income");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        //start the chooser for sharing
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled; results for any other code reach only the super call.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Log.d("InviteFragment", "onActivityResult: sent invitation " + id);
                }
            } else {
                // Any result code other than RESULT_OK, including a cancel, is logged as a
                // failure.
                Log.d("InviteFragment", "Sending Failed");
            }
        }
    }


}
