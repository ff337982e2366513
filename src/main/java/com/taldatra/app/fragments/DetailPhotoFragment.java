/*
 * Shows a full-screen, swipeable pager of the image and PDF resources attached to the currently
 * selected map object, with an overlay for author, age, description, the user's star rating, flags
 * and an edit button. A CursorLoader runs a raw SQL query through the content provider, and
 * onLoadFinished wraps the rows in a SortedPhotosCursorDecorator, hands that to the pager adapter
 * and selects the row whose id is stored under "DETAIL_MP". When the bottom sheet supplied a photo
 * pager, each page change mirrors the position onto it, stores the new resource id and calls
 * setScreenFromCursor to rebuild the overlay. Ratings and flags are saved by tasks on the
 * user-input writer thread group, and the pending-task queues plus the mCurrentRating and
 * mCurrentFlags maps let the overlay show values the cursor does not hold yet. A save-succeeded
 * event for the selected object shows a snackbar and restarts both loaders.
 */
package com.taldatra.app.fragments;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.PhotoPagerCursorAdapter;
import com.taldatra.app.adapters.detailviews.MyAPIIf;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.animation.ZoomOutPageTransformer;
import com.taldatra.app.asynctasks.SaveFlagTask;
import com.taldatra.app.asynctasks.SaveFlagTaskIf;
import com.taldatra.app.asynctasks.SaveRatingTask;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.filtering.SortedPhotosCursorDecorator;
import com.taldatra.app.fragments.dialogs.LocalLoginDialog;
import com.taldatra.app.fragments.dialogs.PhotoMetadataDialog;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.ResourceStateEnum;
import com.taldatra.app.util.Events.EventSaveResourcesableSucceeded;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.PrivilegeManager;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.ThreadGroup;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.ConfigurationChangeClient;
import com.taldatra.app.widgets.CustomViewPager;
import com.taldatra.hamp.type.PrivilegeType;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.VoteType;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.joanzapata.pdfview.PDFView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with MainActivity.sConfigurationChangeManager in onActivityCreated and removed in
 * onDestroy, so onConfigurationChanged only arrives between those two calls.
 */
public class DetailPhotoFragment extends PersistentFragment
implements LoaderManager.LoaderCallbacks, SaveFlagTaskIf,
 IfRatingFragment, ConfigurationChangeClient {

    /**
     * Assigned in onActivityCreated; onLoadFinished looks it up again if a load finishes while it
     * is still null.
     */
    public CustomViewPager mCustomViewPager;
    // null after initial creation of Fragment.
    private ViewPager mPagerToFake = null;
	/**
	 * Drives the visibility of menu_delete in onPrepareOptionsMenu; setScreenFromCursor changes it
	 * and invalidates the options menu only when the value actually flips.
	 */
	private boolean mAllowDelete = false;
    
	/**
	 * Created on the first non-empty load and reused afterwards via swapCursor; set to null when a
	 * load returns no rows, which makes setScreenFromCursor return early and
	 * getActiveResourceTagList return an empty list.
	 */
	private SortedPhotosCursorDecorator mCursor = null;

	/**
	 * Built once in onActivityCreated; the checked state of its items is what setFlagButtonTint
	 * reads, and setScreenFromCursor rewires every item for the row on screen.
	 */
	private PopupMenu mFlagPopupMenu = null;
	
	/**
	 * Ensures the full-window content sizing in onLoadFinished runs only after the first
	 * successful load, not on every reload.
	 */
	private boolean mEnterAnimationRun = false;
	
	/**
	 * Last known star count per resource id; filled from the cursor when no rating save is
	 * pending, and read back instead of the cursor while a SaveRatingTask for that resource is
	 * queued.
	 */
	public Map<Long, Integer> mCurrentRating = new HashMap<Long, Integer>();
	/**
	 * Resource id mapped to (VoteType.value mapped to checked); written through setCurrentFlag and
	 * read while a SaveFlagTask for that resource is queued.
	 */
	private Map<Long, Map<Integer,Boolean>> mCurrentFlags = new HashMap<Long, Map<Integer,Boolean>>();

	/**
	 * Copied from the GoogleMapFragment in onActivityCreated; activeResourceId, getTargetId and
	 * onEvent dereference it without a null check, so it must be set before any of them run.
	 */
	private MyAPIIf mApi = null;
	/**
	 * Pending flag saves, added and removed through the SaveFlagTaskIf callbacks; any entry whose
	 * resourceId matches the row on screen makes setScreenFromCursor trust mCurrentFlags over the
	 * cursor.
	 */
	private List<SaveFlagTask> mSaveFlagTaskQueue = new ArrayList<SaveFlagTask>();
	/**
	 * Pending rating saves, exposed through getSaveRatingTaskQueue; a matching resourceId makes
	 * setScreenFromCursor show mCurrentRating instead of the cursor value.
	 */
	public List<SaveRatingTask> mSaveRatingTaskQueue = new ArrayList<SaveRatingTask>();
	
	private ResourceStateEnum mResourceState = ResourceStateEnum.UNKNOWN; 
	
	/**
	 * Set by onEvent with LENGTH_INDEFINITE, so the snackbar stays until it is dismissed or its
	 * action is used.
	 */
	public Snackbar mSnackbar = null;

	// starts saving a rating on the user-input writer thread group
	static void saveRating(DetailPhotoFragment fragment, SimpleRatingBar ratingBar, float rating, long resourceId, long resourceVersion) {
		new SaveRatingTask(fragment, ratingBar, rating, resourceId, resourceVersion)
				.executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
	}

	// starts saving a flag on the user-input writer thread group
	static void saveFlag(DetailPhotoFragment fragment, MenuItem item, VoteType voteType, long resourceId, long resourceVersion) {
		new SaveFlagTask(fragment, item, voteType, resourceId, resourceVersion)
				.executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
	}
	
    /**
     * Acts only for LOADER_ID_RESOURCES. An empty or closed result clears mCursor but leaves the
     * adapter untouched, so the pager keeps whatever cursor it was last given.
     */
    @Override
    public void onLoadFinished(Loader loader, Object object) {

        final Cursor cursor = (Cursor)object;

        if (loader.getId() == LOADER_ID_RESOURCES) {

        	// moveToFirst returns false for zero rows, so an empty result is handled the same as a
        	// null cursor.
        	if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
        		// Either cursor is null or it has no data.
        		mCursor = null;
        		return;
        	}
        	
        	// The first load creates the decorator; later loads swap the new cursor into the same
        	// decorator object instead of creating another.
        	if (mCursor == null) {
        		mCursor = new SortedPhotosCursorDecorator(cursor);        		
        	} else {
        		mCursor.swapCursor(cursor);
        	}
    		
            // Only used as a check that the layout contains the detail container before the pager
            // is touched.
            ViewGroup vg = (ViewGroup)getView().findViewById(R.id.detail_container);
            
        	if (mCustomViewPager == null) {
        		mCustomViewPager = (CustomViewPager)getView().findViewById(R.id.pager);
        	}
            
            // Returning here leaves mCursor already updated even though the pager is not.
            if (vg == null || mCustomViewPager == null) {
                return;
            }

            // The first successful load creates the adapter around the pager and the decorator;
            // later loads pass the decorator to the existing adapter again.
            final PhotoPagerCursorAdapter adapter = (PhotoPagerCursorAdapter)mCustomViewPager.getAdapter();
            if (adapter == null) {
                PhotoPagerCursorAdapter adp = new PhotoPagerCursorAdapter(mCustomViewPager, mCursor, true, null);
                mCustomViewPager.setAdapter(adp);
            } else {
            	adapter.setCursor(mCursor);
            }

			boolean foundPosition = false;
        	// "_id" is the alias the query gives r.id. Example: rows with ids 11, 17 and 23 and an
        	// active id of 17 stop the scan at position 1, so the pager moves to item 1 and the
        	// overlay shows row 1.
        	long activeResourceId = activeResourceId();
        	if (mCursor.moveToFirst()) {
        		// walk through all rows of cursor to find out which one has selected position
            	do {
            		if (mCursor.getLong(mCursor.getColumnIndexOrThrow("_id")) == activeResourceId) {
            			// Selected position found
                		mCustomViewPager.setCurrentItem(mCursor.getPosition());
            			
                        // update the heads-up display for the selected position
                        setScreenFromCursor(mCursor.getPosition());
                		
                		foundPosition = true;
            			break;
            		}
            	} while (mCursor.moveToNext());
            	
            	// With an active id of 40 in the example above, nothing matches: the cursor
            	// rewinds to row 0 and the overlay shows row 0, while the pager's current item is
            	// left as it was.
            	if (!foundPosition) {
            		mCursor.moveToFirst();
            		
                    // fall back to the first row
                    setScreenFromCursor(mCursor.getPosition());                	
            	}
            }
            
            if (!mEnterAnimationRun) {
            	mEnterAnimationRun = true;
            	// Window size in pixels is dp times density; for example 360 by 640 dp at density
            	// 3.0 gives 1080 by 1920 pixels, and the content origin is put at the top-left
            	// corner.
            	int window_width_pixels = (int)(MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity );
            	int window_height_pixels = (int)(MainActivity.sConfiguration.screenHeightDp * MainActivity.sDensity );
            	ViewGroup vgg = (ViewGroup)getView().findViewById(R.id.detail_container);
            	vgg.setAlpha(1.0f);
            	mCustomViewPager.setContentWidth(window_width_pixels);
            	mCustomViewPager.setContentHeight(window_height_pixels);
            	mCustomViewPager.setContentX(0);
            	mCustomViewPager.setContentY(0);
            }
            
        }
    }
    
	/**
	 * Both ids are passed to initLoader and restartLoader, but onCreateLoader builds a loader only
	 * for LOADER_ID_RESOURCES and returns null for any other id.
	 */
	private static final int LOADER_ID_RESOURCES = 6, LOADER_ID_AUTHOR = 7;
	
	@Override
	public final Map<Long, Integer> getCurrentRating() {
		return mCurrentRating;
	}
	
	/**
	 * Rebuilds the toolbar on every call; clearing first keeps repeated calls from stacking copies
	 * of the menu items. It returns silently when the view or the toolbar is missing, and the
	 * navigation button hands back handling to the activity.
	 */
	@Override
	public final void prepareActionBar() {
		
		if (getView() == null) {
			return;
		}
		
		final Toolbar tb = (Toolbar)getView().findViewById(R.id.toolbar); 
		if (tb == null) {
			return;
		}
		
		tb.getMenu().clear();
		tb.inflateMenu(R.menu.menu_detail_photo);
		tb.setTitle(titleResourceId());
		tb.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		tb.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
	}
	
	 
	 /**
	  * Order matters: mApi is fetched before initLoader so onCreateLoader can read the overridden
	  * version, and the pager is assigned after the loaders start because onLoadFinished finds the
	  * pager itself if it is still null.
	  */
	 @Override
	 public void onActivityCreated (Bundle savedInstanceState) {
		 
		 MainActivity.sConfigurationChangeManager.addClient(this);
		 
	        // grab API from GoogleMapFragment
	        final FragmentManager fm = getActivity().getFragmentManager();
	        if (fm != null) {
            // Requires a GoogleMapFragment registered under tag "0"; its mApi is shared with this
            // fragment.
            GoogleMapFragment gmf = (GoogleMapFragment)fm.findFragmentByTag("0");
            mApi = gmf.mApi;
	        }
		 
	        // Both loaders are initialised, but only LOADER_ID_RESOURCES gets a real CursorLoader
	        // from onCreateLoader.
	        getLoaderManager().initLoader(LOADER_ID_RESOURCES, null, this);
	        getLoaderManager().initLoader(LOADER_ID_AUTHOR, null, this);

	        mCustomViewPager = (CustomViewPager)getView().findViewById(R.id.pager);

	        mCustomViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

	        // The selected bottom-sheet page, if any, supplies the pager that swipes here are
	        // mirrored onto.
	        MyBottomSheetPageBase selected_page = (MyBottomSheetPageBase)mApi.getSelectedPage();
	        if (selected_page != null ) {
	        	mPagerToFake = selected_page.mPhotosViewPager;
	        }
	        
	        // selected photo of the resource has been changed by the user
	        mCustomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
	        	
	            @Override
	            public void onPageSelected(int pos) {

	                if (mPagerToFake != null) {
	            		
		            	mPagerToFake.setCurrentItem(pos, true);
		            	
		                // remember the selected resource so the heads-up display can be updated

		        		if (mCustomViewPager != null) {
		                    PhotoPagerCursorAdapter adapter = ((PhotoPagerCursorAdapter)mCustomViewPager.getAdapter());
		                	if (adapter != null) {
		                    	if (mApi.getSelectedPage() != null) {
		                    		long res_id = adapter.getResourceIdForPagerPosition(pos);
		                    		// Stored before setScreenFromCursor runs, because
		                    		// getActiveResourceTagList finds its row from this same
		                    		// "DETAIL_MP" value, so the tags shown match the new position.
		                    		SP.getDef().edit().putLong("DETAIL_MP",res_id).apply();
		                    	}
		                	}
		        		}
		        		
		            	// notify the loader that its content has changed
		        		 Loader loader = getLoaderManager().getLoader(LOADER_ID_AUTHOR);
		        	        if(loader!=null)
		        	        	loader.onContentChanged();
		        	        
		            	
				        // Rebuilds author, description, rating, flags and edit button for the
				        // newly selected row.
				        setScreenFromCursor(pos);
	
			            // invalidate the toolbar options menu (for previous / next photo support on multi-page pdf resources)
	                	getActivity().invalidateOptionsMenu(); // calls again onPrepareOptionsMenu
	                }

	            }
	            @Override
	            public void onPageScrolled(int position, float positionOffset,
	                    int positionOffsetPixels) {

	            }
	            @Override
	            public void onPageScrollStateChanged(int state) {

	            }
	       });
	        
	        
	        // A TextSwitcher calls its factory to create both of its child views; both switchers
	        // here get left-aligned white text.
	        ViewSwitcher.ViewFactory mFactoryLeft = new ViewSwitcher.ViewFactory() {
	            public View makeView() {
	                TextView myText = new TextView(getActivity());
	                myText.setGravity(Gravity.LEFT);
	                myText.setTextColor(Color.WHITE);
	                return myText;
	            }
	        };
	        
	        ViewSwitcher.ViewFactory mFactoryRight = new ViewSwitcher.ViewFactory() {
	            public View makeView() {
	                TextView myText = new TextView(getActivity());
	                myText.setGravity(Gravity.RIGHT);
	                myText.setTextColor(Color.WHITE);
	                return myText;
	            }
	        };
	        
	        TextSwitcher switcher = (TextSwitcher)getView().findViewById(R.id.tv_title);
	        switcher.setFactory(mFactoryLeft);		
	        
	        switcher = (TextSwitcher)getView().findViewById(R.id.tv_description);
	        switcher.setFactory(mFactoryLeft);		
	        
	        // The popup is anchored to the flag button; its items get their click listeners and
	        // checked states per row in setScreenFromCursor.
	        final ImageView b_flag = (ImageView)getView().findViewById(R.id.flag_button);
	        mFlagPopupMenu = new PopupMenu(getActivity(),b_flag);
	        mFlagPopupMenu.inflate(R.menu.menu_flag);
	        Utils.setPopupIconsEnabled(mFlagPopupMenu);
	        // show the flag menu when the flag button is clicked
	        b_flag.setOnClickListener(new View.OnClickListener() {
	 
	            @Override
	            public void onClick(View v) {
	                mFlagPopupMenu.show();
	            }
	        });
			
			// Runs once the view exists; super.onActivityCreated is called only after all of this
			// fragment's setup.
			prepareActionBar();
			
	        super.onActivityCreated(savedInstanceState);		 
	 }
	 
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View v = super.onCreateView(inflater, container, savedInstanceState);
	    
		return v;
	}
	
	/**
	 * Pairs with addClient in onActivityCreated so configuration changes stop reaching this
	 * fragment once it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		 MainActivity.sConfigurationChangeManager.removeClient(this);
	}
	 
	 
	 /**
	  * The whole query travels as the "rawquery" parameter of MasterContract.BASE_CONTENT_URI. The
	  * two branches differ only in how the target version of the map object is chosen.
	  */
	 @Override
	 public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	 
	        
	        CursorLoader cursorLoader = null;
	        
	        if (id == LOADER_ID_RESOURCES) {
	        	
			    // Id of the map object whose photos are shown; 0 if the preference was never
			    // stored.
			    final long activeId = SP.getDef().getLong("DETAIL_ID", 0l);
			    Optional<Long> activeVersion;
			    if (mApi!=null) {
			    	activeVersion = mApi.getSelectedOverriddenVersion();
			    } else {
			    	activeVersion = Optional.absent();
			    }
			    	
			    final String sqlp;
			    
				// With an overridden version, only resources mapped to that exact object version
				// are returned.
				if (activeVersion.isPresent()) {
					
					// One row per resource id, restricted to gif, jpeg, png and pdf, ordered by
					// ascending id. ks and vs hold the row's tag keys and values joined in
					// matching order, description comes from the meta:description tag, displayname
					// from the owner's newest users row, and the three vote lists are parallel
					// per-target lists built from votes with value above zero.
					sqlp =
							"SELECT m.target_id, " +
								       "m.target_version, "+
								       "r.id _id, "+
								       "MAX(r.version) version, "+
								       "r.changeset_id, "+
								       "r.owner_id, "+
								       "r.deleted, "+
								       "r.mime, "+
								       "(SELECT group_concat(tags.k,\"\u001F\") FROM tags WHERE target_id=r.id AND target_version=r.version) ks, " +
								       "(SELECT group_concat(tags.v,\"\u001F\") FROM tags WHERE target_id=r.id AND target_version=r.version) vs, " +
								       "r.width_px, "+
								       "r.height_px, "+
								       "r.sizebytes, "+
								       "NULL preview, "+
								       "NULL data, "+
								       "r.data_version, "+
								       "MIN(rfirst.version), "+
								       "c.user_id, "+
								       "c.committime, " +
								       "(SELECT v FROM tags WHERE k='meta:description' AND target_id=r.id AND target_version=r.version) description, " +
								       "(SELECT displayname FROM users WHERE id=r.owner_id AND version=(SELECT MAX(version) FROM users WHERE id=r.owner_id)) displayname, " +
								       "v.voter_user_id_list, " +
								       "v.vote_type_list, " +
								       "v.vote_is_set_list " +
								"FROM resource_map m " +
								"JOIN resources r ON (m.resource_id = r.id AND m.resource_version = r.version) "+ 
								"LEFT JOIN tags ON (tags.target_id = r.id AND tags.target_version = r.version) " + 
								"LEFT JOIN resources rfirst ON (rfirst.id = r.id ) " + 
								"LEFT JOIN changesets c ON (c.id = rfirst.changeset_id) " + 
								"LEFT JOIN (SELECT target_id, group_concat(user_id,\"\u001F\") voter_user_id_list, group_concat(vote_type,\"\u001F\") vote_type_list, group_concat(value,\"\u001F\") vote_is_set_list FROM (SELECT target_id, user_id, vote_type, value, MAX( CASE WHEN tm == 0 THEN 9999999999999 ELSE tm END ) tm FROM votes GROUP BY user_id, vote_type, target_id HAVING value>0 ) GROUP BY target_id) AS v  "+
								"ON ( v.target_id = r.id ) "+
								"WHERE "+
								"(m.target_id=" + activeId+" "+
				                     "AND m.target_version="+ String.valueOf(activeVersion.get()) + " AND " +
			   		                "(r.mime='image/gif' OR "+
		    	                     "r.mime='image/jpeg' OR "+
		    	                     "r.mime='image/png' OR "+
				                     "r.mime='application/pdf" + 
			                     "')) " +
								"GROUP BY m.target_id, " +
								         "m.target_version, "+
								         "r.id " +
								"ORDER BY r.id ASC; ";
			    	
				} else {
					
					// Same columns as the other branch. Example of the version choice: versions
					// -1, 3 and 4 give a minimum of -1, which is below zero, so -1 is used;
					// versions 2, 3 and 4 give 4.
					sqlp =
			"SELECT m.target_id, " +
				       "m.target_version, "+
				       "r.id _id, "+
				       "MAX(r.version) version, "+
				       "r.changeset_id, "+
				       "r.owner_id, "+
				       "r.deleted, "+
				       "r.mime,"+
			           "(SELECT group_concat(tags.k,\"\u001F\") FROM tags WHERE target_id=r.id AND target_version=r.version) ks, " +
					   "(SELECT group_concat(tags.v,\"\u001F\") FROM tags WHERE target_id=r.id AND target_version=r.version) vs, " +
				       "r.width_px, "+
				       "r.height_px, "+
				       "r.sizebytes, "+
				       "NULL preview, "+
				       "NULL data, "+
				       "r.data_version, "+
				       "MIN(rfirst.version),"+
				       "c.user_id, "+
				       "c.committime," +
				       "(SELECT v FROM tags WHERE k='meta:description' AND target_id=r.id AND target_version=r.version) description, " +
				       "(SELECT displayname FROM users WHERE id=r.owner_id AND version=(SELECT MAX(version) FROM users WHERE id=r.owner_id)) displayname, " +
				       "v.voter_user_id_list, " +
				       "v.vote_type_list, " +
				       "v.vote_is_set_list " +
				"FROM resource_map m " +
				"JOIN resources r ON (m.resource_id = r.id AND m.resource_version = r.version) "+ 
				"LEFT JOIN tags ON (tags.target_id = r.id AND tags.target_version = r.version) " + 
				"LEFT JOIN resources rfirst ON (rfirst.id = r.id ) " + 
				"LEFT JOIN changesets c ON (c.id = rfirst.changeset_id) " + 
				"LEFT JOIN (SELECT target_id, group_concat(user_id,\"\u001F\") voter_user_id_list, group_concat(vote_type,\"\u001F\") vote_type_list, group_concat(value,\"\u001F\") vote_is_set_list FROM (SELECT target_id, user_id, vote_type, value, MAX( CASE WHEN tm == 0 THEN 9999999999999 ELSE tm END ) tm FROM votes GROUP BY user_id, vote_type, target_id HAVING value>0 ) GROUP BY target_id) AS v  "+
				"ON ( v.target_id = r.id ) "+
				// the version is the negative (local) one if present, else the newest one
				"WHERE "+
				"(m.target_id=" + activeId + " AND m.target_version=(" +
					"SELECT " +
								"(CASE WHEN minversion < 0 THEN minversion ELSE maxversion END ) " +
								"FROM (" +
								      "SELECT MIN(version) minversion, MAX(version) maxversion FROM points WHERE id="+activeId+" GROUP BY id HAVING minversion IS NOT NULL " +
				                      "UNION " +
								      "SELECT MIN(version) minversion, MAX(version) maxversion FROM relations WHERE id="+activeId+" GROUP BY id HAVING minversion IS NOT NULL " +
								      "UNION " +
								      "SELECT MIN(version) minversion, MAX(version) maxversion FROM tracks WHERE id="+activeId+" GROUP BY id HAVING minversion IS NOT NULL)) " +
				                      " AND " +
				"(r.mime='image/gif' OR "+
                     "r.mime='image/jpeg' OR "+
                     "r.mime='image/png' OR "+
                     "r.mime='application/pdf" + 
                     "')) " +
				"GROUP BY m.target_id, " +
				         "m.target_version, "+
				         "r.id " +
				"ORDER BY r.id ASC; ";
				
				}

				
			    // Now create and return a CursorLoader that will take care of
			    // creating a Cursor for the data being displayed.
			    Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sqlp).build();
			    // Projection, selection, arguments and sort order are all null because the query
			    // text in the URI already contains them.
			    cursorLoader = new CursorLoader(
			    		getActivity(), 
			    		       uri, 
			    		       null, // projection 
			    		       null, // selection
			    		       null, // selectionArgs 
			    		       null // sortOrder
			    		    );
	        } 
	        
	        // Null for any id other than LOADER_ID_RESOURCES.
	        return cursorLoader;
	 }
	 
	 /**
	  * "DETAIL_MP" counts only while the bottom sheet has a selected page; otherwise 0 is
	  * returned, which onLoadFinished treats like any other id and falls back to the first row if
	  * no resource has it.
	  */
	 private long activeResourceId() {
	    if (mApi.getSelectedPage()!=null) {
	       return SP.getDef().getLong("DETAIL_MP", 0l);
	    } else {
	       return 0l;
	    }
	 }
	 
	 /**
	  * The delete item mirrors mAllowDelete, and the previous and next PDF page items are shown
	  * together only when the photo at the current position is a multi-page PDF; it requires
	  * mCustomViewPager to be set.
	  */
	 @Override
	 public void onPrepareOptionsMenu (Menu menu) {

		 super.onPrepareOptionsMenu(menu);
		 
		    MenuItem mid =
		            menu.findItem(R.id.menu_delete);
		  
		    if (mid != null) {
		    	
		    	if (mAllowDelete) {
		    		mid.setVisible(true);
		    	} else {
		    		mid.setVisible(false);
		    	}
		    }
		    
		    MenuItem mip =
		            menu.findItem(R.id.menu_previous_pdf_page);
		    MenuItem min =
		            menu.findItem(R.id.menu_next_pdf_page);
		    
		    if (mip == null || min == null) {
		    	return;
		    }

		    // determine if multi-page PDF
		    boolean multipage = false;
		    if (mCustomViewPager.getAdapter() != null) {
			    PhotoPagerCursorAdapter adapter = (PhotoPagerCursorAdapter)mCustomViewPager.getAdapter();
			    
			    // associated the view at the current position
			    if (adapter.mViewPager != null) {
				    int pos_current_view = adapter.mViewPager.getCurrentItem();
				    // From Lollipop on, a page count above zero in the adapter's mPdfPageCount for
				    // the current position counts as multi-page; older versions instead read the
				    // PDFView inside the current page and need more than one page.
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				    	if (adapter.mPdfPageCount.get(pos_current_view) > 0) {
				    		multipage = true;
				    	} else {
				    		multipage = false;
				    	}
					} else {
					    long res_id = adapter.getResourceIdForPagerPosition(pos_current_view);
					    // Looks up the page view whose tag equals the resource id; if it is not
					    // found, or it holds no PDFView, multipage stays false.
					    View v = adapter.mViewPager.findViewWithTag(res_id);
					    if (v != null) {
					    	View piv = v.findViewById(R.id.pdf_viewer);
					    	if (piv != null && piv instanceof PDFView) {
					    		PDFView pdf_view = (PDFView)piv;
					    		if (pdf_view.getPageCount() > 1) {
					    			multipage = true;
					    		} else {
					    			multipage = false;
					    		}
					    	}
					    } else {
					    	multipage = false;
					    }
				    }
			    }
		    }
		    
		    // now configure the toolbar buttons
		    
		    if (multipage) {
		    	mip.setVisible(true);
		    	min.setVisible(true);
		    } else {
		    	mip.setVisible(false);
		    	min.setVisible(false);
		    }
		    
	 }
	 
	 /**
	  * Fills the overlay for row pos. It returns early if the cursor is gone or closed, or if any
	  * of the title, description or rating views is missing.
	  */
	 private void setScreenFromCursor(int pos) {

    	 // if activity being destroyed
    	 if (mCursor == null || mCursor.isClosed()) {
    		 return;
    	 }
    	 
    	 // The first three reads give the id and version captured by the rating, flag and edit
    	 // listeners and the owner id used for the delete and edit rules.
    	 mCursor.moveToPosition(pos);
    	 final long resource_id = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
    	 final long resource_version = mCursor.getLong(mCursor.getColumnIndexOrThrow("version"));
    	 final long user_id = mCursor.getLong(mCursor.getColumnIndexOrThrow("owner_id"));
    	 
         TextSwitcher author_switcher = (TextSwitcher)getView().findViewById(R.id.tv_title);
         TextSwitcher desc_switcher = (TextSwitcher)getView().findViewById(R.id.tv_description);
         SimpleRatingBar rb = (SimpleRatingBar)getView().findViewById(R.id.rating_bar);

         if (author_switcher == null || desc_switcher == null || rb == null) {
        	 return;
         }
         
         // set the headsup display
    	 mCursor.moveToPosition(pos);
    	 // Every column read after getActiveResourceTagList comes from the row that method leaves
    	 // mCursor on, the row for the "DETAIL_MP" id or row 0; callers store that id before
    	 // calling here so both name the same row.
    	 String author = mCursor.getString(mCursor.getColumnIndexOrThrow("displayname"));
    	
    	//
	    // If the content has "meta:author" and "meta:date", use that instead of the display name and committime
    	//
    	 List<Tag> tags = getActiveResourceTagList();
    	 // A meta:author tag replaces the display name; if several exist, the last one wins.
    	 for (Tag t : tags) {
    		 if (t.k.equals("meta:author")) {
    			 author = t.v;
    		 }
    	 }

    	 // A meta:date tag is read first as a plain number of milliseconds, then with a month-name
    	 // pattern in the default locale; if both fail, the committime value stays.
    	 long milliseconds_creation = mCursor.getLong(mCursor.getColumnIndexOrThrow("committime")); 
    	 for (Tag t : tags ) {
    		 if (t.k.equals("meta:date")) {
                try {
                    milliseconds_creation=Long.parseLong(t.v);
                } catch(NumberFormatException e) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                    try {
                        Date mDate = sdf.parse(t.v);
                        milliseconds_creation = mDate.getTime();
                    } catch (ParseException e1) {
                        e.printStackTrace();
                    }
                }
    		 }
    	 }

    	 // Age is now minus the creation time in milliseconds, shown as "author (age)".
    	 String pretty_age = Strings.prettyMsecAge(System.currentTimeMillis()-milliseconds_creation,getResources().getString( R.string.not_uploaded));
    	 author_switcher.setText(author+" ("+ pretty_age +")");
    	 String description = mCursor.getString(mCursor.getColumnIndexOrThrow("description"));
    	 // An empty or missing description hides the description switcher entirely.
    	 if (TextUtils.isEmpty(description)) {
    	     desc_switcher.setVisibility(View.GONE);
    	 } else {
        	 desc_switcher.setVisibility(View.VISIBLE);
        	 desc_switcher.setText(description);
    	 }
    	 
    	 
         // check if user has starred it
	     long user_id_of_user = SP.getDef().getLong("id", -1);
	     String user_id_of_user_str = String.valueOf(user_id_of_user);
	     String VOTE_STARS_str = String.valueOf(VoteType.VOTE_STARS.value);
	    
	     String voter_user_id_list = mCursor.getString(mCursor.getColumnIndexOrThrow("voter_user_id_list"));
	     String vote_type_list = mCursor.getString(mCursor.getColumnIndexOrThrow("vote_type_list"));
	     String vote_is_set_list = mCursor.getString(mCursor.getColumnIndexOrThrow("vote_is_set_list"));
	     
	     boolean found_rating_data = false;
	     
	     // Reads the current user's star vote from the three parallel lists. Example: voter tokens
	     // 5 and 9, type tokens for stars and a flag, value tokens 4 and 1, and user id 5 give a
	     // match at index 0 and 4 stars. Lists of different lengths are skipped as if there were
	     // no vote.
	     if (voter_user_id_list != null && vote_type_list != null && vote_is_set_list != null) {

		     List<String> voter_user_id_tokens = Arrays.asList(voter_user_id_list.split(Constants.RECORD_SEPARATOR_STRING));
		     List<String> vote_type_tokens = Arrays.asList(vote_type_list.split(Constants.RECORD_SEPARATOR_STRING));
		     List<String> vote_is_set_tokens = Arrays.asList(vote_is_set_list.split(Constants.RECORD_SEPARATOR_STRING));

		     if (voter_user_id_tokens.size() == vote_type_tokens.size() &&
		    	 voter_user_id_tokens.size() == vote_is_set_tokens.size()) {
		 		
		 		 for (int i=0; i<voter_user_id_tokens.size(); i++) {
			    	 String voter_user_id_ = voter_user_id_tokens.get(i);
			    	 String vote_type_ = vote_type_tokens.get(i);
	
				     if (voter_user_id_.equals(user_id_of_user_str) &&
					     vote_type_.equals(VOTE_STARS_str)) {

	
					    // The value token must be numeric, otherwise Integer.valueOf throws
					    // NumberFormatException.
					    int num_stars = Integer.valueOf(vote_is_set_tokens.get(i));
				    	
				    	// see if there is a pending-save associated with it
				    	boolean pending_file_save_associated=false;
			    		// Pending saves are matched by resource id only; the version is not
			    		// compared.
			    		for (SaveRatingTask task : mSaveRatingTaskQueue) {
			    			if (task.input.resourceId == resource_id) {
			    				pending_file_save_associated = true;
			    				break;
			    			}
			    		}
			    		
				    	if (!pending_file_save_associated) {
					    	// if no pending save, set the value of the rating based on the data from the database
							rb.setRating(num_stars);
							// for consistency, also put the data in the map
							mCurrentRating.put(resource_id, num_stars);
				    	} else {
				    		// if there is a pending save, the value is not yet in the cursor,
				    		// so take it from mCurrentRating
				    		rb.setRating(mCurrentRating.get(resource_id));
				    	}
				    	found_rating_data = true;
				    	break;
				     }
			     }
		     }
	     }
	     
	     // No stars are shown when the lists are missing, their lengths differ or the user has no
	     // star vote.
	     if (!found_rating_data) {
	    	rb.setRating(0.0f);
	     }

 		 // restore the listener
		 rb.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
			 @Override
			 public void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser) {
		        // The listener is replaced on every call so the captured resource id and version
		        // match the row on screen. Only user changes save; a user who is not signed in
		        // sees the bar reset to 0, and the chosen rating is saved only after a successful
		        // login.
		        if(fromUser) {
					if (!Utils.isUserLoggedIn()) {
						rb.setRating(0.0f);
						LocalLoginDialog.showLoginDialog(getActivity(), "You need to be signed in to star photos...",
								new LoginSuccessCallback() {
									@Override
									public void loginSuccess() {
										SaveRatingTask task = new SaveRatingTask(DetailPhotoFragment.this, ratingBar, rating, resource_id, resource_version);
										task.executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
									}
								});
					} else {
						SaveRatingTask task = new SaveRatingTask(DetailPhotoFragment.this, ratingBar, rating, resource_id, resource_version);
						task.executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
					}
		        }
			 }
		 });
    	 
    	 // the delete option depends on ownership or the delete privilege
    	 if (user_id != user_id_of_user && !PrivilegeManager.getInstance().havePrivilege(PrivilegeType.DELETE_PHOTO)) {
    		 // not an owner and no privilege, so disable delete
   		    setFlagButtonVisibility();
	    	// Delete is allowed for the owner or with the DELETE_PHOTO privilege; the options menu
	    	// is invalidated only when the permission changes, which makes onPrepareOptionsMenu
	    	// run again.
	    	if (mAllowDelete) {
	    		mAllowDelete = false;
	    		if (getActivity() != null) {
	    		   getActivity().invalidateOptionsMenu();
	    		}
	    	}

    	 } else {
    		 // owner or privileged, so allow delete
   		    setFlagButtonVisibility();
	    	if (!mAllowDelete) {
	    		mAllowDelete = true;
	    		if (getActivity() != null) {
	    		   getActivity().invalidateOptionsMenu();
	    		}
	    	}
    	 }
     
	     // see if there are available encodings for the pencil button
	     
	     boolean pencil_button = false;
	     // The edit button appears if any tag key of the row equals an entry of R.array.k_arrays,
	     // or if the user owns the resource or has EDIT_PHOTO_METADATA.
	     String[] allowed_encodings = MyApplication.getInstance().getResources().getStringArray(R.array.k_arrays);
	     if (allowed_encodings != null) {	 
				 String ks = mCursor.getString(mCursor.getColumnIndexOrThrow("ks"));
				 if (ks != null) {
					 String ks_a[] = ks.split(Constants.RECORD_SEPARATOR_STRING);
					 if (ks_a != null && ks_a.length > 0) {
						// The labelled break leaves both loops at the first matching key.
						outerloop:
						for (String a : allowed_encodings) {
							for (String k : ks_a) {
								if (a.equals(k)) {
									pencil_button = true;
									break outerloop;
								}
							}
						}
					 }
				 }
	     }
	     
    	 
    	 // activate the pencil button if encodings are available or we are the owner of the photograph
	     if (user_id == user_id_of_user) {
	    	 // is an owner
	    	 pencil_button = true;
	    	 
	     } else if (PrivilegeManager.getInstance().havePrivilege(PrivilegeType.EDIT_PHOTO_METADATA)) {
	    	 // has permission to edit anyone's metadata permissions
	    	 pencil_button=true;
	     }
    	 
    	 ImageView b_edit = (ImageView)getView().findViewById(R.id.pencil_button);
    	 if (pencil_button == false) {
    		 // no encodings and not owner
    		 b_edit.setVisibility(View.GONE);
    	 } else {
    		 b_edit.setVisibility(View.VISIBLE);
    	 }
    	 
    	 
    	 final DetailPhotoFragment fragment = this;
    	 // Editor mode is decided again at click time from the stored user id and privilege, so
    	 // changes made after the overlay was built still count; otherwise editor is passed as
    	 // false.
    	 b_edit.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
           		boolean editor;
           		if (user_id == SP.getDef().getLong("id", -1) || 
           			PrivilegeManager.getInstance().havePrivilege(PrivilegeType.EDIT_PHOTO_METADATA)) {
           			editor = true;
           		} else {
           			editor = false;
           		}
           		PhotoMetadataDialog.showDialog(getActivity(), fragment, editor);
            }
         });

    	//
	    // populate the flags menu and set icon color
    	//
    	 List<VoteType> votesList = new ArrayList<VoteType>();
	     // Collects every vote type the current user holds with a value above zero for this row,
	     // using the same parallel-list rules as the rating.
	     if (voter_user_id_list != null && vote_type_list != null && vote_is_set_list != null) {

		     List<String> voter_user_id_tokens = Arrays.asList(voter_user_id_list.split(Constants.RECORD_SEPARATOR_STRING));
		     List<String> vote_type_tokens = Arrays.asList(vote_type_list.split(Constants.RECORD_SEPARATOR_STRING));
		     List<String> vote_is_set_tokens = Arrays.asList(vote_is_set_list.split(Constants.RECORD_SEPARATOR_STRING));

		     if (voter_user_id_tokens.size() == vote_type_tokens.size() &&
		    	 voter_user_id_tokens.size() == vote_is_set_tokens.size()) {
		    	 for (int i=0; i<voter_user_id_tokens.size(); i++) {
			    	 String voter_user_id_ = voter_user_id_tokens.get(i);
			    	 String vote_type_ = vote_type_tokens.get(i);
			    	 
			    	 if (voter_user_id_.equals(user_id_of_user_str) ) {

			    		// The type token must be numeric, otherwise Integer.parseInt throws.
			    		VoteType v = VoteType.findByValue( Integer.parseInt(vote_type_) );		
			    		
					    if (Integer.valueOf(vote_is_set_tokens.get(i)) > 0) {
					    	votesList.add(v);
					    }
				     }
			     }
		     }
	     }

	     //
	     // determine how to set the vote (from votes or the queued state)
	     //
    	 boolean pending_file_save_associated=false;
    	 // A queued flag save for this resource means the cursor may not reflect it yet, so
    	 // checked states below come from mCurrentFlags.
    	 for (SaveFlagTask task : mSaveFlagTaskQueue) {
    		if (task.input.resourceId == resource_id) {
    			pending_file_save_associated = true;
    			break;
    		}
    	 }
    	 // Each popup item gets a listener bound to this row's id and version, then its checked
    	 // state.
    	 for (int i=0; i<mFlagPopupMenu.getMenu().size(); i++) {
    		 MenuItem mi = mFlagPopupMenu.getMenu().getItem(i);
    		 final VoteType voteType = Utils.menuItemIdToVoteType(mi.getItemId());
    		 
    		 mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            	 @Override
            	 public boolean onMenuItemClick(MenuItem item) {
            		 
    		        final MenuItem item_ = item;
            		 
		        	// Without a signed-in user the save waits for a successful login; the click is
		        	// consumed in both cases.
		        	if (!Utils.isUserLoggedIn()) {
		        		LocalLoginDialog.showLoginDialog(getActivity(), "You need to be signed in to flag photos...",
		        				new LoginSuccessCallback(){
									@Override
									public void loginSuccess() {
 		        		        		SaveFlagTask task = new SaveFlagTask(DetailPhotoFragment.this, item_, voteType, resource_id, resource_version);
										task.executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
									}
		        				});
		        	} else {
		        		SaveFlagTask task = new SaveFlagTask(DetailPhotoFragment.this, item_, voteType, resource_id, resource_version);
		  			    task.executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
		        	}

					return true;
            	 }
			});

    		// Items with no matching VoteType keep their listener but their checked state is left
    		// as is.
    		if (voteType != null) {
	    		if (!pending_file_save_associated) {
	    			// use the value in the database
			    	 boolean on_off =  votesList.contains(voteType);
			    	 mi.setChecked( votesList.contains(voteType) );
			    	 // The value from the database is also copied into mCurrentFlags, so a later
			    	 // pending save can still show it.
			    	 setCurrentFlag(resource_id, voteType, on_off);
	    		} else {
	    			// use the value that was applied
	    			mi.setChecked( mCurrentFlags.containsKey(resource_id) &&
	    						   mCurrentFlags.get(resource_id).containsKey(voteType.value)?
	    								   mCurrentFlags.get(resource_id).get(voteType.value):
	    								   false );	    			
	    		}
    		}

    		// Runs after each item, so the tint after the last item reflects the checked state of
    		// the whole menu.
    		setFlagButtonTint();
    	 }
       
     }
     
     /**
      * Called in both branches of the delete rule; no code in this class hides the flag button
      * again.
      */
     private void setFlagButtonVisibility() {
		 AQuery aq2 = (AQuery)aq.id(R.id.flag_button);
		 aq2.visibility(View.VISIBLE);
     }

     /**
      * The flag icon is tinted red if any popup item is checked and cleared otherwise; also
      * reached through updateUI after flag saves.
      */
     private void setFlagButtonTint() {
	       // set the tint value for b_flag
    	 boolean fill_it = false;
    	 if (mFlagPopupMenu != null && mFlagPopupMenu.getMenu() != null) {
    		 for (int i=0; i<mFlagPopupMenu.getMenu().size(); i++) {
    			 MenuItem mi = mFlagPopupMenu.getMenu().getItem(i);
    			 if (mi.isChecked()) {
    	    		 fill_it = true;
    	    		 break;
    			 }
    		 }
    	 }
    	 ImageView b_flag = (ImageView)getView().findViewById(R.id.flag_button);
    	 if (fill_it) {
    	    b_flag.setColorFilter(Color.RED);
    	 } else {
    	    b_flag.clearColorFilter();
    	 }
     }

	 
	 @Override
	 public void onLoaderReset(Loader loader) {
	 }
	 
	 /**
	  * Posts an EventShowFragment of type REGULAR with 0 and three absent optionals on the default
	  * EventBus.
	  */
	 public void exit() {
		mCustomViewPager.getAdapter(); 
	    
	    EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 0, Optional.absent(),
                Optional.absent(), Optional.absent()));
	 }

     /**
      * Nothing is kept here; the selected photo is held in the "DETAIL_MP" preference instead.
      */
     @Override
     protected final void saveState() {
     }

     @Override
     protected final void resumeState() {
     }
     
     @Override
     public final int titleResourceId() {
    	 return R.string.title_fragment_detail_photo;
     }
     
     @Override
     public final int layoutResourceId() {
	    return R.layout.fragment_detail_photos_page;
     }
     
     @Override
     public final int fragmentLevel() {
    	    return 1;
   	 }
        
      @Override
      public final int fragmentNumber() {
    	    return 13;
      }
      
      @Override
      public final int backgroundColor() {
    	  return R.color.ColorBlack;
      }
      
      @Override
      public final int toolbarBackgroundColor() {
    	  return R.color.ColorBlack;
      }

	/**
	 * While a task is in this queue, setScreenFromCursor shows mCurrentFlags for its resource
	 * instead of the votes in the cursor.
	 */
	@Override
	public final void addSaveFlagTaskToQueue(SaveFlagTask saveFlagTask) {
		mSaveFlagTaskQueue.add(saveFlagTask);
	}

	@Override
	public final void removeSaveFlagTaskFromQueue(SaveFlagTask saveFlagTask) {
		mSaveFlagTaskQueue.remove(saveFlagTask);
	}

	/**
	 * The inner map is created on first use per resource; later calls for the same vote type
	 * overwrite the stored value.
	 */
	@Override
	public final void setCurrentFlag(long resource_id, VoteType voteType, boolean isChecked) {

		// setting the state value
    	if (!mCurrentFlags.containsKey(resource_id)) {
    		mCurrentFlags.put(resource_id, new HashMap<Integer, Boolean>());
    	}
		mCurrentFlags.get(resource_id).put(voteType.value, isChecked);
    	
	}

	/**
	 * Only the flag button tint is refreshed; checked states are left as they are.
	 */
	@Override
	public final void updateUI() {
	     setFlagButtonTint();	
	}

	@Override
	public final List<SaveRatingTask> getSaveRatingTaskQueue() {
		return mSaveRatingTaskQueue;
	}

	/**
	 * Uses the same dp-times-density sizing as the first load in onLoadFinished, then invalidates
	 * the pager so it redraws at the new size.
	 */
	@Override
	public final void onConfigurationChanged() {
		
		// resize window 
		if (mCustomViewPager != null) {
	        int window_width_pixels = (int)(MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity );
	        int window_height_pixels = (int)(MainActivity.sConfiguration.screenHeightDp * MainActivity.sDensity );
	        mCustomViewPager.setContentWidth(window_width_pixels );
	        mCustomViewPager.setContentHeight(window_height_pixels );
	        mCustomViewPager.setContentX(0); 
	        mCustomViewPager.setContentY(0);
	        mCustomViewPager.invalidate();
		}
	}
	
	/**
	 * Guava's Optional.get throws if no object is selected, so callers need a selection.
	 */
	public final long getTargetId() {
		return mApi.getSelectedId().get();
	}
	
	/**
	 * Requires the adapter, which exists only after a non-empty load; returns the resource id at
	 * the pager's current item.
	 */
	public final long getResourceId() {
		PhotoPagerCursorAdapter adp = ((PhotoPagerCursorAdapter)mCustomViewPager.getAdapter());
		return adp.getResourceIdForPagerPosition(mCustomViewPager.getCurrentItem());
	}
	
	/**
	* Resets the stored detail version so that the photos of the latest version are shown.
	*/  
	public static void resetVersionToLatest() {
		SP.getDef().edit().putLong("DETAIL_VERSION", 0l).apply();
	}

	/**
	 * Resolves the pager position of the "DETAIL_MP" id, or 0 if the adapter does not know it, and
	 * builds tags from that row's ks and vs. As a side effect mCursor is left on that row.
	 */
	public final List<Tag> getActiveResourceTagList() {
			    
	    long active_resource_id = activeResourceId();
	    
		PhotoPagerCursorAdapter adp = (PhotoPagerCursorAdapter)mCustomViewPager.getAdapter();
		
		List<Tag> tags = null;
		// Before the first non-empty load there is no adapter, so an empty list is returned.
		if (adp == null) {
			return new ArrayList<Tag>();
		}

		Optional<Integer> curPosOpt = adp.getPagerPositionForResourceId(active_resource_id);
		
		Integer curPos;
		if (curPosOpt.isPresent()) {
			curPos = curPosOpt.get();
		} else {
			curPos = 0;
		}
		
        // Example: with 3 rows, a position of 3 is out of range and gives an empty list rather
        // than a cursor error.
        if (mCursor == null || mCursor.isClosed() || curPos < 0 || curPos >= mCursor.getCount()) {
        	tags = new ArrayList<Tag>();
        } else {
	        mCursor.moveToPosition(curPos);
			final String ks = mCursor.getString(mCursor.getColumnIndexOrThrow("ks"));
			final String vs = mCursor.getString(mCursor.getColumnIndexOrThrow("vs"));
	        tags = Attributes.getInstance().getTags(ks, vs);
        }

		return tags;
	}	
    
 		
    /**
     * Runs on the main thread and reacts only when the saved object is the selected one; mApi must
     * hold a selection or get throws.
     */
    @Subscribe(sticky=false, threadMode=ThreadMode.MAIN)
    public void onEvent(EventSaveResourcesableSucceeded ev) {
    	
    	final long object_id = ev.mObject_id;
		if (mApi.getSelectedId().get() == object_id) {
    				
           	String snackbar_save_message = "Thank you! Edit saved.";
           	
            // clear the toasts
        	Crouton.cancelAllCroutons();
            
            // The container is found from the root view; the snackbar stays until dismissed and
            // carries an UNDO action and a dismiss callback.
            mSnackbar = Snackbar.make(getView().getRootView().findViewById(R.id.detail_container), snackbar_save_message, Snackbar.LENGTH_INDEFINITE)
    		.setAction("UNDO", new NoOpUndoClickListener(this))
       		.setCallback(new SyncOnSnackbarDismissCallback(this));
           	
           	mSnackbar.show();

           	LoaderManager lm = getLoaderManager();
           	if (lm != null) {
           		// Restarting reruns the query so the overlay and pager show the saved data.
           		lm.restartLoader(LOADER_ID_RESOURCES, null, this);
           		lm.restartLoader(LOADER_ID_AUTHOR, null, this);
           	}
				
		}		
    }
}
