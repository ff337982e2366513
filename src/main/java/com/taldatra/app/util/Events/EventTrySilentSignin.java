package com.taldatra.app.util.Events;

import com.taldatra.app.fragments.LoginSuccessCallback;

/**
 * Request to attempt a sign-in with no user interaction. It holds the rationale to show and a
 * callback to run on success.
 */
public final class EventTrySilentSignin {
  /** A rationale for human consumption. */
  public final CharSequence mRationale;
  
  /** The callback to do after a successful sign in. */
  public final LoginSuccessCallback mLoginSuccessCallback;
  
  public EventTrySilentSignin(CharSequence rationale, LoginSuccessCallback loginSuccessCallback) {
    this.mRationale = rationale;
    this.mLoginSuccessCallback = loginSuccessCallback;
  }
}
