/*
 * Mutable holder of known detail values handed along with a ScreenTransition. Its fields are
 * public and unchecked, so any of them may be null or zero.
 */
package com.taldatra.app.activity.backstack;

import android.util.Pair;

import com.taldatra.app.autocomplete.Attribute;

import java.util.SortedSet;

public final class OptionalKnownDetailData {
    public String name;
    public String description;
    public boolean isLastVersion;
    public int lone6;
    public int late6;
    public int elevme2;
    public SortedSet<Pair<Attribute, Boolean>> attributeSet;
    public boolean resetActivePhoto;
    public String miles;
}
