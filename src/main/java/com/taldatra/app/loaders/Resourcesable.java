/*
 * Gives one interface over the Thrift types Point, Relation and Track, which each have id, version
 * and resources fields, and every method dispatches on the wrapped object's runtime type. A null
 * or other object gets defaults: 0 for id and version, null for type and resources, an empty
 * wrapper from deepCopy, and no change from addToResources. read fills the wrapper from the local
 * store by offer type, and write turns the object into content provider operations applied as one
 * batch.
 */
package com.taldatra.app.loaders;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.taldatra.app.hampclientwrappers.PointWrapper;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.RelationWrapper;
import com.taldatra.app.hampclientwrappers.TrackWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Relation;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Track;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * An object that resources (photos, reports) hang on: a point, a town (relation) or a track. It
 * wraps the object itself, so changes to its resources change the object.
 */
public final class Resourcesable {

    /** the wrapped Point, Relation or Track, or null */
    public Object mWrappedThriftObject;

    /**
     * An empty wrapper, to be filled by read.
     */
    public Resourcesable() {
    }

    public Resourcesable(final Object wrappedThriftObject) {
        mWrappedThriftObject = wrappedThriftObject;
    }

    /** Wraps the same object as the other. */
    public Resourcesable(final Resourcesable other) {
        // Shares the object rather than copying it, so a change made through either wrapper shows
        // in both; use deepCopy for an independent one.
        mWrappedThriftObject = other.mWrappedThriftObject;
    }

    public Object getWrappedThriftObject() {
        return mWrappedThriftObject;
    }

    /** @return a wrapper of a deep copy of the object */
    public Resourcesable deepCopy() {
        if (mWrappedThriftObject instanceof Point) {
            return new Resourcesable(((Point) mWrappedThriftObject).deepCopy());
        } else if (mWrappedThriftObject instanceof Relation) {
            return new Resourcesable(((Relation) mWrappedThriftObject).deepCopy());
        } else if (mWrappedThriftObject instanceof Track) {
            return new Resourcesable(((Track) mWrappedThriftObject).deepCopy());
        }
        // A null or other object copies to an empty wrapper, not to one sharing the object.
        return new Resourcesable();
    }

    /** @return POINT, TOWN or TRACK for the wrapped object, or null */
    public DetailTypeEnum getDetailType() {
        if (mWrappedThriftObject instanceof Point) {
            return DetailTypeEnum.POINT;
        } else if (mWrappedThriftObject instanceof Relation) {
            return DetailTypeEnum.TOWN;
        } else if (mWrappedThriftObject instanceof Track) {
            return DetailTypeEnum.TRACK;
        }
        return null;
    }

    public long getId() {
        if (mWrappedThriftObject instanceof Point) {
            return ((Point) mWrappedThriftObject).id;
        } else if (mWrappedThriftObject instanceof Relation) {
            return ((Relation) mWrappedThriftObject).id;
        } else if (mWrappedThriftObject instanceof Track) {
            return ((Track) mWrappedThriftObject).id;
        }
        // 0 both for an empty wrapper and for any other type, so it cannot be told apart from an
        // id of 0.
        return 0;
    }

    public long getVersion() {
        if (mWrappedThriftObject instanceof Point) {
            return ((Point) mWrappedThriftObject).version;
        } else if (mWrappedThriftObject instanceof Relation) {
            return ((Relation) mWrappedThriftObject).version;
        } else if (mWrappedThriftObject instanceof Track) {
            return ((Track) mWrappedThriftObject).version;
        }
        return 0;
    }

    /** @return the object's resources (null if it has none) */
    public Set<Resource> getResources() {
        if (mWrappedThriftObject instanceof Point) {
            return ((Point) mWrappedThriftObject).resources;
        } else if (mWrappedThriftObject instanceof Relation) {
            return ((Relation) mWrappedThriftObject).resources;
        } else if (mWrappedThriftObject instanceof Track) {
            return ((Track) mWrappedThriftObject).resources;
        }
        return null;
    }

    public void addToResources(final Resource resource) {
        if (mWrappedThriftObject instanceof Point) {
            final Point p = (Point) mWrappedThriftObject;
            // The set is stored back on the object, so a null resources field becomes a
            // one-element set.
            p.resources = add(p.resources, resource);
        } else if (mWrappedThriftObject instanceof Relation) {
            final Relation r = (Relation) mWrappedThriftObject;
            r.resources = add(r.resources, resource);
        } else if (mWrappedThriftObject instanceof Track) {
            final Track t = (Track) mWrappedThriftObject;
            t.resources = add(t.resources, resource);
        }
    }

    private static Set<Resource> add(final Set<Resource> resources, final Resource resource) {
        // Adds into the object's own set when there is one, so no copy is made; a resource already
        // present is not added twice, as the Set's equals decides.
        final Set<Resource> ret = resources == null ? new HashSet<Resource>() : resources;
        ret.add(resource);
        return ret;
    }

    /**
     * Reads the newest version of a point, town or track.
     * @return this, wrapping the object read (null if there is none)
     */
    public Resourcesable read(final long id, final FilterableOfferTypeEnum type) {
        try {
            // Any other offer type leaves the wrapped object as it was.
            if (type == FilterableOfferTypeEnum.POINTS) {
                mWrappedThriftObject = new PointWrapper().read(id, Optional.<Long>absent(), false, false, ReadType.USER);
            } else if (type == FilterableOfferTypeEnum.TOWNS) {
                mWrappedThriftObject = new RelationWrapper().read(id, Optional.<Long>absent(), false, false, ReadType.USER);
            } else if (type == FilterableOfferTypeEnum.TRACKS) {
                mWrappedThriftObject = new TrackWrapper().read(id, Optional.<Long>absent(), false, false, false, ReadType.USER);
            }
        } catch (final SQLException e) {
            // After a store error the wrapper is empty, so getDetailType returns null and getId
            // returns 0.
            mWrappedThriftObject = null;
        }
        // Returns this, so calls chain as in new Resourcesable().read(id, type).
        return this;
    }

    /**
     * Writes the object as a new user version, with its resources.
     * @return the object written, or absent if writing failed
     */
    public Optional<Object> write() {
        // Each wrapper appends its operations to oplist, and all of them are applied together in
        // the batch call below, on this thread.
        final ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
        try {
            Object written = null;
            if (mWrappedThriftObject instanceof Point) {
                written = new PointWrapper((Point) mWrappedThriftObject).write(oplist, WriteParams.USER_META_ONLY);
            } else if (mWrappedThriftObject instanceof Relation) {
                written = new RelationWrapper((Relation) mWrappedThriftObject).write(oplist, WriteParams.USER_META_ONLY);
            } else if (mWrappedThriftObject instanceof Track) {
                written = new TrackWrapper((Track) mWrappedThriftObject).write(oplist, WriteParams.USER_META_ONLY);
            }
            // Both must hold: the wrapped object is one of the three types, and the batch applied.
            // Otherwise absent is returned.
            if (written != null && Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD)) {
                return Optional.of(written);
            }
        } catch (final SQLException | IllegalArgumentException | RemoteException | OperationApplicationException e) {
            // Errors are printed and reported as absent, not thrown to the caller.
            e.printStackTrace();
        }
        return Optional.absent();
    }
}
