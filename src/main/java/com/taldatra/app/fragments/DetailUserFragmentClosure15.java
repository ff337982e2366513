package com.taldatra.app.fragments;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.taldatra.app.R;
import com.taldatra.app.asynctasks.DeleteCrumbTask;
import com.taldatra.app.util.ThreadGroup;

final class DetailUserFragmentClosure15 implements PopupMenu.OnMenuItemClickListener {
        final DetailUserFragment fragment;
        final View anchor;

        DetailUserFragmentClosure15(DetailUserFragment fragment, View anchor) {
            this.fragment = fragment;
            this.anchor = anchor;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (item.getItemId() == R.id.menuView) {}
            else {
                if (item.getItemId() == R.id.menuDelete) {

                    final long crumb_id = (Long) anchor.getTag(R.id.delete_hiker_post);
                    new DeleteCrumbTask(crumb_id)
                            .executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);

                }
            }
            // Marks the post popup menu as no longer showing.
            fragment.mPostPopupMenu = null;
            return true;
        }
    }
