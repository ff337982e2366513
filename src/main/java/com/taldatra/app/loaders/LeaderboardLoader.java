/*
 * Builds and runs the raw SQL behind a paged feed of grouped events for the trail chosen in
 * preferences, and returns the page together with a total row count. The constructor subscribes to
 * feed change notifications. loadInBackground reads limit, offset, trail, sort, search text and
 * event-type filters from shared preferences, assembles one count statement and one page
 * statement, and hands each to the content provider inside the "rawquery" parameter of a URI. Both
 * statements run through the inherited loader by overwriting its query fields before each super
 * call, so the count runs first and the page second. The page cursor is wrapped with an identity
 * position map, the count, the offset and the limit, and onReset drops the observer registration.
 */
package com.taldatra.app.loaders;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.filtering.FilteredCursorWrapperWCount;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.EventType;
import com.taldatra.app.util.Enums.SortEnum;
import com.taldatra.app.util.SP;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor loader for the grouped feed. loadInBackground is final, so subclasses cannot change how
 * the SQL is built or which preferences drive it.
 */
public abstract class LeaderboardLoader extends CursorLoaderNoObserver {

  /**
   * Created during construction of the loader. The same instance is registered in the constructor
   * and unregistered in onReset.
   */
  private final FeedContentObserver mObserver = new FeedContentObserver();

  public LeaderboardLoader() {
    super(MyApplication.getInstance());
    // notifyForDescendants is false, so changes reported only under child URIs of the feed URI are
    // not delivered. onChange then narrows further to exact equality with that URI.
    MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.FEED_NOTIFICATION_URI, false, mObserver);
  }

  /**
   * Preferences are reread on every load, so a reload triggered by the observer or by the caller
   * picks up changed filters, sort, trail or search text.
   */
  @Override
  public final Cursor loadInBackground() {
    // Paging window, 300 rows from offset 0 when unset. Both values are spliced into the
    // LIMIT/OFFSET text of the page statement and are also passed to the wrapper.
    final int limit = SP.getDef().getInt("FEED_LOADER_LIMIT", 300);
    final int offset = SP.getDef().getInt("FEED_LOADER_OFFSET", 0);
    // Selector id, 3 when unset. It is spliced as a number into the selector_map and mileages
    // conditions of every statement below, so a row survives only if it maps to this selector or
    // is an unmapped user event.
    final long selector_id = SP.getDef().getLong("SELECTED_TRAIL", 3L);
    // The sort type picks which of the three browse statements is built. With a search query it
    // only affects the default ORDER BY text.
    final SortEnum sortOrderEnum = SortEnum.findByValue(SP.getDef().getInt("FEED_SORT_TYPE", Constants.FEED_SORT_TYPE_DEFAULT));
    // The contract's default ORDER BY text is used as is by the by-time and search statements. The
    // hiker-name and record-name branches replace it.
    String sortOrder = MasterContract.Feed.sort(sortOrderEnum);
    // A null or empty value selects the browse branch. Any other text selects the search branch,
    // which matches it against display names and record names.
    final String feedSearchQuery = SP.getDef().getString("FEED_SEARCH_QUERY", null);

    // Only the three sort branches below assign this when there is no search. The initializer
    // keeps the variable definitely assigned for the URI built after the if chain.
    String rawQuery = "";
    String rawQueryCount;

    // Codes of the event types the user left enabled. Every filter defaults to on, which gives 18
    // codes when nothing is saved, so 10 is only the starting capacity. Each statement joins the
    // list into an IN ('a','b',...) clause with one quoted code per entry.
    final List<Integer> acceptedEventTypeList = new ArrayList<Integer>(10);
    //Fill filter items from prefs
    if (SP.getDef().getBoolean("FEED_FILTER_NEWUSER", true)) {
      // mValue is the number compared against the eventtype column in every statement below.
      acceptedEventTypeList.add(EventType.USERNEW.mValue);
    }
    if (SP.getDef().getBoolean("FEED_FILTER_UPDATEUSER", true)) {
      acceptedEventTypeList.add(EventType.USERUPDATE.mValue);
    }
    if (SP.getDef().getBoolean("FEED_FILTER_CRUMB", true)) {
      acceptedEventTypeList.add(EventType.USERCRUMB.mValue);
    }
    // One preference enables three codes at once: the point, town and track variant of the same
    // event. The next two blocks follow the same pattern.
    if (SP.getDef().getBoolean("FEED_FILTER_NEWPOINT_NEWTOWN", true)) {
      acceptedEventTypeList.add(EventType.POINTNEW.mValue);
      acceptedEventTypeList.add(EventType.TOWNNEW.mValue);
      acceptedEventTypeList.add(EventType.TRACKNEW.mValue);
    }
    if (SP.getDef().getBoolean("FEED_FILTER_UPDATEPOINT_UPDATETOWN", true)) {
      acceptedEventTypeList.add(EventType.POINTUPDATE.mValue);
      acceptedEventTypeList.add(EventType.TOWNUPDATE.mValue);
      acceptedEventTypeList.add(EventType.TRACKUPDATE.mValue);
    }
    if (SP.getDef().getBoolean("FEED_FILTER_PHOTOPOINT_PHOTOTOWN", true)) {
      acceptedEventTypeList.add(EventType.POINTPHOTO.mValue);
      acceptedEventTypeList.add(EventType.TOWNPHOTO.mValue);
      acceptedEventTypeList.add(EventType.TRACKPHOTO.mValue);
    }
    // This preference enables six codes: the three report types and the three user confirm types.
    if (SP.getDef().getBoolean("FEED_FILTER_COMMENTPOINT_COMMENTTOWN", true)) {
      acceptedEventTypeList.add(EventType.POINTREPORT.mValue);
      acceptedEventTypeList.add(EventType.TOWNREPORT.mValue);
      acceptedEventTypeList.add(EventType.TRACKREPORT.mValue);
      acceptedEventTypeList.add(EventType.USERPOINTCONFIRM.mValue);
      acceptedEventTypeList.add(EventType.USERTOWNCONFIRM.mValue);
      acceptedEventTypeList.add(EventType.USERTRACKCONFIRM.mValue);
    }

    // Browse count. For each feed row, last_point_version is the highest points version of
    // point_id, falling back to the highest relations version, and selector_map is joined at that
    // version. Rows whose changeset user is 1 or 9 are dropped. A row survives if it maps to the
    // chosen selector, or has no mapping and is a new-user, crumb or user-update event, and its
    // type is enabled. Grouping by user, point, type and either tm or a rounded day number gives
    // one row per displayed entry, so COUNT(*) counts groups, not feed rows.
    if (TextUtils.isEmpty(feedSearchQuery)) {
      //No search, show all
      rawQueryCount = "SELECT COUNT(*) FROM ("
        + "   SELECT (CASE WHEN (SELECT MAX(version) FROM points WHERE id=point_id) IS NOT NULL THEN (SELECT MAX(version) FROM points WHERE id=point_id) ELSE (SELECT MAX(version) FROM relations WHERE id=point_id) END) last_point_version   FROM "
        + "feed_tbl"
        + "   LEFT JOIN changesets ON (changeset_id = changesets.id)"
        + "   LEFT JOIN selector_map sm ON (sm.target_id = feed_tbl.point_id AND sm.target_version = last_point_version)"
        + "   WHERE changesets.user_id != 1 AND changesets.user_id != 9 "
        + "  AND (sm.selector_id=" + selector_id + " "
        + " OR (sm.selector_id IS NULL AND eventtype IN (" + EventType.USERNEW.mValue + "," + EventType.USERCRUMB.mValue + "," + EventType.USERUPDATE.mValue + ") )"
        + " ) "
        + "  AND eventtype IN ('" + TextUtils.join("','", acceptedEventTypeList) + "') "
        + "  GROUP BY changesets.user_id, point_id, eventtype, CASE WHEN tm IS NOT NULL THEN tm ELSE (CASE WHEN changesets.committime=0 THEN round(julianday('now', 'unixepoch', 'localtime')+0.5) ELSE round(julianday(changesets.committime*0.001, 'unixepoch', 'localtime')+0.5) END ) END "
        + ") ";

      // The by-time statement sorts and applies LIMIT and OFFSET inside the grouping subquery,
      // then the outer query joins details onto that page. The outer test on deleted points runs
      // after paging, so a page can hold fewer than limit rows. The day number multiplies the
      // millisecond committime by 0.001 for the 'unixepoch' modifier (86,400,000 ms becomes 86,400
      // s), then rounds its local julianday plus 0.5. A committime of 0 uses the 'now' expression
      // instead.
      if (sortOrderEnum == SortEnum.BY_TIME) {
        // IFNULL(...,"") inside group_concat keeps one entry per grouped row in oldvalue, newvalue
        // and attributename. For example, two rows whose first oldvalue is null give "" +
        // separator + second value, not just the second value, and eventcount is the row count. tm
        // is kept only for event types 4, 5 and 6 and is 0 otherwise; groups split on tm when it
        // is non-zero, else on the day number. Users and points are joined at their latest
        // versions. recordname is points.name, else for types 14 to 17 the 'name' tag, else the
        // latest track name; late6 and lone6 come from tags for types 14 to 17 and from points
        // otherwise.
        rawQuery
          = "SELECT"
          + " grps.changeset_id _id,"
          + " grps.point_id point_id,"
          + " grps.resource_id resource_id,"
          + " grps.crumb_id crumb_id,"
          + " grps.oldvalue oldvalue,"
          + " grps.newvalue newvalue,"
          + " grps.attributename attributename,"
          + " grps.eventcount eventcount,"
          + " grps.eventtype eventtype,"
          + " grps.changeset_id changeset_id,"
          + " grps.committime committime,"
          + " grps.user_id user_id,"
          + " users.displayname displayname,"
          + " users.gender gender,"
          + " grps.tm tm,"

          + "(CASE WHEN points.name IS NOT NULL THEN points.name ELSE ( CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags relname WHERE (relname.target_id=grps.point_id AND relname.target_version=grps.last_point_version AND relname.k='name')) ELSE (SELECT name FROM tracks WHERE (tracks.id=grps.point_id AND tracks.version=(SELECT MAX(version) FROM tracks WHERE id=grps.point_id)) ) END ) END) recordname, "
          + "(CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags WHERE tags.target_id=grps.point_id AND tags.target_version=grps.last_point_version AND tags.k='late6') ELSE points.late6 END) late6, "
          + "(CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags WHERE tags.target_id=grps.point_id AND tags.target_version=grps.last_point_version AND tags.k='lone6') ELSE points.lone6 END) lone6, "
          + "0 accuracym, "
          + "(SELECT group_concat(tags.k,\"" + Constants.RECORD_SEPARATOR_STRING + "\") FROM tags WHERE target_id=grps.point_id AND target_version=grps.last_point_version) ks, "
          + "(SELECT group_concat(tags.v,\"" + Constants.RECORD_SEPARATOR_STRING + "\") FROM tags WHERE target_id=grps.point_id AND target_version=grps.last_point_version) vs,"
          + " mmain.selector_id mileage_selector_id,"
          + " mmain.mileagee5 mainmileagee5,"
          + " mmain.milesfromtraile5 mainmilesfromtraile5,"
          + " mmain.bearingfromtraile6 mainbearingfromtraile6"

          + " FROM ( "
          + "SELECT"
          + " point_id,"
          + " resource_id,"
          + " crumb_id,"
          + " group_concat(IFNULL(oldvalue,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") oldvalue,"
          + " group_concat(IFNULL(newvalue,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") newvalue,"
          + " group_concat(IFNULL(attributename,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") attributename,"
          + " COUNT(eventtype) eventcount,"
          + "         eventtype,"
          + "         (CASE WHEN (SELECT MAX(version) FROM points WHERE id=point_id) IS NOT NULL THEN (SELECT MAX(version) FROM points WHERE id=point_id) ELSE (SELECT MAX(version) FROM relations WHERE id=point_id) END) last_point_version,"
          + "         (SELECT MAX(version) FROM users WHERE id=changesets.user_id) last_user_version,"
          + "         changesets.id changeset_id, changesets.user_id user_id, changesets.committime,"
          + "         (CASE WHEN eventtype IN (4,5,6) THEN tm ELSE 0 END) tm,"
          + "         CASE WHEN changesets.committime=0 THEN round(julianday('now', 'unixepoch', 'localtime')+0.5) ELSE round(julianday(changesets.committime*0.001, 'unixepoch', 'localtime')+0.5) END daysago "

          + "FROM feed_tbl grps "
          + "LEFT JOIN changesets ON (grps.changeset_id = changesets.id) "
          + "LEFT JOIN selector_map sm ON (sm.target_id = grps.point_id AND sm.target_version = last_point_version) "
          + "WHERE changesets.user_id != 1 AND changesets.user_id != 9 "
          + "AND (sm.selector_id=" + selector_id + " "
          + " OR (sm.selector_id IS NULL AND grps.eventtype IN (" + EventType.USERNEW.mValue + "," + EventType.USERCRUMB.mValue + "," + EventType.USERUPDATE.mValue + ") )"
          + " )"
          + " AND grps.eventtype IN ('" + TextUtils.join("','", acceptedEventTypeList) + "') "
          + "GROUP BY changesets.user_id, point_id, eventtype, CASE WHEN tm!=0 THEN tm ELSE (CASE WHEN committime=0 THEN round(julianday('now', 'unixepoch', 'localtime')+0.5) ELSE round(julianday(committime*0.001, 'unixepoch', 'localtime')+0.5) END) END "
          + "ORDER BY " + sortOrder + " "
          + "LIMIT " + limit + " OFFSET " + offset + " "
          + ") grps "
          + "LEFT JOIN users ON (users.id=grps.user_id AND users.version=grps.last_user_version) "
          + "LEFT JOIN points ON (points.id=grps.point_id AND points.version=grps.last_point_version) "
          + "LEFT JOIN mileages mmain ON (mmain.isextratrack=0 AND mmain.selector_id=" + selector_id + " AND mmain.target_id"
          + " = grps.point_id AND mmain.target_version=grps.last_point_version ) "
          + "WHERE (points.deleted IS NULL OR points.deleted='0') AND (mileage_selector_id=" + selector_id + " OR mileage_selector_id IS NULL)";
      } else if (sortOrderEnum == SortEnum.BY_HIKER_NAME) {
        // Display names are compared ignoring case, then changeset id descending with negative ids
        // shifted by 9999999999999. So -1 becomes 9999999999998 and -5 becomes 9999999999994: both
        // rank ahead of ordinary positive ids, with -1 before -5. Event type breaks any remaining
        // ties.
        sortOrder = "displayname COLLATE NOCASE ASC, CAST(CASE WHEN grps.changeset_id<0 THEN 9999999999999+grps.changeset_id ELSE grps.changeset_id END AS INTEGER) DESC, grps.eventtype DESC";
        // The innermost query joins every users row of the changeset user and groups by feed rowid
        // with MAX(users.version). SQLite takes bare columns such as displayname and gender from
        // the row holding that maximum, so each feed row carries its user's latest name. The
        // middle query groups by user, point, type and day number only (tm is fixed at 0 here),
        // then sorts by name before LIMIT and OFFSET. The outer query needs no users join because
        // displayname and gender are carried up from below.
        rawQuery
          = "SELECT"
          + " grps.changeset_id _id,"
          + " grps.point_id point_id,"
          + " grps.resource_id resource_id,"
          + " grps.crumb_id crumb_id,"
          + " grps.oldvalue oldvalue,"
          + " grps.newvalue newvalue,"
          + " grps.attributename attributename,"
          + " grps.eventcount eventcount,"
          + " grps.eventtype eventtype,"
          + " grps.changeset_id changeset_id,"
          + " grps.committime committime,"
          + " grps.user_id user_id,"
          + " grps.displayname displayname,"
          + " grps.gender gender,"
          + " 0 tm,"

          + "(CASE WHEN points.name IS NOT NULL THEN points.name ELSE ( CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags relname WHERE (relname.target_id=grps.point_id AND relname.target_version=grps.last_point_version AND relname.k='name')) ELSE (SELECT name FROM tracks WHERE (tracks.id=grps.point_id AND tracks.version=(SELECT MAX(version) FROM tracks WHERE id=grps.point_id)) ) END ) END) recordname, "
          + "(CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags WHERE tags.target_id=grps.point_id AND tags.target_version=grps.last_point_version AND tags.k='late6') ELSE points.late6 END) late6, "
          + "(CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags WHERE tags.target_id=grps.point_id AND tags.target_version=grps.last_point_version AND tags.k='lone6') ELSE points.lone6 END) lone6, "
          + "0 accuracym, "
          + "(SELECT group_concat(tags.k,\"" + Constants.RECORD_SEPARATOR_STRING + "\") FROM tags WHERE target_id=grps.point_id AND target_version=grps.last_point_version) ks, "
          + "(SELECT group_concat(tags.v,\"" + Constants.RECORD_SEPARATOR_STRING + "\") FROM tags WHERE target_id=grps.point_id AND target_version=grps.last_point_version) vs,"
          + " mmain.selector_id mileage_selector_id,"
          + " mmain.mileagee5 mainmileagee5,"
          + " mmain.milesfromtraile5 mainmilesfromtraile5,"
          + " mmain.bearingfromtraile6 mainbearingfromtraile6"

          + " FROM ( "
          + "SELECT"
          + " point_id,"
          + " resource_id,"
          + " crumb_id,"
          + " group_concat(IFNULL(oldvalue,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") oldvalue,"
          + " group_concat(IFNULL(newvalue,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") newvalue,"
          + " group_concat(IFNULL(attributename,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") attributename,"
          + " COUNT(eventtype) eventcount,"
          + "         eventtype,"
          + "         (CASE WHEN (SELECT MAX(version) FROM points WHERE id=point_id) IS NOT NULL THEN (SELECT MAX(version) FROM points WHERE id=point_id) ELSE (SELECT MAX(version) FROM relations WHERE id=point_id) END) last_point_version,"
          + "         grps.changeset_id changeset_id, grps.cuser_id user_id, grps.committime committime,"
          + "         0 tm,"
          + "         grps.displayname displayname, grps.gender gender,"
          + "         CASE WHEN grps.committime=0 THEN round(julianday('now', 'unixepoch', 'localtime')+0.5) ELSE round(julianday(grps.committime*0.001, 'unixepoch', 'localtime')+0.5) END daysago "
          + "FROM ("
          + "SELECT feed_tbl.*, MAX(users.version), changesets.id changeset_id, changesets.user_id cuser_id, changesets.committime, users.displayname, users.gender, (CASE WHEN (SELECT MAX(version) FROM points WHERE id=point_id) IS NOT NULL THEN (SELECT MAX(version) FROM points WHERE id=point_id) ELSE (SELECT MAX(version) FROM relations WHERE id=point_id) END) last_point_version "
          + "FROM feed_tbl LEFT JOIN changesets ON (changesets.id=feed_tbl.changeset_id) "
          + "LEFT JOIN selector_map sm ON (sm.target_id=feed_tbl.point_id AND sm.target_version=last_point_version) "
          + "LEFT JOIN users ON (users.id=changesets.user_id) "
          + "WHERE changesets.user_id!=1 AND changesets.user_id!=9 "
          + "AND (sm.selector_id=" + selector_id + " "
          + " OR (sm.selector_id IS NULL AND feed_tbl.eventtype IN (" + EventType.USERNEW.mValue + "," + EventType.USERCRUMB.mValue + "," + EventType.USERUPDATE.mValue + ") )"
          + " ) AND feed_tbl.eventtype IN ('" + TextUtils.join("','", acceptedEventTypeList) + "') "
          + "GROUP BY feed_tbl.rowid"
          + ") grps "
          + "GROUP BY grps.cuser_id, grps.point_id, grps.eventtype, CASE WHEN grps.committime=0 THEN round(julianday('now', 'unixepoch', 'localtime')+0.5) ELSE round(julianday(grps.committime*0.001, 'unixepoch', 'localtime')+0.5) END "
          + "ORDER BY " + sortOrder + " "
          + "LIMIT " + limit + " OFFSET " + offset + " "

          + ") grps "
          + "LEFT JOIN points ON (points.id=grps.point_id AND points.version=grps.last_point_version) "
          + "LEFT JOIN mileages mmain ON (mmain.isextratrack=0 AND mmain.selector_id=" + selector_id + " AND mmain.target_id"
          + " = grps.point_id AND mmain.target_version=grps.last_point_version ) "
          + "WHERE (points.deleted IS NULL OR points.deleted='0') AND (mileage_selector_id=" + selector_id + " OR mileage_selector_id IS NULL)";
      } else if (sortOrderEnum == SortEnum.BY_RECORD_NAME) {
        // Rows with a record name come first, then names ignoring case, then changeset id
        // descending. Every negative id maps to the same 9999999999999, so -1 and -7 tie with each
        // other and both precede positive ids.
        sortOrder = "recordname IS NOT NULL DESC, recordname COLLATE NOCASE ASC, CAST(CASE WHEN changeset_id<0 THEN 9999999999999 ELSE changeset_id END AS INTEGER) DESC";
        // recordname is computed in the two innermost subqueries: first last_point_version per
        // feed row, then the name at that version. This lets the grouping query sort on recordname
        // before LIMIT and OFFSET, and the outer query reuses grps.recordname instead of
        // recomputing it. changesets and selector_map are joined only after the name exists, and
        // grouping uses the day number without tm.
        rawQuery
          = "SELECT"
          + " grps.changeset_id _id,"
          + " grps.point_id point_id,"
          + " grps.resource_id resource_id,"
          + " grps.crumb_id crumb_id,"
          + " grps.oldvalue oldvalue,"
          + " grps.newvalue newvalue,"
          + " grps.attributename attributename,"
          + " grps.eventcount eventcount,"
          + " grps.eventtype eventtype,"
          + " grps.changeset_id changeset_id,"
          + " grps.committime committime,"
          + " grps.user_id user_id,"
          + " users.displayname displayname,"
          + " users.gender gender,"
          + " 0 tm,"

          + "grps.recordname recordname, "
          + "(CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags WHERE tags.target_id=grps.point_id AND tags.target_version=grps.last_point_version AND tags.k='late6') ELSE points.late6 END) late6, "
          + "(CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags WHERE tags.target_id=grps.point_id AND tags.target_version=grps.last_point_version AND tags.k='lone6') ELSE points.lone6 END) lone6, "
          + "0 accuracym, "
          + "(SELECT group_concat(tags.k,\"" + Constants.RECORD_SEPARATOR_STRING + "\") FROM tags WHERE target_id=grps.point_id AND target_version=grps.last_point_version) ks, "
          + "(SELECT group_concat(tags.v,\"" + Constants.RECORD_SEPARATOR_STRING + "\") FROM tags WHERE target_id=grps.point_id AND target_version=grps.last_point_version) vs,"
          + " mmain.selector_id mileage_selector_id,"
          + " mmain.mileagee5 mainmileagee5,"
          + " mmain.milesfromtraile5 mainmilesfromtraile5,"
          + " mmain.bearingfromtraile6 mainbearingfromtraile6"

          + " FROM ( "
          + "SELECT"
          + " point_id,"
          + " resource_id,"
          + " crumb_id,"
          + " group_concat(IFNULL(oldvalue,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") oldvalue,"
          + " group_concat(IFNULL(newvalue,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") newvalue,"
          + " group_concat(IFNULL(attributename,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") attributename,"
          + " COUNT(eventtype) eventcount,"
          + "         eventtype,"
          + "         grps.last_point_version last_point_version,"
          + "         grps.recordname recordname,"

          + "         (SELECT MAX(version) FROM users WHERE id=changesets.user_id) last_user_version,"
          + "         grps.changeset_id changeset_id, changesets.user_id user_id, changesets.committime committime,"
          + "         0 tm,"
          + "         CASE WHEN changesets.committime=0 THEN round(julianday('now', 'unixepoch', 'localtime')+0.5) ELSE round(julianday(changesets.committime*0.001, 'unixepoch', 'localtime')+0.5) END daysago "

          + "FROM ( "
          + "SELECT grps.*, (CASE WHEN (SELECT name FROM points WHERE id=grps.point_id AND version=grps.last_point_version) IS NOT NULL THEN (SELECT name FROM points WHERE id=grps.point_id AND version=grps.last_point_version) ELSE ( CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags relname WHERE (relname.target_id=grps.point_id AND relname.target_version=grps.last_point_version AND relname.k='name')) ELSE (SELECT name FROM tracks WHERE (tracks.id=grps.point_id AND tracks.version=(SELECT MAX(version) FROM tracks WHERE id=grps.point_id)) ) END ) END) recordname  FROM (SELECT feed_tbl.*, (CASE WHEN (SELECT MAX(version) FROM points WHERE id=feed_tbl.point_id) IS NOT NULL THEN (SELECT MAX(version) FROM points WHERE id=feed_tbl.point_id) ELSE (SELECT MAX(version) FROM relations WHERE id=feed_tbl.point_id) END) last_point_version FROM feed_tbl ) grps ) grps "
          + "LEFT JOIN changesets ON (changesets.id=grps.changeset_id) "
          + "LEFT JOIN selector_map sm ON (sm.target_id = grps.point_id AND sm.target_version = grps.last_point_version ) "
          + "WHERE changesets.user_id != 1 AND changesets.user_id != 9 "
          + "AND (sm.selector_id=" + selector_id + " "
          + " OR (sm.selector_id IS NULL AND grps.eventtype IN (" + EventType.USERNEW.mValue + "," + EventType.USERCRUMB.mValue + "," + EventType.USERUPDATE.mValue + ") )"
          + " )"
          + " AND grps.eventtype IN ('" + TextUtils.join("','", acceptedEventTypeList) + "') "
          + "GROUP BY changesets.user_id, grps.point_id, grps.eventtype, CASE WHEN changesets.committime=0 THEN round(julianday('now', 'unixepoch', 'localtime')+0.5) ELSE round(julianday(changesets.committime*0.001, 'unixepoch', 'localtime')+0.5) END "
          + "ORDER BY " + sortOrder + " "
          + "LIMIT " + limit + " OFFSET " + offset + " "
          + ") grps "
          + "LEFT JOIN users ON (users.id=grps.user_id AND users.version=grps.last_user_version) "
          + "LEFT JOIN points ON (points.id=grps.point_id AND points.version=grps.last_point_version) "
          + "LEFT JOIN mileages mmain ON (mmain.isextratrack=0 AND mmain.selector_id=" + selector_id + " AND mmain.target_id"
          + " = grps.point_id AND mmain.target_version=grps.last_point_version ) "
          + "WHERE (points.deleted IS NULL OR points.deleted='0') AND (mileage_selector_id=" + selector_id + " OR mileage_selector_id IS NULL)";
      }
    } else {
      //Just search
      // Quotes are doubled so the search text stays inside the SQL string literal
      final String escapedSearchQuery = feedSearchQuery.replace("'", "''");
      // Search count. Enabled events are grouped by user, point, type and, for types 4, 5 and 6,
      // tm, otherwise the day number, before any name or selector test. The latest user and point
      // versions and selector_map are joined afterwards. Groups are kept when the display name or
      // recordname contains the search text anywhere and the selector rule holds; SQLite's default
      // LIKE ignores ASCII case.
      rawQueryCount = "SELECT COUNT(*) FROM ("
        + "SELECT (CASE WHEN points.name IS NOT NULL THEN points.name ELSE ( CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags relname WHERE (relname.target_id=grps.point_id AND relname.target_version=grps.last_point_version AND relname.k='name')) ELSE (SELECT name FROM tracks WHERE (tracks.id=grps.point_id AND tracks.version=(SELECT MAX(version) FROM tracks WHERE id=grps.point_id)) ) END ) END) recordname  FROM "
        + "(SELECT "
        + " feed_tbl.point_id, feed_tbl.eventtype, "
        + " (CASE WHEN (SELECT MAX(version) FROM points WHERE id=point_id) IS NOT NULL THEN (SELECT MAX(version) FROM points WHERE id=point_id) ELSE (SELECT MAX(version) FROM relations WHERE id=point_id) END) last_point_version, "
        + " changesets.user_id last_user_id, "
        + " (SELECT MAX(version) FROM users WHERE id=changesets.user_id) last_user_version "
        + " FROM feed_tbl "
        + " LEFT JOIN changesets ON (changeset_id = changesets.id) "
        + " WHERE changesets.user_id != 1 AND changesets.user_id != 9 "
        + " AND eventtype IN ('" + TextUtils.join("','", acceptedEventTypeList) + "') "
        + " GROUP BY changesets.user_id, point_id, eventtype, CASE WHEN eventtype IN (4,5,6) THEN tm ELSE (CASE WHEN changesets.committime=0 THEN round(julianday('now', 'unixepoch', 'localtime')+0.5) ELSE round(julianday(changesets.committime*0.001, 'unixepoch', 'localtime')+0.5) END ) END "
        + ") grps "
        + "LEFT JOIN users ON (users.id=grps.last_user_id AND users.version=grps.last_user_version) "
        + "LEFT JOIN points ON (points.id=grps.point_id AND points.version=grps.last_point_version) "
        + "LEFT JOIN selector_map sm ON (sm.target_id = grps.point_id AND sm.target_version = grps.last_point_version) "
        + "WHERE ( users.displayname LIKE '%" + escapedSearchQuery + "%' "
        + "   OR recordname LIKE '%" + escapedSearchQuery + "%' ) "
        + "AND (sm.selector_id=" + selector_id + " "
        + " OR (sm.selector_id IS NULL AND grps.eventtype IN (" + EventType.USERNEW.mValue + "," + EventType.USERCRUMB.mValue + "," + EventType.USERUPDATE.mValue + ") )"
        + " ) "
        + ")";
      // Search page. The grouping subquery has no ORDER BY or LIMIT; the name match, the selector
      // rule and the deleted-point test all run in the outer WHERE. ORDER BY, LIMIT and OFFSET
      // apply only after that, so paging counts filtered rows. The statement also returns
      // sm.selector_id as selector_id and joins the latest version of the mapped selector.
      rawQuery
        = "SELECT grps.changeset_id _id,"
        + " grps.point_id point_id,"
        + " grps.resource_id resource_id,"
        + " grps.crumb_id crumb_id,"
        + " grps.oldvalue oldvalue,"
        + " grps.newvalue newvalue,"
        + " grps.attributename attributename,"
        + " grps.eventcount eventcount,"
        + " grps.eventtype eventtype,"
        + " grps.changeset_id changeset_id,"
        + " grps.committime committime,"
        + " grps.user_id user_id,"
        + " users.displayname displayname,"
        + " users.gender gender,"
        + " grps.tm,"

        + "(CASE WHEN points.name IS NOT NULL THEN points.name ELSE ( CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags relname WHERE (relname.target_id=grps.point_id AND relname.target_version=grps.last_point_version AND relname.k='name')) ELSE (SELECT name FROM tracks WHERE (tracks.id=grps.point_id AND tracks.version=(SELECT MAX(version) FROM tracks WHERE id=grps.point_id)) ) END ) END) recordname,"
        + "         (CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags WHERE tags.target_id=grps.point_id AND tags.target_version=grps.last_point_version AND tags.k='late6') ELSE points.late6 END) late6,"
        + "         (CASE WHEN grps.eventtype BETWEEN 14 AND 17 THEN (SELECT v FROM tags WHERE tags.target_id=grps.point_id AND tags.target_version=grps.last_point_version AND tags.k='lone6') ELSE points.lone6 END) lone6,"
        + "         0 accuracym,"
        + "         (SELECT group_concat(tags.k,\"" + Constants.RECORD_SEPARATOR_STRING + "\") FROM tags WHERE target_id=grps.point_id AND target_version=grps.last_point_version) ks,"
        + "         (SELECT group_concat(tags.v,\"" + Constants.RECORD_SEPARATOR_STRING + "\") FROM tags WHERE target_id=grps.point_id AND target_version=grps.last_point_version) vs,"
        + "         mmain.selector_id mileage_selector_id, mmain.mileagee5 mainmileagee5, mmain.milesfromtraile5 mainmilesfromtraile5, mmain.bearingfromtraile6 mainbearingfromtraile6,"
        + "         sm.selector_id selector_id"

        + "        FROM "
        + "  ( "
        + "SELECT"
        + " point_id,"
        + " resource_id,"
        + " crumb_id,"
        + " group_concat(IFNULL(oldvalue,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") oldvalue,"
        + " group_concat(IFNULL(newvalue,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") newvalue,"
        + " group_concat(IFNULL(attributename,\"\"),\"" + Constants.RECORD_SEPARATOR_STRING + "\") attributename,"
        + " COUNT(eventtype) eventcount,"
        + "         eventtype,"
        + "         (CASE WHEN (SELECT MAX(version) FROM points WHERE id=point_id) IS NOT NULL THEN (SELECT MAX(version) FROM points WHERE id=point_id) ELSE (SELECT MAX(version) FROM relations WHERE id=point_id) END) last_point_version,"
        + "         (SELECT MAX(version) FROM users WHERE id=changesets.user_id) last_user_version,"
        + "         changesets.id changeset_id, changesets.user_id user_id, changesets.committime,"
        + "         (CASE WHEN eventtype IN (4,5,6) THEN tm ELSE 0 END) tm,"
        + "         CASE WHEN changesets.committime=0 THEN round(julianday('now', 'unixepoch', 'localtime')+0.5) ELSE round(julianday(changesets.committime*0.001, 'unixepoch', 'localtime')+0.5) END daysago "
        + "FROM "
        + "feed_tbl"
        + " LEFT JOIN changesets ON (feed_tbl.changeset_id = changesets.id) "
        + "WHERE changesets.user_id != 1 AND changesets.user_id != 9 "
        + "AND eventtype IN ('" + TextUtils.join("','", acceptedEventTypeList) + "') "
        + "GROUP BY changesets.user_id, point_id, eventtype, CASE WHEN tm!=0 THEN tm ELSE (CASE WHEN committime=0 THEN round(julianday('now', 'unixepoch', 'localtime')+0.5) ELSE round(julianday(committime*0.001, 'unixepoch', 'localtime')+0.5) END) END "

        + ") grps "
        + "LEFT JOIN users ON (users.id=grps.user_id AND users.version=grps.last_user_version) "
        + "LEFT JOIN points ON (points.id=grps.point_id AND points.version=grps.last_point_version) "
        + "LEFT JOIN selector_map sm ON (sm.target_id = grps.point_id AND sm.target_version = grps.last_point_version ) "
        + "LEFT JOIN selectors ON (selectors.id = sm.selector_id AND selectors.version=(SELECT MAX(version) FROM selectors WHERE id=sm.selector_id) ) "

        + "LEFT JOIN mileages mmain ON (mmain.isextratrack=0 AND mmain.selector_id=" + selector_id + " AND mmain.target_id=grps.point_id AND mmain.target_version=grps.last_point_version ) "

        + "WHERE (points.deleted IS NULL OR points.deleted='0') AND (sm.selector_id=" + selector_id + " "
        + " OR (sm.selector_id IS NULL AND eventtype IN (" + EventType.USERNEW.mValue + "," + EventType.USERCRUMB.mValue + "," + EventType.USERUPDATE.mValue + ") )"
        + " ) "
        + "AND (recordname LIKE '%" + escapedSearchQuery + "%' "
        + "OR users.displayname LIKE '%" + escapedSearchQuery + "%')"
        + "ORDER BY " + sortOrder + " LIMIT " + limit + " OFFSET " + offset + " ";
    }

    // Both statements reach the provider as the "rawquery" parameter of the base content URI.
    // appendQueryParameter encodes the text, so quotes and separator characters inside the SQL
    // survive the URI.
    final Uri uricount = MasterContract.BASE_CONTENT_URI.buildUpon()
      .appendQueryParameter("rawquery", rawQueryCount)
      .build();
    final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon()
      .appendQueryParameter("rawquery", rawQuery)
      .build();

    // count stays 0 when the count cursor is null, closed or has no row.
    int count = 0;
    Cursor cursorCount = null;
    Cursor cursor = null;

    // Inherited query fields are set before the first super call: only the URI carries the
    // statement, with no projection, selection, arguments or sort, a limit of -1 and an offset of
    // 0.
    mUri = uricount;
    mProjection = null;
    mSelection = null;
    mSelectionArgs = null;
    mSortOrder = "";
    mLimit = -1;
    mOffset = 0;

    // The count must run before the fields are switched to the page URI below.
    cursorCount = super.loadInBackground();
    // Only the single COUNT(*) value is kept, so the cursor is closed here.
    if (cursorCount != null && !cursorCount.isClosed() && cursorCount.moveToFirst()) {
      count = cursorCount.getInt(0);
      cursorCount.close();
    }
    // Only the URI and sort are set again. Projection, selection, arguments, limit and offset keep
    // the values set above, so the page relies on the LIMIT and OFFSET inside its own SQL.
    mUri = uri;
    mSortOrder = "";
    // The page cursor may be null, which getFilterMap and the wrapper receive as is.
    cursor = super.loadInBackground();

    // For a non-empty cursor this is the identity map, for example {0, 1, 2} for three rows. A
    // null or empty cursor gives null.
    final int[] filterMap = getFilterMap(cursor);

    // count is the grouped total before paging, while cursor holds at most limit rows; the wrapper
    // receives both together with the window that produced the page.
    return new FilteredCursorWrapperWCount(cursor, filterMap, count, offset, limit);
  }

  @Override
  protected void onReset() {
    super.onReset();
    // super.onReset runs first, then the observer is removed. Registration happens only in the
    // constructor, so a reset loader no longer hears feed notifications.
    MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
  }

  /**
   * Walks every row from first to last and records its position, so no row is left out. The cursor
   * is left after its last row.
   */
  private static int[] getFilterMap(Cursor cursor) {
    int[] ret = null;
    // A null or zero-row cursor returns null without moving the cursor.
    if (cursor != null && cursor.getCount() != 0) {
      final List<Integer> res = new ArrayList<Integer>(cursor.getCount());
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        res.add(Integer.valueOf(cursor.getPosition()));
        cursor.moveToNext();
      }
      if (res.size() > 0) {
        ret = new int[res.size()];
        for (int i = 0; i < res.size(); i++)
          ret[i] = (res.get(i)).intValue();
      }
    }
    return ret;
  }

  /**
   * A non-static inner class, so onChange can call onContentChanged on the enclosing loader.
   */
  private final class FeedContentObserver extends ContentObserver {

    FeedContentObserver() {
      // new Handler() binds to the looper of the thread constructing the loader, and callbacks are
      // dispatched there. A thread with no looper makes this constructor throw.
      super(new Handler());
    }

    @Override
    public final boolean deliverSelfNotifications() {
      // Returning false declines change notifications caused by this observer itself.
      return false;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
      // A null URI or any other URI is ignored. Loader.onContentChanged starts a new load if the
      // loader is started, and otherwise marks the content as changed for later.
      if (uri != null && uri.equals(MasterContract.FEED_NOTIFICATION_URI)) {
        onContentChanged();
      }
    }
  }
}
