package com.taldatra.app.adapters.lists;

import java.util.Comparator;

final class FeedAdapterClosure5 implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return - ( ((String) o1).compareToIgnoreCase((String) o2) );
    }
}
