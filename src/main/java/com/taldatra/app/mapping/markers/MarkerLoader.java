/*
 * Loads towns and other non-mileage points from the content provider on a background thread. It
 * compares them with each client's current markers and gives each client one batch of markers to
 * add, remove and update. Towns are read first, because each town's children list builds the
 * child-to-parent map that points use for their parents. Every id already loaded starts in a
 * not-seen set, and ids still unmatched after both passes are sent for removal. Cancellation or a
 * detached client ends the load with both cursors closed. onPostExecute clears the container's
 * busy flag and starts a new load if a nuke or reload was queued meanwhile.
 */
package com.taldatra.app.mapping.markers;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Pair;

import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Converter;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterHelper;
import com.taldatra.app.loaders.BrowseLoaderNoObserver;
import com.taldatra.app.loaders.MarkerLoaderClient;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.DistanceUnits;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventLoaderStatus;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.format.MileageFormatter;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.util.pictures.ProfilePictures;
import com.taldatra.app.widgets.links.SpanStringConverter;
import com.taldatra.hamp.type.Datatype;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.greenrobot.eventbus.EventBus;

/**
 * Task bound to one MarkerContainer, whose activity, client list, busy flag and queued-load flags
 * it reads and resets; doInBackground does all cursor work and onPostExecute schedules any
 * follow-up load.
 */
final public class MarkerLoader extends ThreadPoolAsyncTask {
	private final MarkerContainer mMarkerContainer;
	/**
	 * Clients cleared when a cursor cannot be opened; the constructor leaves it empty and this
	 * class never adds to it, while the diff loop in loadMarkers walks the container's client
	 * list.
	 */
	final List<MarkerLoaderClient> mMarkerLoaderClients;
	private final boolean mInterruptIfClustering = false;
	
	/**
	 * Construct a marker loader.
	 * @param markerContainer the marker container to use
	 */
	public MarkerLoader(final MarkerContainer markerContainer) {
		this.mMarkerLoaderClients = new ArrayList<MarkerLoaderClient>();
		this.mMarkerContainer = markerContainer;
	}
	
	/**
	 * Posts a loader status event with a fixed code and the given visibility; loadMarkers and
	 * onPostExecute also post that code directly to hide it.
	 */
	private static void showLoader(boolean show) {
		EventBus.getDefault().post(new EventLoaderStatus(9, show));
	}
	
	/** @return towns of the selected trail with their children, or null on a database error */
	private static Cursor getTownsCursor() {
		// The trail id comes from the SELECTED_TRAIL preference, default 3, and is concatenated as
		// a long, so it only adds digits and possibly a minus sign to the SQL.
		final String sql = "SELECT id, version, name, description, late6, lone6, eleme2, mainmileagee5, "
		+ "mappriority, children, child_ksvs FROM towns_and_children WHERE selector_id="
		+ SP.getDef().getLong("SELECTED_TRAIL", 3L) + ";";
		// The raw SQL reaches the content provider as query parameters, and the second parameter
		// asks for a cursor back; the query itself passes no projection, selection or sort.
		final Uri definingUri = MasterContract.BASE_CONTENT_URI.buildUpon()
			.appendQueryParameter("rawstatementsql", sql)
			.appendQueryParameter("rawstatementreturncursor", "true")
			.build();
		Cursor cursor = null;
		try {
			cursor = MyApplication.getInstance().getContentResolver().query(definingUri, null, null, null, null);
		} catch (final SQLException e) {
			EventBus.getDefault().post(new EventCrouton("Database Error. Bad SD card? ", Style.ALERT, e));
		}
		return cursor;
	}
	
	/** @return points that are not mileage markers, or null on a database error */
	private static Cursor getMarkersCursor() {
		// LIKE with % on both sides matches a substring, so any row whose ks contains
		// mileage_marker anywhere is excluded.
		final MasterHelper.SpecifiedQuery sq = BrowseLoaderNoObserver.constructSpecifiedQueryStatic(
				null,
				"ks NOT LIKE '%mileage_marker%'",
				null, null, 0, 0);
		Cursor cursor = null;
		// A null query spec yields a null cursor, which loadMarkers treats the same way as a
		// database error.
		if (sq != null) {
			try {
				cursor = MyApplication.getInstance().getContentResolver().query(sq.uri, sq.projection, sq.selection,
					sq.selectionArgs, sq.sortOrder);
			} catch (final SQLException e) {
				EventBus.getDefault().post(new EventCrouton("Database Error. Bad SD card? ", Style.ALERT, e));
			}
		}
		return cursor;
	}
	
	@Override
	protected final Object doInBackground(final Object[] params) {
		return loadMarkers();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// Hides the loader even when loadMarkers returned before showing it.
		EventBus.getDefault().post(new EventLoaderStatus(9, false));
		mMarkerContainer.mIsBusy = false;
		// A queued nuke takes precedence and also clears the reload flag, so when both are queued
		// the reload branch below is skipped and exactly one new load starts.
		if (mMarkerContainer.mQueueNuke) {
			mMarkerContainer.mQueueNuke = false;
			mMarkerContainer.mQueueReload = false;
			mMarkerContainer.mIsBusy = false;
			EventBus.getDefault().post(new EventLoaderStatus(9, false));
			mMarkerContainer.loadAsync();
		}
		// A reload requested while this task ran can start now that the busy flag is clear.
		if (mMarkerContainer.mQueueReload) {
			mMarkerContainer.mQueueReload = false;
			mMarkerContainer.loadAsync();
		}
	}
	
	/**
	 * Always returns null; its effect is the batches handed to clients. Any exception, such as a
	 * column missing from a cursor, is swallowed by the outer catch, and onPostExecute still hides
	 * the loader.
	 */
	private Void loadMarkers() {
		try {
			// Checked before MapsInitializer so a detached or cancelled task does no work at all.
			if (mMarkerContainer.mActivity == null || isCancelled()) { return null; }
			
			// Maps must be initialized before BitmapDescriptorFactory builds user icons further
			// down.
			MapsInitializer.initialize(MyApplication.getInstance());
			showLoader(true);

			final Cursor townsCursor = getTownsCursor();
			final Cursor markersCursor = getMarkersCursor();
			// If either cursor is missing or closed, the data cannot be read; unless the task was
			// cancelled, bulkRemoveAll is called on each client in mMarkerLoaderClients instead of
			// leaving the old markers.
			if (townsCursor == null || townsCursor.isClosed() || markersCursor == null || markersCursor.isClosed()) {
				// Cancellation wins over the clear: the cursors are closed and the clients keep
				// their markers.
				if (isCancelled()) {
					if (townsCursor != null) {
						townsCursor.close();
					}
					if (markersCursor != null) {
						markersCursor.close();
					}
					return null;
				}
				for (final MarkerLoaderClient markerLoaderClient : mMarkerLoaderClients) {
					markerLoaderClient.bulkRemoveAll();
				}
				showLoader(false);
				if (townsCursor != null) {
					townsCursor.close();
				}
				if (markersCursor != null) {
					markersCursor.close();
				}
				return null;
			}
			// There is no finally block, so every exit from here on closes both cursors itself.
			if (isCancelled()) {
				if (townsCursor != null) {
					townsCursor.close();
				}
				if (markersCursor != null) {
					markersCursor.close();
				}
				return null;
			}

			// The activity is checked again because it may have been cleared while the queries
			// ran; it is needed later to decode the user icon resource.
			if (mMarkerContainer.mActivity == null) {
				townsCursor.close();
				markersCursor.close();
				EventBus.getDefault().post(new EventLoaderStatus(9, false));
				return null;
			}
			
			// Each client gets its own diff against its current markers and reuses the same two
			// cursors, which processTowns and processMarkers rewind with moveToFirst.
			for (final MarkerLoaderClient markerLoaderClient : mMarkerContainer.mMarkerLoaderClients) {
				// First, populate a Set with ALL marker ids that are already loaded...
				final Set<Long> markersNotSeen = new HashSet<Long>(markerLoaderClient.currentMarkers());
                // Sizes the add lists for the worst case, where every row becomes a new marker;
                // for example, 40 towns plus 300 points give a capacity of 340.
                final int totalMarkers =
                        (townsCursor    != null ? townsCursor.getCount() : 0) +
                        (markersCursor  != null ? markersCursor.getCount() : 0);
				final List<MarkerOptions> markerOptionsToAddOnMainThread = new ArrayList<MarkerOptions>(totalMarkers);
				final List<InternalMarker> internalMarkersToAddOnMainThread = new ArrayList<InternalMarker>(totalMarkers);
				final List<MarkerOptions> markerOptionsToUpdateOnMainThread = new ArrayList<MarkerOptions>();
				// Filled by processTowns and read by processMarkers, so towns must be processed
				// first; it is rebuilt for each client.
				final Map<Long, Set<Long>> childToParents = new HashMap<Long, Set<Long>>();
                // Hash codes of the active custom attribute filters; an empty set means no tag
                // filter applies to points.
                final Set<Integer> tagMap = SP.getDef().getCustomAttributeFilters().getActiveSet();
				// A true return means cancelled or the client is no longer added, and the whole
				// load stops, not just this client.
				if (processTowns(townsCursor, markerLoaderClient, markersNotSeen, markerOptionsToAddOnMainThread,
                        internalMarkersToAddOnMainThread, markerOptionsToUpdateOnMainThread, childToParents)) {
					if (townsCursor != null) {
						townsCursor.close();
					}
					if (markersCursor != null) {
						markersCursor.close();
					}
					return null;
				}
				if (processMarkers(markersCursor, markerLoaderClient, markersNotSeen, markerOptionsToAddOnMainThread,
						internalMarkersToAddOnMainThread, childToParents, tagMap)) {
					if (townsCursor != null) {
						townsCursor.close();
					}
					if (markersCursor != null) {
						markersCursor.close();
					}
					return null;
				}
				// Ids still unseen after both passes have no matching row and are sent for
				// removal.
				final List<Long> markerIdsToRemove = new ArrayList<Long>(markersNotSeen.size());
				markerIdsToRemove.addAll(markersNotSeen);
				if (isCancelled()) {
					if (townsCursor != null) {
						townsCursor.close();
					}
					if (markersCursor != null) {
						markersCursor.close();
					}
					return null;
				}
				// One batched call per client carries all adds, removals and updates;
				// processMarkers never fills the update list, so a changed point goes through as a
				// re-add or as a title and snippet update.
				markerLoaderClient.bulkAddRemoveUpdateMarker(markerOptionsToAddOnMainThread,
					internalMarkersToAddOnMainThread, markerIdsToRemove, markerOptionsToUpdateOnMainThread);
			}
			if (townsCursor != null) {
				townsCursor.close();
			}
			if (markersCursor != null) {
				markersCursor.close();
			}
			EventBus.getDefault().post(new EventLoaderStatus(9, false));
		} catch(Exception e) {
			// errors during loading are ignored
		}
		return null;
	}
	
	/**
	 * Builds a title and snippet for each point according to its datatype and compares it with the
	 * client's existing marker; returns true only to abort on cancellation or a detached client.
	 */
	private boolean processMarkers(final Cursor cursor, final MarkerLoaderClient markerLoaderClient,
		final Set<Long> markersNotSeen, final List<MarkerOptions> markerOptionsToAddOnMainThread,
		final List<InternalMarker> internalMarkersToAddOnMainThread, final Map<Long, Set<Long>> childToParents,
        final Collection<Integer> tagMap) {
		if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
        		// Read once before the loop; only user snippets use it, to format the accuracy
        		// distance.
        		final DistanceUnits distanceUnits = DistanceUnits.findByValue(SP.getDef().getInt("SELECTED_DISTANCE",
        				Constants.DEFAULT_DISTANCE));
        		do {
                    if (isCancelled()) {
                    	return true;
                    }
                	if (!markerLoaderClient.isAdded()) {
                		return true;
                	}
            		final long id = getLong(cursor, "id");
            		final long version = getLong(cursor, "version");
                
            		final Datatype datatype = Datatype.findByValue(getInt(cursor, "datasetType"));
            		final int late6 = getInt(cursor, "late6");
            		final int lone6 = getInt(cursor, "lone6");
                
            		final int eleme2 = getInt(cursor, "eleme2");
            		final int mainmileagee5 = getInt(cursor, "mainmileagee5");
                
            		final String ks = getString(cursor, "ks");
            		final String vs = getString(cursor, "vs");
                
            	    // Points carry no map priority and no children; only towns set these.
            	    final Optional<Float> mapPriority = Optional.absent();
            	    final SortedSet<Pair<Attribute, Boolean>> attributeSet = Attributes.getInstance().getAttributeSet(ks, vs);
            	    
            	    final Optional<ArrayList<Long>> parents;
            	    // Parents are the towns whose children lists named this id, copied into a
            	    // list; a missing or empty entry gives an absent value.
            	    if (childToParents.containsKey(id) && childToParents.get(id).size() > 0) {
            	    	parents = Optional.of(new ArrayList<Long>(childToParents.get(id)));
            	    } else {
            	    	parents = Optional.absent();
            	    }
            	    final Optional<ArrayList<Long>> children = Optional.absent();
            	    
            	    final String title;
            	    final String snippet;
            	    final long positionTime;
            	    final double positionAccuracy;
            	    if (datatype == Datatype.USER) {
                		title = getString(cursor, "displayname");
                		final String age;
           	    		final String positionString = MileageFormatter.getInstance().toString(cursor);
           	    		// positionTime is assigned inside the argument, so the age shown is
           	    		// measured from the same tm value that is stored on the marker.
           	    		age = Strings.prettyMsecAge(
           	    			System.currentTimeMillis() - (positionTime = getLong(cursor, "tm")),
           	    			"never");
           	    		// accuracy is stored in meters, converted to miles here
           	    		positionAccuracy = cursor.getDouble(cursor.getColumnIndexOrThrow("accuracym")) / 1609.34;
                		// For example, an accuracym of 804.67 gives 0.5 miles, which
                		// prettyDistance then formats in the chosen units.
                		snippet = positionString + "\n" + age + " +- " + Strings.prettyDistance(positionAccuracy,
                			distanceUnits);
            	    } else {
            	    	// Non-user rows have no fix time or accuracy; a null or empty description
            	    	// becomes an empty snippet, so later equals checks compare strings.
            	    	positionTime = 0;
            	    	positionAccuracy = 0;
                		title = getString(cursor, "name");
                		final String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                		snippet = TextUtils.isEmpty(description) ? "" : description;
            	    }
            	    boolean addMarker = true;
            	    // A row whose id is -1 is handled only while the id preference is also -1;
            	    // otherwise it is skipped entirely, neither added nor marked as seen.
            	    if (id != -1 || SP.getDef().getLong("id", -1) == -1) {
                		final InternalMarker existingMarker = markerLoaderClient.getMarker(id);
                    	// A marker that moved or whose attributes changed is re-added, and its id
                    	// stays in markersNotSeen, so it is also listed for removal; a title or
                    	// snippet change is patched in place, and an unchanged marker is only
                    	// marked seen.
                    	if (existingMarker != null) {
                    		addMarker = false;
                    		if (positionChanged(existingMarker, late6, lone6)) {
                    			addMarker = true;
                    		} else if (!existingMarker.mAttributeSet.equals(attributeSet)) {
                    			addMarker = true;
                    		} else if (!existingMarker.mTitle.equals(title) || !existingMarker.mSnippet.equals(snippet)) {
                    			markerLoaderClient.updateMarkerTitleSnippet(existingMarker.mId, title, snippet);
                    			markersNotSeen.remove(existingMarker.mId);
                    		} else {
                    			markersNotSeen.remove(existingMarker.mId);
                    		}
                    	}
                    	
                    	if (addMarker) {
            		    	// Points are hidden when the points filter is off. Otherwise, with tag
            		    	// filters active, a point shows only if one attribute matches: the
            		    	// positive hash is used for a set attribute and the negative hash for
            		    	// a negated one.
            		    	boolean visible = true;
            		    	if (datatype == Datatype.POINT && !SP.getDef().getBoolean("FILTER_POINTS_ON_OFF",
            		    			true)) {
            		    		visible = false;
            		    	} else if (visible && datatype == Datatype.POINT && !tagMap.isEmpty()) {
                                // We have tag filters applied; show only points with one of the constraints
                                visible = false;
                                // For example, a set attribute whose mHashCodePositive is in
                                // tagMap makes the point visible and ends the scan.
                                for (final Pair<Attribute, Boolean> e : attributeSet) {
                                    if ((e.second && tagMap.contains(e.first.mHashCodePositive)) ||
                                        (!e.second && tagMap.contains(e.first.mHashCodeNegative))) {
                                        visible = true;
                                        break;
                                    }
                                }
                            }
                		    // Users are hidden by their own filter preference, separately from
                		    // points.
                		    if (datatype == Datatype.USER && !SP.getDef().getBoolean("FILTER_USERS_ON_OFF",
                		    		true)) {
                		    	visible = false;
                		    }
            
                    		final MarkerOptions markerOptions = new MarkerOptions()
            					.setDatatype(datatype)
            					.position(getLatLngFromIntE6(late6, lone6))
            					.seteleme2(eleme2)
            					.setmainmileagee5(mainmileagee5)
                    			.title(title)
                    			.snippet(snippet)
            					.visible(visible)
            					.alpha(0.9f)
            					.setid(id)
            					.setmapPriority(mapPriority)
            					.setTown(false)
            					.setAttributeSet(attributeSet)
            					.setParents(parents)
            					.setChildren(children)
            					.setClusterGroup(0);
                    		// Points get a centred 24 by 24 dp icon slot; no icon bitmap is set
                    		// here.
                    		if (datatype == Datatype.POINT) {
                          		markerOptions
                    				.anchor(0.5f, 0.5f)
                    				.setIconWidthDp(24)
                    				.setIconHeightDp(24);
                    		} else if (datatype == Datatype.USER) {
                    			// Both caches must hold an entry for this id; otherwise the
                    			// composite icon is rebuilt and both caches are overwritten
                    			// together.
                    			Bitmap userBitmap = Attributes.getUserBitmapCache().get(id);
                    			BitmapDescriptor userBitmapDescriptor = Attributes.getUserDescriptorCache().get(id);
                    			if (userBitmapDescriptor == null || userBitmap == null) {
            						// The canvas is 37.5 by 50 dp, with the location pin drawn at
            						// the origin and a 32 dp circular profile thumbnail drawn 2.75
            						// dp in from the top-left. At density 2 that is a 75 by 100 px
            						// bitmap with a 64 px thumbnail at (5.5, 5.5).
            						userBitmap = Bitmap.createBitmap((int) (37.5 * MainActivity.sDensity),
            							(int) (50.0f * MainActivity.sDensity), Bitmap.Config.ARGB_8888);
            						final Canvas userCanvas = new Canvas(userBitmap);
            						userCanvas.drawBitmap(BitmapFactory.decodeResource(mMarkerContainer.mActivity.getResources(),
            							R.drawable.ic_map_mylocationdark), 0, 0, null);
            						userCanvas.drawBitmap(Bitmap.createScaledBitmap(
        								ProfilePictures.getInstance().getCircleCenterCrop(id,
        									ProfilePictures.Size.THUMB), (int) (32 * MainActivity.sDensity),
        									(int) (32 * MainActivity.sDensity), false), 2.75f * MainActivity.sDensity,
        									2.75f * MainActivity.sDensity, null);
        								
        							userBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(userBitmap);
        							Attributes.getUserBitmapCache().put(id, userBitmap);
        							Attributes.getUserDescriptorCache().put(id, userBitmapDescriptor);
                    			}
                    			// The pixel size is turned back into dp with integer truncation;
                    			// for example, 75 px at density 2 gives 37 dp rather than 37.5.
                    			final int iconWidth = userBitmap.getWidth();
                    			final int iconHeight = userBitmap.getHeight();
                          		// Anchored at bottom centre; user markers use cluster group -1,
                          		// while points and towns use 0.
                          		markerOptions
                          			.icon(userBitmapDescriptor)
                    				.setIconWidthDp((int) (iconWidth / MainActivity.sDensity))
                    				.setIconHeightDp((int) (iconHeight / MainActivity.sDensity))
                          			.anchor(0.5f, 1.0f)
                    				.setClusterGroup(-1)
                    				.setPositionTime(positionTime)
                    				.setPositionAccuracy(positionAccuracy);
            				} else {
            					// Any other datatype is skipped; continue in a do-while jumps to
            					// moveToNext, so the loop still advances.
            					continue;
            				}
                    		
            				final InternalMarker internalMarker = new InternalMarker(
            					datatype,
            					id,
            					Optional.of(version),
            					attributeSet,
            					null,
            					getLatLngFromIntE6(late6, lone6),
            					title,
            					snippet,
            					children,
            					parents,
            					false
            					);
            				// The two add lists are kept index-aligned: each MarkerOptions is
            				// appended together with its InternalMarker.
            				markerOptionsToAddOnMainThread.add(markerOptions);
            			    internalMarkersToAddOnMainThread.add(internalMarker);
            			}
            	    }
                } while (cursor.moveToNext());
            }
        }
		return false;
	}
	
	/**
	 * Converts microdegree integers to degrees; for example, 37123456 becomes 37.123456.
	 */
	private static LatLng getLatLngFromIntE6(final int late6, final int lone6) {
		return new LatLng(late6 / 1E6, lone6 / 1E6);
	}
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for an absent column, and the outer
	 * catch in loadMarkers absorbs it.
	 */
	private static long getLong(final Cursor cursor, final String columnName) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
	}
	
	private static int getInt(final Cursor cursor, final String columnName) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
	}
	
	private static String getString(final Cursor cursor, final String columnName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}
	
	/**
	 * For each town it filters the attributes, records child-to-parent links, and then queues a
	 * new marker, queues an update, or patches the existing marker in place; returns true only to
	 * abort.
	 */
	private boolean processTowns(final Cursor cursor, final MarkerLoaderClient markerLoaderClient,
		final Set<Long> markersNotSeen, final List<MarkerOptions> markerOptionsToAddOnMainThread,
		final List<InternalMarker> internalMarkersToAddOnMainThread, final List<MarkerOptions>
		markerOptionsToUpdateOnMainThread, final Map<Long, Set<Long>> childToParents) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				do {
                    if (isCancelled()) {
                    	return true;
                    }
                	if (!markerLoaderClient.isAdded()) {
                		return true;
                	}
					final long id = getLong(cursor, "id");
					final long version = getLong(cursor, "version");
					final int late6 = getInt(cursor, "late6");
					final int lone6 = getInt(cursor, "lone6");
					final int eleme2 = getInt(cursor, "eleme2");
					final int mainmileagee5 = getInt(cursor, "mainmileagee5");
					// Towns take their map priority from the row, unlike points.
					final float mappriority = cursor.getFloat(cursor.getColumnIndexOrThrow("mappriority"));
					final String title = getString(cursor, "name");
					final String snippet = Strings.cleanUpHalfmileTitle(SpanStringConverter.stringToSpannedOrRtf(
						getString(cursor, "description")));
					final String child_ksvs = getString(cursor, "child_ksvs");       
					// Town attributes come from the aggregated child key and value string, not
					// from ks and vs columns.
					final SortedSet<Pair<Attribute, Boolean>> attributeSet = Attributes.getInstance().getAttributeSet(child_ksvs);

					// Town visibility depends only on the towns filter preference; tag filters do
					// not apply here.
					boolean visible = SP.getDef().getBoolean("FILTER_TOWNS_ON_OFF", true);
                    // Attributes flagged as not shown for towns are removed in place before icons
                    // are chosen and before the comparison with the existing marker, so they never
                    // cause an update.
                    for (final Iterator<Pair<Attribute, Boolean>> iter = attributeSet.iterator(); iter.hasNext(); ) {
                        final Attribute att = iter.next().first;
					    if (Attributes.getInstance().isTownDoNotShow(att)) {
                            iter.remove();
					    }
                    }

				    // One small icon per remaining attribute, in the set's sorted order, using the
				    // struck-through variant for a negated attribute.
				    final List<Integer> attributeResourceSet = new ArrayList<Integer>();
				    for (final Pair<Attribute, Boolean> att : attributeSet) {
				    	if (att.second) {
				    		attributeResourceSet.add(att.first.mIconResourceSmall);
				    	} else {
				    		attributeResourceSet.add(att.first.mIconResourceSmallStrike);
				    	}
				    }
					
					final Optional<ArrayList<Long>> parents = Optional.absent();
					Optional<ArrayList<Long>> children = Optional.absent();
					// The children column is a record-separated id list, and blank entries are
					// dropped. For example, ids 12 and 15 become [12, 15], and this town is added
					// to both their parent sets, so a child named by two towns gets both as
					// parents. A null column leaves children absent.
					final String childs = getString(cursor, "children");
					if (childs != null) {
						final Converter<String, Long> converter = Longs.stringConverter();
						final List<String> childIds = Splitter.on(Constants.RECORD_SEPARATOR_STRING).trimResults()
							.omitEmptyStrings().splitToList(childs);
						children = Optional.of(Lists.newArrayList(converter.convertAll(childIds)));
						for (final Long childObj : children.get()) {
							final long child = childObj;
							if (!childToParents.containsKey(child)) {
								childToParents.put(child, new HashSet<Long>());
							}
							childToParents.get(child).add(id);
						}
					}
					boolean addMarker = true;
					boolean updateMarker = false;
					// A town that already exists is marked seen at once, so it is never removed,
					// even when it is only patched in place.
					final InternalMarker existingMarker = markerLoaderClient.getMarker(id);
					if (existingMarker != null) {
						addMarker = false;
						markersNotSeen.remove(existingMarker.mId);
						// Checks run in priority order and only the first difference queues an
						// update: position, then children, then title. Attribute and snippet
						// changes are written straight into the existing marker without queuing
						// options.
						if (positionChanged(existingMarker, late6, lone6)) {
							updateMarker = true;
							// The stored position is replaced now, so the next load compares
							// against the new coordinates.
							existingMarker.mPosition = getLatLngFromIntE6(late6, lone6);
						} else {
							final boolean presentlHS = children.isPresent();
							final Optional<ArrayList<Long>> mwidChildSetWrapper = existingMarker.mChildren;
							final boolean presentMwidHS = mwidChildSetWrapper.isPresent();
							// Children differ when only one side has a list, or both have lists
							// whose contents differ regardless of order.
							if ((presentlHS && !presentMwidHS) 
									|| (!presentlHS && presentMwidHS)
									|| (presentlHS && presentMwidHS && !Utils.compareListsRegardlessOfOrder(
										children.get(), mwidChildSetWrapper.get()))) {
								updateMarker = true;
								existingMarker.mChildDrawableResourceSet = attributeResourceSet;
							} else if (!existingMarker.mTitle.equals(title)) {
								updateMarker = true;
								markerLoaderClient.updateTownMarkerTitle(existingMarker.mId, title);
							} else {
								final SortedSet<Pair<Attribute, Boolean>> mwidAttributeSet = existingMarker.mAttributeSet;
								// The sets count as different when their sizes differ or either
								// lacks an element of the other.
								final boolean attributesHaveChanged =
										(attributeSet.size() != mwidAttributeSet.size())
										|| (!attributeSet.containsAll(mwidAttributeSet))
										|| (!mwidAttributeSet.containsAll(attributeSet));
								if (attributesHaveChanged) {
									existingMarker.mAttributeSet = attributeSet;
								}
								if (!existingMarker.mSnippet.equals(snippet)) {
									existingMarker.mSnippet = snippet;
								}
							}
						}
					}

					// Adds and updates share one options object; towns are always POINT markers
					// flagged as towns and anchored at bottom centre.
					if (addMarker || updateMarker) {
						final MarkerOptions markerOptions = new MarkerOptions()
							.setDatatype(Datatype.POINT)
							.position(getLatLngFromIntE6(late6, lone6))
							.seteleme2(eleme2)
							.setmainmileagee5(mainmileagee5)
							.title(title)
							.snippet(snippet)
							.visible(visible)
							.alpha(0.9f)
							.setid(id)
							.setmapPriority(Optional.of(mappriority))
							.setTown(true)
							.setParents(parents)
							.setChildren(children)
							.setClusterGroup(0)
							.anchor(0.5f, 1.0f);

						if (addMarker) {
						    final InternalMarker internalMarker = new InternalMarker(
				                Datatype.POINT,
				                id,
				                Optional.of(version),
				                attributeSet,
				                attributeResourceSet,
				                getLatLngFromIntE6(late6, lone6),
				                title,
				                snippet,
				                parents,
				                children,
				                true
				            );
						    markerOptionsToAddOnMainThread.add(markerOptions);
						    internalMarkersToAddOnMainThread.add(internalMarker);
						} else if (updateMarker) {
						    // Only options are queued for an update; the existing InternalMarker
						    // was already adjusted above.
						    markerOptionsToUpdateOnMainThread.add(markerOptions);
						}
					}
				} while (cursor.moveToNext());
			}
		}
		return false;
	}
	
	
	/**
	 * A marker counts as moved only when latitude or longitude differs by more than 100
	 * microdegrees. For example, a stored 37.123456 against 37123600 differs by 144 and counts,
	 * while 37123500 differs by 44 and does not; the int cast truncates instead of rounding.
	 */
	private static boolean positionChanged(final InternalMarker existingMarker, final int late6, final int lone6) {
		return (Math.abs((int) (existingMarker.mPosition.latitude * 1E6) - late6) > 100)
			|| (Math.abs((int) (existingMarker.mPosition.longitude * 1E6) - lone6) > 100);
	}
}
