/*
 * Saves and restores the mTrailPagerSelectedSelector field of a MainActivity through an Android
 * Bundle with the Icepick Injector. save runs the parent injector first and then writes the
 * selector as a Serializable. restore reads it back under the same key and then hands over to the
 * parent.
 */
package com.taldatra.app.activity;

import android.os.Bundle;

import com.taldatra.hamp.type.Selector;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class MainActivity$$Icepick<T extends MainActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  /**
   * The helper gets this class's qualified name plus a dot as its key prefix, along with the
   * shared, empty bundler map.
   */
  private static final Injector.Helper H = new Injector.Helper("com.taldatra.app.activity.MainActivity$$Icepick.", BUNDLERS);

  @Override
  @SuppressWarnings("unchecked")
  public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so the target keeps its current selector and
    // the parent restore is skipped too.
    if (state == null) {
      return;
    }
    // The key must match the one written in save, and the stored value must be a Selector or this
    // cast fails.
    target.mTrailPagerSelectedSelector = (Selector) H.getSerializable(state, "mTrailPagerSelectedSelector");
    super.restore(target, state);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mTrailPagerSelectedSelector", target.mTrailPagerSelectedSelector);
  }
}
