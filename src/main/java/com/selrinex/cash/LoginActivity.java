/*
 * Signs the user in with Google, turns the Google ID token into a Firebase user, then logs this
 * device in against the backend, registering it first when the backend asks for that. Control runs
 * from the sign-in button (only when the terms box is checked) to the Google sign-in screen, back
 * through onActivityResult with request code 0, then to Firebase, then to the preferences, and
 * finally to LoginTask. LoginTask and RegisterTask share the activity's response fields and user
 * fields, and each onPostExecute branches on status. Login status 3 starts RegisterTask, and
 * register status 1 starts LoginTask again. An active login caches the profile and opens
 * HostActivity.
 */
package com.selrinex.cash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.BaseActivity;
import lorrora.functionutility.PreferenceHelper;
import lorrora.view.CircularProgressView;
import lorrora.view.RobotoTextView;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

	private CircularProgressView progressView;
	private Context context;
	private AppUtils helper;
	private GoogleApiClient googleApiClient;
	/**
	 * Kept by onConnectionFailed so resolveConnectionFailure can later start its resolution.
	 */
	private ConnectionResult connectionResult;
    /**
     * isResolving stops a second resolution from starting while one is in progress;
     * resolveOnFailure decides whether onConnectionFailed starts resolving at once.
     */
    private boolean isResolving,resolveOnFailure;
	private SignInButton signInButton;
	public GoogleSignInClient googleSignInClient;
    private RobotoTextView termsLink;
    private AppCompatCheckBox termsCheckBox;

    // User Info
    private String displayName = "";
    private String firstName = "";
    private String accountId = "";
    private String email = "";
    private String profilePic = "";
    /**
     * A random password made by generatePassword in loadUserData and sent to the register
     * endpoint.
     */
    private String password = "";
    private JSONObject profile;
    private Boolean isActive;

    // Session Token
    private String loginPassword = "";
	private String sessionToken = "";
	private FirebaseAuth firebaseAuth;

	// Api response objects
	private String responseBody = null;
	private Boolean hasError = true;
	private String message = null;
	private Integer status = 0;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		context = this;
		firebaseAuth = FirebaseAuth.getInstance();
		helper = new AppUtils(context);
		helper.setTransparentStatusBar();
		termsCheckBox = (AppCompatCheckBox) findViewById(R.id.terms_check_box);
    	progressView = (CircularProgressView) findViewById(R.id.progress_view);
		signInButton = (SignInButton) findViewById(R.id.sign_in_button);
		// 1 is SignInButton.SIZE_WIDE, the wide button that shows its full text.
		signInButton.setSize(1);
		termsLink = (RobotoTextView) findViewById(R.id.link_terms);
		signInButton.setOnClickListener(this);
        termsLink.setOnClickListener(this);
        // The ID token is required: firebaseAuthWithGoogle builds the Firebase credential from it,
        // and email is requested so the Firebase user carries one.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this,options);
	}

	@Override
	protected void initViews() {}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sign_in_button:
			// Sign-in only starts once the terms box is ticked; otherwise a toast asks the user to
			// accept.
			if (termsCheckBox.isChecked()){
				startSignIn();
			}else{
				AppUtils.showToast("Accept Terms to Proceed",this);
			}
			
			break;
			
		case R.id.link_terms:
			// Opens the terms page in whatever app handles web links.
			startActivity(new Intent(Intent.ACTION_VIEW,
	                Uri.parse("http://app.example/terms.html")));
			break;
        default:
            break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultcode, Intent intent) {
		super.onActivityResult(requestCode, resultcode, intent);
		switch (requestCode) {

		// Request code 0 is shared by startSignIn and resolveConnectionFailure, so a result from
		// either is parsed as a Google sign-in result.
		case 0:
			Task<GoogleSignInAccount> result = GoogleSignIn.getSignedInAccountFromIntent(intent);
			handleSignInResult(result);
			break;
		default:
			return;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * getResult throws ApiException when sign-in fails or is cancelled; that case is only logged
	 * with its status code and the user sees nothing.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			// Signed in successfully, authenticate with Firebase.
			firebaseAuthWithGoogle(account);
		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			Log.w("ACTIVITY_LOGIN", "signInResult:failed code=" + e.getStatusCode());
		}
	}

	private void resolveConnectionFailure() {
		// Only a failure that carries a resolution can be resolved; anything else is left alone
		// here.
		if (connectionResult != null && connectionResult.hasResolution()) {
			try {
				isResolving = true;
				// isResolving is set before starting so that onConnectionFailed, if called again
				// meanwhile, returns early instead of starting a second resolution.
				connectionResult.startResolutionForResult(this, 0);
			} catch (IntentSender.SendIntentException e) {

				// The intent was canceled before it was sent.  Attempt to connect to
				// get an up to date connectionResult and if we can't, bail.
				isResolving = false;
				googleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a resolution there is nothing to retry, so Play Services' own error dialog is
		// shown instead.
		if (!result.hasResolution()) {
			// Show a localized error dialog.
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
			return;
		}
		if (isResolving) {
			// Already resolving
			return;
		}
		connectionResult = result;
		if (resolveOnFailure) {
			// This is a local helper function that starts the resolution of the problem,
			// which may be showing the user an account chooser or similar.
			resolveConnectionFailure();
		}
	}

	private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
		// Uses only the Google ID token; the access token argument is null.
		AuthCredential credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(acct.getIdToken(), null);
		// The listener is tied to this activity, so it is dropped if the activity stops before
		// Firebase answers.
		firebaseAuth.signInWithCredential(credential)
				.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(Task<AuthResult> task) {
						if (task.isSuccessful()) {
							// Sign in success, update UI with the signed-in user's information
							FirebaseUser user = firebaseAuth.getCurrentUser();
							saveUserAndProceed(user);
						} else {
							// If sign in fails, display a message to the user.
							Toast.makeText(context, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
		// end firebase login

	}

	/**
	 * Stores the Firebase user's name, email and photo, then starts the backend login; a null user
	 * gets an error toast and the flow ends.
	 */
	private void saveUserAndProceed(FirebaseUser user) {
		if (user != null) {
			// Temporarily save name, email and profile picture
			PreferenceHelper.setString(context, "first_name", user.getDisplayName());
			PreferenceHelper.setString(context, "email", user.getEmail());
			// String.valueOf turns a missing photo URL into the text "null", which is what gets
			// stored and later sent.
			PreferenceHelper.setString(context, "profile_pic", String.valueOf(user.getPhotoUrl()));
			loadUserData();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_google_plus_no_person_information), Toast.LENGTH_LONG).show();
			}
	}

	private void startSignIn() {
		Intent signInIntent = googleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, 0);
	}
	
/**
 * Reads back the values saveUserAndProceed just stored, makes a fresh password for a possible
 * registration and starts LoginTask. Each call replaces the previous password, so a register that
 * follows uses the one made here.
 */
public void loadUserData(){

    firstName = PreferenceHelper.getString(context, "first_name", "");
    email = PreferenceHelper.getString(context, "email", "");
    profilePic = PreferenceHelper.getString(context, "profile_pic", "");
    //temporary password
    password = generatePassword();
    loginPassword = password;
	
	new LoginTask().execute();

}

/**
 * Draws 130 random bits and writes them in base 32, up to 26 characters, uppercases the first
 * character and adds a fixed suffix. For example, a token beginning "k3v9" yields a password
 * beginning "K3v9" and ending in that suffix.
 */
private static String generatePassword() {
    String token = new BigInteger(130, new SecureRandom()).toString(32);
    return token.substring(0, 1).toUpperCase() + token.substring(1) + "4873";
}


/**
 * Logs the device in by its Android id; onPostExecute moves on to HostActivity, a toast, or
 * registration, depending on status.
 */
public class LoginTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Makes the spinner visible if it was hidden and restarts its animation in both cases.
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
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// Each phase of the call may take up to one minute before OkHttp gives up and throws.
			builder.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
			OkHttpClient client = builder.build();
			// Only the device id is sent; the backend recognises the user by device, not by the
			// Google account.
			FormBody formBody = new FormBody.Builder()
					.add("device_id", AppUtils.getAndroidId(LoginActivity.this))
					.build();
			Response response = client.newCall(new Request.Builder()
					.url("https://app.example/api/v1/devicelogin")
					.post(formBody)
					.addHeader("X-Authorization", AppUtils.getAppHash(context))
					.build()).execute();
			// OkHttp does not throw on HTTP error codes, so an error page's body is read here too
			// and then fails or passes the JSON parse below.
			responseBody = response.body().string(); 
			System.out.println(responseBody);
		} catch (Exception e) {
			e.printStackTrace();
			status = 0;
			message = "Connection Error";
		}	
		
		if (responseBody != null) {
			JSONObject jsonResp = null;
			try {
				jsonResp = new JSONObject(responseBody);
				// error, message and status must all be present; a missing one throws
				// JSONException and the result becomes status 0.
				hasError = jsonResp.getBoolean("error");
				message = jsonResp.getString("message");
				status = jsonResp.getInt("status");

				if (!hasError) {

					profile =  jsonResp.getJSONObject("profile");
					// Only the exact value "Y" marks the account active; any other value leads to
					// the suspended toast for status 1.
					isActive = profile.getString("is_active").contentEquals("Y") ;

					// These values overwrite the Google name, email and photo stored earlier. If a
					// key is missing, the preferences already written stay saved, and the catch
					// below switches the result to status 0.
					PreferenceHelper.setString(context, "userid", String.valueOf(profile.getInt("id")));
					PreferenceHelper.setString(context, "refid", profile.getString("wallet_id"));
					PreferenceHelper.setInt(context, "parentid", profile.getInt("parent_id"));
					PreferenceHelper.setInt(context, "referral_count", profile.getInt("referrals"));
					PreferenceHelper.setString(context, "first_name", profile.getString("first_name"));
					PreferenceHelper.setString(context, "user_age", profile.getString("user_age"));
					PreferenceHelper.setString(context, "user_gender", profile.getString("user_gender"));
					PreferenceHelper.setString(context, "email",profile.getString("email"));
					PreferenceHelper.setString(context, "country", profile.getString("country"));
					PreferenceHelper.setString(context, "profile_pic", profile.getString("profile_pic"));
					PreferenceHelper.setString(context, "last_checkin", profile.getString("rewards_checkin"));
					PreferenceHelper.setString(context,"video_checkin_1",profile.getString("video_checkin_1"));
					PreferenceHelper.setString(context,"video_checkin_2",profile.getString("video_checkin_2"));
					PreferenceHelper.setString(context,"video_checkin_3",profile.getString("video_checkin_3"));
					PreferenceHelper.setString(context,"video_checkin_4",profile.getString("video_checkin_4"));
					PreferenceHelper.setString(context,"uvideo_checkin_1",profile.getString("uvideo_checkin_1"));
					PreferenceHelper.setString(context,"uvideo_checkin_2",profile.getString("uvideo_checkin_2"));
					PreferenceHelper.setString(context,"uvideo_checkin_3",profile.getString("uvideo_checkin_3"));
					PreferenceHelper.setString(context,"uvideo_checkin_4",profile.getString("uvideo_checkin_4"));
					PreferenceHelper.setInt(context, "social_checkin_1", profile.getInt("social1"));
					PreferenceHelper.setInt(context, "social_checkin_2", profile.getInt("social2"));
					PreferenceHelper.setInt(context, "social_checkin_3", profile.getInt("social3"));
					PreferenceHelper.setInt(context, "social_checkin_4", profile.getInt("social4"));
					PreferenceHelper.setInt(context, "balance", profile.getInt("point_total")); 
					PreferenceHelper.setString(context, "is_active", profile.getString("is_active"));
					PreferenceHelper.setString(context, "usedcode\t", profile.getString("is_usecode"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("ACTIVITY_LOGIN", "JSON_ERROR: " + e.getMessage());
				status = 0;
				message = "Connection Error";
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		// Status 0 and 2 show the message, 1 is a login, 3 means the device needs registering; any
		// other value leaves the spinner running and does nothing.
		switch (status) {
		case 0:
			progressView.setVisibility(View.GONE);
			AppUtils.showToast(message, context);
			break;
		case 1:
			progressView.setVisibility(View.GONE);
			// An active account sets the remember flag, opens HostActivity and finishes, so Back
			// does not return to the login screen.
			if (isActive){
				PreferenceHelper.setBoolean(context,"isremember",true);
				Intent intent = new Intent(context, HostActivity.class);
				startActivity(intent);
				finish();
			}else{
			progressView.setVisibility(View.GONE);
			AppUtils.showToast("ACCOUNT SUSPENDED",context);}
			break;
		case 2:
			progressView.setVisibility(View.GONE);
			AppUtils.showToast(message, context);
			break;
		case 3:
			progressView.setVisibility(View.GONE);
			// Status 3 starts registration with the user data and password prepared in
			// loadUserData.
			new RegisterTask().execute();
			break;

		default:
			break;
		}
	}
}	

/**
 * Registers a new account with the device id, Google profile and generated password; on success it
 * starts LoginTask again.
 */
public class RegisterTask extends AsyncTask<Void, Void, Void> {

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
	protected Void doInBackground(Void... params) {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);		
		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
			OkHttpClient client = builder.build();
			// The gcm id is read from the "gcmid" preference and sent as an empty string if none
			// is stored.
			FormBody formBody = new FormBody.Builder()
					.add("device_id", AppUtils.getAndroidId(LoginActivity.this))
					.add("first_name", firstName)
					.add("email", email)
					.add("password", password)
					.add("gcm_id", PreferenceHelper.getString(context, "gcmid", ""))
					.add("profile_pic", profilePic)
					.build();
			Response response = client.newCall(new Request.Builder()
					.url("https://app.example/api/v1/register")
					.post(formBody)
					.addHeader("X-Authorization", AppUtils.getAppHash(context))
					.build()).execute();
			responseBody = response.body().string(); 
			System.out.println(responseBody);
		} catch (Exception e) {
			e.printStackTrace();
			status = 0;
			message = "Connection Error";
		}	
		
		if (responseBody != null) {
			JSONObject jsonResp = null;
			try {
				jsonResp = new JSONObject(responseBody);
				hasError = jsonResp.getBoolean("error");
				message = jsonResp.getString("message");
				// Only error, message and status are read; the profile is fetched by the LoginTask
				// that follows a successful register.
				status = jsonResp.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
				status = 0;
				message = "Connection Error";
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		switch (status) {
		case 0:
			progressView.setVisibility(View.GONE);
			AppUtils.showToast(message, context);
			break;
		// The new account is not opened here; LoginTask runs again and handles the login through
		// its own status branches.
		case 1:
			progressView.setVisibility(View.GONE);
			AppUtils.showToast("Logging in...", context);
			new LoginTask().execute();
			break;

		default:
			break;
		}
	}
}
}
