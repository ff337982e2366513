/*
 * Wraps an Android SharedPreferences store so callers get the standard typed getters and editor,
 * plus pairs of writers and readers that turn maps, sparse arrays, a back stack, map layers and
 * attribute filters into JSON text stored under one key each. Writes go through the nested Editor.
 * Its put methods build a JSON object or array, store its text with putString, and return an
 * SP.Editor so calls can be chained before commit or apply. Reads go through matching getters on
 * SP, which parse the text back. Depending on the getter, they fall back to an empty or partly
 * filled result when the key is missing or the text has the wrong shape. Each writer and its
 * reader must agree on the JSON field names, so a change to one must be mirrored in the other.
 */
package com.taldatra.app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.util.LongSparseArray;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;

import com.google.common.base.Optional;
import com.taldatra.app.activity.CustomAttributeFilter;
import com.taldatra.app.activity.CustomAttributeFilters;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.activity.backstack.BackStackEntry;
import com.taldatra.app.mapping.tiles.GoogleMapLayer;
import com.taldatra.app.mapping.tiles.MapLayer;
import com.taldatra.app.mapping.tiles.OfflineMapLayer;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EnumConverter;
import com.taldatra.hamp.type.PrivilegeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the whole SharedPreferences interface by forwarding to the wrapped store, so it can
 * be passed anywhere a plain SharedPreferences is expected.
 */
public final class SP implements SharedPreferences {
	private final SharedPreferences _sharedPreferences;

	/**
	 * Cache of wrappers keyed by an int; the shown code only ever fills slot 0, the default
	 * preferences.
	 */
	private static SparseArray<SP> instances = new SparseArray<SP>();
	
	/**
	 * Creates the wrapper around the application's default preferences on the first call and
	 * returns that same instance on later calls.
	 */
	public static SP getDef() {
		SP instance = instances.get(0);
		if (instance == null) {
			instance = new SP(PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()));
			instances.put(0, instance);
		}
		return instance;
	}
	
	public static final class KEY {
		public static final String SELECTOR_ID = "SELECTOR_ID";
	}

	private SP(SharedPreferences real) {
		_sharedPreferences = real;
	}
	
	/**
	 * Wraps a platform editor so every put method returns an SP.Editor, keeping the extra typed
	 * writers reachable in a chain. Nothing reaches storage until commit or apply is called on one
	 * of the returned editors.
	 */
	public final static class Editor implements SharedPreferences.Editor {
		private final SharedPreferences.Editor _editor;
		
		public Editor(SharedPreferences.Editor real){
			_editor = real;
		}
		
		/**
		 * Reuses the editor when the wrapped call already returned an SP.Editor, otherwise wraps
		 * it. The platform editor returns itself from put calls, so each new wrapper still refers
		 * to the same pending changes.
		 */
		private static Editor ReturnEditor(SharedPreferences.Editor edit) {
			return edit instanceof Editor ? (Editor)edit : new Editor(edit); 
		}
		
		public final Editor putString(String key, String value) {
			return ReturnEditor(_editor.putString(key, value));
		}
		
		public final Editor putStringSet(String key, Set<String> values) {
			return ReturnEditor(_editor.putStringSet(key, values));
		}
		
		public final Editor putInt(String key, int value) {
			return ReturnEditor(_editor.putInt(key, value));
		}
		
		public final Editor putLong(String key, long value) {
			key.equals("DETAIL_ID");
			return ReturnEditor(_editor.putLong(key, value));
		}
		
		public final Editor putFloat(String key, float value) {
			return ReturnEditor(_editor.putFloat(key, value));
		}
		
		public final Editor putBoolean(String key, boolean value) {
			return ReturnEditor(_editor.putBoolean(key, value));
		}
		
		public final Editor remove(String key) {
			return ReturnEditor(_editor.remove(key));
		}
		
		public final Editor clear() {
			return ReturnEditor(_editor.clear());
		}
		
		/**
		 * Writes synchronously and returns false if the write to storage failed; apply queues the
		 * same changes without reporting a result.
		 */
		public final boolean commit() {
			return _editor.commit();
		}
		
		public final void apply() {
			_editor.apply();
		}
		
		/**
		 * Stores the integer form returned by convert(); getInt(String, EnumConverter) applies the
		 * same conversion to its default when reading back.
		 */
		public final Editor putInt(String key, EnumConverter value) {
			return ReturnEditor(_editor.putInt(key, value.convert()));
		}
		
		/**
		 * Stores the bytes as Base64 text; getBlob decodes with Base64.DEFAULT, which has the same
		 * flag value as the 0 used here, so the two round-trip.
		 */
		public final Editor putBlob(String key, byte[] value) {
			return new Editor(_editor.putString(key, new String(Base64.encode(value, 0))));
		}
		
		/**
		 * Stores the map as two parallel arrays: keys under longs and values under booleans at the
		 * same index. For example, {5=true, 9=false} becomes longs [5,9] and booleans [true,false]
		 * in the map's iteration order. An empty map writes empty arrays, which getLongBooleanMap
		 * reads back as an empty map.
		 */
		public final Editor putLongBooleanMap(String key, Map<Long, Boolean> newMap) {
			JSONObject jo = new JSONObject();
			try {
				JSONArray longs = new JSONArray();
				JSONArray booleans = new JSONArray();
				for (long longkey : newMap.keySet()) {
					longs.put(longkey);
					booleans.put(newMap.get(longkey));
				}
				jo.put("longs", longs);
				jo.put("booleans", booleans);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String valuejo = jo.toString();
			return new Editor(_editor.putString(key, valuejo));
		}
		
		/**
		 * Always writes under me_privilege_type_map, the key getPrivilegeTypeMap reads. selectors
		 * holds each map key, and privilegesets holds, at the same index, an array of the value
		 * fields of that key's PrivilegeTypes.
		 */
		public final Editor putPrivilegeTypeMap(Map<Long, Set<PrivilegeType>> privilegeMap) {
			JSONObject jo = new JSONObject();
			try {
				JSONArray selectors = new JSONArray();
				JSONArray privilegesets = new JSONArray();
				for (long selectorID : privilegeMap.keySet()) {
					selectors.put(selectorID);
					Set<PrivilegeType> pSetForSelector = privilegeMap.get(selectorID);
					JSONArray pSet = new JSONArray();
					for ( PrivilegeType privilegeType : pSetForSelector) {
						pSet.put(privilegeType.value);
					}
					privilegesets.put(pSet);
				}
				jo.put("selectors", selectors);
				jo.put("privilegesets", privilegesets);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String valuejo = jo.toString();
			return new Editor(_editor.putString("me_privilege_type_map", valuejo));
		}
		
		/**
		 * Same parallel-array layout as putLongBooleanMap, but keys go under longs1 and values
		 * under longs2, the names getLongLongMap expects.
		 */
		public final Editor putLongLongMap(String key, Map<Long, Long> newMap) {
			JSONObject jo = new JSONObject();
			try {
				JSONArray longs1 = new JSONArray();
				JSONArray longs2 = new JSONArray();
				for (long longkey : newMap.keySet()) {
					longs1.put(longkey);
					longs2.put(newMap.get(longkey));
				}
				jo.put("longs1", longs1);
				jo.put("longs2", longs2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String valuejo = jo.toString();
			return new Editor(_editor.putString(key, valuejo));
		}
		
		/**
		 * Writes keys under longs and values under ints in the sorted map's ascending key order.
		 * getLongIntegerSortedMap rebuilds a TreeMap, so the result is sorted either way.
		 */
		public final Editor putLongIntegerSortedMap(String key, SortedMap<Long, Integer> newMap) {
			JSONObject jo = new JSONObject();
			try {
				JSONArray longs = new JSONArray();
				JSONArray ints = new JSONArray();
				for (long longkey : newMap.keySet()) {
					longs.put(longkey);
					ints.put(newMap.get(longkey));
				}
				jo.put("longs", longs);
				jo.put("ints", ints);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String valuejo = jo.toString();
			return new Editor(_editor.putString(key, valuejo));
		}
		
		/**
		 * Writes one entry per outer key. cgs lists the outer keys, and pairs holds, at the same
		 * index, an object whose first and second fields each take the keys/vals form from
		 * longSparseArrayIntToJSONObject. A LongSparseArray is walked in ascending key order,
		 * which lets the reader rebuild it with append.
		 */
		public final Editor putRenderingOrder(String key, LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> renderingOrder) {
			JSONObject jo = new JSONObject();
			try {
				JSONArray cgs = new JSONArray();
				JSONArray pairs = new JSONArray();
				for (int icg = 0; icg < renderingOrder.size(); ++icg) {
					Long clusterGroup = renderingOrder.keyAt(icg);
					cgs.put(clusterGroup);
					
					JSONObject first = longSparseArrayIntToJSONObject(renderingOrder.valueAt(icg).first);
					JSONObject second = longSparseArrayIntToJSONObject(renderingOrder.valueAt(icg).second);
					
					JSONObject pair = new JSONObject();
					pair.put("first", first);
					pair.put("second", second);
					pairs.put(pair);
				}
				jo.put("cgs", cgs);
				jo.put("pairs", pairs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String valuejo = jo.toString();
			return new Editor(_editor.putString(key, valuejo));
		}
		
		/**
		 * Same layout as putRenderingOrder with float values inside the pairs;
		 * getFloatRenderingOrder reads it back.
		 */
		public final Editor putFloatRenderingOrder(String key, LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> floatRenderingOrder) {
			JSONObject jo = new JSONObject();
			try {
				JSONArray cgs = new JSONArray();
				JSONArray pairs = new JSONArray();
				for (int icg = 0; icg < floatRenderingOrder.size(); ++icg) {
					Long clusterGroup = floatRenderingOrder.keyAt(icg);
					cgs.put(clusterGroup);
					
					JSONObject first = longSparseArrayFloatToJSONObject(floatRenderingOrder.valueAt(icg).first);
					JSONObject second = longSparseArrayFloatToJSONObject(floatRenderingOrder.valueAt(icg).second);
					
					JSONObject pair = new JSONObject();
					pair.put("first", first);
					pair.put("second", second);
					pairs.put(pair);
				}
				jo.put("cgs", cgs);
				jo.put("pairs", pairs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String valuejo = jo.toString();
			return new Editor(_editor.putString(key, valuejo));
		}
		
		/**
		 * Writes the stack bottom first, because iterating a Stack walks its underlying Vector
		 * from index 0. getBackstack adds entries in the same order, so the top entry comes back
		 * on top.
		 */
		public final Editor putBackstack(String key, Stack<BackStackEntry> backstack) {
			JSONArray ja = new JSONArray();
			try {
				for (BackStackEntry e : backstack) {
					JSONObject jo = new JSONObject();
					jo.put("which", e.mWhichFragment);
					jo.put("level", e.mFragmentLevel);
					// JSONObject.put with a null value removes the name, so an absent Optional
					// leaves that field out entirely. The reader's isNull check treats a missing
					// field as absent.
					if (e.mDetailType.isPresent()) {
						// The enum is written out as text, and getBackstack parses that text with
						// DetailTypeEnum.valueOf, so the text must match a constant name.
						jo.put("detailType", e.mDetailType.get());
					} else {
						jo.put("detailType", null);
					}
					if (e.mObject_id.isPresent()) {
						jo.put("id", e.mObject_id.get());
					} else {
						jo.put("id", null);
					}
					if (e.mObject_version.isPresent()) {
						jo.put("version", e.mObject_version.get());
					} else {
						jo.put("version", null);
					}
					ja.put(jo);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			return new Editor(_editor.putString(key, ja.toString()));
		}
		
		@SuppressWarnings("deprecation")
		public final Editor putMapLayerList(List<MapLayer> mapLayerList) {
			String key = "MAP_LAYERS";
			JSONArray ja = new JSONArray();
			try {
				JSONObject jo;
				for (MapLayer ml : mapLayerList) {
					jo = new JSONObject();
					if (ml instanceof OfflineMapLayer && ml != null) {
						// Stores whatever toJson returns; the readers fetch it with getString and
						// hand it to fromJson or fromJsonDeprecated.
						jo.put("Offline", ((OfflineMapLayer)ml).toJson());
					} else if (ml instanceof GoogleMapLayer && ml != null) {
						GoogleMapLayer gml = (GoogleMapLayer)ml;
						JSONObject jsonGoogle = new JSONObject();
						jsonGoogle.put("mapType", gml.mMapType);
						jsonGoogle.put("visible", gml.mVisible);
						// The Google settings are stored as JSON text inside the outer object
						// rather than as a nested object. This matches the readers, which fetch
						// the string and pass it to GoogleMapLayer.fromJson.
						jo.put("Google", jsonGoogle.toString());
					}
					ja.put(jo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return new Editor(_editor.putString(key, ja.toString()));
		}
		
		/**
		 * Always writes under CUSTOM_ATTRIBUTE_FILTERS, one object per pair. f holds the filter's
		 * list as JSON array text, and s holds the flag as 1 or 0; getCustomAttributeFilters
		 * undoes both encodings.
		 */
		public final Editor putCustomAttributeFilters(CustomAttributeFilters customAttributes) {
			List<Pair<CustomAttributeFilter, Boolean>> pairList = customAttributes.mPairList;
			String key = "CUSTOM_ATTRIBUTE_FILTERS";
			JSONArray ja = new JSONArray();
			try {
				JSONObject jo;
				for (Pair<CustomAttributeFilter, Boolean> p : pairList) {
					jo = new JSONObject();
					jo.put("f", new JSONArray(p.first.mList).toString());
					jo.put("s", p.second ? 1 : 0 );
					ja.put(jo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return new Editor(_editor.putString(key, ja.toString()));
		}
	}
	
	// Pass-through methods
	public final Map<String, ?> getAll() {
		return _sharedPreferences.getAll();
	}

	public final String getString(String key, String defValue) {
		return _sharedPreferences.getString(key, defValue);
	}
	
	public final Set<String> getStringSet(String key, Set<String> defValues) { 
		return _sharedPreferences.getStringSet(key, defValues);
	}

	public final int getInt(String key, int defValue) {
		return _sharedPreferences.getInt(key, defValue);
	}
	
	/**
	 * On a type mismatch the stored value is deleted with a synchronous commit before returning,
	 * and defValue is returned. For example, a key holding the int 3 yields defValue and is gone
	 * afterwards.
	 */
	public final long getLong(String key, long defValue) {
		long ret = defValue;
			try {
				ret = _sharedPreferences.getLong(key, defValue);
			}
			catch(ClassCastException e) {
				// stored value has a different type: remove it
				_sharedPreferences.edit().remove(key).commit();
			}
		return ret;
	}

	public final float getFloat(String key, float defValue) {
		return _sharedPreferences.getFloat(key, defValue);
	}
	
	public final boolean getBoolean(String key, boolean defValue) {
		return _sharedPreferences.getBoolean(key, defValue);
	}
	
	public final boolean contains(String key) {
		return _sharedPreferences.contains(key);
	}
	
	/**
	 * Each call wraps a fresh platform editor; changes made through it are held until commit or
	 * apply.
	 */
	public final Editor edit() {
		return new Editor(_sharedPreferences.edit());
	}
	
	public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		_sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}
	
	public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		_sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	// Methods not in the base class
	public final int getInt(String key, EnumConverter defValue) {
		return _sharedPreferences.getInt(key, defValue.convert());
	}
	
	/**
	 * Returns null when the key is absent; otherwise decodes the Base64 text stored by putBlob.
	 */
	public final byte[] getBlob(String key) {
		return _sharedPreferences.contains(key) ? Base64.decode(_sharedPreferences.getString(key, null), Base64.DEFAULT) : null;
	}
	
	/**
	 * Rebuilds the map written by putLongBooleanMap by pairing its longs and booleans arrays index
	 * by index.
	 */
	public final Map<Long, Boolean> getLongBooleanMap(String key) {
		Map<Long, Boolean> ret = new HashMap<Long, Boolean>();
		if (_sharedPreferences.contains(key) && _sharedPreferences.getString(key, null) != null) {
			try {
				// The cast throws ClassCastException when the stored text is not a JSON object,
				// and the catch below handles that like a parse error.
				JSONObject jo = (JSONObject)new JSONTokener(_sharedPreferences.getString(key, null)).nextValue();
				JSONArray longs = jo.getJSONArray("longs");
				JSONArray booleans = jo.getJSONArray("booleans");
				// Empty arrays, or arrays of different lengths, count as bad data, so the catch
				// returns an empty map instead of pairing the wrong values. For example, longs
				// [1,2] with booleans [true] gives an empty map.
				if (longs == null || booleans == null || longs.length() <= 0 || booleans.length() <= 0 || longs.length() != booleans.length()) {
					throw new JSONException("getLongBooleanMap parsing error");
				}
				for (int i = 0; i < longs.length(); ++i) {
					long ilong = longs.getLong(i);
					boolean iboolean = booleans.getBoolean(i);
					ret.put(ilong, iboolean);
				}
			} catch (JSONException|ClassCastException e) {
				// Drops any entries read before the failure, so callers get either the whole map
				// or an empty one.
				ret = new HashMap<Long, Boolean>();
			}
		}
		return ret;
	}
	
	/**
	 * Reads the key written by putPrivilegeTypeMap. Unlike the other map readers, a length
	 * mismatch returns an empty map without going through the catch. On a JSON error, the entries
	 * added before it stay in the result.
	 */
	public final Map<Long, Set<PrivilegeType>> getPrivilegeTypeMap() {
		Map<Long, Set<PrivilegeType>> ret = new HashMap<Long, Set<PrivilegeType>>();
		if (_sharedPreferences.contains("me_privilege_type_map") && _sharedPreferences.getString("me_privilege_type_map", null) != null) {
			try {
				JSONObject jo;
				jo = (JSONObject)new JSONTokener(_sharedPreferences.getString("me_privilege_type_map", null)).nextValue();
				JSONArray selectors = jo.getJSONArray("selectors");
				JSONArray privilegesets = jo.getJSONArray("privilegesets");
				if (selectors != null && privilegesets != null && selectors.length() > 0 && privilegesets.length() > 0 && selectors.length() == privilegesets.length()) {
					for (int i = 0; i < selectors.length(); ++i) {
						final long selectorID = selectors.getLong(i);
						JSONArray pset = privilegesets.getJSONArray(i);
						Set<PrivilegeType> privilegeTypeSet = new HashSet<PrivilegeType>();
						for (int j = 0; j < pset.length(); ++j) {
							// Each stored int is looked up with findByValue, matching the value
							// field the writer stored.
							privilegeTypeSet.add(PrivilegeType.findByValue(pset.getInt(j)));
						}
						ret.put(selectorID, privilegeTypeSet);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Rebuilds the map written by putLongLongMap from longs1 and longs2, with the same
	 * all-or-nothing rule as getLongBooleanMap.
	 */
	public final Map<Long, Long> getLongLongMap(String key) {
		Map<Long, Long> ret = new HashMap<Long, Long>();
		if (_sharedPreferences.contains(key) && _sharedPreferences.getString(key, null) != null) {
			try {
				JSONObject jo = (JSONObject)new JSONTokener(_sharedPreferences.getString(key, null)).nextValue();
				JSONArray longs1 = jo.getJSONArray("longs1");
				JSONArray longs2 = jo.getJSONArray("longs2");
				if (longs1 == null || longs2 == null || longs1.length() <= 0 || longs2.length() <= 0 || longs1.length() != longs2.length()) {
					throw new JSONException("getLongLongMap parsing error");
				}
				for (int i = 0; i < longs1.length(); ++i) {
					long ilong1 = longs1.getLong(i);
					long ilong2 = longs2.getLong(i);
					ret.put(ilong1, ilong2);
				}
			} catch (JSONException|ClassCastException e) {
				ret = new HashMap<Long, Long>();
			}
		}
		return ret;
	}
	
	/**
	 * Rebuilds the sorted map written by putLongIntegerSortedMap; any parse failure returns a new
	 * empty TreeMap.
	 */
	public final SortedMap<Long, Integer> getLongIntegerSortedMap(String key) {
		SortedMap<Long, Integer> ret = new TreeMap<Long, Integer>();
		if (_sharedPreferences.contains(key) && _sharedPreferences.getString(key, null) != null) {
			try {
				JSONObject jo = (JSONObject)new JSONTokener(_sharedPreferences.getString(key, null)).nextValue();
				JSONArray longs = jo.getJSONArray("longs");
				JSONArray ints = jo.getJSONArray("ints");
				if (longs == null || ints == null || longs.length() <= 0 || ints.length() <= 0 || longs.length() != ints.length()) {
					throw new JSONException("getLongIntegerSortedMap parsing error");
				}
				for (int i = 0; i < longs.length(); ++i) {
					long ilong = longs.getLong(i);
					int iint = ints.getInt(i);
					ret.put(ilong, iint);
				}
			} catch (JSONException|ClassCastException e) {
				ret = new TreeMap<Long, Integer>();
			}
		}
		return ret;
	}

	
	@SuppressWarnings("deprecation")
	public final List<MapLayer> getMapLayerListDeprecated() {
		String key = "MAP_LAYERS";
		List<MapLayer> ret = new ArrayList<MapLayer>();
		if (_sharedPreferences.contains(key) && _sharedPreferences.getString(key, null) != null) {
			try {
				JSONArray ja = (JSONArray) new JSONTokener(_sharedPreferences.getString(key, null)).nextValue();
				if (ja != null && ja.length() > 0) {
					JSONObject jo;
					String s;
					for (int i = 0; i < ja.length(); ++i) {
						jo = ja.getJSONObject(i);
						if (jo.has("Offline")) {
							s = jo.getString("Offline");
							OfflineMapLayer oml = new OfflineMapLayer().fromJsonDeprecated(s);
							ret.add(oml);
						} else if (jo.has("Google")) {
							s = jo.getString("Google");
							GoogleMapLayer gml = new GoogleMapLayer().fromJson(s);
							ret.add(gml);
						}
					}
				}
			} catch (JSONException|ClassCastException e) { }
		}
		return ret;
	}
	
	/**
	 * Rebuilds layers in stored order. An entry with neither Offline nor Google is skipped; on a
	 * parse error the stack trace is printed and the layers read so far are returned.
	 */
	public final List<MapLayer> getMapLayerList() {
		String key = "MAP_LAYERS";
		List<MapLayer> ret = new ArrayList<MapLayer>();
		if (_sharedPreferences.contains(key) && _sharedPreferences.getString(key, null) != null) {
			try {
				JSONArray ja = (JSONArray) new JSONTokener(_sharedPreferences.getString(key, null)).nextValue();
				if (ja != null && ja.length() > 0) {
					JSONObject jo;
					String s;
					for (int i = 0; i < ja.length(); ++i) {
						jo = ja.getJSONObject(i);
						if (jo.has("Offline")) {
							s = jo.getString("Offline");
							OfflineMapLayer oml = new OfflineMapLayer().fromJson(s);
							ret.add(oml);
						} else if (jo.has("Google")) {
							s = jo.getString("Google");
							GoogleMapLayer gml = new GoogleMapLayer().fromJson(s);
							ret.add(gml);
						}
					}
				}
			} catch (JSONException|ClassCastException e) { 
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Always returns a CustomAttributeFilters: built from an empty list when the key is missing,
	 * or from the pairs read before a parse failure.
	 */
	public final CustomAttributeFilters getCustomAttributeFilters() {
		String key = "CUSTOM_ATTRIBUTE_FILTERS";
		List<Pair<CustomAttributeFilter, Boolean>> ret = new ArrayList<Pair<CustomAttributeFilter, Boolean>>();
		if (_sharedPreferences.contains(key) && _sharedPreferences.getString(key, null) != null) {
			try {
				JSONArray ja = (JSONArray) new JSONTokener(_sharedPreferences.getString(key, null)).nextValue();
				if (ja != null && ja.length() > 0) {
					JSONObject jo;
					for (int i = 0; i < ja.length(); ++i) {
						List<Integer> list = new ArrayList<Integer>();
						jo = ja.getJSONObject(i);
						// f holds JSON array text as a string, so it is tokenized a second time to
						// get the integers.
						JSONArray jat = (JSONArray) new JSONTokener(jo.getString("f")).nextValue();
						if (jat != null && jat.length() > 0) {
							for (int k = 0; k < jat.length(); ++k) {
								Integer in = jat.getInt(k);
								list.add(in);
							}
						}
						// Any positive s counts as true; the writer stores only 1 or 0.
						Boolean b = jo.getInt("s") > 0;
						ret.add(new Pair<CustomAttributeFilter, Boolean>(new CustomAttributeFilter(list), b));
					}
				}
			} catch (JSONException|ClassCastException e) { }
		}
		return new CustomAttributeFilters(ret);
	}
	
	/**
	 * Rebuilds the structure written by putRenderingOrder. A length check failure reaches the
	 * empty catch before anything is appended, giving an empty result. An error inside the loop
	 * keeps the outer entries already appended.
	 */
	public final LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> getRenderingOrder(String key) {
		LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> ret = new LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>>();
		if (_sharedPreferences.contains(key) && _sharedPreferences.getString(key, null) != null) {
			try {
				JSONObject jo = (JSONObject)new JSONTokener(_sharedPreferences.getString(key, null)).nextValue();
				JSONArray cgs = jo.getJSONArray("cgs");
				JSONArray pairs = jo.getJSONArray("pairs");
				if (cgs == null || pairs == null || cgs.length() <= 0 || pairs.length() <= 0 || cgs.length() != pairs.length()) {
					throw new JSONException("getRenderingOrder parsing error");
				}
				for (int i = 0; i < cgs.length(); ++i) {
					long cg = cgs.getLong(i);
					JSONObject pair = pairs.getJSONObject(i);
					JSONObject first = pair.getJSONObject("first");
					JSONObject second = pair.getJSONObject("second");
					LongSparseArray<Integer> f = jsonObjectToLongSparseArrayInt(first);
					LongSparseArray<Integer> s = jsonObjectToLongSparseArrayInt(second);
					// append is cheapest when keys arrive in ascending order, as the writer emits
					// them; keys out of order still end up sorted.
					ret.append(cg, new Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>(f, s));
				}
			} catch (JSONException|ClassCastException e) { } 
		}
		return ret;
	}
	
	/**
	 * Float version of getRenderingOrder, with the same length checks and error handling.
	 */
	public final LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> getFloatRenderingOrder(String key) {
		LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>> ret = new LongSparseArray<Pair<LongSparseArray<Float>, LongSparseArray<Float>>>();
		if (_sharedPreferences.contains(key) && _sharedPreferences.getString(key, null) != null) {
			try {
				JSONObject jo = (JSONObject)new JSONTokener(_sharedPreferences.getString(key, null)).nextValue();
				JSONArray cgs = jo.getJSONArray("cgs");
				JSONArray pairs = jo.getJSONArray("pairs");
				if (cgs == null || pairs == null || cgs.length() <= 0 || pairs.length() <= 0 || cgs.length() != pairs.length()) {
					throw new JSONException("getFloatRenderingOrder parsing error");
				}
				for (int i = 0; i < cgs.length(); ++i) {
					long cg = cgs.getLong(i);
					JSONObject pair = pairs.getJSONObject(i);
					JSONObject first = pair.getJSONObject("first");
					JSONObject second = pair.getJSONObject("second");
					LongSparseArray<Float> f = jsonObjectToLongSparseArrayFloat(first);
					LongSparseArray<Float> s = jsonObjectToLongSparseArrayFloat(second);
					ret.append(cg, new Pair<LongSparseArray<Float>, LongSparseArray<Float>>(f, s));
				}
			} catch (JSONException|ClassCastException e) { }
		}
		return ret;
	}

	/**
	 * Rebuilds the stack written by putBackstack, adding entries in stored order so the last
	 * stored entry is on top. A missing or null id, detailType or version becomes
	 * Optional.absent().
	 */
	public final Stack<BackStackEntry> getBackstack(String key) {
		Stack<BackStackEntry> ret = new Stack<BackStackEntry>();
		if (_sharedPreferences.contains(key) && _sharedPreferences.getString(key, null) != null) {
			try {
				JSONArray ja = (JSONArray) new JSONTokener(_sharedPreferences.getString(key, null)).nextValue();
				if (ja != null && ja.length() > 0) {
					JSONObject jo;
					for (int i = 0; i < ja.length(); ++i) {
						jo = ja.getJSONObject(i);
						int which = jo.getInt("which");
						int level = jo.getInt("level");
						Optional<Long> id;
						if (jo.isNull("id")) {
							id = Optional.absent();
						} else {
							id = Optional.of(jo.getLong("id")); 
						}
						Optional<DetailTypeEnum> detailType;
						if (jo.isNull("detailType")) {
							detailType = Optional.absent();
						} else {
							detailType = Optional.of(DetailTypeEnum.valueOf(jo.getString("detailType")));
						}
						Optional<Long> version;
						if (jo.isNull("version")) {
							version = Optional.absent();
						} else {
							version = Optional.of(jo.getLong("version")); 
						}
						BackStackEntry e = new BackStackEntry(which, level, detailType, id, version);
						ret.add(e);
					}
				}
			} catch (JSONException|ClassCastException e) { }
		}
		return ret;
	}

	/**
	 * Flattens the array into parallel keys and vals arrays in index order. For example, {3:10,
	 * 7:20} becomes keys [3,7] and vals [10,20].
	 */
	private static JSONObject longSparseArrayIntToJSONObject(LongSparseArray<Integer> newLongSparseArrayInt) {
		JSONObject jo;
		JSONArray keys = new JSONArray();
		JSONArray vals = new JSONArray();
		int size = newLongSparseArrayInt.size();
		for (int i = 0; i < size; ++i) {
			long k = newLongSparseArrayInt.keyAt(i);
			int v = newLongSparseArrayInt.valueAt(i);
			keys.put(k);
			vals.put(v);
		}
		jo = new JSONObject();
		try {
			jo.put("keys", keys);
			jo.put("vals", vals);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Reverses longSparseArrayIntToJSONObject. The loop length comes from keys, so if vals is
	 * shorter, getInt throws and the entries appended so far are returned.
	 */
	private static LongSparseArray<Integer> jsonObjectToLongSparseArrayInt(JSONObject jo) {
		LongSparseArray<Integer> ret = new LongSparseArray<Integer>();
		try {
			JSONArray keys = jo.getJSONArray("keys");
			JSONArray vals = jo.getJSONArray("vals");
			int size = keys.length();
			for (int i = 0; i < size; ++i) {
				long k = keys.getLong(i);
				int v = vals.getInt(i);
				ret.append(k, v);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Float version of longSparseArrayIntToJSONObject; each float is widened to double when put
	 * into the array.
	 */
	private static JSONObject longSparseArrayFloatToJSONObject(LongSparseArray<Float> newLongSparseArrayFloat) {
		JSONObject jo = new JSONObject();
		try {
			JSONArray keys = new JSONArray();
			JSONArray vals = new JSONArray();
			int size = newLongSparseArrayFloat.size();
			for (int i = 0; i < size; ++i) {
				long k = newLongSparseArrayFloat.keyAt(i);
				float v = newLongSparseArrayFloat.valueAt(i);
				keys.put(k);
				vals.put(v);
			}
			jo.put("keys", keys);
			jo.put("vals", vals);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	private static LongSparseArray<Float> jsonObjectToLongSparseArrayFloat(JSONObject jo) {
		LongSparseArray<Float> ret = new LongSparseArray<Float>();
		try {
			JSONArray keys = jo.getJSONArray("keys");
			JSONArray vals = jo.getJSONArray("vals");
			int size = keys.length();
			for (int i = 0; i < size; ++i) {
				long k = keys.getLong(i);
				// Widening float to double is exact, so narrowing back restores the stored float.
				// For example, 0.1f is written as 0.10000000149011612 and reads back as 0.1f.
				float v = (float)vals.getDouble(i);
				ret.append(k, v);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
