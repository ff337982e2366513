/*
 * Saves and restores IntroActivity's two @State fields, mCreateAccountFragmentOn and
 * mTrailPagerSelectedSelector, into a Bundle through the Icepick helper H, which is built with
 * this class's name as its key prefix; IntroActivity drives it through Icepick.saveInstanceState
 * and Icepick.restoreInstanceState.
 */
package com.taldatra.app.intro;

import android.os.Bundle;

import com.taldatra.hamp.type.Selector;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class IntroActivity$$Icepick<T extends IntroActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.taldatra.app.intro.IntroActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means a fresh start, so the fields keep their declared defaults and the parent
    // injector is not called.
    if (state == null) return;
    target.mCreateAccountFragmentOn = H.getBoolean(state, "mCreateAccountFragmentOn");
    target.mTrailPagerSelectedSelector = (Selector) H.getSerializable(state, "mTrailPagerSelectedSelector");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "mCreateAccountFragmentOn", target.mCreateAccountFragmentOn);
    H.putSerializable(state, "mTrailPagerSelectedSelector", target.mTrailPagerSelectedSelector);
  }
}
