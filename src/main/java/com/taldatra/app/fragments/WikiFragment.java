/*
 * Shows and edits an HTML note attached to the selector whose id is stored under SELECTED_TRAIL in
 * shared preferences, using a rich-text editor. A loader delivers a FullSelectorDetail.
 * onLoadFinishedAfterDrawerClose accepts it only when its id matches that preference, then passes
 * the versions cursor to the VersionsHandler, sets the mode through the EditHandler and fills the
 * editor from the resource with the wiki mime type. getSaveTargetTask copies the loaded selector,
 * writes the editor's HTML into that resource, validates the result, and returns a
 * SaveSelectorTask or posts an alert and returns null. Preference keys link the parts: changing
 * the selected id or active version reloads loader 20, and resetVersion writes those keys.
 * onActivityCreated creates the editor, handlers and listener, so it must run before loads or menu
 * preparation.
 */
package com.taldatra.app.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.MyAPIIf;
import com.taldatra.app.asynctasks.SaveSelectorTask;
import com.taldatra.app.asynctasks.SaveSelectorTaskInput;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.fragments.dialogs.ItemPickerDialog;
import com.taldatra.app.fragments.handlers.EditHandler;
import com.taldatra.app.fragments.handlers.EditHandlingFragment;
import com.taldatra.app.fragments.handlers.VersionsHandler;
import com.taldatra.app.fragments.handlers.VersionsHandlingFragment;
import com.taldatra.app.hampclientwrappers.ResourceWrapper;
import com.taldatra.app.hampclientwrappers.SelectorWrapper;
import com.taldatra.app.hampclientwrappers.TagWrapper;
import com.taldatra.app.loaders.FullSelectorDetail;
import com.taldatra.app.loaders.FullSelectorDetailLoader;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.Validator;
import com.taldatra.app.widgets.AppLinkClinkHandlerImpl;
import com.taldatra.hamp.error.HAMPErrorCode;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.Data;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Selector;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.spans.HttpLinkSpan;
import com.onegravity.rteditor.utils.HttpLinkClickHandler;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Trail detail information
 */
public final class WikiFragment extends DelayedEventFragment implements
		EditHandlingFragment, VersionsHandlingFragment {
	
	/**
	 * Created in onActivityCreated and used for edit mode, delete permission and menu state;
	 * onPrepareOptionsMenu calls it without a null check, so it depends on onActivityCreated
	 * having run.
	 */
	private EditHandler mEditHandler;
	/**
	 * Receives the versions cursor on each accepted load and is unregistered from EventBus in
	 * onDestroy.
	 */
	private VersionsHandler mVersionsHandler;
	
	/**
	 * The editor holding the note's HTML; it is filled on each accepted load and read as HTML by
	 * getSaveTargetTask.
	 */
	public RTEditText mRTEditText = null;
	private RTToolbar mRTToolbar = null;
	private RTApi mRTApi = null;
	/**
	 * Links the API, the formatting toolbar and the editor; its state is saved in
	 * onSaveInstanceState and released in onDestroy.
	 */
	private RTManager mRTManager = null;
	
	/**
	 * Stays true until the first load whose selector id matches the selected id; isReset exposes
	 * it.
	 */
	protected boolean mIsReset = true;
	/**
	 * The last accepted loader result: the source that save copies, the versions cursor, and the
	 * basis for isCurrentlyLoadingTarget.
	 */
	protected FullSelectorDetail mFullSelectorDetail = null;

	@Override
	protected final void onLoadFinishedAfterDrawerClose(
			Loader loader, Object data) {

		// A null result, or one missing its selector or versions cursor, changes nothing below.
		FullSelectorDetail fullSelectorDetail = (FullSelectorDetail) data;
		boolean hasWikiResource = false;		
		
		//Clear the focus of the currently focused view
		if (getActivity() != null && getActivity().getWindow() != null) {
			if (getActivity().getWindow().getCurrentFocus() != null) {
				getActivity().getWindow().getCurrentFocus().clearFocus();
			}
		}

		//Just a sanity check in case the task ever returns null
		if (fullSelectorDetail == null || fullSelectorDetail.mSelector == null
				|| fullSelectorDetail.mVersionsCursor == null)
			return;

		//If our view is not ready, keep the result (the loader delivers the same cursor again)
		if (getView() == null) {
			// Kept without checking the target id, so getVersionsCursor and getSaveTargetTask can
			// see it before the view exists.
			mFullSelectorDetail = fullSelectorDetail;
			return;
		}
		
		//This is the id we should be loading
		final long loadTargetID = SP.getDef().getLong("SELECTED_TRAIL", 3L);
		//This is what we are currently loading
		final long fullSelectorID = fullSelectorDetail.mSelector.id;
		
		//Either we selected a new trail, or we finished the first load
		if (loadTargetID == fullSelectorID) {
			mIsReset = false;
			mFullSelectorDetail = fullSelectorDetail;
			
			//Set the versions cursor on the handler
			mVersionsHandler.setVersionsCursor(mFullSelectorDetail.mVersionsCursor);
			
			Keyboard.close(getActivity());
			
			//Make sure the UI view mode is set correctly 
			mEditHandler.setEditMode();
			// Delete permission is decided from the same versions cursor the handler just
			// received.
			mEditHandler.setAllowDeletes(fullSelectorDetail.mVersionsCursor);

			if (fullSelectorDetail.mSelector.isSetResources()) {
				// Look for a wiki note
				Iterator it = fullSelectorDetail.mSelector.getResourcesIterator();
				while (it.hasNext()) {
					Resource res = (Resource) it.next();
					// Skips resources of another mime type and those without full data or a body.
					// The first wiki resource that has a body fills the editor, and the break
					// stops the search there.
					if (!"taldatra/selector_wiki".equals(res.mime)
							|| !res.isSetFull() || !res.full.isSetBody())
						continue;
					
					hasWikiResource = true;
					byte[] bytes = res.full.getBody(); 
					// Decodes with the platform default charset; getSaveTargetTask encodes with
					// getBytes() using the same default, so a load and save round-trip
					// consistently.
					String html = new String(bytes);
					mRTEditText.setRichTextEditing(true, html);
					break;
				}
			}
			
			// Clears the editor when no note exists, so text from a previously shown selector does
			// not remain.
			if (!hasWikiResource) {
				mRTEditText.setRichTextEditing(true, "");
			}
			
			// Rebuilds the options menu so it reflects the edit mode just set.
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public final Fragment getFragment() {
		return (Fragment) this;
	}
	
	@Override
	public final VersionsHandler getVersionsHandler() {
		return mVersionsHandler;
	}

	@Override
	public final EditHandler getEditHandler() {
		return mEditHandler;
	}

	@Override
	public final MyAPIIf getApi() {
		return null;
	}

	/**
	 * Clears the toolbar menu before inflating, so repeated calls do not stack duplicate items;
	 * the navigation icon acts as the back button.
	 */
	@Override
	public final void prepareActionBar() {
		if (getView() != null) {
			final Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
			if (toolbar != null) {
				//Clear the menu and reset the title
				toolbar.getMenu().clear();
				toolbar.inflateMenu(R.menu.main);
				toolbar.setTitle(R.string.title_fragment_wiki);
				toolbar.setNavigationIcon(R.drawable.ic_action_back);
	            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed(); 
					}
				});
			}
		}
	}
	
	/**
	 * Builds the save task from the loaded selector plus the editor's HTML. Every validation
	 * failure ends in a catch that posts an alert and returns null. An unchanged selector is
	 * treated as a successful no-op that resets the version preferences.
	 */
	public final SaveSelectorTask getSaveTargetTask() {
		try {
			// Copy the loaded selector, or start a new one
			Selector newSelector;
			if (mFullSelectorDetail == null || mFullSelectorDetail.mSelector == null) {
				newSelector = new Selector();
			} else {
				// Starts from the loaded selector through its copy constructor; isSameSelector
				// later compares this copy against the loaded one.
				newSelector = new Selector(mFullSelectorDetail.mSelector);
			}
						
			// Grab the html and md5 hash
			String htmlStringRepresentation = mRTEditText.getText(RTFormat.HTML);
			
			// The hash and size are computed from these bytes, so all three stay consistent with
			// the body stored below.
			byte[] body = htmlStringRepresentation.getBytes();
			byte[] bodyHash = Utils.computeMD5(body);
			int bodySize = body.length;
			
			Data newData= new Data()
				.setBody(htmlStringRepresentation.getBytes())
				.setBodyHash(bodyHash)
				.setSize(bodySize);
			
			//Have we modified the body at all, if so increment version number
			boolean addNote = false;
			// Every resource with the wiki mime type receives the new data. The version is bumped
			// only when an existing body differs byte-for-byte. For example, version 4 with edited
			// text becomes 5, with identical text stays 4, and with no full data takes the new
			// data without a bump.
			if (newSelector.isSetResources()) {
				Iterator it = newSelector.getResourcesIterator();
				while (it.hasNext()) {
					Resource res = (Resource) it.next();
					if (!"taldatra/selector_wiki".equals(res.mime))
						continue;
					addNote = true;
					if (res.full != null
						&& !Arrays.equals(res.full.getBody(), newData.getBody())) {
						res.setVersion(res.version + 1L);
					}
					res.full = newData;
				}
				
			}
			
			// With no existing wiki resource, a new one is added with the body, and the resource
			// set is created if absent.
			if (!addNote) {
				final Resource res = new Resource();
				res.mime = "taldatra/selector_wiki";
				res.full = newData;
				if (newSelector.resources == null) {
					newSelector.resources = new HashSet<Resource>();
				}
				newSelector.resources.add(res);
			}
			
			//Both names are required
			if (TextUtils.isEmpty(newSelector.shortname)) {
				HAMPUserException e = new HAMPUserException(HAMPErrorCode.DATA_REQUIRED);
				e.parameter = "Selector.shortname";
				throw e;
			}
			
			if (TextUtils.isEmpty(newSelector.longname)) {
				HAMPUserException e = new HAMPUserException(HAMPErrorCode.DATA_REQUIRED);
				e.parameter = "Selector.longname";
				throw e;
			}
			
			//Check if the resources are correctly formatted
			Validator.validateResources(newSelector.resources);
			
			//Check if the tags are correctly formatted
			Validator.validateTags(newSelector.tags);
			
			//Make sure we actually have changed the selector
			if (mFullSelectorDetail != null && mFullSelectorDetail.mSelector != null
					&& isSameSelector(mFullSelectorDetail.mSelector, newSelector)) {
				throw new HAMPUserException(HAMPErrorCode.PUT_WITH_NO_CHANGE);
			}
			
			//Return the save task
			SaveSelectorTaskInput taskInput = new SaveSelectorTaskInput(this, newSelector);
			return new SaveSelectorTask(taskInput);

		} catch (HAMPUserException e) {
			if (e.errorCode == HAMPErrorCode.PUT_WITH_NO_CHANGE) {
				//There was actually no change to the selector, this is always okay
				Keyboard.close(getActivity());
				// Writes active version 0, NOT_EDITING and is-last-version true, then reloads,
				// returning the screen to view mode without a save.
				resetVersion(Optional.<Long>absent(), Optional.of(true));
				return null;
			} else if (e.errorCode == HAMPErrorCode.DATA_REQUIRED && e.parameter.equals("Selector.shortname")) {
				// Each remaining case posts an ALERT crouton whose text is chosen from the error
				// code and parameter; the method then falls through and returns null.
				EventBus.getDefault().post(
						new EventCrouton("Please enter a name ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.DATA_REQUIRED && (e.parameter.equals("Point.late6") || e.parameter.equals("Selector.longname"))) { 					
				EventBus.getDefault().post(
						new EventCrouton("Please enter a name ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_SHORT && e.parameter.equals("Selector.shortname")) { 					
				EventBus.getDefault().post(
						new EventCrouton("Name is too short ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_LONG && e.parameter.equals("Selector.shortname")) { 					
				EventBus.getDefault().post(
						new EventCrouton("Name is too long ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_SHORT && e.parameter.equals("Selector.longname")) { 					
				EventBus.getDefault().post(
						new EventCrouton("Name is too short ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_LONG && e.parameter.equals("Selector.longname")) { 					
				EventBus.getDefault().post(
						new EventCrouton("Name is too long ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.BAD_DATA_FORMAT && e.parameter.equals("Selector.shortname")) {
				EventBus.getDefault().post(
						new EventCrouton("Name is malformed ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.BAD_DATA_FORMAT && e.parameter.equals("Selector.longname")) {
				EventBus.getDefault().post(
						new EventCrouton("Name is malformed ...", Style.ALERT));
			} else {
				EventBus.getDefault().post(
						new EventCrouton(e.toString(), Style.ALERT));
			}
		} catch (IllegalArgumentException e) {
			EventBus.getDefault().post(
					new EventCrouton(e.getMessage(), Style.ALERT, 5000));
		}
		
		// Reached only after an alert has been posted, so callers receive null whenever no task
		// should run.
		return null;
	}

	//True if the edited selector carries no change against the loaded one
	private static boolean isSameSelector(Selector original, Selector edited) {
		// A missing original always counts as changed.
		if (original == null) {
			return false;
		}
		return TextUtils.equals(original.shortname, edited.shortname)
				&& TextUtils.equals(original.longname, edited.longname)
				&& original.id == edited.id
				&& Validator.resourceListsMatchInAnyOrder(original.resources, edited.resources)
				&& Validator.tagListsMatchInAnyOrder(original.tags, edited.tags)
				&& (original.isSetDeleted() && original.deleted > 0L)
						== (edited.isSetDeleted() && edited.deleted > 0L);
	}
	
	@Override
	public final String getCanonicalTableName() {
		return "selectors";
	}

	@Override
	public final Cursor getVersionsCursor() {
		// Null until a result has been stored.
		return mFullSelectorDetail != null ? mFullSelectorDetail.mVersionsCursor : null;
	}

	/**
	 * Reads the given version of the selector and queues deletes for its resource proxies, its
	 * tags and then the selector row matched by id and version. All of these run as one batch on
	 * the calling thread. The result is false when nothing could be read.
	 */
	@Override
	public final boolean performDeleteVersion(long originalid, long version)
			throws RemoteException, OperationApplicationException {
		boolean result = false;
		ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
		
		Selector selector = new SelectorWrapper().read(originalid,
				Optional.of(version), true, true);
		if (selector != null) {
			SelectorWrapper selectorWrapper = new SelectorWrapper(selector);
			if (selectorWrapper.mSelector != null) {
				//First, we must delete each of the proxies
				new ResourceWrapper().deleteProxies(oplist,
						selectorWrapper.mSelector.id, selectorWrapper.mSelector.version);
				new TagWrapper().delete(oplist,
						selectorWrapper.mSelector.id, selectorWrapper.mSelector.version);
				
				//Finally, delete the selector itself
				String where = "id=? AND version=?";
				String[] selectionArgs = { String.valueOf(selectorWrapper.mSelector.id),
						String.valueOf(selectorWrapper.mSelector.version) };
				oplist.add( ContentProviderOperation.newDelete(
						MasterContract.Selectors.CONTENT_URI).withSelection(where,
						selectionArgs).build());
			}
		}
		
		// When no operations were queued, the batch is skipped and false is returned.
		if (oplist.size() > 0) {
			result = Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
		}
		return result;
	}
	
	@Override
	public final int titleResourceId() {
		return R.string.title_fragment_wiki;
	}

	@Override
	public final int layoutResourceId() {
		return R.layout.fragment_detail_wiki;
	}

	@Override
	public final int fragmentLevel() {
		return 1;
	}

	@Override
	public final int fragmentNumber() {
		return 6;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		//Initialize the loader
		getLoaderManager().initLoader(20, 
				null, this);
		
		mRTApi = new RTApi(MyApplication.getInstance(), new RTProxyImpl(
				getActivity()), new RTMediaFactoryImpl(
				MyApplication.getInstance()));

		// Passing savedInstanceState lets the manager restore the state written in
		// onSaveInstanceState.
		mRTManager = new RTManager(mRTApi, savedInstanceState);
		
		final ViewGroup toolbarContainer = (ViewGroup) getView()
				.findViewById(R.id.rte_toolbar_container);
		mRTToolbar = (RTToolbar) getView().findViewById(
				com.taldatra.app.R.id.rte_toolbar);
		// The formatting toolbar is optional, so the editor still registers when the layout has
		// none.
		if (mRTToolbar != null) {
			mRTManager.registerToolbar(toolbarContainer, mRTToolbar);
		}

		mRTEditText = (RTEditText) getView().findViewById(R.id.rtEditText);
		
		mRTManager.setHttpLinkClickHandler(new HttpLinkClickHandler() {
			@Override
			public void handleHttpLinkClick(HttpLinkSpan httpLinkSpan) {
				String link = httpLinkSpan.getURL();
				if (!link.startsWith("http://")
						&& !link.startsWith("https://")) {
					link = "http://" + link;
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				startActivity(intent);
			}
		});
		
		mRTManager.setAppLinkClickHandler(new AppLinkClinkHandlerImpl());
		mRTManager.setAppLinkPicker(new RTManager.AppLinkPicker() {
			@Override
			public void launch(final RTManager.LinkPickerCallback linkPickerCallback) {
	            // Removes any dialog already shown under the same tag before showing a new one,
	            // and adds the transaction to the back stack so back dismisses the picker.
	            final FragmentManager fm = getActivity().getFragmentManager();
	            final FragmentTransaction ft = fm.beginTransaction();
	            Fragment prev = fm.findFragmentByTag("dialog_pickpoint");
	            if (prev != null) {
	                ft.remove(prev);
	            }
	
	            ft.addToBackStack(null);
	            
	            //Let the user pick an item of these types to link to
	            Set<FilterableOfferTypeEnum> searchableTypes = new HashSet<FilterableOfferTypeEnum>();
	            searchableTypes.add(FilterableOfferTypeEnum.POINTS);
	            searchableTypes.add(FilterableOfferTypeEnum.TOWNS);
	            searchableTypes.add(FilterableOfferTypeEnum.TRACKS);
	            
	            final ItemPickerDialog dialog = new ItemPickerDialog(searchableTypes,
						"Pick an item to link to:", linkPickerCallback, true);
	
	            // show throws IllegalStateException once the activity's state is saved; it is
	            // swallowed, so the picker simply does not open.
	            try {
	            	dialog.show(ft, "dialog_pickpoint");
	        	} catch (IllegalStateException e) {}
			}
		});

		mRTManager.registerEditor(mRTEditText);
		
		mVersionsHandler = new VersionsHandler(this);
		mEditHandler = new EditHandler(this);
		// Assigned before super.onActivityCreated, which runs last so the handlers and this
		// listener exist by then.
		mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				if (key.equals("SELECTED_TRAIL")) {
					// A new selected id zeroes the active version before reloading. Writing that
					// key may fire this listener again, which only asks the loader to reload once
					// more.
					SP.getDef().edit().putLong(getSPActiveVersion(), 0L).apply();
					restartLoader();
				} else if (key.equals(getSPActiveVersion())) {
					restartLoader();
				} else if (key.equals(getSPEditState())) {
					// An edit-state change only switches the UI mode and does not reload.
					mEditHandler.setEditMode();
				}

			}
		};
		
		prepareActionBar();

		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Does not recreate the loader. onContentChanged asks the existing loader 20 to reload, and an
	 * IllegalStateException from getLoaderManager while detached is swallowed.
	 */
	@Override
	public final void restartLoader() {
		try {
			LoaderManager loaderManager = getLoaderManager();
			if (loaderManager != null) {
				Loader<FullSelectorDetail> loader =
						loaderManager.getLoader(20);
				if (loader != null) {
					loader.onContentChanged();
				}
			}
		} catch (IllegalStateException e) {}
	}

	@Override
	public final Loader<FullSelectorDetail> onCreateLoader(int id, Bundle bundle) {
		// Returns null when the fragment has no activity.
		return getActivity() != null ? new FullSelectorDetailLoader(getActivity()) : null;
	}
	
	public final boolean isReset() {
		return mIsReset;
	}

	@Override
	public final EditState getEditState() {
		// Stored as an int and decoded through EditState.findByValue, defaulting to NOT_EDITING.
		return EditState.findByValue(SP.getDef().getInt("DETAIL_SELECTOR_EDIT_STATE",
				EditState.NOT_EDITING.mValue));
	}

	@Override
	public final boolean getIsLastVersion() {
		return SP.getDef().getBoolean("DETAIL_SELECTOR_ACTIVE_ISLASTVERSION",
				false);
	}

	@Override
	protected final void saveState() {}
	@Override
	protected final void resumeState() {}
	
	@Override
	public final String getSPActiveId() {
		return "SELECTED_TRAIL";
	}

	@Override
	public final String getSPActiveVersion() {
		return "DETAIL_SELECTOR_ACTIVE_VERSION";
	}

	@Override
	public final String getSPActiveIsLastVersion() {
		return "DETAIL_SELECTOR_ACTIVE_ISLASTVERSION";
	}
	
	@Override
	public final String getSPEditState() {
		return "DETAIL_SELECTOR_EDIT_STATE";
	}

	/**
	 * An absent version is stored as 0, and the edit state is always set back to NOT_EDITING.
	 * Is-last-version changes only when a value is given. The loader is reloaded directly as well
	 * as through the preference listener.
	 */
	public final void resetVersion(Optional<Long> version, Optional<Boolean> isLastVersion) {
		SP.Editor editor = SP.getDef().edit()
				.putLong("DETAIL_SELECTOR_ACTIVE_VERSION",
						version.isPresent() ? version.get() : 0L)
				.putInt("DETAIL_SELECTOR_EDIT_STATE",
						EditState.NOT_EDITING);
		if (isLastVersion.isPresent()) {
			editor.putBoolean("DETAIL_SELECTOR_ACTIVE_ISLASTVERSION",
					isLastVersion.get());
		}
		editor.apply();
		restartLoader();
		
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}
	
	@Override
	public final boolean isCurrentlyLoadingTarget() {
		//This is the id we should be loading
		final long loadTargetID = SP.getDef().getLong("SELECTED_TRAIL", 3L);
		// True when nothing is loaded or the loaded id differs. For example, with 5 loaded and 7
		// selected it returns true.
		return (mFullSelectorDetail == null || mFullSelectorDetail.mSelector == null
				|| mFullSelectorDetail.mSelector.id != loadTargetID);
	}

    @Override
	public final void onPrepareOptionsMenu(Menu menu) {
		mEditHandler.onPrepareOptionsMenu();
		
		if (getView() != null) {
			//Handle the edit action from the toolbar menu
			final Toolbar merged_toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
			if (merged_toolbar != null) {
				// The click listener is reattached on every menu preparation. Only the edit item
				// is handled, by forwarding it to MainActivity; other items return false.
				merged_toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == R.id.action_edit_detail_item) {
							((MainActivity) getActivity()).onClickActionEditWiki(item);
							return true;
						}
						return false;
					}
				});
			}
		}
	}
    
    /**
     * Requires an accepted load, since it reads the stored selector without a null check.
     */
    public final long getTargetVersion() {
    	return mFullSelectorDetail.mSelector.version;
    }
    
    @Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the editor manager's state, which the RTManager constructor in onActivityCreated
		// reads back.
		mRTManager.onSaveInstanceState(outState);
	}
    
    @Override
	public final void onLoaderReset(Loader loader) { }
    
    @Override
	public final void onDestroy() {
		super.onDestroy();

		mRTManager.onDestroy(true);
		// Guarded because the handler exists only after onActivityCreated has run.
		if (mVersionsHandler != null) {
			EventBus.getDefault().unregister(mVersionsHandler);
		}
	}
}
