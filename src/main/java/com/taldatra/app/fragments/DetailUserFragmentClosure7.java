package com.taldatra.app.fragments;

import android.view.MenuItem;

import com.taldatra.app.fragments.dialogs.LocalLoginDialog;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.VoteType;

final class DetailUserFragmentClosure7 implements MenuItem.OnMenuItemClickListener {
        final DetailUserFragment fragment;
        final VoteType voteType;
        final long resourceId;
        final long resourceVersion;

        DetailUserFragmentClosure7(DetailUserFragment fragment, VoteType voteType, long resourceId, long resourceVersion) {
            this.fragment = fragment;
            this.voteType = voteType;
            this.resourceId = resourceId;
            this.resourceVersion = resourceVersion;
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            if (!Utils.isUserLoggedIn()) {
                LocalLoginDialog.showLoginDialog(fragment.getActivity(),
                        "You need to be signed in to flag photos...",
                        new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                DetailUserFragment.saveFlag(fragment, item, voteType, resourceId, resourceVersion);
                            }
                        });
            }
            else {
                DetailUserFragment.saveFlag(fragment, item, voteType, resourceId, resourceVersion);
            }
            return true;
        }
    }
