package com.taldatra.app.fragments;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.taldatra.app.R;
import com.taldatra.app.autocomplete.ItemTokenView;
import com.taldatra.app.util.Enums.SharingLocationOnOff;

final class DetailUserFragmentClosure17 implements PopupMenu.OnMenuItemClickListener {
        final DetailUserFragment fragment;

        DetailUserFragmentClosure17(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            final ItemTokenView hikersTokenView = ((ItemTokenView) fragment.getView()
                    .findViewById(R.id.AutoCompleteTextView_Hikers));

            if (item.getItemId() == R.id.menuShareWithAnyone) {

                hikersTokenView.setFocusable(false);
                hikersTokenView.setFocusableInTouchMode(false);

                DetailUserFragment.saveShareLocationWith(
                        SharingLocationOnOff.ANYONE,
                        null);
            }
            else {
                if (item.getItemId() == R.id.menuShareWithSomeFriends) {

                    if (fragment.mFullUserDetail != null
                            && fragment.mFullUserDetail.mSharingLocationOnOff == SharingLocationOnOff.FRIENDS) {

                        hikersTokenView.setFocusable(true);
                        hikersTokenView.setFocusableInTouchMode(true);
                        hikersTokenView.requestFocus();
                        hikersTokenView.setSelection(hikersTokenView.getText().length());
                    }


                    DetailUserFragment.saveShareLocationWith(
                            SharingLocationOnOff.FRIENDS,
                            null);
                    final ImageView editButton = ((ImageView) fragment.getView()
                            .findViewById(R.id.EditButton));
                    editButton.setImageResource(R.drawable.ic_save_white_24dp);

                    hikersTokenView.setFocusable(true);
                    hikersTokenView.setFocusableInTouchMode(true);

                    final View changeSinceText = fragment.getView()
                            .findViewById(R.id.ChangeSinceText);
                    changeSinceText.setOnClickListener(fragment.mOnClickSaveListener);
                }
                else {
                    if (item.getItemId() == R.id.menuShareWithNobody) {

                        hikersTokenView.setFocusable(false);
                        hikersTokenView.setFocusableInTouchMode(false);

                        DetailUserFragment.saveShareLocationWith(
                                SharingLocationOnOff.NOBODY,
                                null);
                    }
                }
            }
            // Marks the share popup menu as no longer showing.
            fragment.mSharePopupMenu = null;
            return true;
        }
    }
