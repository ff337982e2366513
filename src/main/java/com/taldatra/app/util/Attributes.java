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

	public static final ConcurrentHashMap<Integer, BitmapDescriptor> sPointDescriptorCache = new ConcurrentHashMap<Integer, BitmapDescriptor>();
	public static final ConcurrentHashMap<Integer, Bitmap> sPointBitmapCache = new ConcurrentHashMap<Integer, Bitmap>();
	public static final ConcurrentHashMap<Long, BitmapDescriptor> sUserDescriptorCache = new ConcurrentHashMap<Long, BitmapDescriptor>();
	public static final ConcurrentHashMap<Long, Bitmap> sUserBitmapCache = new ConcurrentHashMap<Long, Bitmap>();

	public static ConcurrentHashMap<Long, BitmapDescriptor> getUserDescriptorCache() { return sUserDescriptorCache; }
	public static ConcurrentHashMap<Long, Bitmap> getUserBitmapCache() { return sUserBitmapCache; }

  private boolean sTranslated = true;
  private final static List<Attribute> sGroupList = new ArrayList<Attribute>();
  private final static List<Attribute> sAttrList = new ArrayList<Attribute>();

	//Positive attributes first, then by ascending priority
	private static Comparator<Pair<Attribute, Boolean>> sSortAttrPairOnPriority = new Comparator<Pair<Attribute, Boolean>>() {
		@Override
		public int compare(Pair<Attribute, Boolean> lhs, Pair<Attribute, Boolean> rhs) {
			if (lhs.second == rhs.second) {
				int c = Float.compare(lhs.first.mPriority, rhs.first.mPriority);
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
		@Override
		public int compare(Pair<Attribute, Boolean> lhs, Pair<Attribute, Boolean> rhs) {
			if (lhs.second == rhs.second)
				return lhs.first.mName.compareToIgnoreCase(rhs.first.mName);
			else if (lhs.second && !rhs.second)
				return -1;
			else if (!lhs.second && rhs.second)
				return 1;
			throw new IllegalStateException();
		}
	};

	private final static List<Pair<Attribute, Boolean>> sAttrPairList = new ArrayList<Pair<Attribute, Boolean>>();
	public static List<Pair<Attribute, Boolean>> getAttributeList() {
		return Attributes.sAttrPairList;
	}

	private static Attributes sInstance = new Attributes();
	public static Attributes getInstance() {
		return sInstance;
	}
		
	//Split on unit separator
	private final static Pattern SPLIT_ON_RS = Pattern.compile("\\s*\u001F\\s*");
	private final static FastSplitter FAST_SPLITTER_KSVS = new FastSplitter();
	private final static FastSplitter FAST_SPLITTER_KS = new FastSplitter();
	private final static FastSplitter FAST_SPLITTER_VS = new FastSplitter();

	Pattern p2 = Pattern.compile("<a href=\"([a-zA-Z0-9:.\\-_/]+)\" class=\"photo-license-url\" rel=\"license cc:license\" target=\"_newtab\">[\\s\\n]*<i class=\"ui-icon-tiny-0cc\"></i>[\\s\\n]*<i class=\"ui-icon-tiny-copyright\"></i>[\\s\\n]*<span>[\\s\\n]*([a-zA-Z ]+)[\\s\\n]*</span>", Pattern.DOTALL);

	
		private Attributes() {
			reLoadAttributes();
		}
		
		public void reLoadAttributes() {

          sTranslated = SP.getDef().getBoolean("TAGS_TRANSLATED", true); 

          sGroupList.clear();
          sGroupList.add(new Attribute("Accommodation: All", 2130837613, 2130837614, 2130837623, 2130837624, "accommodation", "all", "a", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Amenity: All", 2130837637, 2130837638, 2130837639, 2130837640, "amenity", "all", "e", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Barrier: All", 2130837734, 2130837735, 2130837736, 2130837737, "barrier", "all", "b", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Food: All", 2130837840, 2130837841, 2130837842, 2130837843, "food", "all", "f", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Health: All", 2130837873, 2130837874, 2130837875, 2130837876, "health", "all", "h", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Money: All", 2130838223, 2130838224, 2130838225, 2130838226, "money", "all", "m", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Navigation: All", 2130838273, 2130838274, 2130838275, 2130838276, "navigation", "all", "n", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Poi: All", 2130838380, 2130838381, 2130838382, 2130838383, "poi", "all", "p", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Power: All", 2130838414, 2130838415, 2130838416, 2130838417, "power", "all", "r", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Shopping: All", 2130838482, 2130838483, 2130838484, 2130838485, "shopping", "all", "s", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Transport: All", 2130838536, 2130838537, 2130838538, 2130838539, "transport", "all", "t", "all", 1f, sTranslated));
          sGroupList.add(new Attribute("Water: All", 2130838631, 2130838632, 2130838633, 2130838634, "water", "all", "w", "all", 1f, sTranslated));

          sAttrList.clear();
          sAttrList.add(new Attribute("Accommodation: Camping (Free)", 2130837613, 2130837614, 2130837623, 2130837624, "accommodation", "campsite", "a", "c", 46f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Camping (Reservations)", 2130837619, 2130837620, 2130837621, 2130837622, "accommodation", "campsite_res", "a", "cr", 47f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Camping (Fee)", 2130837609, 2130837610, 2130837611, 2130837612, "accommodation", "campsite_fee", "a", "cf", 48f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Camping (Reservations,Fee)", 2130837615, 2130837616, 2130837617, 2130837618, "accommodation", "campsite_res_fee", "a", "crf", 49f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Shelter/Lean-to", 2130837605, 2130837606, 2130837607, 2130837608, "accommodation", "shelter", "a", "s", 44f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Cabin/Hut", 2130837587, 2130837588, 2130837589, 2130837590, "accommodation", "hut", "a", "t", 43f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: RV Park", 2130837593, 2130837594, 2130837595, 2130837596, "accommodation", "rv_park", "a", "r", 42f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Hostel/Lodge", 2130837597, 2130837598, 2130837599, 2130837600, "accommodation", "hostel", "a", "h", 40f, sTranslated));
          sAttrList.add(new Attribute("Accommodation: Motel/Hotel", 2130837601, 2130837602, 2130837603, 2130837604, "accommodation", "motel", "a", "m", 41f, sTranslated));

          sAttrList.add(new Attribute("Amenity: Bear Box/Bear Hanger", 2130837633, 2130837634, 2130837635, 2130837636, "amenity", "bear_box", "e", "b", 72f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Bench", 2130837637, 2130837638, 2130837639, 2130837640, "amenity", "bench", "e", "e", 66f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Fire Ring", 2130837649, 2130837650, 2130837651, 2130837652, "amenity", "fire_ring", "e", "f", 81f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Accepts Resupply Packages", 2130837629, 2130837630, 2130837631, 2130837632, "amenity", "accepts_mail", "e", "m", 79f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Hiker Box", 2130837653, 2130837654, 2130837655, 2130837656, "amenity", "hiker_box", "e", "x", 78f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Picnic Tables", 2130837677, 2130837678, 2130837679, 2130837680, "amenity", "picnic_tables", "e", "i", 65f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Laundry/Laundromat", 2130837661, 2130837662, 2130837663, 2130837664, "amenity", "laundry", "e", "y", 62f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Library", 2130837665, 2130837666, 2130837667, 2130837668, "amenity", "library", "e", "l", 64f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Movie Theater", 2130837641, 2130837642, 2130837643, 2130837644, "amenity", "movie_theater", "e", "c", 73f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Outhouse/Restroom/Toilet/Privy", 2130837709, 2130837710, 2130837711, 2130837712, "amenity", "restroom", "e", "r", 61f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Outlet/Power/Plug", 2130837669, 2130837670, 2130837671, 2130837672, "amenity", "outlet", "e", "z", 70f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Pay Phone", 2130837673, 2130837674, 2130837675, 2130837676, "amenity", "pay_phone", "e", "h", 70f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Pool/Hot Springs", 2130837705, 2130837706, 2130837707, 2130837708, "amenity", "pool", "e", "o", 69f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Hot Tub", 2130837657, 2130837658, 2130837659, 2130837660, "amenity", "hot_tub", "e", "u", 69f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Post Office", 2130837681, 2130837682, 2130837683, 2130837684, "amenity", "post_office", "e", "p", 2f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Shade", 2130837645, 2130837646, 2130837647, 2130837648, "amenity", "shade", "e", "a", 67f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Shower", 2130837701, 2130837702, 2130837703, 2130837704, "amenity", "shower", "e", "s", 63f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Trash/Garbage/Dumpster", 2130837713, 2130837714, 2130837715, 2130837716, "amenity", "trash", "e", "t", 68f, sTranslated));
          sAttrList.add(new Attribute("Amenity: WiFi", 2130837717, 2130837718, 2130837719, 2130837720, "amenity", "wifi", "e", "w", 74f, sTranslated));
          sAttrList.add(new Attribute("Amenity: AT&T Reception", 2130837685, 2130837686, 2130837687, 2130837688, "amenity", "att", "e", "ra", 75f, sTranslated));
          sAttrList.add(new Attribute("Amenity: Verizon Reception", 2130837697, 2130837698, 2130837699, 2130837700, "amenity", "verizon", "e", "rv", 76f, sTranslated));
          sAttrList.add(new Attribute("Amenity: T-Mobile Reception", 2130837689, 2130837690, 2130837691, 2130837692, "amenity", "tmobile", "e", "rt", 77f, sTranslated));
          sAttrList.add(new Attribute("Amenity: US Cellular Reception", 2130837693, 2130837694, 2130837695, 2130837696, "amenity", "uscellular", "e", "ru", 78f, sTranslated));

          sAttrList.add(new Attribute("Barrier: Trail Obstruction/Damage", 2130837766, 2130837767, 2130837768, 2130837769, "barrier", "trail_damage", "b", "d", 140f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Cattle Guard", 2130837738, 2130837739, 2130837740, 2130837741, "barrier", "cattle_guard", "b", "t", 141f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Gate", 2130837750, 2130837751, 2130837752, 2130837753, "barrier", "gate", "b", "g", 142f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Fence", 2130837734, 2130837735, 2130837736, 2130837737, "barrier", "fence", "b", "f", 143f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Horse Corral", 2130837746, 2130837747, 2130837748, 2130837749, "barrier", "corral", "b", "c", 144f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Toll Booth", 2130837762, 2130837763, 2130837764, 2130837765, "barrier", "toll_booth", "b", "o", 145f, sTranslated));
          sAttrList.add(new Attribute("Barrier: Leash Pets", 2130837758, 2130837759, 2130837760, 2130837761, "barrier", "pets_on_leash", "b", "p", 146f, sTranslated));
          sAttrList.add(new Attribute("Barrier: No Dogs", 2130837754, 2130837755, 2130837756, 2130837757, "barrier", "no_dogs", "b", "n", 146f, sTranslated));

          sAttrList.add(new Attribute("Food: Bar/Pub", 2130837840, 2130837841, 2130837842, 2130837843, "food", "pub", "f", "p", 12f, sTranslated));
          sAttrList.add(new Attribute("Food: Coffee Shop", 2130837844, 2130837845, 2130837846, 2130837847, "food", "cafe", "f", "c", 11f, sTranslated));
          sAttrList.add(new Attribute("Food: Restaurant/Cafe", 2130837848, 2130837849, 2130837850, 2130837851, "food", "restaurant", "f", "r", 10f, sTranslated));

          sAttrList.add(new Attribute("Health: Dispensary", 2130837869, 2130837870, 2130837871, 2130837872, "health", "cannabis", "h", "c", 84f, sTranslated));
          sAttrList.add(new Attribute("Health: Dentist", 2130837873, 2130837874, 2130837875, 2130837876, "health", "dentist", "h", "d", 82f, sTranslated));
          sAttrList.add(new Attribute("Health: Doctor", 2130837877, 2130837878, 2130837879, 2130837880, "health", "doctor", "h", "m", 80f, sTranslated));
          sAttrList.add(new Attribute("Health: Pharmacy", 2130837881, 2130837882, 2130837883, 2130837884, "health", "pharmacy", "h", "p", 81f, sTranslated));
          sAttrList.add(new Attribute("Health: Veterinarian", 2130837885, 2130837886, 2130837887, 2130837888, "health", "vet", "h", "v", 83f, sTranslated));

          sAttrList.add(new Attribute("Money: ATM", 2130838223, 2130838224, 2130838225, 2130838226, "money", "atm", "m", "a", 90f, sTranslated));
          sAttrList.add(new Attribute("Money: Bank", 2130838227, 2130838228, 2130838229, 2130838230, "money", "bank", "m", "b", 91f, sTranslated));
          sAttrList.add(new Attribute("Money: Credit Cards Accepted", 2130838219, 2130838220, 2130838221, 2130838222, "money", "accepts_cards", "m", "c", 92f, sTranslated));


          sAttrList.add(new Attribute("Navigation: Trailhead", 2130838273, 2130838274, 2130838275, 2130838276, "navigation", "trailhead", "n", "h", 138f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Trail Junction", 2130838269, 2130838270, 2130838271, 2130838272, "navigation", "trail_junction", "n", "x", 134f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Trail Sign", 2130838253, 2130838254, 2130838255, 2130838256, "navigation", "trail_sign", "n", "s", 133f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Trail Register", 2130838285, 2130838286, 2130838287, 2130838288, "navigation", "register", "n", "g", 132f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Visitor Center", 2130838257, 2130838258, 2130838259, 2130838260, "navigation", "visitor_center", "n", "v", 130f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Map", 2130838261, 2130838262, 2130838263, 2130838264, "navigation", "map", "n", "m", 131f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Bridge", 2130838240, 2130838241, 2130838242, 2130838243, "navigation", "bridge", "n", "b", 135f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Overpass", 2130838265, 2130838266, 2130838267, 2130838268, "navigation", "overpass", "n", "o", 135f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Cairn", 2130838244, 2130838245, 2130838246, 2130838247, "navigation", "cairn", "n", "c", 135f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Ford", 2130838249, 2130838250, 2130838251, 2130838252, "navigation", "ford", "n", "f", 135f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Tunnel", 2130838289, 2130838290, 2130838291, 2130838292, "navigation", "tunnel", "n", "t", 135f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Road Crossing", 2130838281, 2130838282, 2130838283, 2130838284, "navigation", "road_crossing", "n", "r", 136f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Railroad Tracks", 2130838277, 2130838278, 2130838279, 2130838280, "navigation", "rr_tracks", "n", "k", 137f, sTranslated));
          sAttrList.add(new Attribute("Navigation: Boundary Line", 2130838232, 2130838233, 2130838234, 2130838235, "navigation", "boundary_line", "n", "l", 139f, sTranslated));

          sAttrList.add(new Attribute("Poi: Beach", 2130838316, 2130838317, 2130838318, 2130838319, "poi", "beach", "p", "b", 119f, sTranslated));
          sAttrList.add(new Attribute("Poi: Cave", 2130838328, 2130838329, 2130838330, 2130838331, "poi", "cave", "p", "e", 118f, sTranslated));
          sAttrList.add(new Attribute("Poi: Church", 2130838332, 2130838333, 2130838334, 2130838335, "poi", "church", "p", "h", 116f, sTranslated));
          sAttrList.add(new Attribute("Poi: House", 2130838380, 2130838381, 2130838382, 2130838383, "poi", "house", "p", "u", 117f, sTranslated));
          sAttrList.add(new Attribute("Poi: Town", 2130838348, 2130838349, 2130838350, 2130838351, "poi", "town", "p", "t", 1f, sTranslated));
          sAttrList.add(new Attribute("Poi: City Hall", 2130838392, 2130838393, 2130838394, 2130838395, "poi", "city_hall", "p", "i", 114f, sTranslated));
          sAttrList.add(new Attribute("Poi: Fire Tower", 2130838388, 2130838389, 2130838390, 2130838391, "poi", "fire_tower", "p", "f", 115f, sTranslated));
          sAttrList.add(new Attribute("Poi: Meadow", 2130838352, 2130838353, 2130838354, 2130838355, "poi", "meadow", "p", "w", 120f, sTranslated));
          sAttrList.add(new Attribute("Poi: Mine", 2130838356, 2130838357, 2130838358, 2130838359, "poi", "mine", "p", "m", 120f, sTranslated));
          sAttrList.add(new Attribute("Poi: Monument", 2130838364, 2130838365, 2130838366, 2130838367, "poi", "monument", "p", "n", 3f, sTranslated));
          sAttrList.add(new Attribute("Poi: Pass/Saddle", 2130838368, 2130838369, 2130838370, 2130838371, "poi", "pass", "p", "p", 2f, sTranslated));
          sAttrList.add(new Attribute("Poi: Ranger Station", 2130838344, 2130838345, 2130838346, 2130838347, "poi", "ranger_station", "p", "r", 44f, sTranslated));
          sAttrList.add(new Attribute("Poi: Ski Resort", 2130838384, 2130838385, 2130838386, 2130838387, "poi", "ski_resort", "p", "k", 113f, sTranslated));
          sAttrList.add(new Attribute("Poi: Summit", 2130838372, 2130838373, 2130838374, 2130838375, "poi", "summit", "p", "s", 3f, sTranslated));
          sAttrList.add(new Attribute("Poi: Tourist Attraction", 2130838312, 2130838313, 2130838314, 2130838315, "poi", "attraction", "p", "c", 121f, sTranslated));
          sAttrList.add(new Attribute("Poi: Trail Angel", 2130838396, 2130838397, 2130838398, 2130838399, "poi", "trail_angel", "p", "a", 111f, sTranslated));
          sAttrList.add(new Attribute("Poi: Trail Magic", 2130838336, 2130838337, 2130838338, 2130838339, "poi", "trail_magic", "p", "g", 4f, sTranslated));
          sAttrList.add(new Attribute("Poi: View", 2130838320, 2130838321, 2130838322, 2130838323, "poi", "view", "p", "v", 123f, sTranslated));
          sAttrList.add(new Attribute("Poi: Other", 2130838376, 2130838377, 2130838378, 2130838379, "poi", "other", "p", "o", 124f, sTranslated));
          sAttrList.add(new Attribute("Poi: Dry Wash", 2130838340, 2130838341, 2130838342, 2130838343, "poi", "dry_wash", "p", "d", 125f, sTranslated));
          sAttrList.add(new Attribute("Poi: Windmill", 2130838400, 2130838401, 2130838402, 2130838403, "poi", "windmill", "p", "l", 126f, sTranslated));
          sAttrList.add(new Attribute("Poi: Canyon", 2130838324, 2130838325, 2130838326, 2130838327, "poi", "canyon", "p", "y", 127f, sTranslated));
          sAttrList.add(new Attribute("Poi: Arch", 2130838308, 2130838309, 2130838310, 2130838311, "poi", "arch", "p", "x", 128f, sTranslated));

          sAttrList.add(new Attribute("Power: High Power Line", 2130838414, 2130838415, 2130838416, 2130838417, "power", "line_high", "r", "h", 150f, sTranslated));
          sAttrList.add(new Attribute("Power: Low Power Line", 2130838418, 2130838419, 2130838420, 2130838421, "power", "line_low", "r", "l", 151f, sTranslated));
          sAttrList.add(new Attribute("Power: Radio Antenna", 2130838406, 2130838407, 2130838408, 2130838409, "power", "antenna", "r", "a", 152f, sTranslated));
          sAttrList.add(new Attribute("Power: Substation", 2130838410, 2130838411, 2130838412, 2130838413, "power", "substation", "r", "s", 153f, sTranslated));

          sAttrList.add(new Attribute("Shopping: Vending Machine", 2130838514, 2130838515, 2130838516, 2130838517, "shopping", "vending", "s", "v", 28f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Gas Station", 2130838494, 2130838495, 2130838496, 2130838497, "shopping", "gas_station", "s", "g", 25f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Convenience Store", 2130838482, 2130838483, 2130838484, 2130838485, "shopping", "convenience", "s", "o", 24f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Grocery Store", 2130838510, 2130838511, 2130838512, 2130838513, "shopping", "grocery_store", "s", "r", 21f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Supermarket", 2130838486, 2130838487, 2130838488, 2130838489, "shopping", "supermarket", "s", "s", 22f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Bakery", 2130838458, 2130838459, 2130838460, 2130838461, "shopping", "bakery", "s", "b", 26f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Liquor Store", 2130838506, 2130838507, 2130838508, 2130838509, "shopping", "liquor", "s", "q", 27f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Auto Parts", 2130838474, 2130838475, 2130838476, 2130838477, "shopping", "car_parts", "s", "c", 31f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Hardware Store", 2130838498, 2130838499, 2130838500, 2130838501, "shopping", "hardware", "s", "h", 29f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Bookstore", 2130838466, 2130838467, 2130838468, 2130838469, "shopping", "bookstore", "s", "k", 30f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Bike Shop", 2130838462, 2130838463, 2130838464, 2130838465, "shopping", "bike", "s", "i", 32f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Outfitter", 2130838478, 2130838479, 2130838480, 2130838481, "shopping", "outfitter", "s", "f", 23f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Fuel Canisters Available", 2130838470, 2130838471, 2130838472, 2130838473, "shopping", "canister", "s", "n", 33f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Heet Available", 2130838502, 2130838503, 2130838504, 2130838505, "shopping", "heet", "s", "e", 34f, sTranslated));
          sAttrList.add(new Attribute("Shopping: Feed & Tack", 2130838490, 2130838491, 2130838492, 2130838493, "shopping", "feed_tack", "s", "t", 34f, sTranslated));

          sAttrList.add(new Attribute("Transport: Airport", 2130838536, 2130838537, 2130838538, 2130838539, "transport", "airport", "t", "a", 100f, sTranslated));
          sAttrList.add(new Attribute("Transport: Airstrip", 2130838540, 2130838541, 2130838542, 2130838543, "transport", "airstrip", "t", "i", 100f, sTranslated));
          sAttrList.add(new Attribute("Transport: Boat Launch", 2130838544, 2130838545, 2130838546, 2130838547, "transport", "boat_launch", "t", "o", 100f, sTranslated));
          sAttrList.add(new Attribute("Transport: Bus Stop/Shuttle", 2130838548, 2130838549, 2130838550, 2130838551, "transport", "bus_stop", "t", "s", 102f, sTranslated));
          sAttrList.add(new Attribute("Transport: Water Taxi", 2130838552, 2130838553, 2130838554, 2130838555, "transport", "water_taxi", "t", "w", 103f, sTranslated));
          sAttrList.add(new Attribute("Transport: Parking Lot", 2130838556, 2130838557, 2130838558, 2130838559, "transport", "parking_lot", "t", "p", 106f, sTranslated));
          sAttrList.add(new Attribute("Transport: Bike Rental", 2130838560, 2130838561, 2130838562, 2130838563, "transport", "bike_rental", "t", "b", 105f, sTranslated));
          sAttrList.add(new Attribute("Transport: Car Rental", 2130838564, 2130838565, 2130838566, 2130838567, "transport", "car_rental", "t", "c", 104f, sTranslated));
          sAttrList.add(new Attribute("Transport: Train Station", 2130838568, 2130838569, 2130838570, 2130838571, "transport", "train_station", "t", "t", 101f, sTranslated));

          sAttrList.add(new Attribute("Water: Spring", 2130838623, 2130838624, 2130838625, 2130838626, "water", "spring", "w", "p", 52f, sTranslated));
          sAttrList.add(new Attribute("Water: Creek/Stream", 2130838631, 2130838632, 2130838633, 2130838634, "water", "stream", "w", "s", 53f, sTranslated));
          sAttrList.add(new Attribute("Water: River", 2130838615, 2130838616, 2130838617, 2130838618, "water", "river", "w", "r", 54f, sTranslated));
          sAttrList.add(new Attribute("Water: Waterfall", 2130838627, 2130838628, 2130838629, 2130838630, "water", "waterfall", "w", "f", 57f, sTranslated));
          sAttrList.add(new Attribute("Water: Dam", 2130838595, 2130838596, 2130838597, 2130838598, "water", "dam", "w", "d", 58f, sTranslated));
          sAttrList.add(new Attribute("Water: Lake/Pond", 2130838603, 2130838604, 2130838605, 2130838606, "water", "lake", "w", "l", 58f, sTranslated));
          sAttrList.add(new Attribute("Water: Cache", 2130838607, 2130838608, 2130838609, 2130838610, "water", "cache", "w", "c", 55f, sTranslated));
          sAttrList.add(new Attribute("Water: Tank/Guzzler", 2130838619, 2130838620, 2130838621, 2130838622, "water", "tank", "w", "t", 56f, sTranslated));
          sAttrList.add(new Attribute("Water: Spigot/Tap/Fountain/Faucet", 2130838599, 2130838600, 2130838601, 2130838602, "water", "spigot", "w", "g", 51f, sTranslated));
          sAttrList.add(new Attribute("Water: Riffle/Rapid", 2130838611, 2130838612, 2130838613, 2130838614, "water", "riffle", "w", "i", 59f, sTranslated));

          sAttrPairList.clear();
				
				List<Pair<String, String>> newPairList = new ArrayList<Pair<String, String>>();
				for (Attribute attr : sAttrList) {
					
					Pair<String, String> pnew = new Pair<String, String>(attr.mNewK, attr.mNewV);
					
					if (newPairList.contains(pnew))
						new StringBuilder("dupe:").append(pnew.first).append(" ").append(pnew.second);
					
					newPairList.add(pnew);
					
					sAttrPairList.add(new Pair<Attribute, Boolean>(attr, true)); 
				}
			
		}	
		
		public boolean isTownDoNotShowKsVs(String ks, String vs) {
			
			synchronized (FAST_SPLITTER_KS) {
				if (ks != null && vs != null) {
					
					FAST_SPLITTER_KS.setStr(ks);
					FAST_SPLITTER_VS.setStr(vs);
					while (FAST_SPLITTER_KS.next()) {
						if (!FAST_SPLITTER_VS.next())
	
							throw new IllegalStateException("ks and vs length does not match! ks="
									+ ks + " vs=" + vs);
	
                      if (!sTranslated) {
                        if (FAST_SPLITTER_KS.matches("accommodation")) { return false; }
                        if (FAST_SPLITTER_KS.matches("amenity")) { return false; }
                        if (FAST_SPLITTER_KS.matches("food")) { return false; }
                        if (FAST_SPLITTER_KS.matches("health")) { return false; }
                        if (FAST_SPLITTER_KS.matches("money")) { return false; }
                        if (FAST_SPLITTER_KS.matches("navigation") && FAST_SPLITTER_VS.matches("visitor_center:1")) { return false; }
                        if (FAST_SPLITTER_KS.matches("poi") && !(FAST_SPLITTER_VS.matches("summit:1") || FAST_SPLITTER_VS.matches("pass:1"))) { return false; }
                        if (FAST_SPLITTER_KS.matches("shopping")) { return false; }
                        if (FAST_SPLITTER_KS.matches("transport") && !FAST_SPLITTER_VS.matches("parking_lot:1")) { return false; }
                      } else {
                        if (FAST_SPLITTER_KS.matches("a")) { return false; }
                        if (FAST_SPLITTER_KS.matches("e")) { return false; }
                        if (FAST_SPLITTER_KS.matches("f")) { return false; }
                        if (FAST_SPLITTER_KS.matches("h")) { return false; }
                        if (FAST_SPLITTER_KS.matches("m")) { return false; }
                        if (FAST_SPLITTER_KS.matches("n") && FAST_SPLITTER_VS.matches("v:1")) { return false; }
                        if (FAST_SPLITTER_KS.matches("p") && !FAST_SPLITTER_VS.matches("s:1") && !FAST_SPLITTER_VS.matches("p:1")) { return false; }
                        if (FAST_SPLITTER_KS.matches("s")) { return false; }
                        if (FAST_SPLITTER_KS.matches("t") && !FAST_SPLITTER_VS.matches("p:1")) { return false; }
                      }

					}
	
				}
			}
	
			return true;
	
		}

		
		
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
            return ret;
		}
	
		public static void setIconAndMapPriority(DelegatingMarker dm, Collection<Integer> tagList) {
		    Optional<Pair<Attribute, Boolean>> attr = Attributes.getInstance().getSingleIconAttribute(dm.attributeSet, tagList);
			int iconRes = 2130838378;
			Optional<Float> mapPriority = Optional.absent();
			
			if (attr.isPresent()) {
				if (attr.get().second)
					iconRes = attr.get().first.mIconResourceSmall;
				else
					iconRes = attr.get().first.mIconResourceSmallStrike;
				
				mapPriority = Optional.of(attr.get().first.mPriority);
				
			}
			BitmapDescriptor icon = Attributes.getBitmapDescriptor(iconRes);
	        dm.setIcon(icon);
	        
	        dm.mapPriority = mapPriority;
			
		}
		
        public static void removeAttributesFromTags(Collection<Tag> tags) {
            
            if(tags == null || tags.size() == 0)
                return;
            
            Iterator<Tag> iterator = tags.iterator();
            
            while (iterator.hasNext()) {
                Tag tag = iterator.next();
                if (tag.k != null && tag.v != null) {
                    for (Attribute attr : sAttrList) {
                        if (attr.mK.equals(tag.k) && attr.mVPositive.equals(tag.v)) {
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
	
		public synchronized List<Tag> getTags(String ks, String vs)  {
			List<Tag> tags = new ArrayList<Tag>();
			
			if (ks != null && vs != null) {
				
				String[] keys_l = SPLIT_ON_RS.split(ks, -1);
				String[] values_l = SPLIT_ON_RS.split(vs, -1);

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
		
	    private final static SortedSet<Pair<Attribute, Boolean>> sHelperSortAttrPairOnPrioritySet = new TreeSet<Pair<Attribute, Boolean>>(sSortAttrPairOnPriority); 
		private synchronized Optional<Pair<Attribute, Boolean>>  getSingleIconAttribute(Collection<Tag> tags, Collection<Integer> filterTagList) {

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
		        
		    return getSingleIconAttribute(Attributes.sHelperSortAttrPairOnPrioritySet, filterTagList);
	        
				
		}

		public synchronized Optional<Pair<Attribute, Boolean>> getSingleIconAttribute(SortedSet<Pair<Attribute, Boolean>> attributes, Collection<Integer> filterTagList) {
			
		    if (attributes == null || attributes.size() == 0) {
		        return Optional.<Pair<Attribute, Boolean>>absent();
		    }

		    //Prefer the first attribute whose hash is in the filter list
		    if (filterTagList != null && filterTagList.size() > 0) {
                for (Pair<Attribute, Boolean> p : attributes) {
                    if (p.second && filterTagList.contains(p.first.mHashCodePositive))
                        return Optional.<Pair<Attribute, Boolean>>of(p);
                    else if (!p.second && filterTagList.contains(p.first.mHashCodeNegative))
                        return Optional.<Pair<Attribute, Boolean>>of(p);
                }
		    }
			
            if (!(attributes.size() > 0))
			    return Optional.<Pair<Attribute, Boolean>>absent();

            return Optional.<Pair<Attribute, Boolean>>of(attributes.first());
			
		}
		
		private int getSingleIconResourceSmallKsVs(String ks, String vs) {

			int iconRes = 2130838378; //Default icon if no tags match

			synchronized (FAST_SPLITTER_KS) {
				
			    Attributes.sHelperSortAttrPairOnPrioritySet.clear();

				if (ks != null && vs != null) {
						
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
							
							if (FAST_SPLITTER_KS.matches(attr.mK)) {
								if (FAST_SPLITTER_VS.matches(attr.mVPositive)) {
								    Attributes.sHelperSortAttrPairOnPrioritySet.add(new Pair<Attribute, Boolean>(attr, true));
									break;
								} else if (FAST_SPLITTER_VS.matches(attr.mVNegative)) {
								    Attributes.sHelperSortAttrPairOnPrioritySet.add(new Pair<Attribute, Boolean>(attr, false));
									break;
								}
							}

						}
				
					}
					
				}
				
			    Optional<Pair<Attribute, Boolean>> attr = getSingleIconAttribute(Attributes.sHelperSortAttrPairOnPrioritySet, null);
				
				if (!attr.isPresent())
					iconRes = 2130838378;
				else if (attr.get().second)
					iconRes = attr.get().first.mIconResourceSmall;
				else
					iconRes = attr.get().first.mIconResourceSmallStrike;
				
				return iconRes;
				
			}
		}
		
		
        public synchronized int getSingleIconResourceSmall(Collection<Tag> tags) {
            return getSingleIconResourceSmall(tags, null);
        }

		public synchronized int getSingleIconResourceSmall(String ks, String vs) {
		    return getSingleIconResourceSmallKsVs(ks, vs);
		}
		
        public synchronized int getSingleIconResourceSmall(Collection<Tag> tags, Collection<Integer> tagList) {

            int iconRes = 2130838378; //Default icon if no tags match
            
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
                
            Optional<Pair<Attribute, Boolean>> attr = getSingleIconAttribute(Attributes.sHelperSortAttrPairOnPrioritySet, tagList);
            
            if (!attr.isPresent())
                iconRes = 2130838378;
            else if (attr.get().second)
                iconRes = attr.get().first.mIconResourceSmall;
            else
                iconRes = attr.get().first.mIconResourceSmallStrike;
            
            return iconRes;
            
        }
        
	    public int getSingleIconResourceLarge(Collection<Tag> tags, Collection<Integer> tagList) {

            int iconRes = 2130838376; //Default icon if no tags match
            Optional<Pair<Attribute, Boolean>> attr = getSingleIconAttribute(tags, tagList);
            
            if (!attr.isPresent())
                iconRes = 2130838376;
            else if (attr.get().second)
                iconRes = attr.get().first.mIconResourceLarge;
            else
                iconRes = attr.get().first.mIconResourceLargeStrike;
            
            return iconRes;
            
        }

	    public static Bitmap getBitmap(int res, Integer size) {

	        int key = size == null ? res : res*37+size;
	        
	        Bitmap ret = sPointBitmapCache.get(key);
	        
	        if (ret == null) {

	            Drawable drawable = MyApplication.getInstance().getResources().getDrawable(res);
	            
	            if (size != null) {
	                
	                final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
	                drawable.setBounds(0, 0, (int) (size*scale), (int) (size*scale));
	                ret = Bitmap.createBitmap((int) (size*scale), (int) (size*scale), Bitmap.Config.ARGB_8888);

	            } else {
	                
	                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	                ret = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	            }
	            
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable) {
	                Canvas canvas = new Canvas(ret);      
	                drawable.draw(canvas);  
	                sPointBitmapCache.put(key, ret);
	            } else {
	                Canvas canvas = new Canvas(ret);      
	                drawable.draw(canvas);      
	                sPointBitmapCache.put(key, ret);
	            }
                
	        }
            
            return ret;

	    }
	    
	    public static BitmapDescriptor getBitmapDescriptor(int res) {

	        BitmapDescriptor ret = sPointDescriptorCache.get(res);

	        if (ret == null) {

	            Drawable drawable = MyApplication.getInstance().getResources().getDrawable(res);
	            
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable) {
	                Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	                Canvas canvas = new Canvas(bm);      
	                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	                drawable.draw(canvas);      
	                sPointBitmapCache.put(res, bm);
	                ret = BitmapDescriptorFactory.fromBitmap(bm);
	                sPointDescriptorCache.put(res, ret);
	            } else if (drawable instanceof BitmapDrawable) {
                    Bitmap bm = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), res);
                    sPointBitmapCache.put(res, bm);
                    ret = BitmapDescriptorFactory.fromBitmap(bm);
                    sPointDescriptorCache.put(res, ret);
	            } else if (drawable instanceof LayerDrawable) {
	                LayerDrawable ld = (LayerDrawable)drawable;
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
	    
	    public  static int getSingleIconResourceSmall(SortedSet<Pair<Attribute, Boolean>> attributeSet, Collection<Integer> tagList) {
	        
	        Optional<Pair<Attribute, Boolean>> attr = Attributes.getInstance().getSingleIconAttribute(attributeSet, tagList);
            
            if (!attr.isPresent())
                return 2130838378;
            else if (attr.get().second)
                return attr.get().first.mIconResourceSmall;
            else
                return attr.get().first.mIconResourceSmallStrike;
	        
	        
	    }
	    
	    public  Drawable getSingleIconDrawableSmall(String ks, String vs) {
	        
	        int res = getSingleIconResourceSmall(ks, vs);
	        
	        Drawable drawable = MyApplication.getInstance().getResources().getDrawable(res);
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        
	        return drawable;
	        
	        
	    }
	    
        public static List<Pair<Attribute, Boolean>> getAttributeSetForHashList(List<Integer> hashlist) {
            
            Map<Attribute, Boolean> ret = new HashMap<Attribute, Boolean>();
            
            for (Attribute attr : sAttrList) {

                if (hashlist.contains(attr.mHashCodeNegative)) {
                    
                    ret.put(attr, false);

                }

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
        
        public static SortedSet<Pair<Attribute, Boolean>> getAlphaSortedAttributeSetForTags(Collection<Tag> tags) {

            SortedSet<Pair<Attribute, Boolean>> retSet = new TreeSet<Pair<Attribute,Boolean>>(Attributes.sSortAttrPairOnAlpha); 

            if (tags == null || tags.size() == 0) {
                return retSet;
            }

            Map<Attribute, Boolean> ret = new HashMap<Attribute, Boolean>();
            
            for (Tag tag : tags) {
                if (tag.k != null && tag.v != null) {
                    for (Attribute attr : sAttrList) {

                        if (attr.mK.equals(tag.k) && attr.mVNegative.equals(tag.v)) {

                            //If we already have a match that is positive, don't add a negative
                                if (!ret.containsKey(attr) || !ret.get(attr)) {
                                    ret.put(attr, false);
                                }


                        }

                        if (attr.mK.equals(tag.k) && attr.mVPositive.equals(tag.v)) {

                            ret.put(attr, true);
                        }

                    }
                }
            }

            for (Map.Entry<Attribute, Boolean> e : ret.entrySet()) {
                
                retSet.add(new Pair<Attribute, Boolean>(e.getKey(), e.getValue()));
                
            }
            
            return retSet;

        }

        public static SortedSet<Pair<Attribute, Boolean>> getAttributeSet(String ksvs) {

            synchronized (FAST_SPLITTER_KSVS) {

                SortedSet<Pair<Attribute, Boolean>> retSet = new TreeSet<Pair<Attribute,Boolean>>(Attributes.sSortAttrPairOnPriority); 

                Map<Attribute, Boolean> ret = new HashMap<Attribute, Boolean>();

                if (ksvs != null) {

                    //Process all k/v pairs
                    FAST_SPLITTER_KSVS.setStr(ksvs);
                    while (FAST_SPLITTER_KSVS.next()) {

                        //Match against all attributes
                        int l = sAttrList.size();
                        for (int i = 0; i < l; i++) {
                            

                            Attribute attr = sAttrList.get(i);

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

                for (Map.Entry<Attribute, Boolean> e : ret.entrySet()) {
                    
                    retSet.add(new Pair<Attribute, Boolean>(e.getKey(), e.getValue()));
                    
                }
                
                return retSet;

            }

        } 

        
//Returns all matching attributes
        public static SortedSet<Pair<Attribute, Boolean>> getAttributeSet(String ks, String vs) {

			synchronized (FAST_SPLITTER_KS) {
				
				SortedSet<Pair<Attribute, Boolean>> retSet = new TreeSet<Pair<Attribute,Boolean>>(Attributes.sSortAttrPairOnPriority); 
				
				if (ks != null && vs != null) {
						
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
				
				return retSet;

			}


		} 
        
		private static final class FastSplitter {
			private String str;
			private int lastSepPos;
			private int nextSepPos;
			private int chunk;

			FastSplitter() {
			}

			final void setStr(String str) {
				this.str = str;
				this.lastSepPos = -1;
				this.nextSepPos = 0;
				this.chunk = -1;
			}

			final boolean next() {
				if (this.chunk < 0 || this.nextSepPos < str.length()) {
					if (this.chunk >= 0) {
						this.lastSepPos = this.nextSepPos;
						this.nextSepPos++;
					}
					while (this.nextSepPos < str.length()) {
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

			final boolean matches(String other) {
				int len = this.nextSepPos - this.lastSepPos - 1;
				return other.length() == len && other.regionMatches(0, str, this.lastSepPos + 1, len);
			}

		}

}
