package com.taldatra.app.adapters.lists;

/**
 * Pairs two flags: whether to keep a row and whether it matched a search.
 */
public final class KeepRowResult {
    public boolean mKeepRow;
    public boolean mIsSearchResult;

    KeepRowResult() {
    }
}
