/*
 * Shows offline map regions from a cursor loader in a RecyclerView through an expandable adapter,
 * and refreshes that list several ways. While the fragment is resumed it reloads every 60 seconds,
 * it reloads when the SELECTED_TRAIL preference changes, and it reloads after a purchase event.
 * For a purchase, it first marks matching download rows as purchased in the master provider's
 * database and records the SKU with the host activity's Iab handler. Each reload ends in
 * setListPositionToMatchNewCursor, which hands the cursor to the adapter and keeps the scroll
 * position.
 */
package com.taldatra.app.fragments;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.offlinemaps.ExpandableOfflineTilesAdapter;
import com.taldatra.app.animation.MyFlipInTopXAnimator;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.fragments.dialogs.OfflineMapsInfoDialog;
import com.taldatra.app.intro.IabActivity;
import com.taldatra.app.intro.IabHandler;
import com.taldatra.app.loaders.OfflineMapRegionsLoader;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventPurchaseComplete;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class OfflineTilesFragment extends SimpleRecyclerViewFragment<Cursor>
{
    /**
     * Self-rescheduling refresh. Each run restarts the loader and posts itself again 60000 ms (one
     * minute) later. onResume starts the cycle and onPause removes the pending post, which ends
     * it.
     */
    private final Runnable refreshSpaceUsed = new Runnable()
    {
        @Override
        public final void run()
        {
            restartLoader();
            MainActivity.sUiHandler.postDelayed(refreshSpaceUsed, 60000);
        }
    };

    /**
     * Scroll state is saved before the adapter changes and restored after, so the visible row
     * stays put across reloads. The adapter is created lazily on the first cursor. A null or
     * closed cursor clears the adapter instead, and it neither reveals the list nor restores
     * scroll.
     */
    @Override
    public final void setListPositionToMatchNewCursor(Cursor data)
    {
        saveScrollState();

        if (mAdapter == null)
        {
            setListAdapter(createAdapter());
        }

        if (data != null && !data.isClosed())
        {
            ((ExpandableOfflineTilesAdapter) mAdapter).setCursor(data);

            // Only the first delivery with data reveals the list. The item animator is dropped
            // just before that, so the initial rows appear without flip-in animations.
            if (!mListShown)
            {
                // Must do this BEFORE showing
                getRecyclerView().setItemAnimator(null);
                setListShown(true, true, true);
            }

            resumeScrollState();
        }
        else
        {
            ((ExpandableOfflineTilesAdapter) mAdapter).setCursor(null);
        }
    }

    @Override
    protected final RecyclerView.ItemAnimator getItemAnimator()
    {
        // The cast requires MyFlipInTopXAnimator to be a SimpleItemAnimator, or it throws
        // ClassCastException. With change animations off, a row whose content changes on a
        // periodic reload is rebound in place rather than cross-faded.
        RecyclerView.ItemAnimator ret = new MyFlipInTopXAnimator(new DecelerateInterpolator(1.0f));
        SimpleItemAnimator alsoret = (SimpleItemAnimator) ret;
        alsoret.setSupportsChangeAnimations(false);

        return ret;
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager(Activity activity)
    {
        return new LinearLayoutManager(activity);
    }

    @Override
    public final int getLoaderId()
    {
        // Id under which this fragment's loader is kept in its LoaderManager. It must not collide
        // with another loader in the same manager.
        return 2;
    }

    @Override
    public final int titleResourceId()
    {
        return R.string.title_fragment_offline_tiles;
    }

    @Override
    public final String getListViewPosIdString()
    {
        return "SYNC_LISTVIEW_POS_ID";
    }

    @Override
    public final String getListViewPosTopString()
    {
        return "SYNC_LISTVIEW_POS_TOP";
    }

    @Override
    public final String getListViewStackFromEnd()
    {
        return "SYNC_LISTVIEW_STACK_FROM_END";
    }

    @Override
    public final int layoutResourceId()
    {
        return R.layout.fragment_offline_tiles;
    }

    @Override
    public final int fragmentLevel()
    {
        return 1;
    }

    @Override
    public final int fragmentNumber()
    {
        return 5;
    }

    @Override
    public final String searchQuery()
    {
        return null;
    }

    @Override
    public final boolean keepRow()
    {
        return true;
    }

    @Override
    public final RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter()
    {
        // Starts from an empty list; rows arrive later through setCursor.
        return new ExpandableOfflineTilesAdapter(getActivity(), new ArrayList<>(), this);
    }

    @Override
    public final void prepareActionBar()
    {
        // Returns quietly if the view or the toolbar does not exist yet. Clearing the menu first
        // keeps repeated calls from stacking duplicate menu items.
        if (this.getView() == null)
        {
            return;
        }

        Toolbar t = (Toolbar) this.getView().findViewById(R.id.toolbar);
        if (t == null)
        {
            return;
        }

        t.getMenu().clear();
        t.inflateMenu(R.menu.menu_offline_tiles);

        t.setTitle(R.string.title_fragment_offline_tiles);
        t.setNavigationIcon(R.drawable.ic_toolbar_back);
        t.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast requires the host activity to be an IabActivity. initializeIab runs every time
        // the view is created.
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        ((IabActivity) getActivity()).initializeIab();

        // The layout must contain charityInfo, or the listener call throws NullPointerException.
        View charityInfo = ret.findViewById(R.id.charityInfo);

        charityInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                OfflineMapsInfoDialog.showDialog(getActivity());
            }
        });

        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        this.mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
            {
                // Every other preference key is ignored.
                if (key.equals("SELECTED_TRAIL"))
                {
                    restartLoader();
                }
            }
        };

        // The view exists by now, so prepareActionBar does not take its early return.
        prepareActionBar();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The first refresh comes a full minute after resuming, not immediately; the loader
        // supplies the first data.
        MainActivity.sUiHandler.postDelayed(refreshSpaceUsed, 60000);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MainActivity.sUiHandler.removeCallbacks(refreshSpaceUsed);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // The id and args are ignored, so every id gets an OfflineMapRegionsLoader built on the
        // application instance.
        return new OfflineMapRegionsLoader(MyApplication.getInstance());
    }

    @Subscribe(sticky = false)
    public void onEvent(EventPurchaseComplete ev)
    {
        // getLocalContentProvider returns null when the provider runs in another process. The cast
        // and the myOpenHelper access then depend on MasterProvider living in this process.
        ContentProviderClient client = MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER);
        ContentProvider rawProvider = client.getLocalContentProvider();
        MasterProvider myProvider = (MasterProvider) rawProvider;

        SQLiteDatabase writableDb = myProvider.myOpenHelper.getWritableDatabase();

        // setTransactionSuccessful is reached only if execSQL returns normally. Otherwise
        // endTransaction in the finally block rolls the update back and the method goes on.
        writableDb.beginTransactionNonExclusive();
        try
        {
            String sql = "UPDATE downloads SET is_purchased=1 WHERE sku=?";

            // The SKU is bound as a parameter. Every row with that SKU is updated, and zero
            // matching rows is not an error.
            writableDb.execSQL(sql, new Object[] { ev.mSku });
            writableDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
        }
        finally
        {
            writableDb.endTransaction();
        }

        IabHandler iab = ((IabActivity) getActivity()).getIabHandler();

        iab.mSkusJustPurchased.add(ev.mSku);

        // Reloads so the list shows the new purchased state without waiting for the periodic
        // refresh.
        restartLoader();
    }
}
