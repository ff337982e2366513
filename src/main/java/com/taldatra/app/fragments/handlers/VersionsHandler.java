/*
 * Keeps a versions popup list in step with data from a VersionsHandlingFragment. The constructor
 * registers on the default EventBus, and a registration failure is only printed. Refresh events
 * handled on the main thread reload the list only for the currently selected id.
 * onPrepareOptionsMenu reloads it while the popup is showing. Both paths go through
 * setVersionsCursor.
 */
package com.taldatra.app.fragments.handlers;

import android.database.Cursor;
import android.view.View;

import com.google.common.base.Optional;
import com.taldatra.app.adapters.VersionsPopupAdapter;
import com.taldatra.app.util.Events.EventRefreshVersionsPopup;
import com.taldatra.app.widgets.ConfigurationAwareListPopupWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VersionsHandler {

	public VersionsHandlingFragment mVhf = null;
	public ConfigurationAwareListPopupWindow mListPopupWindowVersions = null;

	public VersionsHandler(VersionsHandlingFragment vhf) {
		this.mVhf = vhf;
		Exception e = null;
		
		try {
			EventBus.getDefault().register(this);
		} catch (EventBusException ebe) {
			e = ebe;
			e.printStackTrace();
		}		
	}

	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void onEvent(EventRefreshVersionsPopup ev) {
		Optional<Long> selectedId = mVhf.getApi().getSelectedId();
		// With selected id 42, an event for 42 reloads the list; an event for 7, or no selection,
		// is ignored.
		if (selectedId.isPresent() && selectedId.get().longValue() == ev.mId) {
			setVersionsCursor(mVhf.getVersionsCursor());
		}
	}

	public final void onPrepareOptionsMenu() {
		if (this.mListPopupWindowVersions != null && this.mListPopupWindowVersions.isShowing()) {
			setVersionsCursor(mVhf.getVersionsCursor());
		}
	}

	public final void setVersionsCursor(Cursor crs) {
		int oldIdx =0;
		int oldTop=0;
		if( this.mListPopupWindowVersions != null && this.mListPopupWindowVersions.getListView() != null) {

			oldIdx =this.mListPopupWindowVersions.getListView().getFirstVisiblePosition();
			final View v = this.mListPopupWindowVersions.getListView().getChildAt(0);
			// The scroll position is the first visible row plus its top offset below the padding.
			// For example, row 5 at top 20 with padding 8 is restored as setSelectionFromTop(5,
			// 12).
			oldTop =v == null ? 0 : (v.getTop() - this.mListPopupWindowVersions.getListView().getPaddingTop());

			final  VersionsPopupAdapter adpOld = (VersionsPopupAdapter) this.mListPopupWindowVersions.getListView().getAdapter();
			// The old adapter's cursor is closed here, before the new cursor replaces it.
			if (adpOld!=null && adpOld.mCursor != null && !adpOld.mCursor.isClosed()) {
				adpOld.mCursor.close();
				adpOld.mCursor = null;
			}
		}
		if (this.mListPopupWindowVersions != null && this.mVhf.getFragment().getActivity() != null) {
			final VersionsPopupAdapter adp = new VersionsPopupAdapter(this.mVhf.getFragment().getActivity(),this.mVhf,crs);
			this.mListPopupWindowVersions.setAdapter(adp);
			adp.notifyDataSetChanged();
			if (this.mListPopupWindowVersions.getListView() != null) {
				this.mListPopupWindowVersions.getListView().setSelectionFromTop(oldIdx,oldTop);
			}
		}
	}
}
