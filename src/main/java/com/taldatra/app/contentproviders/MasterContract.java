/*
 * Catalogue of the master provider's content URIs, all built under one authority, together with
 * column projections, sort clauses and the sets of URIs to notify after a write. Each nested class
 * groups one table or view's URI with its columns. Several notify sets name other classes' URIs,
 * so a change in one place also signals the views that show it; for example, a ResourceMap change
 * reaches Feed, ResourceDetail and both image views. The Points, Tags and Users notify methods
 * narrow a URI to a single row when an id is present.
 */
package com.taldatra.app.contentproviders;

import android.content.ContentUris;
import android.net.Uri;

import com.google.common.base.Optional;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.SortEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Content URIs and projections of the local database
public final class MasterContract {
	/**
	 * Every other member is static, so the single instance carries no data of its own.
	 */
	private static MasterContract sInstance = null; 
	private MasterContract(){}

	// Lazily created singleton
	public static MasterContract getInstance() {
		if (sInstance == null)
			sInstance = new MasterContract();

		return sInstance;
	}

	/**
	 * Every URI below derives from this authority, so changing it moves the whole contract.
	 */
	public static final String AUTHORITY = Constants.AUTHORITY_MASTER;

	public static final Uri   BASE_CONTENT_URI   = Uri.parse("content://" + AUTHORITY);        // Base URI for content provider

	// Notification URIs; the 'or' query parameter names a further URI to notify
	public static final Uri   TRACKS_NOTIFICATION_URI   = BASE_CONTENT_URI.buildUpon().appendPath("tracks").appendQueryParameter("or", BASE_CONTENT_URI.buildUpon().appendPath("users").build().toString()).build();
	/**
	 * Unlike its two neighbours, it has no path segment and carries the literal value "anything"
	 * rather than another URI.
	 */
	public static final Uri   FEED_NOTIFICATION_URI   = BASE_CONTENT_URI.buildUpon().appendQueryParameter("or", "anything").build();
	public static final Uri   BROWSE_NOTIFICATION_URI   = BASE_CONTENT_URI.buildUpon().appendPath("points").appendQueryParameter("or", BASE_CONTENT_URI.buildUpon().appendPath("users").build().toString()).build();

	// Content URIs whose records use proxy ids
	public static final List<Uri> proxyIDuris = new ArrayList<Uri>() {{
		// These equal the CONTENT_URI of Points, Resources, Users, Changesets and Crumbs, because
		// each is built the same way from the base URI.
		add(BASE_CONTENT_URI.buildUpon().appendPath("points").build());
		add(BASE_CONTENT_URI.buildUpon().appendPath("resources").build());
		add(BASE_CONTENT_URI.buildUpon().appendPath("users").build());
		add(BASE_CONTENT_URI.buildUpon().appendPath("changesets").build());
		add(BASE_CONTENT_URI.buildUpon().appendPath("crumbs").build());
	}} ;

	public static final class AnalyticsSubmit {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("analytics_submit").build();
	}

	public static final class Tracks { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("tracks").build();
		
        /**
         * id is aliased to _id, the column name Android cursor adapters look up; the other columns
         * keep their table names.
         */
        public static final String PROJECTION_ALL[] = { 
	        	"id _id",
	        	"version",
	        	"changeset_id",
	        	"owner_id",
	        	"name",
	        	"description",
                "swlate6",
                "swlone6",
                "nelate6",
                "nelone6"
        };
        
		/**
		 * Each fixed notify set here and below is an anonymous HashSet subclass filled in its
		 * instance initializer.
		 */
		public static final Set<Uri> URIS_TO_NOTIFY = new HashSet<Uri>() {{ add(CONTENT_URI);} };
	}

	public static final class Votes {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("votes").build();
        public static final String ALL_PROJECTION[] = { 
	        	"id _id",
	        	"target_id",
	        	"target_version",
	        	"vote_type",
	        	"value",
	        	"tm",
        	};
	}

	public static final class UserLocationHistories {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("histories").build();
	}
	
	public static final class PathPointsMap { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("path_points_map").build();
	}

	public static final class PathPoints { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("path_points").build();
	}

	public static final class PathsMap { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("paths_map").build();
		public static final Set<Uri> URIS_TO_NOTIFY = new HashSet<Uri>() {{ add(Tracks.CONTENT_URI); } } ;	// also tell Tracks that changed
	}

	public static final class CrumbsMap { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("crumbs_map").build();
		public static final Set<Uri> URIS_TO_NOTIFY = new HashSet<Uri>() {{ add(Tracks.CONTENT_URI); } } ;	// also tell Tracks that changed
	}
	

	public static final class Paths { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("paths").build();
	}

	public static final class Crumbs { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("crumbs").build();
        public static final String ALL_PROJECTION[] = { 
	        	"id _id",
	        	"late6",
	        	"lone6",
	        	"eleme2",
	        	"tm",
	        	"speed",
	        	"bearing",
	        	"accuracym",
	        	"satellites",
	        	"provider",
	        	"deleted",
	        	"dirty"};
	}

	public static final class Changesets {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("changesets").build();
        public static final String PROJECTION_ALL[] = { 
	        	"id _id",
	        	"user_id",
	        	"createtime",
	        	"closetime",
	        	"committime",
	        	"minlate6",
	        	"maxlate6",
	        	"minlone6",
	        	"maxlone6",
	        	"numchanges"};
	}
	
	public static final class MileagesystemsWImage { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("mileagesystems_w_image").build();

		/**
		 * This projection has no aggregate column and keeps id unaliased, so its cursors expose id
		 * rather than _id.
		 */
		public static final String[] PROJECTION_ALL_MAX_VERSION = { 
				"id",
				"parent_selector_id",
				"shortname",
				"longname",				
				"width_px",
				"height_px",
				"sizebytes",
				"data"};
	}

	public static final class TrailsWImage { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("trails_w_image").build();

		/**
		 * It has the same columns as the mileage-system projection except parent_selector_id and
		 * data, so no image bytes are read.
		 */
		public static final String[] PROJECTION_ALL_MAX_VERSION = { 
				"id",
				"shortname",
				"longname",				
				"width_px",
				"height_px",
				"sizebytes"};
	}

	public static final class SelectorMap { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("selector_map").build();
		public static final Set<Uri> URIS_TO_NOTIFY = new HashSet<Uri>() {{ add(CONTENT_URI); } } ;
	}
	
	public static final class Selectors { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("selectors").build();
		/**
		 * The aggregate is returned as maxversion alongside the plain version column, so both
		 * names appear in the cursor.
		 */
		public static final String[] PROJECTION_ALL_MAX_VERSION = { "id",
			"version",
			"MAX (version) maxversion",
			"changeset_id",
			"shortname",
			"longname",
			"deleted"
			};
				
		/**
		 * Besides its own URI, a selector change signals both image views.
		 */
		public static final Set<Uri> URIS_TO_NOTIFY = new HashSet<Uri>() {{ add(CONTENT_URI); add(TrailsWImage.CONTENT_URI); add(MileagesystemsWImage.CONTENT_URI); } } ;
	}
	
	public static final class Downloads { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("downloads").build();
		public static final String[] PROJECTION_ALL_MAX_VERSION = {"selector_id", 
			"map_id", 
			"sku", 
			"downloadordelete" };
		public static final Set<Uri> URIS_TO_NOTIFY = new HashSet<Uri>() {{ add(CONTENT_URI); } } ;
	}

	public static final class Sync { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("sync").build();
        /**
         * MAX(version) is aliased back to version, so callers read the aggregate under the
         * ordinary column name.
         */
        public static final String PROJECTION_ALL_MAX_VERSION[] = {
        	"id",
        	"MAX(version) version",
        	"changeset_id",
        	"selector_id",
        	"datatype",
        	"filename",
        	"shortname",
        	"longname",
        	"recordsavailable",
        	"bytesavailable",
        	"max_changeset_id",
        	"lastsync_changeset_id",
        	"deleted"
        	};
		/**
		 * A sync change signals the trails image view but not the mileage-system one.
		 */
		public static final Set<Uri> URIS_TO_NOTIFY = new HashSet<Uri>() {{ add(CONTENT_URI); add(TrailsWImage.CONTENT_URI); } } ;
	}

	public static final class RelationMembers { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("relation_members").build();
        public static final String PROJECTION_ALL[] = { 
	        	"node_id",
	        	"changeset_id",
	        	"relation_id",
	        	"relation_version",
	        	"member_role",
	        	"member_type",
	        	"sequence_id",
	        	"deleted" };
	}

	public static final class Relations { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("relations").build();
	}

	public static final class RecentSearches {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("recent_searches").build();
	}

	public static final class Points { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("points").build();	

		// URIs to notify when points change, narrowed to the given id when present
    	public static Set<Uri> URIS_TO_NOTIFY(Optional<Long> id) {
  		    Set<Uri> ret = new HashSet<Uri>();
    		if (!id.isPresent()) {
    			ret.add(CONTENT_URI);
    			ret.add(MasterContract.Feed.CONTENT_URI);
    			ret.add(MasterContract.ResourceDetail.CONTENT_URI);
    		} else {
    			ret.add(ContentUris.withAppendedId(CONTENT_URI, id.get()));
    			ret.add(MasterContract.Feed.CONTENT_URI);
    			ret.add(ContentUris.withAppendedId(MasterContract.ResourceDetail.CONTENT_URI, id.get()));
    		}
			return ret;
    	}

	} 
	
	public static final class Mileages { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("mileages").build();
		public static final Set<Uri> URIS_TO_NOTIFY = new HashSet<Uri>() {{ add(CONTENT_URI); } } ;
	} 
	
	public static final class Tags { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("tags").build();	
        /**
         * rowid, not an id column, is what becomes _id here.
         */
        public static final String PROJECTION_ALL[] = { 
	        	"rowid _id",
	        	"target_id",
	        	"target_version",
	        	"changeset_id",
	        	"k",
	        	"v",
	        	"deleted"};

    	/**
    	 * Only the tags URI is notified: an absent id gives .../tags, and id 7 gives .../tags/7.
    	 */
    	public static Set<Uri> URIS_TO_NOTIFY(Optional<Long> id) {
    		Set<Uri> ret = new HashSet<Uri>();
    		if (!id.isPresent()) {
    			ret.add(CONTENT_URI);
    		} else {
    			ret.add(ContentUris.withAppendedId(CONTENT_URI, id.get()));
    		}
			return ret;
    	}
	} 
	
	public static final class Feed {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("feed_tbl_view").build();	

		/**
		 * changeset_id serves as the cursor's _id, and tm is the constant 0 rather than a value
		 * read from a table.
		 */
		public static final String[] PROJECTION_ALL = {"changeset_id _id", 
				"point_id", 
				"user_id", 
				"crumb_id",
				"resource_id", 
				"displayname", 
				"gender",
				"committime", 
				"oldvalue", 
				"newvalue", 
				"recordname",
				"attributename", 
				"eventcount", 
				"eventtype",
				"ks",
				"vs",
				"late6", 
				"lone6",
				"accuracym", 
				"0 tm",
				"mainmileagee5",
				"mainmilesfromtraile5",
				"mainbearingfromtraile6"};
		
		
		/**
		 * Returns an SQL ORDER BY clause. BY_MILEAGE and BY_DISTANCE give the same clause, and any
		 * other value, including null, falls through to the last changeset-based ordering. Every
		 * branch before that last one qualifies columns with grps., so the query it is appended to
		 * must have a source aliased grps.
		 */
		public static String sort(SortEnum sort_type) {
			// In BY_TIME and BY_HIKER_NAME a negative changeset id is raised past 9999999999999:
			// id -3 becomes 9999999999999 + 3 = 10000000000002, so under DESC these rows come
			// first and more negative ids rank higher. BY_RECORD_NAME and the default clause map
			// every negative id to 9999999999999, so those rows tie on that key. CAST AS INTEGER
			// makes each CASE result compare as a number.
			return (sort_type == SortEnum.BY_TIME ?		// pending changesets first, then by crumb time or commit time
				"CAST(CASE WHEN grps.changeset_id<0 THEN 9999999999999-grps.changeset_id" +
				" ELSE (CASE WHEN tm IS NOT NULL AND tm>0 THEN tm ELSE committime END) END " +
				"AS INTEGER) DESC, " +
					"point_id DESC, " +
					"eventtype DESC, " +
					"grps.changeset_id DESC": sort_type == SortEnum.BY_HIKER_NAME ?
							// sorted by hiker name, then changeset, then event type descending
				"displayname COLLATE NOCASE ASC, " +
					"CAST(CASE WHEN grps.changeset_id<0 THEN 9999999999999-grps.changeset_id" +
					" ELSE grps.changeset_id END " +
					"AS INTEGER) DESC, " +
					"grps.eventtype DESC": sort_type == SortEnum.BY_RECORD_NAME ? 
							// events with a record name first, alphabetically, then by changeset descending
				"recordname IS NOT NULL DESC, " +
					"recordname COLLATE NOCASE ASC, " +
					"CAST(CASE WHEN grps.changeset_id<0 THEN 9999999999999 ELSE grps.changeset_id END " +
					"AS INTEGER) DESC" : sort_type == SortEnum.BY_MILEAGE ?		// rough trail order
				"mainmileagee5 ASC": sort_type == SortEnum.BY_DISTANCE  ?		// trail order
				"mainmileagee5 ASC":
					// otherwise by changeset, then hiker name and record name descending
				"CAST(CASE WHEN changeset_id<0 THEN 9999999999999 ELSE changeset_id END " +
				"AS INTEGER) DESC, " +
					"displayname DESC, " +
					"recordname COLLATE NOCASE DESC");
		}
	}

	public static final class ResourceDetail {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("resource_detail").build();	

        /**
         * id becomes _id and MAX(version) keeps the name version, so this cursor can back an
         * adapter while still showing the newest version.
         */
        public static final String PROJECTION_ALL_MAX_VERSION[] = { 
	        		"id _id",
	        		"MAX(version) version",
	        		"owner_id",
	        		"target_id",
	        		"target_version",
	        		"deleted",
	        		"mime",
	        		"width_px",
	        		"height_px",
	        		"sizebytes",
	        		"data",
	        		"committime",
	        		"displayname",
	        		"userphotopreview",
	        		"voter_user_id_list",
	        		"vote_type_list",
	        		"vote_is_set_list"
	        	};
	}

	public static final class ResourcesForTarget { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("resources_for_target").build();	
        /**
         * Identical to the max-version projection below, except that version is read directly
         * instead of through MAX(version).
         */
        public static final String PROJECTION_ALL[] = { 
	        		"target_id",
	        		"target_version",
	        		"id",
	        		"version",
	        		"changeset_id",
	        		"deleted",
	        		"target_id",
	        		"mime",
	        		"width_px",
	        		"height_px",
	        		"sizebytes",
	        		"data" 
	        };
        
        public static final String PROJECTION_ALL_MAX_VERSION[] = {
	        		"target_id",
	        		"target_version",
	        		"id",
	        		"MAX(version) version",
	        		"changeset_id",
	        		"deleted",
	        		"target_id",
	        		"mime",
	        		"width_px",
	        		"height_px",
	        		"sizebytes",
	        		"data" };
	}
	
	public static final class ResourceMap { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("resource_map").build();
		/**
		 * A map change signals every view that shows resources, but unlike Resources it does not
		 * notify the resources URI itself.
		 */
		public static final Set<Uri> URIS_TO_NOTIFY = new HashSet<Uri>() {{ add(ResourcesForTarget.CONTENT_URI); add(ResourceDetail.CONTENT_URI); add(Feed.CONTENT_URI); add(TrailsWImage.CONTENT_URI); add(MileagesystemsWImage.CONTENT_URI); } } ;
	}
	
	public static final class Resources { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("resources").build();
        public static final String PROJECTION_ALL[] = { 
        		"id",
        		"version",
        		"changeset_id",
        		"owner_id",
        		"deleted",
        		"mime",
        		"width_px",
        		"height_px",
        		"sizebytes",
        		"data",
        		"dirty",
        		"data_version" };
        /**
         * The columns match PROJECTION_ALL in name and order, but data comes back as NULL, so
         * previews get the same cursor layout without the stored bytes.
         */
        public static final String PROJECTION_PREVIEW_NODATA[] = { 
        		"id",
        		"version",
        		"changeset_id",
        		"owner_id",
        		"deleted",
        		"mime",
        		"width_px",
        		"height_px",
        		"sizebytes",
        		"NULL data",
        		"dirty",
        		"data_version"};
		public static final Set<Uri> URIS_TO_NOTIFY = new HashSet<Uri>() {{ add(CONTENT_URI); add(ResourcesForTarget.CONTENT_URI); add(ResourceDetail.CONTENT_URI); add(Feed.CONTENT_URI); add(TrailsWImage.CONTENT_URI); add(MileagesystemsWImage.CONTENT_URI); } } ;
	}
	
	public static final class Users { 
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("users").build();
		/**
		 * The aggregate is aliased back to version, as in Sync.
		 */
		public static final String[] PROJECTION_ALL_MAX_VERSION = {
				"id",
				"MAX (version) version",
        		"changeset_id",
        		"privilege_map",
        		"displayname",
        		"gender",
        		"deleted",
        		"badges",
        		"reputation" };

    	/**
    	 * Only the users URI is narrowed: id 5 gives .../users/5, while ResourceDetail and Feed
    	 * are always notified in full, unlike Points, which narrows ResourceDetail as well.
    	 */
    	public static Set<Uri> URIS_TO_NOTIFY(Optional<Long> id) {
  		    Set<Uri> ret = new HashSet<Uri>();
    		if (!id.isPresent()) {
    			ret.add(CONTENT_URI);
    			ret.add(ResourceDetail.CONTENT_URI);
    			ret.add(MasterContract.Feed.CONTENT_URI);
    		} else {
    			ret.add(ContentUris.withAppendedId(CONTENT_URI, id.get()));
    			ret.add(ResourceDetail.CONTENT_URI);
    			ret.add(MasterContract.Feed.CONTENT_URI);
    		}
			return ret;
    	}
	}
}
