/*
 * Builds and filters a hierarchical list: loadTree reads track, town and point cursors into a tree
 * of TreeNode objects whose values are DataHolder subclasses, and getFilteredCursor flattens the
 * visible part of that tree into a one-column MatrixCursor. Under an invisible root, towns are
 * ordered by their selected access point and separated by segment nodes. Town points hang under
 * their towns, other points under the segment whose mileage range holds them, and extra tracks are
 * spliced in after the junction points that join them. Filtering reads the collapse map, search
 * query and tag filters from shared preferences, and its helpers share mFlatList, mRunningCount
 * and mNumSearchResults. loadTree must run before getFilteredCursor; the editing methods do
 * nothing while mRoot is null.
 */
package com.taldatra.app.adapters.lists;

import android.database.Cursor;
import android.util.Pair;
import android.util.SparseArray;

import com.google.common.base.Optional;
import com.taldatra.app.asynctasks.ComputeWalkMileagesTask;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.filtering.MatrixCursor;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Enums.TreeCardTypeEnum;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.StringUtils.FastSplitter;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.links.SpanStringConverter;
import com.taldatra.hamp.type.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class Tree {
	/**
	 * Invisible root created by loadTree with a null value; every method that casts a node's
	 * mValue compares against mRoot first, so the root is never cast. Its direct children are only
	 * town and segment nodes.
	 */
	TreeNode mRoot;
	/**
	 * Maps display position to node. Keys run 0, 1, 2 ... in insertion order, so valueAt(i) yields
	 * rows top to bottom. The map is replaced, not cleared, at the start of each filtering pass
	 * and again before pruning.
	 */
	SparseArray<TreeNode> mFlatList = new SparseArray<TreeNode>();
	/**
	 * Next free key in mFlatList; incremented on each put so positions stay contiguous.
	 */
	int mRunningCount = 0;
	/**
	 * Scratch result reused for every node in calcPositionToTreeNodeMap. Each node's evaluation
	 * writes both fields before they are read, so values from the previous node never leak
	 * through.
	 */
	KeepRowResult mKeepRowResult = new KeepRowResult();
	/**
	 * Count of nodes whose name or description matched the search in the last getFilteredCursor
	 * call. It includes matches inside collapsed branches and matches removed by the tag filter.
	 */
	int mNumSearchResults = 0;
	
	/**
	 * One splitter shared by isJunction and isTownAccess; each call re-points it with setStr
	 * before scanning, so those calls must not interleave.
	 */
	private final FastSplitter FAST_SPLITTER_KS = new FastSplitter();

	/**
	 * Base value stored in every non-root TreeNode. mType tells callers which subclass mValue can
	 * be cast to, and mId is the key looked up in the collapse map and by the find and delete
	 * methods.
	 */
	public class DataHolder {
		TreeCardTypeEnum mType;
		long mId;
		public DataHolder(TreeCardTypeEnum type, long id) {
			mType = type; 
			mId = id;
		}
	}
	
	/**
	 * Point holder with extra fields. The search in calcPositionToTreeNodeMap reads the inherited
	 * name and description when the card type is USERS.
	 */
	public final class UserDataHolder extends PointDataHolder {
		public float mAccuracym; 
		public long mTm;
		
		public UserDataHolder(TreeCardTypeEnum type, long id) {
			super(type, id);
		}
	}
	
	/**
	 * Value of point nodes, whether under a town, a segment or an extra track. mMainmileagee5
	 * holds the walk-converted mileage when convertMileageForWalk yields one, except for town
	 * points, which take the raw column value.
	 */
	public class PointDataHolder extends DataHolder {
		public PointDataHolder(TreeCardTypeEnum type, long id) {
			super(type, id);
		}
		
		public String      mName; 
		String             mDescription;
		public int         mLatE6;
		public int         mLonE6;
		public int         mElemE2;
		public boolean     mHasMainMileage;
		public int         mMainmileagee5;
		public int         mMainmilesfromtraile5;
		public int         mMainbearingfromtraile6;
		public boolean     mHasExtraMileage;
		public int         mExtramileagee5;
		public int         mExtramilesfromtraile5;
		public int         mExtrabearingfromtraile6;
		String             mKs;
		String             mVs;
		long 			   mVersion;
		// Used for sorting points within a town
		Optional<Pair<Attribute, Boolean>> mSingleAttributeForInTownSorting;
		
		// Track ids of the trails that join at this point
		List<Long> mJunctionTrailIDs;
		/**
		 * Attributes parsed from ks and vs, read by the tag filter. Copies of one town point
		 * placed under several town nodes share a single set instance.
		 */
		SortedSet<Pair<Attribute, Boolean>> mAttributeSet; 
	}
	
	/**
	 * Value of an extra-track node. Its main and extra mileage fields are copied from the junction
	 * point it is inserted after, while its bounding box comes from the track row.
	 */
	public final class TrackDataHolder extends DataHolder {
		String mName;
		String mDescription;
		int mSwLatE6;
		int mSwLonE6;
		int mNeLatE6;
		int mNeLonE6;
		boolean mHasMainMileage;
		int mMainmileagee5;
		int mMainmilesfromtraile5;
		int mMainbearingfromtraile6;
		boolean mHasExtraMileage;
		int mExtramileagee5;
		int mExtramilesfromtraile5;
		int mExtrabearingfromtraile6;
		long mVersion;

		public TrackDataHolder(TreeCardTypeEnum type, long id) { super(type, id); }
	}
	
	/**
	 * Value of a node placed between two consecutive visible towns. Points whose mileage falls in
	 * the half-open range (mMileageE5Start, mMileageE5End] become its children. mHiddenTowns lists
	 * the ids of hidden towns skipped since the previous segment.
	 */
	public final class SegmentDataHolder extends DataHolder {
		List<Long> mHiddenTowns;
		long mTownIdStart; 
		long mTownIdEnd;
		int mMileageE5Start;
		int mMileageE5End;
		String mTitleTown1;
		String mTitleTown2;
		public SegmentDataHolder(TreeCardTypeEnum type, long id) {
			super(type, id);
		}
	}
	
	/**
	 * Value of a town node. Town ordering in loadTree depends on mSelectedTownAccessPoint, which
	 * must be non-null and match an entry of mTownAccessPoints by point id.
	 */
	public final class TownDataHolder extends DataHolder {
		String             mName; 
		String             mDescription;
		int                mLatE6;
		int                mLonE6;
		int                mElemE2;
		boolean            mHasMainMileage;
		int                mMainmileagee5;
		int                mMainmilesfromtraile5;
		int                mMainbearingfromtraile6;
		float              mTsize;
		SortedSet<TownAccessPoint> mTownAccessPoints;
		TownAccessPoint mSelectedTownAccessPoint;
		long mVersion;
		long mPhotoId;
		long mPhotoDataVersion;
		
		public TownDataHolder(TreeCardTypeEnum type, long id) { super(type, id); }
	}
	
	/**
	 * Pairs a town with a trail point from which the town is reached, built from the point's ta
	 * and td tags.
	 */
	public final class TownAccessPoint {
		final long mTownId;
		final String mTownAccessDirections;
		/**
		 * Left non-final because loadTree overwrites it with the town's own distance from trail
		 * after the access point has been built with 0.
		 */
		int mTownDistanceFromTraile5;
		final long mPointId;
		final int mPointMainmileagee5;
		public final String mPointTitle;
		public final int mSmallIconRes;
		
		public TownAccessPoint(long townId, String townAccessDirections, int townDistanceFromTraile5, long pointId, int poinstMainmileagele5, String pointTitle, int smallIconRes) {
			mTownId = townId;
			mTownAccessDirections = townAccessDirections;
			mTownDistanceFromTraile5 = townDistanceFromTraile5;
			mPointId = pointId;
			mPointMainmileagee5 = poinstMainmileagele5;
			mPointTitle = pointTitle;
			mSmallIconRes = smallIconRes;
		}		
	}
	
	// Sort by lowest mainline mileage, then if same mainline mileage sort by lowest distance from traile
	private static Comparator<TownAccessPoint> sTownAccessPointComparator = new Comparator<TownAccessPoint>() {
		@Override
	    public int compare(TownAccessPoint t0, TownAccessPoint t1) {
			// Example: two access points both at mileage 500000, with distances 2000 and 3500,
			// order by distance. The point id breaks any remaining tie, so the TreeSet keeps
			// distinct points. An access point equal on all three keys counts as a duplicate and
			// is not added.
			if (t0.mPointMainmileagee5 == t1.mPointMainmileagee5) {
				int c = Integer.compare(t0.mTownDistanceFromTraile5, t1.mTownDistanceFromTraile5);
				return c != 0 ? c : Long.compare(t0.mPointId, t1.mPointId);
			}
			return Integer.compare(t0.mPointMainmileagee5, t1.mPointMainmileagee5);
	    }
	};

	// Sort by the selected access point's mainline mileage, then by its distance from traile.
	// If an access point is missing, fall back to the town's mainline mileage.
	private static Comparator<TownDataHolder> sTownDataHolderComparator = new Comparator<TownDataHolder>() {
		@Override
	    public int compare(TownDataHolder t0, TownDataHolder t1) {
			
			// Both holders must have a selected access point, or this throws NullPointerException.
			long t0accessPointId = t0.mSelectedTownAccessPoint.mPointId;
			long t1accessPointId = t1.mSelectedTownAccessPoint.mPointId;
			
			TownAccessPoint t0AccessPoint = null;
			// Looks up the selected point by id in the town's own set; the ordering then uses that
			// entry's mileage and distance.
			for(TownAccessPoint tap : t0.mTownAccessPoints) {
				if (tap.mPointId == t0accessPointId) { t0AccessPoint = tap; break; }
			}
			
			TownAccessPoint t1AccessPoint = null;
			for(TownAccessPoint tap : t1.mTownAccessPoints) {
				if (tap.mPointId == t1accessPointId) { t1AccessPoint = tap; break; }
			}
			
			if (t0AccessPoint != null && t1AccessPoint != null) {			
				if (t0AccessPoint.mPointMainmileagee5 == t1AccessPoint.mPointMainmileagee5) {
					int c = Integer.compare(t0AccessPoint.mTownDistanceFromTraile5, t1AccessPoint.mTownDistanceFromTraile5);
					return c != 0 ? c : Long.compare(t0.mId, t1.mId);
				}
				return Integer.compare(t0AccessPoint.mPointMainmileagee5, t1AccessPoint.mPointMainmileagee5);
			}
			// Town id decides remaining ties, so holders with different town ids never compare
			// equal and both stay in the TreeSet.
			int c = Integer.compare(t0.mMainmileagee5, t1.mMainmileagee5);
			return c != 0 ? c : Long.compare(t0.mId, t1.mId);
	    }
	};

	/**
	 * Rebuilds mFlatList after a search. A node outside any collapsed branch is listed when it
	 * matched itself or when some descendant matched, so ancestors of a hit appear even though
	 * their own text missed. Example: a collapsed town whose point matches is listed, but the
	 * point is not, because the town's collapse state hides its subtree.
	 */
	private void pruneDeadBranches(final TreeNode n, final Map<Long, Boolean> collapseMap, boolean inCollapsedTree) {
		
		if (n != mRoot) {

			// Nodes with any visible descendants are kept
			if (!inCollapsedTree && anyVisibleChildren(n)) {
				mFlatList.put(mRunningCount++, n);
			} else if (!inCollapsedTree && n.mVisible) {
				// Visible nodes without visible descendants are kept too
				mFlatList.put(mRunningCount++, n);
			} 
			// Same default as calcPositionToTreeNodeMap: a node without an explicit false in the
			// collapse map counts as collapsed, which hides its whole subtree from the list.
			long id = ((DataHolder)n.mValue).mId;
			Boolean collapsed = collapseMap.get(id);
			if (collapsed == null || collapsed) {
				inCollapsedTree = true;
			}
		}
		
		// inCollapsedTree is a parameter, so setting it for this node affects only its
		// descendants, not its siblings.
		for(TreeNode child : n.children) {
			pruneDeadBranches(child, collapseMap, inCollapsedTree);
		}
	}

	/**
	 * Depth-first search that stops at the first visible descendant at any depth; a leaf yields
	 * false. Visibility comes from mVisible, set by the preceding calcPositionToTreeNodeMap pass.
	 */
	private boolean anyVisibleChildren(TreeNode node) {
		for(TreeNode child : node.children) {
			if (child.mVisible) {  
				return true;
			} else if (child.children.size() > 0) {
				// Recursive call -- if there are any visible children of child
				// the node is still regarded as having visible children
				if (anyVisibleChildren(child)) { return true; }
			} 
		}
		return false;
	}

	/**
	 * Returns the rows to display and the search hit count. Each call re-reads the preferences, so
	 * a changed query, collapse map or tag filter takes effect on the next call. It needs loadTree
	 * to have set mRoot.
	 */
	public final TreeResult getFilteredCursor() {
		
        // Resets shared state before the recursive pass appends to it.
        mFlatList = new SparseArray<TreeNode>();
		mRunningCount = 0;
		mNumSearchResults = 0;
		

		// Pull these from the shared preferences to avoid constantly calling them
		Map<Long, Boolean> collapseMap = SP.getDef().getLongBooleanMap("COLLAPSE_MAP");
    	// Case insensitive searching -- lowercase both the search query and strings to search in
		String searchQueryLC = SP.getDef().getString("LIST_SEARCH_QUERY","").toLowerCase(Locale.US);
		// An empty set disables tag filtering for points.
		Set<Integer> tagCollection = SP.getDef().getCustomAttributeFilters().getActiveSet();  // hash codes of tag visibility desired

		// Marks every node visible or not, and lists visible nodes outside collapsed branches in
		// depth-first order.
		calcPositionToTreeNodeMap(mRoot, collapseMap, searchQueryLC, tagCollection, false, mKeepRowResult);
		
		if (!TextUtils.isEmpty(searchQueryLC)) {
			// With a query, hidden parents of hits must still show, so the list from the first
			// pass is discarded and rebuilt from the mVisible flags.
			mFlatList = new SparseArray<TreeNode>();
			mRunningCount = 0;
			pruneDeadBranches(mRoot, collapseMap, false);
		}
		
		new StringBuilder("Flat list size=").append(mFlatList.size());
        // One column holding the TreeNode itself, one row per list position.
        MatrixCursor tCursor = new MatrixCursor(new String[]{"object"}, (mFlatList.size()));
        for (int i=0; i < mFlatList.size(); i++) {
        	TreeNode n = mFlatList.valueAt(i);
        	tCursor.addRow(new Object[]{n});
        }
                
		return new TreeResult(tCursor, mNumSearchResults);
	}

	/**
	 * Depth-first pass that decides each node's visibility and collapse state. A row is kept when
	 * it passes the users switch, the search and, for points only, the tag filter. Kept rows
	 * outside collapsed branches are appended to mFlatList in pre-order, so a parent always
	 * precedes its children.
	 */
	private void calcPositionToTreeNodeMap(TreeNode node, final Map<Long, Boolean> collapseMap, final String searchqueryLC, final Set<Integer> tagCollection, boolean inCollapsedTree, KeepRowResult keepRowResult) {
		
		// Process the node then if necessary recurse down the tree
		if (node != mRoot) {
			
			// Remove rows that don't match the search or have no matching tag
			TreeCardTypeEnum cardtype = ((DataHolder)node.mValue).mType;
			// Users are hidden entirely when the FILTER_USERS_ON_OFF preference is false; its
			// default is true.
			if (cardtype == TreeCardTypeEnum.USERS && SP.getDef().getBoolean("FILTER_USERS_ON_OFF", true)==false) {
				keepRowResult.mKeepRow = false;
				keepRowResult.mIsSearchResult = false;

			} else {
				boolean searchMiss = false;
				if (!TextUtils.isEmpty(searchqueryLC)) {
					String name = "", description = "";
					// Other card types, such as segments, keep empty strings, so they never match
					// a non-empty query.
					if (cardtype == TreeCardTypeEnum.POINTS) {
						name = ((PointDataHolder)node.mValue).mName;
						description = ((PointDataHolder)node.mValue).mDescription;
					} else if (cardtype == TreeCardTypeEnum.TOWNS) {
						name = ((TownDataHolder)node.mValue).mName;
						description = ((TownDataHolder)node.mValue).mDescription;
					} else if (cardtype == TreeCardTypeEnum.TRACKS) {
						name = ((TrackDataHolder)node.mValue).mName;
						description = ((TrackDataHolder)node.mValue).mDescription;
					}else if (cardtype == TreeCardTypeEnum.USERS) {
						name = ((UserDataHolder)node.mValue).mName;
						description = ((UserDataHolder)node.mValue).mDescription;
					}
					
					boolean foundName = false;
					boolean foundDescription = false;
					// Substring match on either field; a null or empty field simply does not
					// match.
					if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(searchqueryLC)) {
						foundName = true;
					}
					if (!TextUtils.isEmpty(description) && description.toLowerCase().contains(searchqueryLC)) {
						foundDescription = true;
					}
					if (!foundName && !foundDescription) {
						keepRowResult.mKeepRow = false;
						keepRowResult.mIsSearchResult = false;
						searchMiss = true;
					} else {
						// For hits, mKeepRow is set by the tag check below.
						keepRowResult.mIsSearchResult = true;
					}
			    } else {
					keepRowResult.mIsSearchResult = false;
				}
				
				// Rows that miss the search stay hidden regardless of tags
				if (!searchMiss) {
					// Towns, tracks, segments and users pass without any tag check.
					if (cardtype != TreeCardTypeEnum.POINTS) {
						keepRowResult.mKeepRow = true;
					} else {
						if (tagCollection.size() == 0) {
							keepRowResult.mKeepRow = true;
						} else {
							SortedSet<Pair<Attribute,Boolean>> attribSet = ((PointDataHolder)node.mValue).mAttributeSet;
							boolean found = false;
							// A point passes when any of its attributes is wanted in the matching
							// state. An attribute present as true needs its positive hash code in
							// the active set; one present as false needs its negative hash code.
							// Example: if the set holds only the negative hash of one attribute, a
							// point where that attribute is false is kept, and one where it is
							// true is hidden unless another attribute matches.
							for(Pair<Attribute,Boolean> p : attribSet) {
								// If found and wanted 
								if (p.second && tagCollection.contains(p.first.mHashCodePositive)) {
									found = true;
									break;
								} 
								if (!p.second && tagCollection.contains(p.first.mHashCodeNegative)) {
									found = true;
									break;
								}
							}
							if (!found) {
								keepRowResult.mKeepRow = false;
							} else {
								keepRowResult.mKeepRow = true;
							}
						}
					}
				}
			}
		
			// A kept row under a collapsed ancestor is still marked visible, which lets
			// pruneDeadBranches see it when a search is active.
			if (keepRowResult.mKeepRow) {
				node.mVisible = true;
				if (!inCollapsedTree) {
					mFlatList.put(mRunningCount++, node);
				}
			} else {
				node.mVisible = false;
			}
			
			// Counted even when the hit lies inside a collapsed branch and is not listed.
			if (keepRowResult.mIsSearchResult) { mNumSearchResults++; }
					
			long id = ((DataHolder)node.mValue).mId;
			Boolean collapsed = collapseMap.get(id);
			// Only an explicit false expands a node. Missing ids default to collapsed, so children
			// stay out of the list until expanded.
			if (collapsed != null && collapsed == false) {
				node.mCollapsed = false;
			} else {
				// Nodes are collapsed by default
				node.mCollapsed = true;
				inCollapsedTree = true;
			}
		}
		
		// Recurse
		for(TreeNode child : node.children) {
			// keepRowResult is shared down the recursion; each child overwrites it.
			calcPositionToTreeNodeMap(child, collapseMap, searchqueryLC, tagCollection, inCollapsedTree, keepRowResult);
		}
	}
	
	/**
	 * True when the row's ks key string contains the jx key; only keys are scanned, and values are
	 * not read.
	 */
	private boolean isJunction(Cursor pointCursor) {
		String ks = pointCursor.getString(pointCursor.getColumnIndexOrThrow("ks"));
		if (!TextUtils.isEmpty(ks)) {
			FAST_SPLITTER_KS.setStr(ks);
			while(FAST_SPLITTER_KS.next()) {
				if (FAST_SPLITTER_KS.matches("jx")) {  // jx=4,5,6
					return true;
				}
			}
		}
		return false;
	}

	private boolean isTownAccess(Cursor pointCursor) {
		String ks = pointCursor.getString(pointCursor.getColumnIndexOrThrow("ks"));
		if (!TextUtils.isEmpty(ks)) {
			FAST_SPLITTER_KS.setStr(ks);
			while(FAST_SPLITTER_KS.next()) {
				if (FAST_SPLITTER_KS.matches("ta")) {  // ta=4,5,6
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Track ids listed in the point's jx tag value. The list is empty when the point is not a
	 * junction or the value is missing or empty. Example: jx=4,5,6 yields [4, 5, 6]; a piece that
	 * is not a plain number makes Long.parseLong throw.
	 */
	private List<Long> getJunctionTrackIds(Cursor pointCursor) {
		List<Long> trackIds = new ArrayList<Long>();
		if (isJunction(pointCursor)) {
			String ks = pointCursor.getString(pointCursor.getColumnIndexOrThrow("ks"));
			String vs = pointCursor.getString(pointCursor.getColumnIndexOrThrow("vs"));
			Optional<String> junctionIDs = TagUtils.getStringByKey(Attributes.getInstance().getTags(ks, vs), "jx");
			if (junctionIDs.isPresent() && !TextUtils.isEmpty(junctionIDs.get())) {
				String[] trackIdsArray = junctionIDs.get().split(",");
				if (trackIdsArray != null) {
					for(String s : trackIdsArray) {
						trackIds.add(Long.parseLong(s));
					}
				}
			}
		}
		return trackIds;
	}

	/**
	 * Builds one access point per town id in the point's ta tag. The td tag holds pipe-separated
	 * directions, paired with ids by index. Example: ta=4,5 with td=a|b gives town 4 with a and
	 * town 5 with b; if the counts differ, every access point gets an empty direction. No access
	 * points come back when convertMileageForWalk yields nothing for the point's mileage.
	 */
	private List<TownAccessPoint> getTownAccessPoints(Cursor pointCursor) {
		List<TownAccessPoint> townAccessPoints = new ArrayList<TownAccessPoint>();
		if (isTownAccess(pointCursor)) {
			String ks = pointCursor.getString(pointCursor.getColumnIndexOrThrow("ks"));
			String vs = pointCursor.getString(pointCursor.getColumnIndexOrThrow("vs"));
			List<Tag> list = Attributes.getInstance().getTags(ks, vs);
			int smallIconRes = Attributes.getInstance().getSingleIconResourceSmall(list);
			Optional<String> townAccessIDs = TagUtils.getStringByKey(list, "ta");
			Optional<String> townAccessDirections = TagUtils.getStringByKey(list, "td");
			if (townAccessIDs.isPresent() && !TextUtils.isEmpty(townAccessIDs.get())) {
				
				String[] townIdArray = townAccessIDs.get().split(",");
				String[] townAccessDirectionsArray = null;
				if (townAccessDirections.isPresent() && !TextUtils.isEmpty(townAccessDirections.get())) {
					townAccessDirectionsArray = townAccessDirections.get().split("\\|");
				}
				if (townIdArray != null) {
					long pointId = pointCursor.getLong(pointCursor.getColumnIndexOrThrow("id"));
					String pointTitle = pointCursor.getString(pointCursor.getColumnIndexOrThrow("name"));
					int pointmileagee5 = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainmileagee5"));
					// Placeholder; loadTree replaces it with the town's distance from trail.
					int townDistanceFromTrailE5 = 0;
					Optional<Integer> pointmileagee5opt = ComputeWalkMileagesTask.convertMileageForWalk(pointmileagee5);
					if (pointmileagee5opt.isPresent()) {
						pointmileagee5 = pointmileagee5opt.get();
						String townAccessDirectionsString = "";
						for(int i=0; i < townIdArray.length; i++) {
							townAccessDirectionsString = "";
							if (townAccessDirectionsArray != null && townAccessDirectionsArray.length == townIdArray.length) {
								townAccessDirectionsString = townAccessDirectionsArray[i];
							}
							TownAccessPoint tap = new TownAccessPoint(Long.parseLong(townIdArray[i]), townAccessDirectionsString, townDistanceFromTrailE5, pointId, pointmileagee5, pointTitle, smallIconRes);
							townAccessPoints.add(tap);
						}
					}
				}
			}
		}
		return townAccessPoints;
	}

	/**
	 * Rebuilds the whole tree from the three cursors, replacing mRoot. The order of passes
	 * matters: access points and junctions are collected first, towns are sorted and separated by
	 * segments, town points and segment points are attached, and only then are extra tracks
	 * spliced in after junction nodes, since insertion needs those nodes to exist. Cursors that
	 * are null, closed or empty are skipped. The track cursor is repositioned late in this method,
	 * so it must stay open while this runs.
	 */
	public final void loadTree(Cursor trackCursor, Cursor townCursor, Cursor pointCursor) {
		
		// Create a fake node at the root level -- it won't be drawn to the screen.
		TreeNode rootnode = new TreeNode(null);
		// The root is never drawn or selected; only its descendants become list rows.
		rootnode.mSelectable = false;
		mRoot = rootnode;

		// Maps a town id to the point id of the access point chosen earlier for that town.
		Map<Long, Long> selectedAccessPointsForTown = SP.getDef().getLongLongMap("selectedAccessPointForTown");
		
		// Pairs of extra track id and row position, so the row can be revisited with
		// moveToPosition when the track is placed.
		Set<Pair<Long,Integer>> extraTracksRemaining = new HashSet<Pair<Long,Integer>>()  ;

		// Pull out extra trail IDs -- some of these will be added to track splits at junctions.  
		if (trackCursor != null && !trackCursor.isClosed() && trackCursor.moveToFirst()) {
			do {
				String ks = trackCursor.getString(trackCursor.getColumnIndexOrThrow("ks"));
				String vs = trackCursor.getString(trackCursor.getColumnIndexOrThrow("vs"));
				List<Tag> tags = Attributes.getInstance().getTags(ks, vs);	
				// A track counts as extra unless any of mt, main_trail or has_mileage_markers
				// carries a non-empty value.
				boolean isExtra = true;
				Optional<String> o = TagUtils.getStringByKey(tags, "mt");
				if (o.isPresent() && !TextUtils.isEmpty(o.get())) {
					isExtra = false;
				}
				if (isExtra) {
					o = TagUtils.getStringByKey(tags, "main_trail");
					if (o.isPresent() && !TextUtils.isEmpty(o.get())) {
						isExtra = false;
					}
				} 
				if (isExtra) { 
					o = TagUtils.getStringByKey(tags, "has_mileage_markers");
					if (o.isPresent() && !TextUtils.isEmpty(o.get())) {
						isExtra = false;
					}
				} 
				long id = trackCursor.getLong(trackCursor.getColumnIndexOrThrow("id"));
				if (isExtra) { extraTracksRemaining.add(new Pair<Long,Integer>(id, trackCursor.getPosition())); }
			} while (trackCursor.moveToNext());
		}
		
		// Each town maps to its access points
		Map<Long, SortedSet<TownAccessPoint>> townToAccessPoints = new HashMap<Long, SortedSet<TownAccessPoint>>();
		// Each extra trail maps to the junction points that link onto it
		Map<Long, Set<Long>> altTrailToJunctionPoint = new HashMap<Long, Set<Long>>();
		// Each junction point maps to the TreeNodes that it appears in
		Map<Long, Set<TreeNode>> junctionPointToTreeNodes = new HashMap<Long, Set<TreeNode>>();
		// And mapping the altTrailToPoints
		Map<Long, List<PointDataHolder>> altTrailToPointList = new HashMap<Long, List<PointDataHolder>>();

		// First point pass: gathers access points per town, registers junction points with empty
		// node sets, and buffers points of extra tracks for later insertion under their track
		// nodes.
		if (pointCursor != null && !pointCursor.isClosed() && pointCursor.moveToFirst()) {
			do {
				List<TownAccessPoint> townAccessPoints = getTownAccessPoints(pointCursor);
				if (!townAccessPoints.isEmpty()) {
					for(TownAccessPoint tap : townAccessPoints) {
						if (!townToAccessPoints.containsKey(tap.mTownId)) {
							// Each town's set orders its access points by mileage, then distance,
							// then point id.
							townToAccessPoints.put(tap.mTownId, new TreeSet<TownAccessPoint>(sTownAccessPointComparator));
						}
						townToAccessPoints.get(tap.mTownId).add(tap);
					}
				}
				List<Long> junctionTrackIds = getJunctionTrackIds(pointCursor);
				if (!junctionTrackIds.isEmpty()) {
					long pointID = pointCursor.getLong(pointCursor.getColumnIndexOrThrow("id"));
					// An empty set marks the point as a junction; nodes are added once the point
					// is placed in the tree. put replaces any earlier set for a repeated point id.
					junctionPointToTreeNodes.put(pointID, new HashSet<TreeNode>()); // will filled in when added
					// 	Build up the mapping of alt trail to junctions
					for(Long l : junctionTrackIds) {
						if (!altTrailToJunctionPoint.containsKey(l)) {
							altTrailToJunctionPoint.put(l, new HashSet<Long>());
						}
						// Reverse index from extra track id to the ids of junction points that
						// name it.
						altTrailToJunctionPoint.get(l).add(pointID);
					}
				}

			    // Only read out points that are on an extra trails
				if (pointCursor.isNull(pointCursor.getColumnIndexOrThrow("parent_id")) && !pointCursor.isNull(pointCursor.getColumnIndexOrThrow("extratrackid"))) {
					// Points without a parent but with an extratrackid belong to an extra track
					// and are held until that track is inserted.
					long pointID = pointCursor.getLong(pointCursor.getColumnIndexOrThrow("id"));
					long extraTrackID = pointCursor.getLong(pointCursor.getColumnIndexOrThrow("extratrackid"));
					String name = pointCursor.getString(pointCursor.getColumnIndexOrThrow("name"));
					String description = SpanStringConverter.stringToSpannedOrRtf(pointCursor.getString(pointCursor.getColumnIndexOrThrow("description")));
					description = Strings.cleanUpHalfmileTitle(description);
					String ks = pointCursor.getString(pointCursor.getColumnIndexOrThrow("ks"));
					String vs = pointCursor.getString(pointCursor.getColumnIndexOrThrow("vs"));

					int mainmileagee5 = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainmileagee5"));
					// Walk-converted mileage when available; otherwise the raw column value is
					// kept.
					Optional<Integer> mainmileagee5opt = ComputeWalkMileagesTask.convertMileageForWalk(mainmileagee5);
					if (mainmileagee5opt.isPresent()) {
						mainmileagee5 = mainmileagee5opt.get();
					}

					TreeCardTypeEnum type = TreeCardTypeEnum.POINTS;

					PointDataHolder dh = new PointDataHolder(type, pointID);
					dh.mName = name;
					dh.mDescription = description;
					dh.mLatE6              = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("late6"));
					dh.mLonE6              = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("lone6"));
					dh.mElemE2             = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("eleme2"));
					dh.mKs                 = ks;
					dh.mVs                 = vs;
					dh.mHasMainMileage     = !pointCursor.isNull(pointCursor.getColumnIndexOrThrow("mainmileagee5"));
					dh.mMainmileagee5      = mainmileagee5;
					dh.mMainmilesfromtraile5         = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainmilesfromtraile5"));			
					dh.mMainbearingfromtraile6       = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainbearingfromtraile6"));

					dh.mAttributeSet = Attributes.getInstance().getAttributeSet(ks, vs);

					dh.mHasExtraMileage     = !pointCursor.isNull(pointCursor.getColumnIndexOrThrow("extramileagee5"));
					dh.mExtramileagee5      = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("extramileagee5"));
					dh.mExtramilesfromtraile5         = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("extramilesfromtraile5"));			
					dh.mExtrabearingfromtraile6       = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("extrabearingfromtraile6"));

					// Shared with junctionTrackIds; an empty list when the point is not a
					// junction.
					dh.mJunctionTrailIDs = junctionTrackIds;

					// Add to datastructure based on track id that this goes on to

					if (!altTrailToPointList.containsKey(extraTrackID)) {
						altTrailToPointList.put(extraTrackID, new ArrayList<PointDataHolder>());
					}
					// Kept in cursor order, which becomes the child order under the track node.
					altTrailToPointList.get(extraTrackID).add(dh);
				}

			} while (pointCursor.moveToNext());
		}

		// Add towns -- use a set because of the need to sort
		SortedSet<TownDataHolder> townDataHolders = new TreeSet<TownDataHolder>(sTownDataHolderComparator);
		
		// Town pass: only towns named as an access town by some point are kept; the others are
		// dropped.
		if (townCursor != null && !townCursor.isClosed() && townCursor.moveToFirst()) {
			do {
				
				long townID = townCursor.getLong(townCursor.getColumnIndexOrThrow("id"));
				// Copied into each access point below; both comparators read it as the tie-breaker
				// after mileage.
				int townMainmilesfromtraile5 = townCursor.getInt(townCursor.getColumnIndexOrThrow("mainmilesfromtraile5"));

				// Towns require a paired POI in order to be shown
				if (townToAccessPoints.containsKey(townID) && !townToAccessPoints.get(townID).isEmpty()) {

				    // Default to the first access point
				    TownAccessPoint selectedTownAccessPoint = townToAccessPoints.get(townID).first();

				    // Use the stored access point choice if there is one
					if (selectedAccessPointsForTown.containsKey(townID))  {
						// Look for the selected access point
						for(TownAccessPoint accessPoint : townToAccessPoints.get(townID)) {
							// A stored choice that matches none of the town's access points leaves
							// the default, which is the lowest in sort order.
							if (accessPoint.mPointId == selectedAccessPointsForTown.get(Long.valueOf(townID))) {
								selectedTownAccessPoint = accessPoint;
								break;
							}
						}						
					}
						
					// The town holder keeps this same set instance, not a copy.
					SortedSet<TownAccessPoint> accessSet = townToAccessPoints.get(townID);
					
					// Set distance from trail for access point
		    		for(TownAccessPoint access : accessSet) {
		    			access.mTownDistanceFromTraile5 = townMainmilesfromtraile5;
		    		}

					TownDataHolder tdh = new TownDataHolder(TreeCardTypeEnum.TOWNS, townID);
					tdh.mName       = townCursor.getString(townCursor.getColumnIndexOrThrow("name"));
					tdh.mDescription = SpanStringConverter.stringToSpannedOrRtf(townCursor.getString(townCursor.getColumnIndexOrThrow("description")));
						tdh.mPhotoId	= townCursor.getInt(townCursor.getColumnIndexOrThrow("photo_id"));
						tdh.mPhotoDataVersion = townCursor.getInt(townCursor.getColumnIndexOrThrow("photo_data_version"));

					tdh.mLatE6      = townCursor.getInt(townCursor.getColumnIndexOrThrow("late6"));
					tdh.mLonE6      = townCursor.getInt(townCursor.getColumnIndexOrThrow("lone6"));
					tdh.mElemE2     = townCursor.getInt(townCursor.getColumnIndexOrThrow("eleme2"));
					tdh.mHasMainMileage     = false;
					tdh.mPhotoId = townCursor.getLong(townCursor.getColumnIndexOrThrow("photo_id"));
					tdh.mPhotoDataVersion = townCursor.getLong(townCursor.getColumnIndexOrThrow("photo_data_version"));
					tdh.mMainmilesfromtraile5  = townCursor.getInt(townCursor.getColumnIndexOrThrow("mainmilesfromtraile5"));
					tdh.mMainbearingfromtraile6 = townCursor.getInt(townCursor.getColumnIndexOrThrow("mainbearingfromtraile6"));
					// tsize must hold a number; a null or non-numeric string makes
					// Float.parseFloat throw.
					tdh.mTsize = Float.parseFloat(townCursor.getString(townCursor.getColumnIndexOrThrow("tsize")));
			    	
					// If there are access points then add the towns in
					tdh.mTownAccessPoints = accessSet;
					tdh.mSelectedTownAccessPoint = selectedTownAccessPoint;
								
					// Added in comparator order, so the later loop visits towns by their selected
					// access point's mileage. A holder that compares equal to one already present
					// is not added.
					townDataHolders.add(tdh);

				    // 	Handle repeat start/end case
			    	if (townID == SP.getDef().getLong("SELECTED_START_TOWN_ID", 1635L)) {
			    		// If the start and end towns are the same, add a second entry for the town with mileages counted back from the end.
			    		if (SP.getDef().getLong("SELECTED_START_TOWN_ID", 1635L) == SP.getDef().getLong("SELECTED_END_TOWN_ID", 1635L)) {
			    			// When start and end town are the same, a second holder is built whose
			    			// access point mileages are counted back from the total. Example: with
			    			// MAINLINE_MILEAGE_MAX_E5 at 10000000 and an access point at 200000,
			    			// the copy has 9800000, so the second entry sorts near the end.
			    			int totalWalkMilesE5 = SP.getDef().getInt("MAINLINE_MILEAGE_MAX_E5", 0);
			    			TownAccessPoint firstMatch = null;
			    			SortedSet<TownAccessPoint> arlFirstSet = new TreeSet<TownAccessPoint>(sTownAccessPointComparator);
			    			for(TownAccessPoint tap : accessSet) {
			    				TownAccessPoint firstTown = new TownAccessPoint(tap.mTownId, tap.mTownAccessDirections, tap.mTownDistanceFromTraile5, tap.mPointId, totalWalkMilesE5 - tap.mPointMainmileagee5, tap.mPointTitle, tap.mSmallIconRes);
			    				// firstMatch mirrors the selected access point with the same
			    				// back-counted mileage; it is recomputed on each iteration with
			    				// identical values.
			    				firstMatch = new TownAccessPoint(selectedTownAccessPoint.mTownId, selectedTownAccessPoint.mTownAccessDirections, selectedTownAccessPoint.mTownDistanceFromTraile5, selectedTownAccessPoint.mPointId, totalWalkMilesE5 - selectedTownAccessPoint.mPointMainmileagee5, selectedTownAccessPoint.mPointTitle, selectedTownAccessPoint.mSmallIconRes);
			    				arlFirstSet.add(firstTown);
			    			}

			    			// The second holder reads mainmileagee5 from the town row, and its
			    			// access points come from arlFirstSet.
			    			TownDataHolder tdh2 = new TownDataHolder(TreeCardTypeEnum.TOWNS, townID);
							tdh2.mName       = townCursor.getString(townCursor.getColumnIndexOrThrow("name"));
							tdh2.mDescription = SpanStringConverter.stringToSpannedOrRtf(townCursor.getString(townCursor.getColumnIndexOrThrow("description")));
							tdh2.mLatE6      = townCursor.getInt(townCursor.getColumnIndexOrThrow("late6"));
							tdh2.mLonE6      = townCursor.getInt(townCursor.getColumnIndexOrThrow("lone6"));
							tdh2.mElemE2     = townCursor.getInt(townCursor.getColumnIndexOrThrow("eleme2"));
							tdh2.mHasMainMileage     = !townCursor.isNull(townCursor.getColumnIndexOrThrow("mainmileagee5"));
							tdh2.mMainmileagee5      = townCursor.getInt(townCursor.getColumnIndexOrThrow("mainmileagee5"));
							tdh2.mMainmilesfromtraile5  = townCursor.getInt(townCursor.getColumnIndexOrThrow("mainmilesfromtraile5"));
							tdh2.mMainbearingfromtraile6 = townCursor.getInt(townCursor.getColumnIndexOrThrow("mainbearingfromtraile6"));
							tdh2.mTsize = Float.parseFloat(townCursor.getString(townCursor.getColumnIndexOrThrow("tsize")));
					    	
							tdh2.mTownAccessPoints = arlFirstSet;
							tdh2.mSelectedTownAccessPoint = firstMatch;
				    		
			    			townDataHolders.add(tdh2);
			    		}
			    	}
				}
			} while (townCursor.moveToNext());
			while (townCursor.moveToNext());
		}
		
		// Hidden towns are skipped and recorded on the next segment that gets created.
   		Map<Long,Boolean> hiddenTowns = SP.getDef().getLongBooleanMap("hiddenTowns");
		
		// Place segment nodes between town nodes
   		Map<Long, Set<TreeNode>> townToNodes = new HashMap<Long, Set<TreeNode>>();  // Used to track towns nodes so points can be added to them
   		// Ids of hidden towns met since the last segment; copied into the next segment and then
   		// cleared.
   		List<Long> arlHiddenTownsThisSegment = new ArrayList<Long>();  // Track the hidden towns between segments
   		
		// Towns are visited in access point order
		for(TownDataHolder town : townDataHolders) {
			
   			// Hidden towns get no node, so their points find no town node to attach to and are
   			// dropped in the town point pass.
   			if (hiddenTowns.containsKey(town.mId) && hiddenTowns.get(town.mId) == true) {
				arlHiddenTownsThisSegment.add(town.mId);
   				continue;
   			}
   			
   			// If previous town is different insert a segment at the end to break up the previous section
   			if (mRoot.size() > 0) {
   				// The last root child is always a town here, because a segment is only ever added
   				// right before the town that follows it.
   				TreeNode nodePreviousTown = mRoot.getChildAt(mRoot.size() - 1);
    			// Towns sharing the same access point get no segment between them
		    	TownAccessPoint accessPointPrevious = ((TownDataHolder) nodePreviousTown.mValue).mSelectedTownAccessPoint;
   				// Consecutive towns reached from the same trail point get no segment between them;
   				// their hidden towns carry over to the next segment.
   				if (accessPointPrevious.mPointId != town.mSelectedTownAccessPoint.mPointId) {
   					
   					String prevTownTitle = ((TownDataHolder) nodePreviousTown.mValue).mName;
   					// Segment id derived from both town ids. Example: previous town 12 and this
   					// town 40 give 12 * 37 + 40 = 484.
   					SegmentDataHolder shdh = new SegmentDataHolder(TreeCardTypeEnum.SEGMENTS, ((TownDataHolder) nodePreviousTown.mValue).mId*37 + town.mId);
   					shdh.mTownIdStart = ((TownDataHolder) nodePreviousTown.mValue).mId;
   					shdh.mTownIdEnd = town.mId;
   					shdh.mMileageE5Start = accessPointPrevious.mPointMainmileagee5;
   					shdh.mMileageE5End = town.mSelectedTownAccessPoint.mPointMainmileagee5;
   					shdh.mTitleTown1 = prevTownTitle;
   					shdh.mTitleTown2 = town.mName;
   					// A copy is needed because the shared list is cleared right after.
   					shdh.mHiddenTowns = new ArrayList<Long>() {{ addAll(arlHiddenTownsThisSegment); }};
   					TreeNode nodeSegment = new TreeNode(shdh);
   					mRoot.addChild(nodeSegment);
   					arlHiddenTownsThisSegment.clear();
   				}
   			}
   			
   			TreeNode townNode = new TreeNode(town);
   			mRoot.addChild(townNode);
   			
   			// One town id can own two nodes when start and end coincide, so points are later added
   			// under each.
   			if (townToNodes.get(town.mId) == null) {
   				townToNodes.put(town.mId, new HashSet<TreeNode>());
   			}
   			townToNodes.get(town.mId).add(townNode);
			
		}

		// Go back over all the points and add them as point subnodes of the towns
		if (pointCursor != null && !pointCursor.isClosed() && pointCursor.moveToFirst()) {
			do {
			    // Second point pass: points with a parent_id are town points and are attached
			    // under every node of that town.
			    if (!pointCursor.isNull(pointCursor.getColumnIndexOrThrow("parent_id"))) {  // Points with a parent belong to a town
					String ks = pointCursor.getString(pointCursor.getColumnIndexOrThrow("ks"));
					String vs = pointCursor.getString(pointCursor.getColumnIndexOrThrow("vs"));
					// Skip this town point if marked as hidden Do-Not-Show
					if (Attributes.getInstance().isTownDoNotShowKsVs(ks, vs)) { 
						continue;
					}			
												
					long parentid = pointCursor.getLong(pointCursor.getColumnIndexOrThrow("parent_id"));					
					long pointID = pointCursor.getLong(pointCursor.getColumnIndexOrThrow("id"));					
					SortedSet<Pair<Attribute,Boolean>> se = Attributes.getInstance().getAttributeSet(ks, vs);
					List<Long> altTrailIDs = getJunctionTrackIds(pointCursor);
					Set<TreeNode> townNodes = townToNodes.get(parentid);
					
					// Points whose parent town has no node, because it was hidden or lacks access
					// points, are skipped.
					if (townNodes != null) for(TreeNode townNode : townNodes) {
						
						// Skip null entries
						if (townNode == null) {
							continue;
						}

						TreeCardTypeEnum type = TreeCardTypeEnum.POINTS;

						// A fresh holder and node for each town node, so each copy can sit under
						// its own parent.
						PointDataHolder pdh = new PointDataHolder(type,pointID);
						pdh.mName          = pointCursor.getString(pointCursor.getColumnIndexOrThrow("name"));
						String descriptionStr = SpanStringConverter.stringToSpannedOrRtf(pointCursor.getString(pointCursor.getColumnIndexOrThrow("description")));
						descriptionStr = Strings.cleanUpHalfmileTitle(descriptionStr);
						pdh.mDescription = descriptionStr;
						pdh.mLatE6         = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("late6"));
						pdh.mLonE6         = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("lone6"));
						pdh.mElemE2        = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("eleme2"));
						pdh.mKs            = ks;
						pdh.mVs            = vs;
						pdh.mSingleAttributeForInTownSorting = Attributes.getInstance().getSingleIconAttribute(se, null);
						// Use same set so sharing can happen here
						pdh.mAttributeSet = se;
						pdh.mHasMainMileage     = !pointCursor.isNull(pointCursor.getColumnIndexOrThrow("mainmileagee5"));
						pdh.mMainmileagee5      = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainmileagee5"));
						pdh.mMainmilesfromtraile5         = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainmilesfromtraile5"));			
						pdh.mMainbearingfromtraile6       = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainbearingfromtraile6"));		
						
						// All copies of this point share the same junction id list object.
						pdh.mJunctionTrailIDs = altTrailIDs;
						
						
						// Town points use TownPointNode and segment points use SegmentPointNode;
						// child order is fixed by the sort that follows.
						TownPointNode n = new TownPointNode(pdh);
						townNode.addChild(n);
						
						// Each placed copy is a spot where an extra track joining at this point
						// will later be inserted.
						if (junctionPointToTreeNodes.containsKey(pointID)) {
							junctionPointToTreeNodes.get(pointID).add(n);
						}
					}
				}
			} while (pointCursor.moveToNext());
		}
		

		// Loop through the towns after all the points have been added and sort their children
		for(Set<TreeNode> townTreeNodes : townToNodes.values()) {
			for(TreeNode townNode : townTreeNodes) {
				// Sort order comes from the TreeNode's Comparable implementation.
				Collections.sort(townNode.children);
			}
		}

		// Load up the segment points before the Extra trails
		// so that we have all the junction points listed before using them
		if (pointCursor != null && !pointCursor.isClosed() && pointCursor.moveToFirst()) {
			// Third point pass: points without a parent, and town points flagged do-not-show, are
			// placed under the segment whose range contains their mileage.
			do {
            	String ks =null;
            	String vs = null;
			    if (!pointCursor.isNull(pointCursor.getColumnIndexOrThrow("parent_id"))) {
        			ks = pointCursor.getString(pointCursor.getColumnIndexOrThrow("ks"));
					 vs = pointCursor.getString(pointCursor.getColumnIndexOrThrow("vs"));
					// Town points already shown under their town are skipped here
					if (!Attributes.getInstance().isTownDoNotShowKsVs(ks, vs)) { 
						// Town points already shown under their town are not repeated in segments.
						continue;
					}			
											
			    }
								
			    // Skip points on extra trails that are too far from the main trail
			    if (!pointCursor.isNull(pointCursor.getColumnIndexOrThrow("extratrackid")) && pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainmilesfromtraile5")) > 4000) {
	    			 // Extra-track points whose mainmilesfromtraile5 is above 4000 stay out of the
	    			 // segments; closer ones are placed here as well as under their track.
	    			 continue;
	    		 }
				
			    int mainmileagee5 = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainmileagee5"));
			    Optional<Integer> mainmileagee5opt = ComputeWalkMileagesTask.convertMileageForWalk(mainmileagee5);
			    if (mainmileagee5opt.isPresent()) { mainmileagee5 = mainmileagee5opt.get(); }	
			    
				// Every segment is checked, so a point lands under more than one segment only if
				// ranges overlap.
				for(TreeNode child : mRoot.children) {

					if (((DataHolder) child.mValue).mType == TreeCardTypeEnum.SEGMENTS) {
						 int segstart = ((SegmentDataHolder) child.mValue).mMileageE5Start; 
						 int segend = ((SegmentDataHolder) child.mValue).mMileageE5End;

						// The range excludes its start and includes its end. Example: for a
						// segment from 100000 to 250000, a point at 100000 belongs to the segment
						// ending at 100000, if any, and one at 250000 belongs to this one.
						if (mainmileagee5 > segstart && mainmileagee5 <= segend) {

							long pointID = pointCursor.getLong(pointCursor.getColumnIndexOrThrow("id"));	
							
							// Junctions found here are added to the reverse index again; the sets
							// ignore repeats.
							List<Long> altTrailIDs = getJunctionTrackIds(pointCursor);
							
							for(Long l : altTrailIDs) {
								if (!altTrailToJunctionPoint.containsKey(l)) {
									altTrailToJunctionPoint.put(l, new HashSet<Long>());
								}
								altTrailToJunctionPoint.get(l).add(pointID);
							}

					    	 // Re-read because ks and vs are still null for points without a
					    	 // parent.
					    	 ks = pointCursor.getString(pointCursor.getColumnIndexOrThrow("ks"));
			    	     	 vs = pointCursor.getString(pointCursor.getColumnIndexOrThrow("vs"));
			    	     	
							PointDataHolder dh = new PointDataHolder(TreeCardTypeEnum.POINTS, pointID);
							dh.mName               = pointCursor.getString(pointCursor.getColumnIndexOrThrow("name"));
							String description     = SpanStringConverter.stringToSpannedOrRtf(pointCursor.getString(pointCursor.getColumnIndexOrThrow("description")));
							description            = Strings.cleanUpHalfmileTitle(description);
							dh.mDescription = description;
							dh.mLatE6              = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("late6"));
							dh.mLonE6              = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("lone6"));
							dh.mElemE2             = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("eleme2"));
							dh.mKs                 = ks;
							dh.mVs                 = vs;
							dh.mAttributeSet = Attributes.getInstance().getAttributeSet(ks, vs);
							dh.mHasMainMileage     = !pointCursor.isNull(pointCursor.getColumnIndexOrThrow("mainmileagee5"));
							dh.mMainmileagee5      = mainmileagee5;
							dh.mMainmilesfromtraile5         = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainmilesfromtraile5"));			
							dh.mMainbearingfromtraile6       = pointCursor.getInt(pointCursor.getColumnIndexOrThrow("mainbearingfromtraile6"));		
							
							dh.mJunctionTrailIDs = altTrailIDs;
																			
							TreeNode n = new SegmentPointNode(dh);

							child.addChild(n);
							
							// Add the new point to the junction points set -- for later associating with alt trails
							if (junctionPointToTreeNodes.containsKey(pointID)) {
								// Only points registered as junctions in the first pass are
								// tracked.
								junctionPointToTreeNodes.get(pointID).add(n);
							}
						}
											
					}
					
				}
			} while (pointCursor.moveToNext());
		}

		for(TreeNode child : mRoot.children) {
			if (((DataHolder) child.mValue).mType == TreeCardTypeEnum.SEGMENTS) {
				// Segment points were added in cursor order and are sorted here, like town points.
				Collections.sort(child.children);
			}
		}
		//
		// Now we look for Extra trails that have junction points.
		// Then we look to see if any of the Junction points have been added
		// Then the trail is slotted in after each of those junction nodes.
		boolean trailsAddedLastLoop = true;
		// Extra tracks are placed in passes. A track that joins only at a point of another extra
		// track can be placed only after that track and its points are in the tree. The loop
		// therefore repeats until none remain or a pass places nothing; tracks with no placed
		// junction are left out.
		while(!extraTracksRemaining.isEmpty() && trailsAddedLastLoop) {
			trailsAddedLastLoop = false;
			
			// Loop through the extra values to find any that have junction points -- subloop through them to find what was added to the map
			Set<Long> trackIdsToRemove = new HashSet<Long>();
			// Removal is deferred to the iterator loop below so the set is not modified while it
			// is being iterated.
			for(Pair<Long,Integer> longposit : extraTracksRemaining) {
				
				// If there are no junction points on this track don't add it
				if (!altTrailToJunctionPoint.containsKey(longposit.first)) {
					continue;
				}
				
				// Within this pass, a track is inserted after every placed node of every one of
				// its junction points.
				for(Long l : altTrailToJunctionPoint.get(longposit.first)) {
					if (junctionPointToTreeNodes.get(l) != null && !junctionPointToTreeNodes.get(l).isEmpty()) {
						// If a match is found then remove from the current list, append after the junction point node
						trackIdsToRemove.add(longposit.first);
						Set<TreeNode> junctionTreeNodes = new HashSet<TreeNode>();
						// Copied because adding this track's points below can add nodes to the
						// very set being iterated.
						junctionTreeNodes.addAll(junctionPointToTreeNodes.get(l));  // Link to all of these
						for(TreeNode junctionPointNode : junctionTreeNodes) {
							// Moves the track cursor to this track's row, saved in the first pass.
							trackCursor.moveToPosition(longposit.second);
							TrackDataHolder dh = new TrackDataHolder(TreeCardTypeEnum.TRACKS, longposit.first);
							dh.mName           = trackCursor.getString(trackCursor.getColumnIndexOrThrow("name"));
							dh.mDescription = SpanStringConverter.stringToSpannedOrRtf(trackCursor.getString(trackCursor.getColumnIndexOrThrow("description")));
							// The track node takes its mileages from the junction point node it
							// follows.
							dh.mHasMainMileage  = ((PointDataHolder) junctionPointNode.mValue).mHasMainMileage;
							dh.mMainmileagee5       = ((PointDataHolder) junctionPointNode.mValue).mMainmileagee5;
							dh.mMainmilesfromtraile5          = ((PointDataHolder) junctionPointNode.mValue).mMainmilesfromtraile5;
							dh.mMainbearingfromtraile6        = ((PointDataHolder) junctionPointNode.mValue).mMainbearingfromtraile6;
							dh.mHasExtraMileage  = ((PointDataHolder) junctionPointNode.mValue).mHasExtraMileage;
							dh.mExtramileagee5       = ((PointDataHolder) junctionPointNode.mValue).mExtramileagee5;
							dh.mExtramilesfromtraile5          = ((PointDataHolder) junctionPointNode.mValue).mExtramilesfromtraile5;
							dh.mExtrabearingfromtraile6        = ((PointDataHolder) junctionPointNode.mValue).mExtrabearingfromtraile6;
							dh.mSwLatE6        = trackCursor.getInt(trackCursor.getColumnIndexOrThrow("swlate6"));
							dh.mSwLonE6        = trackCursor.getInt(trackCursor.getColumnIndexOrThrow("swlone6"));
							dh.mNeLatE6        = trackCursor.getInt(trackCursor.getColumnIndexOrThrow("nelate6"));
							dh.mNeLonE6        = trackCursor.getInt(trackCursor.getColumnIndexOrThrow("nelone6"));
							
							TreeNode n = new TreeNode(dh);
							
							// Directly add to the end of the junction point	
							addSiblingAfter(junctionPointNode, n);
							trailsAddedLastLoop = true;
							
							// Add all the points that were found on this track
							if (altTrailToPointList.containsKey(longposit.first)) {
								for(PointDataHolder dhPoint : altTrailToPointList.get(longposit.first)) {
									// A new node for each insertion, all sharing the same buffered
									// holder.
									TreeNode pointNode = new TreeNode(dhPoint);
									if (junctionPointToTreeNodes.containsKey(dhPoint.mId)) {
										// Registering these nodes lets tracks that branch off this
										// track be placed in a later pass.
										junctionPointToTreeNodes.get(dhPoint.mId).add(pointNode);
									}
									// Points are appended in the order they were read
									n.addChild(pointNode);
								}
							}

						}
					}
				}
			}
			
			// Only tracks placed in this pass are removed; the rest are retried in the next pass.
			for(Iterator<Pair<Long,Integer>> itTrackId = extraTracksRemaining.iterator(); itTrackId.hasNext();) {
				Pair<Long,Integer> trackID = itTrackId.next();
				if (trackIdsToRemove.contains(trackID.first)) {
					itTrackId.remove();
				}
			}

		}
	}

	/**
	 * Inserts newNode directly after addAfter among its parent's children, found by identity;
	 * addAfter must have a parent.
	 */
	private static void addSiblingAfter(TreeNode addAfter, TreeNode newNode) {		
		List<TreeNode> siblings = addAfter.mParent.children;
		int currentIndex = siblings.size();
		for(int i=0, len = siblings.size(); i < len; i++) {
			if (siblings.get(i) == addAfter) {
				currentIndex = i;
				break;
			}
		}
		addAfter.mParent.addChild(newNode, currentIndex + 1);
	}
	
	/**
	 * Same as addSiblingAfter but inserts at addBefore's index, pushing addBefore one place later.
	 */
	private static void addSiblingBefore(TreeNode addBefore, TreeNode newNode) {		
		List<TreeNode> siblings = addBefore.mParent.children;
		int currentIndex = siblings.size();
		for(int i=0, len = siblings.size(); i < len; i++) {
			if (siblings.get(i) == addBefore) {
				currentIndex = i;
				break;
			}
		}
		addBefore.mParent.addChild(newNode, currentIndex);
	}
	
	/**
	 * Removes every node whose holder id equals nodeId, together with its subtree; does nothing
	 * before loadTree.
	 */
	public final void deleteNodeWithId(long nodeId) {
		if (mRoot != null) {
			deleteNodeWithId(nodeId, mRoot);
		}
	}
	
	/**
	 * A matched node is not searched further, since its whole subtree goes with it.
	 */
	private void deleteNodeWithId(long nodeId, TreeNode node) {
		if (node == mRoot || ((DataHolder) node.mValue).mId != nodeId) {		
			// Iterates over a copy because a matching child is removed from this list during the
			// recursive call.
			for(TreeNode child : new ArrayList<TreeNode>(node.children)) {
				deleteNodeWithId(nodeId, child);
			}
			return;
		} 
		
		// Found matching node -- now remove it from its parents list not the root
		TreeNode parent = node.mParent;
		// Removes the first child whose TreeNode mId equals that of the matched node.
		for(int i=0; i < parent.children.size(); i++) {
			if (node.mId == parent.children.get(i).mId) {
				parent.children.remove(i);
				break;  // Stop after the removal
			}
		}
	}
		
	/**
	 * Inserts newNode into the first segment whose end mileage is at least the given mileage,
	 * before the first of its points with a larger mileage. Example: with segments ending at
	 * 100000 and 250000 and mileage 180000, the second is picked; if it has points at 150000 and
	 * 200000, the new node goes before 200000 and true is returned. Appending after the last child
	 * returns false, as does finding no place. A matching segment with no children is passed over.
	 */
	public final boolean addSiblingAfterMainMileage(TreeNode newNode, int newNodeMainmileagee5) {
		
		if (mRoot != null) {
			for(TreeNode children : mRoot.children) {
				if (((DataHolder) children.mValue).mType == TreeCardTypeEnum.SEGMENTS) {
					int segmentstart = ((SegmentDataHolder) children.mValue).mMileageE5Start; 
					int segmentend = ((SegmentDataHolder) children.mValue).mMileageE5End;
					if (newNodeMainmileagee5 <= segmentend)  {
						new StringBuilder("AddSiblingAfterMainMileage segmentstart=").append(segmentstart).append(" new=").append(newNodeMainmileagee5);
						for(TreeNode p : children.children) {
							if (((DataHolder) p.mValue).mType == TreeCardTypeEnum.POINTS) {
								int poiMainmileagee5 = ((PointDataHolder) p.mValue).mMainmileagee5;
								if (newNodeMainmileagee5 < poiMainmileagee5) {
									addSiblingBefore(p, newNode);
									return true;
								}
							}
						}
						if (children.children.size() > 0) {
							addSiblingAfter(children.getChildAt(children.children.size() - 1), newNode);
							break;
						}
					}
				}
			}
		} 
		return false;
	}
	
	/**
	 * Offers newNode to the subtree of each root child in turn. The result of each attempt is not
	 * checked, so the search continues through every top-level subtree.
	 */
	public final void addSiblingAfterExtraMileage(TreeNode newNode, int newNodeMainmileagee5, long newNodeExtraTrackId) {
		if (mRoot != null) {
			for(TreeNode children : mRoot.children) {
				addSiblingAfterExtraMileage(newNode, newNodeMainmileagee5, newNodeExtraTrackId, children);
			}
		} 
		return;
	}
	
	/**
	 * Depth-first search for a point on track newNodeExtraTrackId whose extra mileage is below the
	 * given mileage. newNode goes before the first such point found, and true stops the search in
	 * this subtree.
	 */
	private boolean addSiblingAfterExtraMileage(TreeNode newNode, int newNodeMainmileagee5, long newNodeExtraTrackId, TreeNode children) {
		
		// For points check if being added here and we're done
		if (((DataHolder) children.mValue).mType == TreeCardTypeEnum.POINTS) {
			
			// Only points on the same extra track are considered
			if (((DataHolder) children.mParent.mValue).mType == TreeCardTypeEnum.TRACKS) {
				if (((DataHolder) children.mParent.mValue).mId == newNodeExtraTrackId) {  // Same track?
					int poiExtramileagee5 = ((PointDataHolder) children.mValue).mExtramileagee5;
					if (newNodeMainmileagee5 > poiExtramileagee5) {  // New node mileage is past this point's
						addSiblingBefore(children, newNode);
						return true;
					}
				}
			}
		}
		for(TreeNode child : children.children) {
			if (addSiblingAfterExtraMileage(newNode, newNodeMainmileagee5, newNodeExtraTrackId, child) == true) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Pre-order search from node for the first holder with the given id; the root never matches,
	 * and null means none was found.
	 */
	final TreeNode findNodeWithId(long id, TreeNode node) {
		if (node == mRoot || ((DataHolder) node.mValue).mId != id) {
			for(TreeNode child : node.children) {
				TreeNode n = findNodeWithId(id, child);
				if (n != null) {
					return n;
				}
			}
			return null;
		} else {
			return node;
		}
	}
}
