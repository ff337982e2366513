package com.taldatra.app.loaders;

import android.content.Context;
import android.content.CursorLoader;

import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;

/**
 * The offline maps of the selected trail, one row per map, for the offline maps screen: a map is a
 * data status (sync table) of datatype MAP, with its names, tiles file name, tags (the zooms and url
 * patterns of its layers, and the region it is sold in: "sku", with the region's "title" and
 * "description"), thumbnail resource and the state of its download. The cursor watches the tables
 * it reads, so download progress shows as it is written.
 */
public final class OfflineMapRegionsLoader extends CursorLoader {

    public OfflineMapRegionsLoader(final Context context) {
        super(context, MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", query()).build(),
                null, null, null, null);
    }

    static String query() {
        final long selector_id = SP.getDef().getLong("SELECTED_TRAIL", 3L);
        final String tag = "(SELECT v FROM tags WHERE target_id=s.id AND target_version=s.version AND k=";
        final String thumbnail = " FROM resource_map WHERE target_id=s.id AND target_version=s.version LIMIT 1)";
        return "SELECT s.id id, s.shortname shortname, s.longname longname, s.filename filename," +
                " group_concat(t.k, '" + Constants.RECORD_SEPARATOR_STRING + "') tagsk," +
                " group_concat(t.v, '" + Constants.RECORD_SEPARATOR_STRING + "') tagsv," +
                " r.v sku, " + tag + "'title') title, " + tag + "'description') description," +
                " IFNULL((SELECT resource_id" + thumbnail + ", 0) resource_id," +
                " IFNULL((SELECT resource_version" + thumbnail + ", 0) resource_version," +
                " IFNULL(d.status, 0) status, IFNULL(d.downloadordelete, 0) downloadordelete," +
                " IFNULL(d.downloadedcount, 0) downloadedcount, IFNULL(d.totalcount, 0) totalcount," +
                " IFNULL(d.percent, 0) percent, IFNULL(d.speed, 0) speed" +
                " FROM (SELECT id, MAX(version) version, shortname, longname, filename, deleted FROM sync" +
                " WHERE datatype=5 AND selector_id=" + selector_id + " GROUP BY id HAVING deleted=0) s" +
                " JOIN tags r ON (r.target_id=s.id AND r.target_version=s.version AND r.k='sku')" +
                " LEFT JOIN tags t ON (t.target_id=s.id AND t.target_version=s.version)" +
                " LEFT JOIN downloads d ON (d.selector_id=" + selector_id + " AND d.map_id=s.id AND d.sku=r.v)" +
                " GROUP BY s.id ORDER BY r.v, s.id";
    }
}
