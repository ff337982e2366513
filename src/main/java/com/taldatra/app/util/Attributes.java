package com.taldatra.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.Pair;

import com.androidmapsextensions.impl.DelegatingMarker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.hamp.type.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class Attributes {

	/**
	 * Map descriptors keyed by drawable resource id, filled lazily by getBitmapDescriptor so
	 * repeated requests for one icon reuse a descriptor. If two threads miss at once, both build
	 * one and the later put replaces the earlier.
	 */
	public static final ConcurrentHashMap<Integer, BitmapDescriptor> sPointDescriptorCache = new ConcurrentHashMap<Integer, BitmapDescriptor>();
	/**
	 * Rendered bitmaps shared by getBitmap and getBitmapDescriptor. getBitmap keys unscaled
	 * renders by the resource id and sized renders by res*37+size. getBitmapDescriptor stores
	 * under the plain resource id, so a later getBitmap(res, null) returns whatever that method
	 * rendered or decoded.
	 */
	public static final ConcurrentHashMap<Integer, Bitmap> sPointBitmapCache = new ConcurrentHashMap<Integer, Bitmap>();
	/**
	 * Per-user descriptor map keyed by a long id, handed out through getUserDescriptorCache; no
	 * method of this class reads or writes it.
	 */
	public static final ConcurrentHashMap<Long, BitmapDescriptor> sUserDescriptorCache = new ConcurrentHashMap<Long, BitmapDescriptor>();
	/**
	 * Per-user bitmap map keyed by a long id, handed out through getUserBitmapCache; no method of
	 * this class reads or writes it.
	 */
	public static final ConcurrentHashMap<Long, Bitmap> sUserBitmapCache = new ConcurrentHashMap<Long, Bitmap>();

	/**
	 * Returns the live static map itself, so entries a caller adds are seen by every other caller.
	 */
	public static ConcurrentHashMap<Long, BitmapDescriptor> getUserDescriptorCache() { return sUserDescriptorCache; }
	/**
	 * Returns the live per-user bitmap map itself, not a copy.
	 */
	public static ConcurrentHashMap<Long, Bitmap> getUserBitmapCache() { return sUserBitmapCache; }

  /**
   * Despite the s prefix, this is an instance field of the singleton. It selects the vocabulary of
   * the town checks: when false they compare long key names such as amenity, when true one-letter
   * codes such as e. reLoadAttributes overwrites it from the stored setting and passes it to every
   * Attribute it constructs.
   */
  private boolean sTranslated = true;
  /**
   * Category-wide entries, one per key, each with value all and priority 1. reLoadAttributes
   * refills it, and no other method here reads it.
   */
  private final static List<Attribute> sGroupList = new ArrayList<Attribute>();
  /**
   * Master table of concrete attributes, and its order matters. The ks/vs scanners stop at the
   * first entry whose key and value match a chunk, and removeAttributesFromTags stops at the first
   * match per tag.
   */
  private final static List<Attribute> sAttrList = new ArrayList<Attribute>();

	//Positive attributes first, then by ascending priority
	private static Comparator<Pair<Attribute, Boolean>> sSortAttrPairOnPriority = new Comparator<Pair<Attribute, Boolean>>() {
		// Orders true pairs before false ones. Within a sign, lower mPriority comes first, then
		// the case-sensitive name. Town (1, true) precedes Post Office (2, true), and a true pair
		// precedes a false one whatever their priorities. Outlet/Power/Plug and Pay Phone both
		// have 70, so the name decides and Outlet comes first. A TreeSet using this comparator
		// treats pairs with equal sign, priority and name as one element.
		@Override
		public int compare(Pair<Attribute, Boolean> lhs, Pair<Attribute, Boolean> rhs) {
			// Compares Boolean references. The pairs built in this class box the literals true and
			// false, which gives the shared Boolean.TRUE and Boolean.FALSE instances, so equal
			// signs are the same reference.
			if (lhs.second == rhs.second) {
				// Float.compare gives a total order over floats, so NaN or signed-zero priorities
				// still sort consistently.
				int c = Float.compare(lhs.first.mPriority, rhs.first.mPriority);
				// The name tie-break keeps distinct attributes that share a priority from
				// collapsing into a single TreeSet element.
				return c != 0 ? c : lhs.first.mName.compareTo(rhs.first.mName);
			}
			else if (lhs.second && !rhs.second)
				return -1;
			else if (!lhs.second && rhs.second)
				return 1;
			throw new IllegalStateException();
		}
	};

	//Positive attributes first, then alphabetically by name
	public static Comparator<Pair<Attribute, Boolean>> sSortAttrPairOnAlpha = new Comparator<Pair<Attribute, Boolean>>() {
		// Same sign rule as the priority comparator, but within a sign names are compared ignoring
		// case. Amenity: Bear Box/Bear Hanger precedes Amenity: Bench because a comes before n
		// after the shared Be.
		@Override
		public int compare(Pair<Attribute, Boolean> lhs, Pair<Attribute, Boolean> rhs) {
			// compareToIgnoreCase means two names differing only in letter case count as one
			// element in a TreeSet ordered by this comparator.
			if (lhs.second == rhs.second)
				return lhs.first.mName.compareToIgnoreCase(rhs.first.mName);
			else if (lhs.second && !rhs.second)
				return -1;
			else if (!lhs.second && rhs.second)
				return 1;
			throw new IllegalStateException();
		}
	};

	/**
	 * One pair per sAttrList entry, all marked true, in table order; reLoadAttributes rebuilds it
	 * after the table.
	 */
	private final static List<Pair<Attribute, Boolean>> sAttrPairList = new ArrayList<Pair<Attribute, Boolean>>();
	/**
	 * Returns the live list itself; reLoadAttributes clears and refills it in place.
	 */
	public static List<Pair<Attribute, Boolean>> getAttributeList() {
		return Attributes.sAttrPairList;
	}

	/**
	 * Created during class initialisation. Static fields initialise in source order, so this
	 * constructor runs after the lists and comparators above. It runs before SPLIT_ON_RS, the
	 * FastSplitter fields and sHelperSortAttrPairOnPrioritySet are assigned, so reLoadAttributes
	 * must not touch those.
	 */
	private static Attributes sInstance = new Attributes();
	public static Attributes getInstance() {
		// Returns the eagerly built singleton, which is assigned once class initialisation has
		// finished.
		return sInstance;
	}
		
	//Split on unit separator
	private final static Pattern SPLIT_ON_RS = Pattern.compile("\\s*\u001F\\s*");
	/**
	 * Cursor for single combined key/value strings, used only in getAttributeSet(String) while
	 * locked on itself.
	 */
	private final static FastSplitter FAST_SPLITTER_KSVS = new FastSplitter();
	/**
	 * Key cursor. Every method that uses it or FAST_SPLITTER_VS locks on this object, so one
	 * thread at a time drives the pair.
	 */
	private final static FastSplitter FAST_SPLITTER_KS = new FastSplitter();
	/**
	 * Value cursor, stepped in lockstep with FAST_SPLITTER_KS and protected by that object's lock
	 * rather than its own.
	 */
	private final static FastSplitter FAST_SPLITTER_VS = new FastSplitter();

	Pattern p2 = Pattern.compile("<a href=\"([a-zA-Z0-9:.\\-_/]+)\" class=\"photo-license-url\" rel=\"license cc:license\" target=\"_newtab\">[\\s\\n]*<i class=\"ui-icon-tiny-0cc\"></i>[\\s\\n]*<i class=\"ui-icon-tiny-copyright\"></i>[\\s\\n]*<span>[\\s\\n]*([a-zA-Z ]+)[\\s\\n]*</span>", Pattern.DOTALL);

	
		/**
		 * Private, and called only to create sInstance.
		 */
		private Attributes() {
			// Loading the tables here ties them to class initialisation, so the first use of the
			// class pays for the full load.
			reLoadAttributes();
		}
		
		/**
		 * Rebuilds sGroupList, sAttrList and sAttrPairList from scratch using the current
		 * TAGS_TRANSLATED value. The lists are cleared and refilled in place, so references handed
		 * out earlier, such as the result of getAttributeList, see the new content.
		 */
		public void reLoadAttributes() {

          // Reads the flag stored under TAGS_TRANSLATED, defaulting to true when absent. The value
          // is passed to every constructor below and also switches the town checks.
          sTranslated = SP.getDef().getBoolean("TAGS_TRANSLATED", true); 

          // Cleared first so a reload replaces the entries instead of appending a second copy.
          sGroupList.clear();
          // As the calls show, the constructor arguments are the display name; the large, large
          // struck, small and small struck drawable ids; the long key and value; the one-letter
          // key and value; the priority; and the translation flag.
          sGroupList.add(new Attribute("Accommodation: All", R.drawable.attr_accommodation_campsite_large, R.drawable.attr_accommodation_campsite_large_strike, R.drawable.attr_accommodation_campsite_small, R.drawable.attr_accommodation_campsite_small_strike, "accommodation", "all", "a", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Amenity: All", R.drawable.attr_amenity_bench_large, R.drawable.attr_amenity_bench_large_strike, R.drawable.attr_amenity_bench_small, R.drawable.attr_amenity_bench_small_strike, "amenity", "all", "e", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Barrier: All", R.drawable.attr_barrier_fence_large, R.drawable.attr_barrier_fence_large_strike, R.drawable.attr_barrier_fence_small, R.drawable.attr_barrier_fence_small_strike, "barrier", "all", "b", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Food: All", R.drawable.attr_food_pub_large, R.drawable.attr_food_pub_large_strike, R.drawable.attr_food_pub_small, R.drawable.attr_food_pub_small_strike, "food", "all", "f", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Health: All", R.drawable.attr_health_dentist_large, R.drawable.attr_health_dentist_large_strike, R.drawable.attr_health_dentist_small, R.drawable.attr_health_dentist_small_strike, "health", "all", "h", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Money: All", R.drawable.attr_money_atm_large, R.drawable.attr_money_atm_large_strike, R.drawable.attr_money_atm_small, R.drawable.attr_money_atm_small_strike, "money", "all", "m", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Navigation: All", R.drawable.attr_navigation_trailhead_large, R.drawable.attr_navigation_trailhead_large_strike, R.drawable.attr_navigation_trailhead_small, R.drawable.attr_navigation_trailhead_small_strike, "navigation", "all", "n", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Poi: All", R.drawable.attr_poi_house_large, R.drawable.attr_poi_house_large_strike, R.drawable.attr_poi_house_small, R.drawable.attr_poi_house_small_strike, "poi", "all", "p", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Power: All", R.drawable.attr_power_line_high_large, R.drawable.attr_power_line_high_large_strike, R.drawable.attr_power_line_high_small, R.drawable.attr_power_line_high_small_strike, "power", "all", "r", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Shopping: All", R.drawable.attr_shopping_convenience_large, R.drawable.attr_shopping_convenience_large_strike, R.drawable.attr_shopping_convenience_small, R.drawable.attr_shopping_convenience_small_strike, "shopping", "all", "s", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Transport: All", R.drawable.attr_transport_airport_large, R.drawable.attr_transport_airport_large_strike, R.drawable.attr_transport_airport_small, R.drawable.attr_transport_airport_small_strike, "transport", "all", "t", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Water: All", R.drawable.attr_water_stream_large, R.drawable.attr_water_stream_large_strike, R.drawable.attr_water_stream_small, R.drawable.attr_water_stream_small_strike, "water", "all", "w", "all", 1f, sTranslated));

          // Cleared for the same reason as sGroupList. Lower priority numbers win icon selection,
          // so Town (1), Post Office and Pass (2), Summit and Monument (3) and Trail Magic (4)
          // outrank every other entry.
          sAttrList.clear();
          sAttrList.add(new Attribute("Accommodation: Camping (Free)", R.drawable.attr_accommodation_campsite_large, R.drawable.attr_accommodation_campsite_large_strike, R.drawable.attr_accommodation_campsite_small, R.drawable.attr_accommodation_campsite_small_strike, "accommodation", "campsite", "a", "c", 46f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Camping (Reservations)", R.drawable.attr_accommodation_campsite_res_large, R.drawable.attr_accommodation_campsite_res_large_strike, R.drawable.attr_accommodation_campsite_res_small, R.drawable.attr_accommodation_campsite_res_small_strike, "accommodation", "campsite_res", "a", "cr", 47f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Camping (Fee)", R.drawable.attr_accommodation_campsite_fee_large, R.drawable.attr_accommodation_campsite_fee_large_strike, R.drawable.attr_accommodation_campsite_fee_small, R.drawable.attr_accommodation_campsite_fee_small_strike, "accommodation", "campsite_fee", "a", "cf", 48f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Camping (Reservations,Fee)", R.drawable.attr_accommodation_campsite_res_fee_large, R.drawable.attr_accommodation_campsite_res_fee_large_strike, R.drawable.attr_accommodation_campsite_res_fee_small, R.drawable.attr_accommodation_campsite_res_fee_small_strike, "accommodation", "campsite_res_fee", "a", "crf", 49f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Shelter/Lean-to", R.drawable.attr_accommodation_shelter_large, R.drawable.attr_accommodation_shelter_large_strike, R.drawable.attr_accommodation_shelter_small, R.drawable.attr_accommodation_shelter_small_strike, "accommodation", "shelter", "a", "s", 44f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Cabin/Hut", R.drawable.attr_accommodation_hut_large, R.drawable.attr_accommodation_hut_large_strike, R.drawable.attr_accommodation_hut_small, R.drawable.attr_accommodation_hut_small_strike, "accommodation", "hut", "a", "t", 43f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: RV Park", R.drawable.attr_accommodation_rv_park_large, R.drawable.attr_accommodation_rv_park_large_strike, R.drawable.attr_accommodation_rv_park_small, R.drawable.attr_accommodation_rv_park_small_strike, "accommodation", "rv_park", "a", "r", 42f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Hostel/Lodge", R.drawable.attr_accommodation_hostel_large, R.drawable.attr_accommodation_hostel_large_strike, R.drawable.attr_accommodation_hostel_small, R.drawable.attr_accommodation_hostel_small_strike, "accommodation", "hostel", "a", "h", 40f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Motel/Hotel", R.drawable.attr_accommodation_motel_large, R.drawable.attr_accommodation_motel_large_strike, R.drawable.attr_accommodation_motel_small, R.drawable.attr_accommodation_motel_small_strike, "accommodation", "motel", "a", "m", 41f, sTranslated));

          sAttrList.add(new Attribute("Amenity: Bear Box/Bear Hanger", R.drawable.attr_amenity_bear_box_large, R.drawable.attr_amenity_bear_box_large_strike, R.drawable.attr_amenity_bear_box_small, R.drawable.attr_amenity_bear_box_small_strike, "amenity", "bear_box", "e", "b", 72f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Bench", R.drawable.attr_amenity_bench_large, R.drawable.attr_amenity_bench_large_strike, R.drawable.attr_amenity_bench_small, R.drawable.attr_amenity_bench_small_strike, "amenity", "bench", "e", "e", 66f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Fire Ring", R.drawable.attr_amenity_fire_ring_large, R.drawable.attr_amenity_fire_ring_large_strike, R.drawable.attr_amenity_fire_ring_small, R.drawable.attr_amenity_fire_ring_small_strike, "amenity", "fire_ring", "e", "f", 81f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Accepts Resupply Packages", R.drawable.attr_amenity_accepts_mail_large, R.drawable.attr_amenity_accepts_mail_large_strike, R.drawable.attr_amenity_accepts_mail_small, R.drawable.attr_amenity_accepts_mail_small_strike, "amenity", "accepts_mail", "e", "m", 79f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Hiker Box", R.drawable.attr_amenity_hiker_box_large, R.drawable.attr_amenity_hiker_box_large_strike, R.drawable.attr_amenity_hiker_box_small, R.drawable.attr_amenity_hiker_box_small_strike, "amenity", "hiker_box", "e", "x", 78f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Picnic Tables", R.drawable.attr_amenity_picnic_tables_large, R.drawable.attr_amenity_picnic_tables_large_strike, R.drawable.attr_amenity_picnic_tables_small, R.drawable.attr_amenity_picnic_tables_small_strike, "amenity", "picnic_tables", "e", "i", 65f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Laundry/Laundromat", R.drawable.attr_amenity_laundry_large, R.drawable.attr_amenity_laundry_large_strike, R.drawable.attr_amenity_laundry_small, R.drawable.attr_amenity_laundry_small_strike, "amenity", "laundry", "e", "y", 62f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Library", R.drawable.attr_amenity_library_large, R.drawable.attr_amenity_library_large_strike, R.drawable.attr_amenity_library_small, R.drawable.attr_amenity_library_small_strike, "amenity", "library", "e", "l", 64f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Movie Theater", R.drawable.attr_amenity_movie_theater_large, R.drawable.attr_amenity_movie_theater_large_strike, R.drawable.attr_amenity_movie_theater_small, R.drawable.attr_amenity_movie_theater_small_strike, "amenity", "movie_theater", "e", "c", 73f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Outhouse/Restroom/Toilet/Privy", R.drawable.attr_amenity_restroom_large, R.drawable.attr_amenity_restroom_large_strike, R.drawable.attr_amenity_restroom_small, R.drawable.attr_amenity_restroom_small_strike, "amenity", "restroom", "e", "r", 61f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Outlet/Power/Plug", R.drawable.attr_amenity_outlet_large, R.drawable.attr_amenity_outlet_large_strike, R.drawable.attr_amenity_outlet_small, R.drawable.attr_amenity_outlet_small_strike, "amenity", "outlet", "e", "z", 70f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Pay Phone", R.drawable.attr_amenity_pay_phone_large, R.drawable.attr_amenity_pay_phone_large_strike, R.drawable.attr_amenity_pay_phone_small, R.drawable.attr_amenity_pay_phone_small_strike, "amenity", "pay_phone", "e", "h", 70f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Pool/Hot Springs", R.drawable.attr_amenity_pool_large, R.drawable.attr_amenity_pool_large_strike, R.drawable.attr_amenity_pool_small, R.drawable.attr_amenity_pool_small_strike, "amenity", "pool", "e", "o", 69f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Hot Tub", R.drawable.attr_amenity_hot_tub_large, R.drawable.attr_amenity_hot_tub_large_strike, R.drawable.attr_amenity_hot_tub_small, R.drawable.attr_amenity_hot_tub_small_strike, "amenity", "hot_tub", "e", "u", 69f, sTranslated));
          // Priority 2 places Post Office ahead of the other amenities, whose priorities run from
          // 61 upward.
          sAttrList.add(new Attribute("Amenity: Post Office", R.drawable.attr_amenity_post_office_large, R.drawable.attr_amenity_post_office_large_strike, R.drawable.attr_amenity_post_office_small, R.drawable.attr_amenity_post_office_small_strike, "amenity", "post_office", "e", "p", 2f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Shade", R.drawable.attr_amenity_shade_large, R.drawable.attr_amenity_shade_large_strike, R.drawable.attr_amenity_shade_small, R.drawable.attr_amenity_shade_small_strike, "amenity", "shade", "e", "a", 67f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Shower", R.drawable.attr_amenity_shower_large, R.drawable.attr_amenity_shower_large_strike, R.drawable.attr_amenity_shower_small, R.drawable.attr_amenity_shower_small_strike, "amenity", "shower", "e", "s", 63f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Trash/Garbage/Dumpster", R.drawable.attr_amenity_trash_large, R.drawable.attr_amenity_trash_large_strike, R.drawable.attr_amenity_trash_small, R.drawable.attr_amenity_trash_small_strike, "amenity", "trash", "e", "t", 68f, sTranslated));
          sAttrList.add(new Attribute("Amenity: WiFi", R.drawable.attr_amenity_wifi_large, R.drawable.attr_amenity_wifi_large_strike, R.drawable.attr_amenity_wifi_small, R.drawable.attr_amenity_wifi_small_strike, "amenity", "wifi", "e", "w", 74f, sTranslated));
          sAttrList.add(new Attribute("Amenity: AT&T Reception", R.drawable.attr_amenity_att_large, R.drawable.attr_amenity_att_large_strike, R.drawable.attr_amenity_att_small, R.drawable.attr_amenity_att_small_strike, "amenity", "att", "e", "ra", 75f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Verizon Reception", R.drawable.attr_amenity_verizon_large, R.drawable.attr_amenity_verizon_large_strike, R.drawable.attr_amenity_verizon_small, R.drawable.attr_amenity_verizon_small_strike, "amenity", "verizon", "e", "rv", 76f, sTranslated));
          sAttrList.add(new Attribute("Amenity: T-Mobile Reception", R.drawable.attr_amenity_tmobile_large, R.drawable.attr_amenity_tmobile_large_strike, R.drawable.attr_amenity_tmobile_small, R.drawable.attr_amenity_tmobile_small_strike, "amenity", "tmobile", "e", "rt", 77f, sTranslated));
          sAttrList.add(new Attribute("Amenity: US Cellular Reception", R.drawable.attr_amenity_uscellular_large, R.drawable.attr_amenity_uscellular_large_strike, R.drawable.attr_amenity_uscellular_small, R.drawable.attr_amenity_uscellular_small_strike, "amenity", "uscellular", "e", "ru", 78f, sTranslated));

          sAttrList.add(new Attribute("Barrier: Trail Obstruction/Damage", R.drawable.attr_barrier_trail_damage_large, R.drawable.attr_barrier_trail_damage_large_strike, R.drawable.attr_barrier_trail_damage_small, R.drawable.attr_barrier_trail_damage_small_strike, "barrier", "trail_damage", "b", "d", 140f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Cattle Guard", R.drawable.attr_barrier_cattle_guard_large, R.drawable.attr_barrier_cattle_guard_large_strike, R.drawable.attr_barrier_cattle_guard_small, R.drawable.attr_barrier_cattle_guard_small_strike, "barrier", "cattle_guard", "b", "t", 141f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Gate", R.drawable.attr_barrier_gate_large, R.drawable.attr_barrier_gate_large_strike, R.drawable.attr_barrier_gate_small, R.drawable.attr_barrier_gate_small_strike, "barrier", "gate", "b", "g", 142f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Fence", R.drawable.attr_barrier_fence_large, R.drawable.attr_barrier_fence_large_strike, R.drawable.attr_barrier_fence_small, R.drawable.attr_barrier_fence_small_strike, "barrier", "fence", "b", "f", 143f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Horse Corral", R.drawable.attr_barrier_corral_large, R.drawable.attr_barrier_corral_large_strike, R.drawable.attr_barrier_corral_small, R.drawable.attr_barrier_corral_small_strike, "barrier", "corral", "b", "c", 144f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Toll Booth", R.drawable.attr_barrier_toll_booth_large, R.drawable.attr_barrier_toll_booth_large_strike, R.drawable.attr_barrier_toll_booth_small, R.drawable.attr_barrier_toll_booth_small_strike, "barrier", "toll_booth", "b", "o", 145f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Leash Pets", R.drawable.attr_barrier_pets_on_leash_large, R.drawable.attr_barrier_pets_on_leash_large_strike, R.drawable.attr_barrier_pets_on_leash_small, R.drawable.attr_barrier_pets_on_leash_small_strike, "barrier", "pets_on_leash", "b", "p", 146f, sTranslated));
          // Shares priority 146 with Leash Pets, so the comparator orders them by name: Barrier:
          // Leash Pets, then Barrier: No Dogs.
          sAttrList.add(new Attribute("Barrier: No Dogs", R.drawable.attr_barrier_no_dogs_large, R.drawable.attr_barrier_no_dogs_large_strike, R.drawable.attr_barrier_no_dogs_small, R.drawable.attr_barrier_no_dogs_small_strike, "barrier", "no_dogs", "b", "n", 146f, sTranslated));

          sAttrList.add(new Attribute("Food: Bar/Pub", R.drawable.attr_food_pub_large, R.drawable.attr_food_pub_large_strike, R.drawable.attr_food_pub_small, R.drawable.attr_food_pub_small_strike, "food", "pub", "f", "p", 12f, sTranslated));
          sAttrList.add(new Attribute("Food: Coffee Shop", R.drawable.attr_food_cafe_large, R.drawable.attr_food_cafe_large_strike, R.drawable.attr_food_cafe_small, R.drawable.attr_food_cafe_small_strike, "food", "cafe", "f", "c", 11f, sTranslated));
          // Precedence example: a point that positively matches both Restaurant/Cafe (10) and
          // Amenity: Shower (63) is drawn with the restaurant icon, unless a filter hash selects
          // the shower.
          sAttrList.add(new Attribute("Food: Restaurant/Cafe", R.drawable.attr_food_restaurant_large, R.drawable.attr_food_restaurant_large_strike, R.drawable.attr_food_restaurant_small, R.drawable.attr_food_restaurant_small_strike, "food", "restaurant", "f", "r", 10f, sTranslated));

          sAttrList.add(new Attribute("Health: Dispensary", R.drawable.attr_health_cannabis_large, R.drawable.attr_health_cannabis_large_strike, R.drawable.attr_health_cannabis_small, R.drawable.attr_health_cannabis_small_strike, "health", "cannabis", "h", "c", 84f, sTranslated));
          sAttrList.add(new Attribute("Health: Dentist", R.drawable.attr_health_dentist_large, R.drawable.attr_health_dentist_large_strike, R.drawable.attr_health_dentist_small, R.drawable.attr_health_dentist_small_strike, "health", "dentist", "h", "d", 82f, sTranslated));
          sAttrList.add(new Attribute("Health: Doctor", R.drawable.attr_health_doctor_large, R.drawable.attr_health_doctor_large_strike, R.drawable.attr_health_doctor_small, R.drawable.attr_health_doctor_small_strike, "health", "doctor", "h", "m", 80f, sTranslated));
          sAttrList.add(new Attribute("Health: Pharmacy", R.drawable.attr_health_pharmacy_large, R.drawable.attr_health_pharmacy_large_strike, R.drawable.attr_health_pharmacy_small, R.drawable.attr_health_pharmacy_small_strike, "health", "pharmacy", "h", "p", 81f, sTranslated));
          sAttrList.add(new Attribute("Health: Veterinarian", R.drawable.attr_health_vet_large, R.drawable.attr_health_vet_large_strike, R.drawable.attr_health_vet_small, R.drawable.attr_health_vet_small_strike, "health", "vet", "h", "v", 83f, sTranslated));

          sAttrList.add(new Attribute("Money: ATM", R.drawable.attr_money_atm_large, R.drawable.attr_money_atm_large_strike, R.drawable.attr_money_atm_small, R.drawable.attr_money_atm_small_strike, "money", "atm", "m", "a", 90f, sTranslated));
          sAttrList.add(new Attribute("Money: Bank", R.drawable.attr_money_bank_large, R.drawable.attr_money_bank_large_strike, R.drawable.attr_money_bank_small, R.drawable.attr_money_bank_small_strike, "money", "bank", "m", "b", 91f, sTranslated));
          sAttrList.add(new Attribute("Money: Credit Cards Accepted", R.drawable.attr_money_accepts_cards_large, R.drawable.attr_money_accepts_cards_large_strike, R.drawable.attr_money_accepts_cards_small, R.drawable.attr_money_accepts_cards_small_strike, "money", "accepts_cards", "m", "c", 92f, sTranslated));


          sAttrList.add(new Attribute("Navigation: Trailhead", R.drawable.attr_navigation_trailhead_large, R.drawable.attr_navigation_trailhead_large_strike, R.drawable.attr_navigation_trailhead_small, R.drawable.attr_navigation_trailhead_small_strike, "navigation", "trailhead", "n", "h", 138f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Trail Junction", R.drawable.attr_navigation_trail_junction_large, R.drawable.attr_navigation_trail_junction_large_strike, R.drawable.attr_navigation_trail_junction_small, R.drawable.attr_navigation_trail_junction_small_strike, "navigation", "trail_junction", "n", "x", 134f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Trail Sign", R.drawable.attr_navigation_trail_sign_large, R.drawable.attr_navigation_trail_sign_large_strike, R.drawable.attr_navigation_trail_sign_small, R.drawable.attr_navigation_trail_sign_small_strike, "navigation", "trail_sign", "n", "s", 133f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Trail Register", R.drawable.attr_navigation_register_large, R.drawable.attr_navigation_register_large_strike, R.drawable.attr_navigation_register_small, R.drawable.attr_navigation_register_small_strike, "navigation", "register", "n", "g", 132f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Visitor Center", R.drawable.attr_navigation_visitor_center_large, R.drawable.attr_navigation_visitor_center_large_strike, R.drawable.attr_navigation_visitor_center_small, R.drawable.attr_navigation_visitor_center_small_strike, "navigation", "visitor_center", "n", "v", 130f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Map", R.drawable.attr_navigation_map_large, R.drawable.attr_navigation_map_large_strike, R.drawable.attr_navigation_map_small, R.drawable.attr_navigation_map_small_strike, "navigation", "map", "n", "m", 131f, sTranslated));
          // Bridge, Overpass, Cairn, Ford and Tunnel all have 135. Their relative order comes from
          // the names: Bridge, Cairn, Ford, Overpass, Tunnel.
          sAttrList.add(new Attribute("Navigation: Bridge", R.drawable.attr_navigation_bridge_large, R.drawable.attr_navigation_bridge_large_strike, R.drawable.attr_navigation_bridge_small, R.drawable.attr_navigation_bridge_small_strike, "navigation", "bridge", "n", "b", 135f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Overpass", R.drawable.attr_navigation_overpass_large, R.drawable.attr_navigation_overpass_large_strike, R.drawable.attr_navigation_overpass_small, R.drawable.attr_navigation_overpass_small_strike, "navigation", "overpass", "n", "o", 135f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Cairn", R.drawable.attr_navigation_cairn_large, R.drawable.attr_navigation_cairn_large_strike, R.drawable.attr_navigation_cairn_small, R.drawable.attr_navigation_cairn_small_strike, "navigation", "cairn", "n", "c", 135f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Ford", R.drawable.attr_navigation_ford_large, R.drawable.attr_navigation_ford_large_strike, R.drawable.attr_navigation_ford_small, R.drawable.attr_navigation_ford_small_strike, "navigation", "ford", "n", "f", 135f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Tunnel", R.drawable.attr_navigation_tunnel_large, R.drawable.attr_navigation_tunnel_large_strike, R.drawable.attr_navigation_tunnel_small, R.drawable.attr_navigation_tunnel_small_strike, "navigation", "tunnel", "n", "t", 135f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Road Crossing", R.drawable.attr_navigation_road_crossing_large, R.drawable.attr_navigation_road_crossing_large_strike, R.drawable.attr_navigation_road_crossing_small, R.drawable.attr_navigation_road_crossing_small_strike, "navigation", "road_crossing", "n", "r", 136f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Railroad Tracks", R.drawable.attr_navigation_rr_tracks_large, R.drawable.attr_navigation_rr_tracks_large_strike, R.drawable.attr_navigation_rr_tracks_small, R.drawable.attr_navigation_rr_tracks_small_strike, "navigation", "rr_tracks", "n", "k", 137f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Boundary Line", R.drawable.attr_navigation_boundary_line_large, R.drawable.attr_navigation_boundary_line_large_strike, R.drawable.attr_navigation_boundary_line_small, R.drawable.attr_navigation_boundary_line_small_strike, "navigation", "boundary_line", "n", "l", 139f, sTranslated));

          sAttrList.add(new Attribute("Poi: Beach", R.drawable.attr_poi_beach_large, R.drawable.attr_poi_beach_large_strike, R.drawable.attr_poi_beach_small, R.drawable.attr_poi_beach_small_strike, "poi", "beach", "p", "b", 119f, sTranslated));
          sAttrList.add(new Attribute("Poi: Cave", R.drawable.attr_poi_cave_large, R.drawable.attr_poi_cave_large_strike, R.drawable.attr_poi_cave_small, R.drawable.attr_poi_cave_small_strike, "poi", "cave", "p", "e", 118f, sTranslated));
          sAttrList.add(new Attribute("Poi: Church", R.drawable.attr_poi_church_large, R.drawable.attr_poi_church_large_strike, R.drawable.attr_poi_church_small, R.drawable.attr_poi_church_small_strike, "poi", "church", "p", "h", 116f, sTranslated));
          sAttrList.add(new Attribute("Poi: House", R.drawable.attr_poi_house_large, R.drawable.attr_poi_house_large_strike, R.drawable.attr_poi_house_small, R.drawable.attr_poi_house_small_strike, "poi", "house", "p", "u", 117f, sTranslated));
          // Town has priority 1, the lowest in sAttrList, so a positive Town match is chosen first
          // unless a filter hash selects another attribute.
          sAttrList.add(new Attribute("Poi: Town", R.drawable.attr_poi_town_large, R.drawable.attr_poi_town_large_strike, R.drawable.attr_poi_town_small, R.drawable.attr_poi_town_small_strike, "poi", "town", "p", "t", 1f, sTranslated));
          sAttrList.add(new Attribute("Poi: City Hall", R.drawable.attr_poi_city_hall_large, R.drawable.attr_poi_city_hall_large_strike, R.drawable.attr_poi_city_hall_small, R.drawable.attr_poi_city_hall_small_strike, "poi", "city_hall", "p", "i", 114f, sTranslated));
          sAttrList.add(new Attribute("Poi: Fire Tower", R.drawable.attr_poi_fire_tower_large, R.drawable.attr_poi_fire_tower_large_strike, R.drawable.attr_poi_fire_tower_small, R.drawable.attr_poi_fire_tower_small_strike, "poi", "fire_tower", "p", "f", 115f, sTranslated));
          sAttrList.add(new Attribute("Poi: Meadow", R.drawable.attr_poi_meadow_large, R.drawable.attr_poi_meadow_large_strike, R.drawable.attr_poi_meadow_small, R.drawable.attr_poi_meadow_small_strike, "poi", "meadow", "p", "w", 120f, sTranslated));
          sAttrList.add(new Attribute("Poi: Mine", R.drawable.attr_poi_mine_large, R.drawable.attr_poi_mine_large_strike, R.drawable.attr_poi_mine_small, R.drawable.attr_poi_mine_small_strike, "poi", "mine", "p", "m", 120f, sTranslated));
          sAttrList.add(new Attribute("Poi: Monument", R.drawable.attr_poi_monument_large, R.drawable.attr_poi_monument_large_strike, R.drawable.attr_poi_monument_small, R.drawable.attr_poi_monument_small_strike, "poi", "monument", "p", "n", 3f, sTranslated));
          sAttrList.add(new Attribute("Poi: Pass/Saddle", R.drawable.attr_poi_pass_large, R.drawable.attr_poi_pass_large_strike, R.drawable.attr_poi_pass_small, R.drawable.attr_poi_pass_small_strike, "poi", "pass", "p", "p", 2f, sTranslated));
          sAttrList.add(new Attribute("Poi: Ranger Station", R.drawable.attr_poi_ranger_station_large, R.drawable.attr_poi_ranger_station_large_strike, R.drawable.attr_poi_ranger_station_small, R.drawable.attr_poi_ranger_station_small_strike, "poi", "ranger_station", "p", "r", 44f, sTranslated));
          sAttrList.add(new Attribute("Poi: Ski Resort", R.drawable.attr_poi_ski_resort_large, R.drawable.attr_poi_ski_resort_large_strike, R.drawable.attr_poi_ski_resort_small, R.drawable.attr_poi_ski_resort_small_strike, "poi", "ski_resort", "p", "k", 113f, sTranslated));
          sAttrList.add(new Attribute("Poi: Summit", R.drawable.attr_poi_summit_large, R.drawable.attr_poi_summit_large_strike, R.drawable.attr_poi_summit_small, R.drawable.attr_poi_summit_small_strike, "poi", "summit", "p", "s", 3f, sTranslated));
          sAttrList.add(new Attribute("Poi: Tourist Attraction", R.drawable.attr_poi_attraction_large, R.drawable.attr_poi_attraction_large_strike, R.drawable.attr_poi_attraction_small, R.drawable.attr_poi_attraction_small_strike, "poi", "attraction", "p", "c", 121f, sTranslated));
          sAttrList.add(new Attribute("Poi: Trail Angel", R.drawable.attr_poi_trail_angel_large, R.drawable.attr_poi_trail_angel_large_strike, R.drawable.attr_poi_trail_angel_small, R.drawable.attr_poi_trail_angel_small_strike, "poi", "trail_angel", "p", "a", 111f, sTranslated));
          sAttrList.add(new Attribute("Poi: Trail Magic", R.drawable.attr_poi_trail_magic_large, R.drawable.attr_poi_trail_magic_large_strike, R.drawable.attr_poi_trail_magic_small, R.drawable.attr_poi_trail_magic_small_strike, "poi", "trail_magic", "p", "g", 4f, sTranslated));
          sAttrList.add(new Attribute("Poi: View", R.drawable.attr_poi_view_large, R.drawable.attr_poi_view_large_strike, R.drawable.attr_poi_view_small, R.drawable.attr_poi_view_small_strike, "poi", "view", "p", "v", 123f, sTranslated));
          sAttrList.add(new Attribute("Poi: Other", R.drawable.attr_poi_other_large, R.drawable.attr_poi_other_large_strike, R.drawable.attr_poi_other_small, R.drawable.attr_poi_other_small_strike, "poi", "other", "p", "o", 124f, sTranslated));
          sAttrList.add(new Attribute("Poi: Dry Wash", R.drawable.attr_poi_dry_wash_large, R.drawable.attr_poi_dry_wash_large_strike, R.drawable.attr_poi_dry_wash_small, R.drawable.attr_poi_dry_wash_small_strike, "poi", "dry_wash", "p", "d", 125f, sTranslated));
          sAttrList.add(new Attribute("Poi: Windmill", R.drawable.attr_poi_windmill_large, R.drawable.attr_poi_windmill_large_strike, R.drawable.attr_poi_windmill_small, R.drawable.attr_poi_windmill_small_strike, "poi", "windmill", "p", "l", 126f, sTranslated));
          sAttrList.add(new Attribute("Poi: Canyon", R.drawable.attr_poi_canyon_large, R.drawable.attr_poi_canyon_large_strike, R.drawable.attr_poi_canyon_small, R.drawable.attr_poi_canyon_small_strike, "poi", "canyon", "p", "y", 127f, sTranslated));
          sAttrList.add(new Attribute("Poi: Arch", R.drawable.attr_poi_arch_large, R.drawable.attr_poi_arch_large_strike, R.drawable.attr_poi_arch_small, R.drawable.attr_poi_arch_small_strike, "poi", "arch", "p", "x", 128f, sTranslated));

          sAttrList.add(new Attribute("Power: High Power Line", R.drawable.attr_power_line_high_large, R.drawable.attr_power_line_high_large_strike, R.drawable.attr_power_line_high_small, R.drawable.attr_power_line_high_small_strike, "power", "line_high", "r", "h", 150f, sTranslated));
          sAttrList.add(new Attribute("Power: Low Power Line", R.drawable.attr_power_line_low_large, R.drawable.attr_power_line_low_large_strike, R.drawable.attr_power_line_low_small, R.drawable.attr_power_line_low_small_strike, "power", "line_low", "r", "l", 151f, sTranslated));
          sAttrList.add(new Attribute("Power: Radio Antenna", R.drawable.attr_power_antenna_large, R.drawable.attr_power_antenna_large_strike, R.drawable.attr_power_antenna_small, R.drawable.attr_power_antenna_small_strike, "power", "antenna", "r", "a", 152f, sTranslated));
          sAttrList.add(new Attribute("Power: Substation", R.drawable.attr_power_substation_large, R.drawable.attr_power_substation_large_strike, R.drawable.attr_power_substation_small, R.drawable.attr_power_substation_small_strike, "power", "substation", "r", "s", 153f, sTranslated));

          sAttrList.add(new Attribute("Shopping: Vending Machine", R.drawable.attr_shopping_vending_large, R.drawable.attr_shopping_vending_large_strike, R.drawable.attr_shopping_vending_small, R.drawable.attr_shopping_vending_small_strike, "shopping", "vending", "s", "v", 28f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Gas Station", R.drawable.attr_shopping_gas_station_large, R.drawable.attr_shopping_gas_station_large_strike, R.drawable.attr_shopping_gas_station_small, R.drawable.attr_shopping_gas_station_small_strike, "shopping", "gas_station", "s", "g", 25f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Convenience Store", R.drawable.attr_shopping_convenience_large, R.drawable.attr_shopping_convenience_large_strike, R.drawable.attr_shopping_convenience_small, R.drawable.attr_shopping_convenience_small_strike, "shopping", "convenience", "s", "o", 24f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Grocery Store", R.drawable.attr_shopping_grocery_store_large, R.drawable.attr_shopping_grocery_store_large_strike, R.drawable.attr_shopping_grocery_store_small, R.drawable.attr_shopping_grocery_store_small_strike, "shopping", "grocery_store", "s", "r", 21f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Supermarket", R.drawable.attr_shopping_supermarket_large, R.drawable.attr_shopping_supermarket_large_strike, R.drawable.attr_shopping_supermarket_small, R.drawable.attr_shopping_supermarket_small_strike, "shopping", "supermarket", "s", "s", 22f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Bakery", R.drawable.attr_shopping_bakery_large, R.drawable.attr_shopping_bakery_large_strike, R.drawable.attr_shopping_bakery_small, R.drawable.attr_shopping_bakery_small_strike, "shopping", "bakery", "s", "b", 26f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Liquor Store", R.drawable.attr_shopping_liquor_large, R.drawable.attr_shopping_liquor_large_strike, R.drawable.attr_shopping_liquor_small, R.drawable.attr_shopping_liquor_small_strike, "shopping", "liquor", "s", "q", 27f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Auto Parts", R.drawable.attr_shopping_car_parts_large, R.drawable.attr_shopping_car_parts_large_strike, R.drawable.attr_shopping_car_parts_small, R.drawable.attr_shopping_car_parts_small_strike, "shopping", "car_parts", "s", "c", 31f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Hardware Store", R.drawable.attr_shopping_hardware_large, R.drawable.attr_shopping_hardware_large_strike, R.drawable.attr_shopping_hardware_small, R.drawable.attr_shopping_hardware_small_strike, "shopping", "hardware", "s", "h", 29f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Bookstore", R.drawable.attr_shopping_bookstore_large, R.drawable.attr_shopping_bookstore_large_strike, R.drawable.attr_shopping_bookstore_small, R.drawable.attr_shopping_bookstore_small_strike, "shopping", "bookstore", "s", "k", 30f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Bike Shop", R.drawable.attr_shopping_bike_large, R.drawable.attr_shopping_bike_large_strike, R.drawable.attr_shopping_bike_small, R.drawable.attr_shopping_bike_small_strike, "shopping", "bike", "s", "i", 32f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Outfitter", R.drawable.attr_shopping_outfitter_large, R.drawable.attr_shopping_outfitter_large_strike, R.drawable.attr_shopping_outfitter_small, R.drawable.attr_shopping_outfitter_small_strike, "shopping", "outfitter", "s", "f", 23f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Fuel Canisters Available", R.drawable.attr_shopping_canister_large, R.drawable.attr_shopping_canister_large_strike, R.drawable.attr_shopping_canister_small, R.drawable.attr_shopping_canister_small_strike, "shopping", "canister", "s", "n", 33f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Heet Available", R.drawable.attr_shopping_heet_large, R.drawable.attr_shopping_heet_large_strike, R.drawable.attr_shopping_heet_small, R.drawable.attr_shopping_heet_small_strike, "shopping", "heet", "s", "e", 34f, sTranslated));
          // Shares 34 with Heet Available; by name, Feed & Tack sorts first.
          sAttrList.add(new Attribute("Shopping: Feed & Tack", R.drawable.attr_shopping_feed_tack_large, R.drawable.attr_shopping_feed_tack_large_strike, R.drawable.attr_shopping_feed_tack_small, R.drawable.attr_shopping_feed_tack_small_strike, "shopping", "feed_tack", "s", "t", 34f, sTranslated));

          // Airport, Airstrip and Boat Launch share 100. The names order them as Airport,
          // Airstrip, Boat Launch, since p precedes s after Air.
          sAttrList.add(new Attribute("Transport: Airport", R.drawable.attr_transport_airport_large, R.drawable.attr_transport_airport_large_strike, R.drawable.attr_transport_airport_small, R.drawable.attr_transport_airport_small_strike, "transport", "airport", "t", "a", 100f, sTranslated));
          sAttrList.add(new Attribute("Transport: Airstrip", R.drawable.attr_transport_airstrip_large, R.drawable.attr_transport_airstrip_large_strike, R.drawable.attr_transport_airstrip_small, R.drawable.attr_transport_airstrip_small_strike, "transport", "airstrip", "t", "i", 100f, sTranslated));
          sAttrList.add(new Attribute("Transport: Boat Launch", R.drawable.attr_transport_boat_launch_large, R.drawable.attr_transport_boat_launch_large_strike, R.drawable.attr_transport_boat_launch_small, R.drawable.attr_transport_boat_launch_small_strike, "transport", "boat_launch", "t", "o", 100f, sTranslated));
          sAttrList.add(new Attribute("Transport: Bus Stop/Shuttle", R.drawable.attr_transport_bus_stop_large, R.drawable.attr_transport_bus_stop_large_strike, R.drawable.attr_transport_bus_stop_small, R.drawable.attr_transport_bus_stop_small_strike, "transport", "bus_stop", "t", "s", 102f, sTranslated));
          sAttrList.add(new Attribute("Transport: Water Taxi", R.drawable.attr_transport_water_taxi_large, R.drawable.attr_transport_water_taxi_large_strike, R.drawable.attr_transport_water_taxi_small, R.drawable.attr_transport_water_taxi_small_strike, "transport", "water_taxi", "t", "w", 103f, sTranslated));
          sAttrList.add(new Attribute("Transport: Parking Lot", R.drawable.attr_transport_parking_lot_large, R.drawable.attr_transport_parking_lot_large_strike, R.drawable.attr_transport_parking_lot_small, R.drawable.attr_transport_parking_lot_small_strike, "transport", "parking_lot", "t", "p", 106f, sTranslated));
          sAttrList.add(new Attribute("Transport: Bike Rental", R.drawable.attr_transport_bike_rental_large, R.drawable.attr_transport_bike_rental_large_strike, R.drawable.attr_transport_bike_rental_small, R.drawable.attr_transport_bike_rental_small_strike, "transport", "bike_rental", "t", "b", 105f, sTranslated));
          sAttrList.add(new Attribute("Transport: Car Rental", R.drawable.attr_transport_car_rental_large, R.drawable.attr_transport_car_rental_large_strike, R.drawable.attr_transport_car_rental_small, R.drawable.attr_transport_car_rental_small_strike, "transport", "car_rental", "t", "c", 104f, sTranslated));
          sAttrList.add(new Attribute("Transport: Train Station", R.drawable.attr_transport_train_station_large, R.drawable.attr_transport_train_station_large_strike, R.drawable.attr_transport_train_station_small, R.drawable.attr_transport_train_station_small_strike, "transport", "train_station", "t", "t", 101f, sTranslated));

          sAttrList.add(new Attribute("Water: Spring", R.drawable.attr_water_spring_large, R.drawable.attr_water_spring_large_strike, R.drawable.attr_water_spring_small, R.drawable.attr_water_spring_small_strike, "water", "spring", "w", "p", 52f, sTranslated));
          sAttrList.add(new Attribute("Water: Creek/Stream", R.drawable.attr_water_stream_large, R.drawable.attr_water_stream_large_strike, R.drawable.attr_water_stream_small, R.drawable.attr_water_stream_small_strike, "water", "stream", "w", "s", 53f, sTranslated));
          sAttrList.add(new Attribute("Water: River", R.drawable.attr_water_river_large, R.drawable.attr_water_river_large_strike, R.drawable.attr_water_river_small, R.drawable.attr_water_river_small_strike, "water", "river", "w", "r", 54f, sTranslated));
          sAttrList.add(new Attribute("Water: Waterfall", R.drawable.attr_water_waterfall_large, R.drawable.attr_water_waterfall_large_strike, R.drawable.attr_water_waterfall_small, R.drawable.attr_water_waterfall_small_strike, "water", "waterfall", "w", "f", 57f, sTranslated));
          sAttrList.add(new Attribute("Water: Dam", R.drawable.attr_water_dam_large, R.drawable.attr_water_dam_large_strike, R.drawable.attr_water_dam_small, R.drawable.attr_water_dam_small_strike, "water", "dam", "w", "d", 58f, sTranslated));
          // Ties with Dam at 58; by name, Dam sorts before Lake/Pond.
          sAttrList.add(new Attribute("Water: Lake/Pond", R.drawable.attr_water_lake_large, R.drawable.attr_water_lake_large_strike, R.drawable.attr_water_lake_small, R.drawable.attr_water_lake_small_strike, "water", "lake", "w", "l", 58f, sTranslated));
          sAttrList.add(new Attribute("Water: Cache", R.drawable.attr_water_cache_large, R.drawable.attr_water_cache_large_strike, R.drawable.attr_water_cache_small, R.drawable.attr_water_cache_small_strike, "water", "cache", "w", "c", 55f, sTranslated));
          sAttrList.add(new Attribute("Water: Tank/Guzzler", R.drawable.attr_water_tank_large, R.drawable.attr_water_tank_large_strike, R.drawable.attr_water_tank_small, R.drawable.attr_water_tank_small_strike, "water", "tank", "w", "t", 56f, sTranslated));
          sAttrList.add(new Attribute("Water: Spigot/Tap/Fountain/Faucet", R.drawable.attr_water_spigot_large, R.drawable.attr_water_spigot_large_strike, R.drawable.attr_water_spigot_small, R.drawable.attr_water_spigot_small_strike, "water", "spigot", "w", "g", 51f, sTranslated));
          sAttrList.add(new Attribute("Water: Riffle/Rapid", R.drawable.attr_water_riffle_large, R.drawable.attr_water_riffle_large_strike, R.drawable.attr_water_riffle_small, R.drawable.attr_water_riffle_small_strike, "water", "riffle", "w", "i", 59f, sTranslated));

          // Cleared here and refilled in the loop below, after sAttrList is complete.
          sAttrPairList.clear();
				
				List<Pair<String, String>> newPairList = new ArrayList<Pair<String, String>>();
				for (Attribute attr : sAttrList) {
					
					Pair<String, String> pnew = new Pair<String, String>(attr.mNewK, attr.mNewV);
					
					if (newPairList.contains(pnew))
						new StringBuilder("dupe:").append(pnew.first).append(" ").append(pnew.second);
					
					newPairList.add(pnew);
					
					// Every table entry is offered as a positive pair, in table order; no negative
					// pairs are created here.
					sAttrPairList.add(new Pair<Attribute, Boolean>(attr, true)); 
				}
			
		}	
		
		public boolean isTownDoNotShowKsVs(String ks, String vs) {
			
			// Locks FAST_SPLITTER_KS, which guards both cursors. getSingleIconResourceSmallKsVs
			// and getAttributeSet(ks, vs) reuse the same two splitters under the same lock.
			synchronized (FAST_SPLITTER_KS) {
				if (ks != null && vs != null) {
					
					// setStr rewinds both cursors, so no position from an earlier caller carries
					// into this scan.
					FAST_SPLITTER_KS.setStr(ks);
					FAST_SPLITTER_VS.setStr(vs);
					// Throws when vs runs out of chunks before ks; extra trailing chunks in vs are
					// never read and raise nothing.
					while (FAST_SPLITTER_KS.next()) {
						if (!FAST_SPLITTER_VS.next())
	
							throw new IllegalStateException("ks and vs length does not match! ks="
									+ ks + " vs=" + vs);
	
                      // Long key names are tested when sTranslated is false and one-letter codes
                      // otherwise. The two branches encode the same rules under the two spellings.
                      if (!sTranslated) {
                        if (FAST_SPLITTER_KS.matches("accommodation")) { return false; }
                        if (FAST_SPLITTER_KS.matches("amenity")) { return false; }
                        if (FAST_SPLITTER_KS.matches("food")) { return false; }
                        if (FAST_SPLITTER_KS.matches("health")) { return false; }
                        if (FAST_SPLITTER_KS.matches("money")) { return false; }
                        if (FAST_SPLITTER_KS.matches("navigation") && FAST_SPLITTER_VS.matches("visitor_center:1")) { return false; }
                        // Any poi other than summit:1 or pass:1 returns false; those two fall
                        // through to the next chunk.
                        if (FAST_SPLITTER_KS.matches("poi") && !(FAST_SPLITTER_VS.matches("summit:1") || FAST_SPLITTER_VS.matches("pass:1"))) { return false; }
                        if (FAST_SPLITTER_KS.matches("shopping")) { return false; }
                        // Transport returns false unless its value is exactly parking_lot:1.
                        if (FAST_SPLITTER_KS.matches("transport") && !FAST_SPLITTER_VS.matches("parking_lot:1")) { return false; }
                      } else {
                        if (FAST_SPLITTER_KS.matches("a")) { return false; }
                        if (FAST_SPLITTER_KS.matches("e")) { return false; }
                        if (FAST_SPLITTER_KS.matches("f")) { return false; }
                        if (FAST_SPLITTER_KS.matches("h")) { return false; }
                        if (FAST_SPLITTER_KS.matches("m")) { return false; }
                        if (FAST_SPLITTER_KS.matches("n") && FAST_SPLITTER_VS.matches("v:1")) { return false; }
                        // One-letter form of the poi rule: s:1 is summit and p:1 is pass, and only
                        // those two let the scan continue.
                        if (FAST_SPLITTER_KS.matches("p") && !FAST_SPLITTER_VS.matches("s:1") && !FAST_SPLITTER_VS.matches("p:1")) { return false; }
                        if (FAST_SPLITTER_KS.matches("s")) { return false; }
                        // Under key t, p:1 is parking lot, the one transport value that does not
                        // return false.
                        if (FAST_SPLITTER_KS.matches("t") && !FAST_SPLITTER_VS.matches("p:1")) { return false; }
                      }

					}
	
				}
			}
	
			return true;
	
		}

		
		
		/**
		 * Decides from one Attribute's mK and mV, spelled according to sTranslated. It returns
		 * true for barrier and power entirely, navigation except visitor center, and the values
		 * poi other, transport parking lot, water spring and water stream. Anything else,
		 * including other water values, yields false.
		 */
		public boolean isTownDoNotShow(Attribute attr) {
            boolean ret = false;
            if (!sTranslated) {
		        if (attr.mK.equals("barrier"))
		            ret = true;
		        else if (attr.mK.equals("power"))
		            ret = true;
		        else if (attr.mK.equals("navigation") && !attr.mV.equals("visitor_center"))
		            ret = true;
		        else if (attr.mK.equals("poi") && attr.mV.equals("other"))
		            ret = true;
		        else if (attr.mK.equals("transport") && attr.mV.equals("parking_lot"))
		            ret = true;
                else if (attr.mK.equals("water") && attr.mV.equals("spring"))
		            ret = true;
                else if (attr.mK.equals("water") && attr.mV.equals("stream"))
		            ret = true;
            } else {
                // One-letter equivalents: b barrier, r power, n navigation with v visitor center,
                // p poi with o other, t transport with p parking lot, and w water with p spring
                // and s stream.
                if (attr.mK.equals("b"))
                    ret = true;
                else if (attr.mK.equals("r"))
                    ret = true;
                else if (attr.mK.equals("n") && !attr.mV.equals("v"))
                    ret = true;
                else if (attr.mK.equals("p") && attr.mV.equals("o"))
                    ret = true;
                else if (attr.mK.equals("t") && attr.mV.equals("p"))
                    ret = true;
                else if (attr.mK.equals("w") && attr.mV.equals("p"))
                    ret = true;
                else if (attr.mK.equals("w") && attr.mV.equals("s"))
                    ret = true;
			}
            // ret stays false when no branch matched.
            return ret;
		}
	
		public static void setIconAndMapPriority(DelegatingMarker dm, Collection<Integer> tagList) {
		    // Chooses from the marker's attributeSet through the singleton, preferring an
		    // attribute whose hash is in tagList. The call takes the instance lock.
		    Optional<Pair<Attribute, Boolean>> attr = Attributes.getInstance().getSingleIconAttribute(dm.attributeSet, tagList);
			// Generic poi icon used when nothing matches; mapPriority then stays absent.
			int iconRes = R.drawable.attr_poi_other_small;
			Optional<Float> mapPriority = Optional.absent();
			
			if (attr.isPresent()) {
				// true marks a positive match and selects the normal small icon; false selects the
				// struck variant.
				if (attr.get().second)
					iconRes = attr.get().first.mIconResourceSmall;
				else
					iconRes = attr.get().first.mIconResourceSmallStrike;
				
				// The chosen attribute's priority is carried whether its match was positive or
				// negative.
				mapPriority = Optional.of(attr.get().first.mPriority);
				
			}
			// Turned into a map descriptor through the shared cache, so markers with the same icon
			// reuse one descriptor.
			BitmapDescriptor icon = Attributes.getBitmapDescriptor(iconRes);
	        dm.setIcon(icon);
	        
	        dm.mapPriority = mapPriority;
			
		}
		
        /**
         * Removes, in place, each tag whose key equals an entry's mK and whose value equals that
         * entry's mVPositive or mVNegative; other tags remain. The collection's iterator must
         * support remove.
         */
        public static void removeAttributesFromTags(Collection<Tag> tags) {
            
            // Returns before creating an iterator, so a null or empty collection is accepted.
            if(tags == null || tags.size() == 0)
                return;
            
            Iterator<Tag> iterator = tags.iterator();
            
            while (iterator.hasNext()) {
                Tag tag = iterator.next();
                // Tags with a null key or value are skipped and stay in the collection.
                if (tag.k != null && tag.v != null) {
                    for (Attribute attr : sAttrList) {
                        if (attr.mK.equals(tag.k) && attr.mVPositive.equals(tag.v)) {
                            // The break ends the scan for this tag; calling iterator.remove twice
                            // for one element would throw IllegalStateException.
                            iterator.remove();
                            break;
                        } else if (attr.mK.equals(tag.k) && attr.mVNegative.equals(tag.v)) {
                            iterator.remove();
                            break;
                        }
                        
                    }
                }
            }
                
        }
	
		/**
		 * Splits ks and vs on the trimmed separator and pairs them by index into new Tag objects.
		 * Null ks or vs gives an empty list.
		 */
		public synchronized List<Tag> getTags(String ks, String vs)  {
			List<Tag> tags = new ArrayList<Tag>();
			
			if (ks != null && vs != null) {
				
				// The limit of -1 keeps trailing empty fields, so a trailing separator yields a
				// last tag with an empty key or value instead of being dropped.
				String[] keys_l = SPLIT_ON_RS.split(ks, -1);
				String[] values_l = SPLIT_ON_RS.split(vs, -1);

				// Unlike the cursor-based methods, a difference in either direction throws,
				// including when only one string ends with a separator.
				if (keys_l.length != values_l.length)
					throw new IllegalStateException("ks and vs length does not match! keys_l="
							+ ks + " values_l=" + vs);

				for (int i = 0; i < keys_l.length; i++) {
					Tag tag = new Tag();
					tag.k = keys_l[i];
					tag.v = values_l[i];
					tags.add(tag);
				}

			}
			
			return tags;
					
		}
		
	    /**
	     * Scratch set reused by the icon pickers to avoid allocating a TreeSet per call. Each user
	     * clears it first and runs while holding the singleton's monitor. A Pair taken from it
	     * stays a valid object after the next clear, because only the set is emptied.
	     */
	    private final static SortedSet<Pair<Attribute, Boolean>> sHelperSortAttrPairOnPrioritySet = new TreeSet<Pair<Attribute, Boolean>>(sSortAttrPairOnPriority); 
		/**
		 * Collects positive matches, then negative ones, into the scratch set and lets the
		 * SortedSet overload choose. Unlike the ks/vs scanner it does not stop at the first
		 * matching entry. An attribute matched both ways appears as two pairs, and the positive
		 * one sorts first.
		 */
		private synchronized Optional<Pair<Attribute, Boolean>>  getSingleIconAttribute(Collection<Tag> tags, Collection<Integer> filterTagList) {

		    // Cleared first because the set is shared between calls.
		    Attributes.sHelperSortAttrPairOnPrioritySet.clear();

			//Build up positive list
		    if (tags != null && tags.size() > 0) {
		        for (Tag tag : tags) {
		            for (Attribute attr : Attributes.sAttrList) {
		                if ((tag.isSetK() && tag.k.equals(attr.mK)) && (tag.isSetV() && tag.v.equals(attr.mVPositive))) {
		                    Attributes.sHelperSortAttrPairOnPrioritySet.add(new Pair<Attribute, Boolean>(attr, true));
		                }
		            }
		        }
		    }
			    //Build up negative list
		    if (tags != null && tags.size() > 0) {
		        for (Tag tag : tags) {
		            for (Attribute attr : Attributes.sAttrList) {
		                if ((tag.isSetK() && tag.k.equals(attr.mK)) && (tag.isSetV() && tag.v.equals(attr.mVNegative))) {
		                    Attributes.sHelperSortAttrPairOnPrioritySet.add(new Pair<Attribute, Boolean>(attr, false));
		                }
		            }
			    }
		    }
		        
		    // Returns a pair held in the scratch set; the Pair object itself is untouched by later
		    // clears.
		    return getSingleIconAttribute(Attributes.sHelperSortAttrPairOnPrioritySet, filterTagList);
	        
				
		}

		/**
		 * Returns absent for a null or empty set. Given a non-empty filter, it walks the set in
		 * order and returns the first pair whose hash for its own sign is in the filter. Otherwise
		 * it returns the first element. For Restaurant/Cafe (10) and Shower (63), both positive, a
		 * filter holding Shower's mHashCodePositive returns Shower. A filter holding only Shower's
		 * mHashCodeNegative matches neither pair, so Restaurant/Cafe comes back.
		 */
		public synchronized Optional<Pair<Attribute, Boolean>> getSingleIconAttribute(SortedSet<Pair<Attribute, Boolean>> attributes, Collection<Integer> filterTagList) {
			
		    if (attributes == null || attributes.size() == 0) {
		        return Optional.<Pair<Attribute, Boolean>>absent();
		    }

		    //Prefer the first attribute whose hash is in the filter list
		    if (filterTagList != null && filterTagList.size() > 0) {
                // Iterates in set order, so among several filtered matches the best-ranked one
                // wins.
                for (Pair<Attribute, Boolean> p : attributes) {
                    if (p.second && filterTagList.contains(p.first.mHashCodePositive))
                        return Optional.<Pair<Attribute, Boolean>>of(p);
                    else if (!p.second && filterTagList.contains(p.first.mHashCodeNegative))
                        return Optional.<Pair<Attribute, Boolean>>of(p);
                }
		    }
			
            if (!(attributes.size() > 0))
			    return Optional.<Pair<Attribute, Boolean>>absent();

            // first() is the best-ranked pair: positive before negative, then lowest priority,
            // then name.
            return Optional.<Pair<Attribute, Boolean>>of(attributes.first());
			
		}
		
		/**
		 * Same choice as the Tag version, but reads joined ks/vs strings through the shared
		 * cursors without building Tag objects. For each chunk pair it scans sAttrList in order
		 * and records only the first entry whose key matches and whose value equals its positive
		 * form, or failing that its negative form. It then picks with no filter and maps the
		 * result to the small, struck small or generic icon.
		 */
		private int getSingleIconResourceSmallKsVs(String ks, String vs) {

			int iconRes = R.drawable.attr_poi_other_small; //Default icon if no tags match

			// Holding FAST_SPLITTER_KS serialises the cursors with the other ks/vs methods. The
			// scratch set is also covered by the instance lock held by
			// getSingleIconResourceSmall(String, String), the only caller.
			synchronized (FAST_SPLITTER_KS) {
				
			    // Cleared inside the lock before scanning, so the set reflects only this call.
			    Attributes.sHelperSortAttrPairOnPrioritySet.clear();

				// Null ks or vs skips the scan and leaves the set empty, which ends in the generic
				// icon.
				if (ks != null && vs != null) {
						
					FAST_SPLITTER_KS.setStr(ks);
					FAST_SPLITTER_VS.setStr(vs);
					while (FAST_SPLITTER_KS.next()) {
						// Throws when vs has fewer chunks than ks; extra vs chunks are ignored.
						if (!FAST_SPLITTER_VS.next())
	
							throw new IllegalStateException("ks and vs length does not match! ks="
									+ ks + " vs=" + vs);

						//Build up to allow for positive and negative matches
						int l = sAttrList.size(); 
						for (int ip = 0; ip < l; ip++) {
						    Attribute attr = sAttrList.get(ip);
							
							// The key is tested first, and the value is compared only for entries
							// with this key.
							if (FAST_SPLITTER_KS.matches(attr.mK)) {
								if (FAST_SPLITTER_VS.matches(attr.mVPositive)) {
								    Attributes.sHelperSortAttrPairOnPrioritySet.add(new Pair<Attribute, Boolean>(attr, true));
									// The break makes the first listed entry with this key and
									// value win, so table order decides between entries sharing a
									// key/value.
									break;
								} else if (FAST_SPLITTER_VS.matches(attr.mVNegative)) {
								    // Negative form is tried only after the positive one fails for
								    // the same entry.
								    Attributes.sHelperSortAttrPairOnPrioritySet.add(new Pair<Attribute, Boolean>(attr, false));
									break;
								}
							}

						}
				
					}
					
				}
				
			    // No filter is passed, so the set's first element decides.
			    Optional<Pair<Attribute, Boolean>> attr = getSingleIconAttribute(Attributes.sHelperSortAttrPairOnPrioritySet, null);
				
				if (!attr.isPresent())
					iconRes = R.drawable.attr_poi_other_small;
				else if (attr.get().second)
					iconRes = attr.get().first.mIconResourceSmall;
				else
					iconRes = attr.get().first.mIconResourceSmallStrike;
				
				return iconRes;
				
			}
		}
		
		
        /**
         * Tag overload with no hash filter, so the best-ranked match wins.
         */
        public synchronized int getSingleIconResourceSmall(Collection<Tag> tags) {
            return getSingleIconResourceSmall(tags, null);
        }

		/**
		 * Delegates to the cursor scanner while holding the instance lock, which also guards the
		 * scratch set.
		 */
		public synchronized int getSingleIconResourceSmall(String ks, String vs) {
		    return getSingleIconResourceSmallKsVs(ks, vs);
		}
		
        /**
         * Builds the scratch set from tags as the private getSingleIconAttribute does, lets
         * tagList steer the choice, and maps the result to a small drawable id. Null or empty tags
         * give the generic poi icon.
         */
        public synchronized int getSingleIconResourceSmall(Collection<Tag> tags, Collection<Integer> tagList) {

            int iconRes = R.drawable.attr_poi_other_small; //Default icon if no tags match
            
            // Cleared before filling; the instance lock is held for the whole build-and-pick
            // sequence.
            Attributes.sHelperSortAttrPairOnPrioritySet.clear();

            //Build up positive list
            if (tags != null && tags.size() > 0) {
                for (Tag tag : tags) {
                    for (Attribute attr : Attributes.sAttrList) {
                        if ((tag.isSetK() && tag.k.equals(attr.mK)) && (tag.isSetV() && tag.v.equals(attr.mVPositive))) {
                            Attributes.sHelperSortAttrPairOnPrioritySet.add(new Pair<Attribute, Boolean>(attr, true));
                        }
                    }
                }
            }
                //Build up negative list
            if (tags != null && tags.size() > 0) {
                for (Tag tag : tags) {
                    for (Attribute attr : Attributes.sAttrList) {
                        if ((tag.isSetK() && tag.k.equals(attr.mK)) && (tag.isSetV() && tag.v.equals(attr.mVNegative))) {
                            Attributes.sHelperSortAttrPairOnPrioritySet.add(new Pair<Attribute, Boolean>(attr, false));
                        }
                    }
                }
            }
                
            // tagList may be null or empty, in which case the best-ranked match is used.
            Optional<Pair<Attribute, Boolean>> attr = getSingleIconAttribute(Attributes.sHelperSortAttrPairOnPrioritySet, tagList);
            
            if (!attr.isPresent())
                iconRes = R.drawable.attr_poi_other_small;
            else if (attr.get().second)
                iconRes = attr.get().first.mIconResourceSmall;
            else
                iconRes = attr.get().first.mIconResourceSmallStrike;
            
            return iconRes;
            
        }
        
	    /**
	     * Large-icon counterpart using the private getSingleIconAttribute. It returns the large
	     * icon, the large struck icon, or the large generic poi icon. It is not synchronized
	     * itself, but the method it calls is.
	     */
	    public int getSingleIconResourceLarge(Collection<Tag> tags, Collection<Integer> tagList) {

            int iconRes = R.drawable.attr_poi_other_large; //Default icon if no tags match
            Optional<Pair<Attribute, Boolean>> attr = getSingleIconAttribute(tags, tagList);
            
            if (!attr.isPresent())
                iconRes = R.drawable.attr_poi_other_large;
            else if (attr.get().second)
                iconRes = attr.get().first.mIconResourceLarge;
            else
                iconRes = attr.get().first.mIconResourceLargeStrike;
            
            return iconRes;
            
        }

	    /**
	     * Renders a drawable resource into an ARGB_8888 bitmap and caches it. A size is multiplied
	     * by screen density: at 2.0, size 24 gives a 48 by 48 pixel bitmap, and at 1.5, size 25
	     * gives 37.5, truncated to 37. Without a size, the drawable's intrinsic width and height
	     * are used.
	     */
	    public static Bitmap getBitmap(int res, Integer size) {

	        // Sized renders are keyed by res*37+size so different sizes of one drawable get
	        // separate entries; unsized renders share the plain id with getBitmapDescriptor.
	        int key = size == null ? res : res*37+size;
	        
	        // Cache lookup first; rendering happens only on a miss.
	        Bitmap ret = sPointBitmapCache.get(key);
	        
	        if (ret == null) {

	            Drawable drawable = MyApplication.getInstance().getResources().getDrawable(res);
	            
	            if (size != null) {
	                
	                final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
	                // Bounds must be set before draw, because a drawable with empty bounds paints
	                // nothing into the canvas.
	                drawable.setBounds(0, 0, (int) (size*scale), (int) (size*scale));
	                ret = Bitmap.createBitmap((int) (size*scale), (int) (size*scale), Bitmap.Config.ARGB_8888);

	            } else {
	                
	                // Intrinsic size, so the bitmap has the drawable's natural pixel dimensions.
	                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	                ret = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	            }
	            
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable) {
	                Canvas canvas = new Canvas(ret);      
	                drawable.draw(canvas);  
	                // Stored after drawing, so another thread that reads the entry gets a finished
	                // bitmap.
	                sPointBitmapCache.put(key, ret);
	            } else {
	                Canvas canvas = new Canvas(ret);      
	                drawable.draw(canvas);      
	                sPointBitmapCache.put(key, ret);
	            }
                
	        }
            
            return ret;

	    }
	    
	    /**
	     * Converts a drawable resource into a map BitmapDescriptor once and caches it, also
	     * storing the intermediate bitmap under the same id. Vector drawables on Lollipop and
	     * later, and layer drawables, are rendered at intrinsic size. Bitmap drawables are decoded
	     * straight from the resource. Any other drawable type throws IllegalStateException without
	     * caching anything.
	     */
	    public static BitmapDescriptor getBitmapDescriptor(int res) {

	        // Keyed by resource id alone; descriptors have no size variant.
	        BitmapDescriptor ret = sPointDescriptorCache.get(res);

	        if (ret == null) {

	            Drawable drawable = MyApplication.getInstance().getResources().getDrawable(res);
	            
	            // The SDK check comes first, so the VectorDrawable type test only runs on versions
	            // that have that class.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable) {
	                Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	                Canvas canvas = new Canvas(bm);      
	                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	                drawable.draw(canvas);      
	                // Overwrites any entry getBitmap stored under the same plain id.
	                sPointBitmapCache.put(res, bm);
	                ret = BitmapDescriptorFactory.fromBitmap(bm);
	                sPointDescriptorCache.put(res, ret);
	            } else if (drawable instanceof BitmapDrawable) {
                    // Decoding the resource yields its own bitmap directly, with no drawing into a
                    // new one.
                    Bitmap bm = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), res);
                    sPointBitmapCache.put(res, bm);
                    ret = BitmapDescriptorFactory.fromBitmap(bm);
                    sPointDescriptorCache.put(res, ret);
	            } else if (drawable instanceof LayerDrawable) {
	                LayerDrawable ld = (LayerDrawable)drawable;
                    // Layer drawables are drawn at their intrinsic size, like the vector case.
                    Bitmap bm = Bitmap.createBitmap(ld.getIntrinsicWidth(), ld.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	                ld.setBounds(0, 0, ld.getIntrinsicWidth(), ld.getIntrinsicHeight());
                    ld.draw(new Canvas(bm));
                    sPointBitmapCache.put(res, bm);
                    ret = BitmapDescriptorFactory.fromBitmap(bm);
                    sPointDescriptorCache.put(res, ret);
	            } else {
	                throw new IllegalStateException("");
	            }
	                
	        }
            
            return ret;
	        
	    }
	    
	    /**
	     * Static helper over the singleton's SortedSet selection, taking its instance lock. It
	     * returns the small icon, its struck variant for a negative pick, or the generic poi icon
	     * when the set is null, empty or yields nothing.
	     */
	    public  static int getSingleIconResourceSmall(SortedSet<Pair<Attribute, Boolean>> attributeSet, Collection<Integer> tagList) {
	        
	        Optional<Pair<Attribute, Boolean>> attr = Attributes.getInstance().getSingleIconAttribute(attributeSet, tagList);
            
            if (!attr.isPresent())
                return R.drawable.attr_poi_other_small;
            else if (attr.get().second)
                return attr.get().first.mIconResourceSmall;
            else
                return attr.get().first.mIconResourceSmallStrike;
	        
	        
	    }
	    
	    /**
	     * Resolves the icon for joined ks/vs strings and loads it as a Drawable. Its bounds are
	     * set to the intrinsic size so it can be drawn without the caller sizing it. A fresh
	     * Drawable is requested from Resources on every call; nothing here caches it.
	     */
	    public  Drawable getSingleIconDrawableSmall(String ks, String vs) {
	        
	        int res = getSingleIconResourceSmall(ks, vs);
	        
	        Drawable drawable = MyApplication.getInstance().getResources().getDrawable(res);
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        
	        return drawable;
	        
	        
	    }
	    
        /**
         * Builds signed pairs for table entries whose hashes occur in hashlist. The result follows
         * HashMap iteration order, with no defined sorting. A null hashlist throws
         * NullPointerException at the first contains call when the table is non-empty.
         */
        public static List<Pair<Attribute, Boolean>> getAttributeSetForHashList(List<Integer> hashlist) {
            
            Map<Attribute, Boolean> ret = new HashMap<Attribute, Boolean>();
            
            for (Attribute attr : sAttrList) {

                if (hashlist.contains(attr.mHashCodeNegative)) {
                    
                    ret.put(attr, false);

                }

                // Runs after the negative check, so when both of an entry's hashes are present the
                // positive sign wins.
                if (hashlist.contains(attr.mHashCodePositive)) {

                    ret.put(attr, true);
                }

            }

            List<Pair<Attribute, Boolean>> retList = new ArrayList<Pair<Attribute, Boolean>>();
            
            for (Map.Entry<Attribute, Boolean> e : ret.entrySet()) {
                
                retList.add(new Pair<Attribute, Boolean>(e.getKey(), e.getValue()));
                
            }
            
            return retList;
 
        }
        
        /**
         * Matches tags against the table like removeAttributesFromTags, but collects the matches
         * instead, sorted alphabetically with positives first. A positive match always wins: a
         * negative never replaces a stored positive, and a later positive replaces an earlier
         * negative. Tags carrying a spring's negative value and then its positive value yield one
         * pair, Water: Spring with true.
         */
        public static SortedSet<Pair<Attribute, Boolean>> getAlphaSortedAttributeSetForTags(Collection<Tag> tags) {

            // Created before the empty check, so null or empty tags still return an empty,
            // alpha-ordered set rather than null.
            SortedSet<Pair<Attribute, Boolean>> retSet = new TreeSet<Pair<Attribute,Boolean>>(Attributes.sSortAttrPairOnAlpha); 

            if (tags == null || tags.size() == 0) {
                return retSet;
            }

            Map<Attribute, Boolean> ret = new HashMap<Attribute, Boolean>();
            
            // Every table entry is tested for every tag with no break, so all matches are
            // collected.
            for (Tag tag : tags) {
                if (tag.k != null && tag.v != null) {
                    for (Attribute attr : sAttrList) {

                        // Negative match: stored only if this attribute has no entry yet or
                        // already holds false.
                        if (attr.mK.equals(tag.k) && attr.mVNegative.equals(tag.v)) {

                            //If we already have a match that is positive, don't add a negative
                                if (!ret.containsKey(attr) || !ret.get(attr)) {
                                    ret.put(attr, false);
                                }


                        }

                        // Positive matches overwrite unconditionally.
                        if (attr.mK.equals(tag.k) && attr.mVPositive.equals(tag.v)) {

                            ret.put(attr, true);
                        }

                    }
                }
            }

            // The map holds one sign per attribute, so each attribute appears once in the returned
            // set.
            for (Map.Entry<Attribute, Boolean> e : ret.entrySet()) {
                
                retSet.add(new Pair<Attribute, Boolean>(e.getKey(), e.getValue()));
                
            }
            
            return retSet;

        }

        public static SortedSet<Pair<Attribute, Boolean>> getAttributeSet(String ksvs) {

            // Locked on its own cursor, so this method does not contend with the ks/vs methods
            // that lock FAST_SPLITTER_KS.
            synchronized (FAST_SPLITTER_KSVS) {

                SortedSet<Pair<Attribute, Boolean>> retSet = new TreeSet<Pair<Attribute,Boolean>>(Attributes.sSortAttrPairOnPriority); 

                Map<Attribute, Boolean> ret = new HashMap<Attribute, Boolean>();

                if (ksvs != null) {

                    //Process all k/v pairs
                    FAST_SPLITTER_KSVS.setStr(ksvs);
                    while (FAST_SPLITTER_KSVS.next()) {

                        //Match against all attributes
                        int l = sAttrList.size();
                        // No break here: unlike the ks/vs scanners, every entry is tested against
                        // each chunk.
                        for (int i = 0; i < l; i++) {
                            

                            Attribute attr = sAttrList.get(i);

                            // matches requires exact equality between the chunk and the whole
                            // combined form.
                            if (FAST_SPLITTER_KSVS.matches(attr.mKVNegative)) {

                                //If we already have a match that is positive, don't add a negative
                                if (!ret.containsKey(attr) || !ret.get(attr)) {
                                    ret.put(attr, false);
                                }

                            } else if (FAST_SPLITTER_KSVS.matches(attr.mKVPositive)) {

                                ret.put(attr, true);
                            }

                        }

                    }

                }

                // Copies the one-sign-per-attribute map into the priority-ordered set.
                for (Map.Entry<Attribute, Boolean> e : ret.entrySet()) {
                    
                    retSet.add(new Pair<Attribute, Boolean>(e.getKey(), e.getValue()));
                    
                }
                
                return retSet;

            }

        } 

        
//Returns all matching attributes
        public static SortedSet<Pair<Attribute, Boolean>> getAttributeSet(String ks, String vs) {

			// Uses the same first-match-per-chunk scan as getSingleIconResourceSmallKsVs, but
			// fills a fresh set, so only the cursor lock is needed. Separate chunks can contribute
			// one attribute with both signs, giving two pairs with the positive first. Throws when
			// vs has fewer chunks than ks.
			synchronized (FAST_SPLITTER_KS) {
				
				SortedSet<Pair<Attribute, Boolean>> retSet = new TreeSet<Pair<Attribute,Boolean>>(Attributes.sSortAttrPairOnPriority); 
				
				if (ks != null && vs != null) {
						
				    // Rewinds both cursors under the lock before scanning.
				    FAST_SPLITTER_KS.setStr(ks);
					FAST_SPLITTER_VS.setStr(vs);
					while (FAST_SPLITTER_KS.next()) {
						if (!FAST_SPLITTER_VS.next())
	
							throw new IllegalStateException("ks and vs length does not match! ks="
									+ ks + " vs=" + vs);
	
						//Build up to allow for positive and negative matches
						int l = sAttrList.size();
						for (int ip = 0; ip < l; ip++) {
						    Attribute attr = sAttrList.get(ip);
							
							// The key chunk must equal mK exactly before either value form is
							// compared.
							if (FAST_SPLITTER_KS.matches(attr.mK)) {
								if (FAST_SPLITTER_VS.matches(attr.mVPositive)) {
								    retSet.add(new Pair<Attribute, Boolean>(attr, true));
									break;
								} else if (FAST_SPLITTER_VS.matches(attr.mVNegative)) {
								    retSet.add(new Pair<Attribute, Boolean>(attr, false));
									break;
								}
							}

						}
				
					}
					
				}
				
				// The set is new on every call, so callers may keep and modify it.
				return retSet;

			}


		} 
        
		private static final class FastSplitter {
			private String str;
			/**
			 * Index of the separator before the current chunk, or -1 for the first chunk.
			 */
			private int lastSepPos;
			/**
			 * Index of the separator that ends the current chunk, or str.length() for the last
			 * chunk.
			 */
			private int nextSepPos;
			/**
			 * Chunk counter, -1 before the first next call; only its sign is tested, to tell the
			 * first call from later ones.
			 */
			private int chunk;

			FastSplitter() {
			}

			/**
			 * Resets to before the first chunk; str must be non-null before next is called.
			 */
			final void setStr(String str) {
				this.str = str;
				this.lastSepPos = -1;
				this.nextSepPos = 0;
				this.chunk = -1;
			}

			/**
			 * Advances to the next chunk and returns true, or returns false once the last chunk
			 * has been consumed. An empty string yields one empty chunk, and a trailing separator
			 * yields a final empty chunk. For ab, separator, c (length 4): the first call stops at
			 * index 2 giving ab, the second moves lastSepPos to 2 and scans to 4 giving c, and the
			 * third returns false.
			 */
			final boolean next() {
				// The chunk < 0 test lets the first call proceed even for a zero-length string.
				if (this.chunk < 0 || this.nextSepPos < str.length()) {
					if (this.chunk >= 0) {
						// Steps past the separator that ended the previous chunk.
						this.lastSepPos = this.nextSepPos;
						this.nextSepPos++;
					}
					while (this.nextSepPos < str.length()) {
						// Only the unit separator ends a chunk; spaces around it stay part of the
						// chunk.
						if (str.charAt(this.nextSepPos) == '\u001F') {
							break;
						}
						this.nextSepPos++;
					}
					this.chunk++;
					return true;
				}
				return false;
			}

			/**
			 * Compares the current chunk with other exactly and case-sensitively, without building
			 * a substring. The length is checked first, so a longer string that merely starts with
			 * the chunk fails. For the chunk c in the trace above, len is 4 - 2 - 1 = 1.
			 */
			final boolean matches(String other) {
				int len = this.nextSepPos - this.lastSepPos - 1;
				// regionMatches compares other from index 0 against str from lastSepPos+1 for len
				// characters.
				return other.length() == len && other.regionMatches(0, str, this.lastSepPos + 1, len);
			}

		}

}
