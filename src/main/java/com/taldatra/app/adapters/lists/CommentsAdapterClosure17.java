package com.taldatra.app.adapters.lists;

import com.taldatra.app.asynctasks.SuccessCallback;
import com.taldatra.app.util.SP;

final class CommentsAdapterClosure17 implements SuccessCallback {
    final CommentsAdapter adapter;
    CommentsAdapterClosure17(CommentsAdapter commentsAdapter) {
        adapter = commentsAdapter;
    }

    @Override
    public final void onSuccess() {
        SP.getDef().edit().putLong(adapter.mEditHandlingFragment.getSPActiveVersion(), 0L).putBoolean(adapter.mEditHandlingFragment.getSPActiveIsLastVersion(), true).apply();
        adapter.mEditHandlingFragment.restartLoader();
    }
}
