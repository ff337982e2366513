package com.taldatra.app.adapters.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.TreeFragment;
import com.taldatra.app.util.Events.EventShowFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** The trail list's card menu: show the card's object on the map (J22). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // room for all the list's cards
public class TreeCardMenuTest {
    private static final long SPRING = 3;

    /** Opens the list and picks an item of the card menu of the object of the id. */
    private static void pickFromCardMenu(MainActivity activity, long id, int item) throws InterruptedException {
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 1,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        DetailPages.await(() -> card(activity, id) != null);
        card(activity, id).itemView.findViewById(R.id.tree_frame_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    private static RecyclerView.ViewHolder card(MainActivity activity, long id) {
        TreeFragment list = (TreeFragment) activity.getFragmentManager().findFragmentByTag("1");
        RecyclerView view = list == null ? null : list.getRecyclerView();
        for (int i = 0; view != null && i < view.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
            if (holder instanceof TreeAdapter.TreeCardViewHolder
                    && ((TreeAdapter.TreeCardViewHolder) holder).mRowView.getTag() instanceof TreeAdapter.TreeCursorCard
                    && ((TreeAdapter.TreeCursorCard) ((TreeAdapter.TreeCardViewHolder) holder).mRowView.getTag()).pointId == id) {
                return holder;
            }
        }
        return null;
    }

    @Test
    public void showOnMapSwitchesToTheMapCentredOnThePoint() throws Exception {
        TreeLoaderTest.trail();
        DetailPages.db().execSQL("UPDATE points SET late6=46500000, lone6=-121250000 WHERE id=" + SPRING);
        MainActivity activity = DetailPages.start();
        GoogleMapFragment map = DetailPages.map(activity);
        DetailPages.await(() -> map.mMapView.getExtendedMap() != null);

        pickFromCardMenu(activity, SPRING, R.id.item_show_on_map);
        DetailPages.await(() -> map.mMapView.getExtendedMap().getCameraPosition().target.latitude == 46.5);

        assertTrue(activity.getActiveFragment() instanceof GoogleMapFragment);
        CameraPosition camera = map.mMapView.getExtendedMap().getCameraPosition();
        assertEquals(46.5, camera.target.latitude, 1e-6);
        assertEquals(-121.25, camera.target.longitude, 1e-6);
    }
}
