/*
 * Drives Google Sign-In for a LoginHandlingFragment and passes the signed-in account to
 * RegisterWithHAMPTask. The constructor builds sign-in options asking for email, profile and an ID
 * token for the server client id. It also builds a button whose click checks connectivity, builds
 * a GoogleApiClient if needed, shows a progress dialog and starts sign-in through the fragment
 * with request code 9003. The fragment must hand that result to passOnActivityResult. The client
 * and dialog are shared state: dismissing the dialog tears the client down, and hideProgressDialog
 * drops the dialog, so later clicks rebuild whichever is missing.
 */
package com.taldatra.app.fragments.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.auth.AccountDetails;
import com.taldatra.app.auth.RegisterWithHAMPTask;
import com.taldatra.app.fragments.LoginHandlingFragment;
import com.taldatra.app.fragments.LoginSuccessCallback;
import com.taldatra.app.fragments.ProgressBarFragmentIf;
import com.taldatra.app.util.Events.EventCrouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import org.greenrobot.eventbus.EventBus;

public final class LoginHandler implements ProgressBarFragmentIf {

	/**
	 * Registration task started after a successful sign-in; it is given this handler as its
	 * ProgressBarFragmentIf.
	 */
	private RegisterWithHAMPTask mRtask = null;
	GoogleSignInOptions mGso;
	GoogleApiClient mGoogleApiClient;
	ProgressDialog mProgressDialog = null;
	LoginHandlingFragment mFragment;
	public SignInButton mSignInButton;
	private LoginSuccessCallback mLoginSuccessCallback; 

	public LoginHandler(final LoginHandlingFragment fragment, LoginSuccessCallback loginSuccessCallback) {
		mFragment = fragment;
		mLoginSuccessCallback = loginSuccessCallback;
		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		builder.requestEmail();
		builder = builder.requestProfile();
		
		final String server_client_id = MyApplication.getInstance().getString(R.string.server_client_id);
		
		builder.requestIdToken(server_client_id);
		
		mGso = builder.build();
		
		// Built on the application context rather than an activity, and advertising the scopes
		// requested by the options above.
		mSignInButton = new SignInButton(MyApplication.getInstance());
		mSignInButton.setStyle(SignInButton.SIZE_WIDE,SignInButton.COLOR_DARK);
		mSignInButton.setScopes(mGso.getScopeArray());
		
		mSignInButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				ConnectivityManager ConnectionStat = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNF = ConnectionStat.getActiveNetworkInfo();
				// No active network, or one that is not connected, counts as offline: an alert
				// crouton is posted and no sign-in starts.
				boolean online = (mNF != null && mNF.isConnected());
				if (!online) {		
					EventBus.getDefault().post(new EventCrouton("You are offline.", Style.ALERT));
				} else {
					// A client is built when none exists or the current one is not connected; an
					// IllegalStateException while building is swallowed, leaving the field
					// unchanged.
					if (mGoogleApiClient == null || mGoogleApiClient.isConnected() == false) {
						try {
							GoogleApiClient.Builder b = new GoogleApiClient.Builder(MyApplication.getInstance());
							FragmentActivity fa = (FragmentActivity) getActivity();
							GoogleApiClient.OnConnectionFailedListener ocfl = new GoogleApiClient.OnConnectionFailedListener() {
		
								@Override
								public void onConnectionFailed(
										ConnectionResult connectionResult) {
									// An unresolvable error has occurred and Google APIs (including Sign-In) will not
									// be available.
									EventBus.getDefault().post(new EventCrouton("Sign-In is not available at this time.", Style.ALERT));
								}
							};
							// Auto-management with client id 0 ties the connection to the
							// fragment's activity lifecycle; Plus is added alongside sign-in for
							// the gender lookup after the result arrives.
							mGoogleApiClient = b.enableAutoManage(fa, 0, ocfl).addApi(Auth.GOOGLE_SIGN_IN_API, mGso).addApi(Plus.API).build();
						} catch (IllegalStateException e) {
		
						}
					}
		
					// The dialog and its dismiss listener are made only when none is held, so
					// repeated clicks reuse one dialog until hideProgressDialog drops it.
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mFragment.getActivity());
						mProgressDialog.setMessage(mFragment.getActivity().getString(R.string.loggingin));
						mProgressDialog.setIndeterminate(true);
						// Any dismissal stops auto-management, disconnects the client and nulls
						// it, so the next click builds a fresh client.
						mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
							@Override
							public void onDismiss(DialogInterface dialog) {
								// stop our connections
								mGoogleApiClient.stopAutoManage((FragmentActivity) getActivity());
								mGoogleApiClient.disconnect();
								mGoogleApiClient = null;
							}
						});
					}
		
					mProgressDialog.show();
					Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
					mFragment.startActivityForResult(signInIntent, 9003);
				}
			}
		});
	}


	public final void passOnActivityResult(final int requestCode, final Intent data) {
		if (requestCode == 9003) {
			final GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(data);
			// A null result, status code 14, or a cancelled or unsuccessful status all reach
			// hideProgressDialog below; only a success returns early with the dialog still
			// showing.
			if (result != null && result.getStatus().getStatusCode() != 14)  {
				if (!result.getStatus().isCanceled() && result.getStatus().isSuccess()) {

					// Signed in successfully, register the account.
					String idToken = null;
					String imgUrl = null;

					final GoogleSignInAccount acct = result.getSignInAccount();

					idToken = acct.getIdToken();
					if (acct.getPhotoUrl() != null) {
						// For example, a photo URL ending in /s96-c/photo.jpg becomes
						// /s1024-c/photo.jpg; URLs without that segment pass unchanged.
						imgUrl = acct.getPhotoUrl().toString().replace("/s96-c/", "/s1024-c/");
					}

					// Stays "unk" unless the client still has Plus connected and the person's
					// gender is 0 (male) or 1 (female).
					String theGender = "unk";
					
					if (this.mGoogleApiClient != null && this.mGoogleApiClient.hasConnectedApi(Plus.API)) {
						Person person = Plus.PeopleApi.getCurrentPerson(this.mGoogleApiClient);
	
						if (person != null && person.getGender() == 0) {
							theGender = "male";
						} else if (person != null && person.getGender() == 1) {
							theGender = "female";
						}
					}
					
					AccountDetails d = new AccountDetails();
					d.mToken = idToken;
					d.mName = acct.getDisplayName();
					d.mEmail = acct.getEmail();
					d.mPictureUrl = imgUrl;
					d.mGender = theGender;

					mRtask = new RegisterWithHAMPTask(this, d);
					mRtask.execute();
					return;
				}
			}
			hideProgressDialog();	
		}
	}

	@Override
	public void hideProgressDialog() {
		// The dialog context is unwrapped to find its activity; if that activity is finishing, or
		// destroyed on API 17+, dismiss is skipped and the dismiss listener never runs. The
		// reference is cleared either way.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			boolean isDestroyed = false;
			Context ctx = ((ContextWrapper) mProgressDialog.getContext())
					.getBaseContext();
			if (ctx instanceof Activity) {
				if (Build.VERSION.SDK_INT >= 17){
					isDestroyed =((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed();
				} else {
					isDestroyed =((Activity) ctx).isFinishing();
				}
			}
			if (!isDestroyed) {
				final ProgressDialog pd = mProgressDialog;
				try {
					// Any exception from dismiss is swallowed, and finally still clears the
					// reference.
					pd.dismiss();
				} catch (final IllegalArgumentException ie) {
					/* Under some circumstances progressDialog.dismiss() checks if the */
					/* progressDialog is still bound to a View and if it's not throws */
					/* this exception. We'll dereference it anyway to avoid further */
					/* warnings. */
				} catch (final Exception e) {

				} finally {
					mProgressDialog = null;
				}

			}
			mProgressDialog = null;
		}
	}


	@Override
	public void success() {
		// Hiding first also disconnects the client through the dismiss listener, before the
		// fragment and then the callback learn of the login.
		hideProgressDialog();
		this.mFragment.onSuccess();
		this.mLoginSuccessCallback.loginSuccess();
	}


	@Override
	public Activity getActivity() {
		return mFragment.getActivity();
	}
}
