/*
 * Keeps the links between one target (an id and version) and its resources in the resource_map
 * table in step with a set of resources. Both write methods first load the resources mapped at the
 * target's highest stored version. They drop map rows for resources that are absent from the new
 * set or marked deleted. Each new resource then either gets a full ResourceWrapper write or, when
 * a matching stored copy exists and nothing can be backfilled, only a map row. One write runs SQL
 * on a database directly; the other queues equivalent ContentProviderOperations, and read rebuilds
 * the set from the map.
 */
package com.taldatra.app.hampclientwrappers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.hamp.type.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ResourceListWrapper {
  /**
   * The set being written, or the one produced by the last read; read replaces it with a fresh set
   * rather than clearing it.
   */
  private Set<Resource> mResources = new HashSet<>();

  public ResourceListWrapper() {

  }

  public ResourceListWrapper(Set<Resource> resources) {
    mResources = resources;
  }

  /**
   * A null set makes this do nothing, while an empty set removes the map row of every existing
   * resource and writes nothing new.
   */
  public final void write(SQLiteDatabase db,
                          long target_id,
                          long target_version,
                          long maxversion,
                          long changeset_id,
                          WriteParams writeParams) throws SQLException {
    if (mResources != null) {
      // A separate wrapper does the read because read replaces its own set, which would discard
      // the resources about to be written. The existing links are read at maxversion, so a user
      // write creating version 4 over stored version 3 compares against the links of version 3.
      Set<Resource> existingList = new ResourceListWrapper().read(target_id,
              maxversion, true,
              true,
              ReadType.USER);
      if (existingList != null && existingList.size() > 0) {
        // Delete any that aren't in the new list.
        for (Resource ex : existingList) {
          // An existing resource keeps its link if the new set holds the same id not marked
          // deleted, whatever the version; with id 7 present but deleted=1, the link of existing 7
          // is removed.
          boolean delete = true;
          for (Resource res : mResources) {
            if (res.id == ex.id &&
                    res.deleted == 0) {
              delete = false;
              break;
            }
          }
          if (delete) {
            // The delete matches the existing resource's own version under the new target_version,
            // not under maxversion.
            SQLiteStatement statement_delete_map = db.compileStatement(
                    "DELETE FROM resource_map WHERE resource_id=? AND resource_version=? AND target_id=? AND target_version=?");
            statement_delete_map.bindLong(1, ex.id);
            statement_delete_map.bindLong(2, ex.version);
            statement_delete_map.bindLong(3, target_id);
            statement_delete_map.bindLong(4, target_version);
            statement_delete_map.executeUpdateDelete();
          }
        }
      }

      for (Resource res : mResources) {
        boolean write = true;
        boolean backfill = false;
        // Every existing resource is checked with no early exit, so a single matching copy clears
        // write and a single backfillable one sets backfill.
        if (existingList != null && existingList.size() > 0) {
          for (Resource ex : existingList) {
            if (ResourceWrapper.compareResources(ex, res)) {
              write = false;
            }
            if (ResourceWrapper.canBackfill(ex, res)) {
              backfill = true;
            }
          }
        }

        // New or changed resources, and those whose data can be backfilled, get a full resource
        // write that also takes care of the link.
        if (write || backfill) {
          ResourceWrapper resourceWrapper = new ResourceWrapper(res);
          resourceWrapper.write(db,
                  target_id,
                  target_version,
                  changeset_id,
                  writeParams);
        } else {
          // The resource is unchanged, so only the map entry is written.
          SQLiteStatement statement_upsert_map = db.compileStatement(
                  "INSERT OR REPLACE INTO resource_map (resource_id, resource_version, target_id, target_version, dirty) VALUES (?, ?, ?, ?, ?)");
          statement_upsert_map.bindLong(1, res.id);
          statement_upsert_map.bindLong(2, res.version);
          statement_upsert_map.bindLong(3, target_id);
          statement_upsert_map.bindLong(4, target_version);
          // The map entry is not marked dirty.
          statement_upsert_map.bindLong(5, 0);
          // OR REPLACE overwrites a conflicting map row instead of failing, so writing the same
          // link twice is harmless.
          statement_upsert_map.executeInsert();
        }
      }
    }
  }

  /**
   * Makes the same decisions as the database variant, but only appends operations: deletions
   * first, then writes, for the caller to apply as a batch. The existing links are still read
   * immediately through the content resolver.
   */
  public final void write(final ArrayList<ContentProviderOperation> oplist,
                          long target_id,
                          long target_version,
                          long maxversion,
                          long changeset_id,
                          final WriteParams writeParams) throws IllegalArgumentException,
          SQLException {
    if (mResources != null) {
      final Set<Resource> existingList = new ResourceListWrapper().read(target_id,
              maxversion, true,
              true,
              ReadType.USER);
      if (existingList != null && existingList.size() > 0) {
        // Delete any that aren't in the new list.
        for (Resource ex : existingList) {
          boolean delete = true;
          for (Resource res : mResources) {
            if (res.id == ex.id &&
                    res.deleted == 0) {
              delete = false;
              break;
            }
          }
          if (delete) {
            ContentProviderOperation.Builder cpo = ContentProviderOperation
                    .newDelete(MasterContract.ResourceMap.CONTENT_URI)
                    .withSelection("target_id=? AND target_version=? AND resource_id=? AND resource_version=? ",
                            new String[]{String.valueOf(target_id),
                                    String.valueOf(target_version),
                                    String.valueOf(ex.id),
                                    String.valueOf(ex.version),
                            });
            oplist.add(cpo.build());
          }
        }
      }

      for (Resource res : mResources) {
        boolean write = true;
        boolean backfill = false;
        if (existingList != null && existingList.size() > 0) {
          for (Resource ex : existingList) {
            if (ResourceWrapper.compareResources(ex, res)) {
              write = false;
            }
            if (ResourceWrapper.canBackfill(ex, res)) {
              backfill = true;
            }
          }
        }

        if (write || backfill) {
          ResourceWrapper resourceWrapper = new ResourceWrapper(res);
          resourceWrapper.write(oplist, target_id, target_version, changeset_id, writeParams);
        } else {
          // Unlike the database variant, these values set no dirty column.
          ContentValues values = new ContentValues();
          values.put("target_id", target_id);
          values.put("target_version", target_version);
          values.put("resource_id", res.id);
          values.put("resource_version", res.version);
          ContentProviderOperation.Builder cpo = ContentProviderOperation
                  .newUpdate(MasterContract.ResourceMap.CONTENT_URI
                          .buildUpon().appendQueryParameter("upsert", "true").build())
                  .withValues(values)
                  .withSelection("target_id=? AND target_version=? AND resource_id=? AND resource_version=?",
                          new String[]{
                                  String.valueOf(target_id),
                                  String.valueOf(target_version),
                                  String.valueOf(res.id),
                                  String.valueOf(res.version),
                          });
          oplist.add(cpo.build());
        }
      }
    }
  }

  /**
   * Loads the highest mapped version of each resource linked to the target. For example, map rows
   * (5,1), (5,3) and (9,2) load resource 5 at version 3 and resource 9 at version 2. Resources
   * that ResourceWrapper reads as null are skipped. The returned set is this instance's field
   * itself.
   */
  public final Set<Resource> read(long target_id,
                                  long target_version,
                                  boolean withPreviewResourcesData,
                                  boolean withFullResourcesData,
                                  ReadType readType) throws SQLException {
    mResources = new java.util.HashSet<>();
    StringBuilder sql = new StringBuilder("SELECT resource_id, MAX(resource_version) resource_version FROM resource_map WHERE target_id=");
    sql.append(target_id);
    sql.append(" AND target_version=");
    sql.append(target_version);
    sql.append(" GROUP BY resource_id");

    // The grouped SQL is sent as the rawquery parameter of the base content URI rather than
    // through a table URI.
    Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql.toString()).build();

    try (Cursor cursor = MyApplication.getInstance().getContentResolver()
            .query(uri, null, null, null, null)) {
      while (cursor != null && cursor.moveToNext()) {
        long res_id = cursor.getLong(cursor.getColumnIndexOrThrow("resource_id"));
        long res_version = cursor.getLong(cursor.getColumnIndexOrThrow("resource_version"));
        StringBuilder b = new StringBuilder();
        b.append("Loading resource ");
        b.append(res_id);
        b.append(" ");
        b.append(res_version);
        b.append(" preview=");
        b.append(withPreviewResourcesData);
        b.append(" full=");
        b.append(withFullResourcesData);

        Resource res = new ResourceWrapper().read(res_id,
                Optional.of(res_version),
                withPreviewResourcesData,
                withFullResourcesData,
                readType);
        b = new StringBuilder();
        b.append("Loaded resource ");
        b.append(res_id);
        b.append(" ");
        b.append(res_version);

        if (res != null) {
          mResources.add(res);
        }
      }
    }
    return mResources;
  }

  /**
   * Mutates the response resources in place. Each one takes the preview and full data of any proxy
   * resource that canBackfill accepts, with a later match overwriting an earlier one. The method
   * then recurses into the nested resources of pairs with equal id and version. proxyidmap is only
   * passed down the recursion.
   */
  static void updateResponseResourcesWithProxy(Collection<Resource> proxyreslist, Collection<Resource> responsereslist, Map<Long, Long> proxyidmap) {
    if (proxyreslist != null && proxyreslist.size() > 0 && responsereslist != null && responsereslist.size() > 0) {
      for (Resource r : responsereslist) {
        for (Resource old : proxyreslist) {
          if (ResourceWrapper.canBackfill(r, old)) {
            // Copy the preview and full data from the proxy resource.
            r.preview = old.preview;
            r.full = old.full;
          }
          if (r.id == old.id && r.version == old.version) {
            ResourceListWrapper.updateResponseResourcesWithProxy(old.resources, r.resources, proxyidmap);
          }
        }
      }
    }
  }
  /**
   * Queues removal of every resource link of the target version, whatever the resource.
   */
  public static void deleteMap(final ArrayList<ContentProviderOperation> oplist,
                               final long target_id,
                               final long target_version) {
    ContentProviderOperation.Builder cpo = ContentProviderOperation
            .newDelete(MasterContract.ResourceMap.CONTENT_URI)
            .withSelection("target_id=? AND target_version=?",
                    new String[]{String.valueOf(target_id),
                            String.valueOf(target_version)});
    oplist.add(cpo.build());
  }

}
