/*
 * Adapter for a bottom-sheet view pager that has a loading state, backed by an ordered list of
 * order items, each with an id and a detail type. The pager asks it to map positions to ids, ids
 * to positions and positions to page types. createNewPage then builds a point, town or track page
 * for the requested type. Replacing the list through setOrderList notifies the pager so its pages
 * are rebuilt.
 */
package com.taldatra.app.adapters.detailviews;

import android.view.LayoutInflater;
import android.view.View;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetPage;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetPagerAdapterWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetViewPagerWithLoading;

import com.taldatra.app.loaders.DetailObjectOrderItem;
import com.taldatra.app.util.Enums.DetailTypeEnum;

import java.util.ArrayList;
import java.util.List;

public final class MyBottomSheetViewPagerAdapter extends BottomSheetPagerAdapterWithLoading {

  /**
   * The list of object id's that will be shown in the view pager.
   */
  public List<DetailObjectOrderItem> mOrderedIds = new ArrayList<>();

  /**
   * The list passed in is kept as the same reference, so later changes the caller makes to it are
   * seen here without any notification.
   */
  public MyBottomSheetViewPagerAdapter(final BottomSheetViewPagerWithLoading pager, final List<DetailObjectOrderItem> idList) {
    super(pager);
    mOrderedIds = idList;
  }

  /**
   * Call this when the list that backs the pager has changed.
   */
  public void setOrderList(final List<DetailObjectOrderItem> newNews) {
    // Copies the new list, so later changes the caller makes to it cannot alter the pager's
    // contents without another call here.
    mOrderedIds = new ArrayList<>(newNews);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mOrderedIds.size();
  }

  public DetailObjectOrderItem getObjectOrderItemAtPosition(final int position) {
    return mOrderedIds.get(position);
  }

  @Override
  public boolean isViewFromObject(final View view, final Object object) {
    // A page's view counts as belonging to a key only when it is that very same object.
    return view == object;
  }

  @Override
  public BottomSheetPage createNewPage(final LayoutInflater inflater, final int position, final DetailTypeEnum pageType) {
    BottomSheetPage page = null;
    if(pageType == DetailTypeEnum.POINT) {
      page = new PointDetailPage(inflater, this.viewPager(), position);
    } else if(pageType == DetailTypeEnum.TOWN) {
      page = new TownDetailPage(inflater, this.viewPager(), position);
    } else if(pageType == DetailTypeEnum.TRACK) {
      page = new TrackDetailPage(inflater, this.viewPager(), position);
    } else {
      // Any detail type other than point, town or track has no page class, so it fails at once.
      throw new IllegalStateException("");
    }

    return page;
  }

  @Override
  public long getIdAtPosition(final int position) {
    final long objectId;
    // Positions outside the list give Long.MAX_VALUE instead of throwing, so -1 or size() will
    // never match a real object's id.
    if (position < mOrderedIds.size() && position >= 0) {
      objectId = mOrderedIds.get(position).mId;
    } else {
      objectId = Long.MAX_VALUE;
    }
    return objectId;
  }

  @Override
  public int getPositionForId(final long objectId, final DetailTypeEnum detailType) {
    int objectPosition = -1;
    final int loopEnd = mOrderedIds.size();
    // A match needs both id and type, since the same id can appear under different detail types;
    // the first match wins, and -1 means not found.
    for (int i = 0; i < loopEnd; i++) {
      final DetailObjectOrderItem orderItem = mOrderedIds.get(i);
      if (orderItem.mId == objectId && orderItem.mDetailType.equals(detailType)) {
        objectPosition = i;
        break;
      }
    }
    return objectPosition;
  }

  @Override
  public DetailTypeEnum getPageTypeForPosition(final int position) {
    // This has no bounds check, so an out-of-range position throws IndexOutOfBoundsException.
    return mOrderedIds.get(position).mDetailType;
  }
}
