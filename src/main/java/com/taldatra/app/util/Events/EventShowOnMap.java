/*
 * Immutable payload asking for a map item to be shown, located either by one point (mLate6/mLone6)
 * or by two corners (mSwLate6/mSwLone6 and mNeLate6/mNeLone6). Each constructor fills one group
 * with Optional values and sets the other group absent, so a receiver can tell the two forms apart
 * by which values are present. The remaining fields carry the item kind as a Type code, its id, an
 * optional version and a DetailTypeEnum.
 */
package com.taldatra.app.util.Events;

import com.google.common.base.Optional;
import com.taldatra.app.util.Enums.DetailTypeEnum;

public class EventShowOnMap {
  /**
   * Corner form: the two crosshairs arguments become the SW corner and lat6/lon6 become the NE
   * corner, and nothing checks how the corners are ordered.
   */
  public EventShowOnMap(int mapItemType, int crosshairsLate6, int crosshairsLone6, int lat6, int lon6, long id, Optional<Long> version, DetailTypeEnum detailType) {
    this.mType = mapItemType;
    this.mSwLate6 = Optional.of(crosshairsLate6);
    this.mSwLone6 = Optional.of(crosshairsLone6);
    this.mNeLate6 = Optional.of(lat6);
    this.mNeLone6 = Optional.of(lon6);
    this.mLate6 = Optional.absent();
    this.mLone6 = Optional.absent();
    this.mId = id;
    this.mVersion = version;
    this.mDetailType = detailType;
  }

  /**
   * Unlike the int form, this form accepts an absent point, which leaves all six coordinate fields
   * absent.
   */
  public EventShowOnMap(int mapItemType, Optional<Integer> crosshairsLat6, Optional<Integer> crosshairsLon6, long id, Optional<Long> version, DetailTypeEnum detailType) {
    this.mType = mapItemType;
    this.mLate6 = crosshairsLat6;
    this.mLone6 = crosshairsLon6;
    this.mSwLate6 = Optional.absent();
    this.mSwLone6 = Optional.absent();
    this.mNeLate6 = Optional.absent();
    this.mNeLone6 = Optional.absent();
    this.mId = id;
    this.mVersion = version;
    this.mDetailType = detailType;
  }
  
  public EventShowOnMap(int mapItemType, int crosshairsLat6, int crosshairsLon6, long id, Optional<Long> version, DetailTypeEnum detailType) {
    this.mType = mapItemType;
    this.mLate6 = Optional.of(crosshairsLat6);
    this.mLone6 = Optional.of(crosshairsLon6);
    this.mSwLate6 = Optional.absent();
    this.mSwLone6 = Optional.absent();
    this.mNeLate6 = Optional.absent();
    this.mNeLone6 = Optional.absent();
    this.mId = id;
    this.mVersion = version;
    this.mDetailType = detailType;
  }
  
  public final int mType;
  public final Optional<Integer> mLate6;
  public final Optional<Integer> mLone6;
  public final Optional<Integer> mSwLate6;
  public final Optional<Integer> mSwLone6;
  public final Optional<Integer> mNeLate6;
  public final Optional<Integer> mNeLone6;
  public final long mId;
  public final Optional<Long> mVersion;
  public final DetailTypeEnum mDetailType;
  
  public static final class Type {
    public static final int REGULAR   = 1;
    public static final int CAB       = 2;
    
    protected Type() {}
  }
}
