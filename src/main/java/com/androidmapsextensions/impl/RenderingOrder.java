/*
 * Persists rendering orders through the SP store, one per marker count under
 * "renderingOrderUsingIds" plus that count, indexed by a sorted map from creation time to count.
 * persistToDisk counts the markers, replaces any order saved for the same count, evicts the oldest
 * entries to hold at most eight, then writes the index and the order. readFromDisk needs an exact
 * count, readFromDiskClosestSize takes the nearest stored one, and copy deep-copies an order so it
 * can be written out while the original keeps changing.
 */
package com.androidmapsextensions.impl;

import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.taldatra.app.util.SP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public final class RenderingOrder {
	
	
	
	 public static void persistToDisk(LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> renderingOrderForClusterGroup, List<DelegatingMarker> fullMarkerList) {
		 
		 // Counts visible markers that have a cluster group; this count becomes the key suffix
		 // under which the order is stored.
		 int numClusterGroupsCreated = 0;
		 for (final DelegatingMarker deleg : fullMarkerList) {
		     if (deleg.visible && deleg.clusterGroup != -1) {
		         ++numClusterGroupsCreated;
		     }
		 }
		 
		 SortedMap<Long, Integer> createdTimes = SP.getDef().getLongIntegerSortedMap("renderingOrderUsingIdsCreatedTimes");
		 
		 /*
		  There may exist a rendering order which was generated using the same number of cluster groups
		  as we currently have that were made on different markers. We don't want to map the current
		  markers onto wrong markers so just overwrite that one.
		  */
		 if (createdTimes.containsValue(numClusterGroupsCreated)) {
			 // Keys are gathered first and removed after the loop, because removing from the map
			 // while iterating its entry set would throw ConcurrentModificationException.
			 List<Long> longs_to_delete = new ArrayList<Long>();
			 List<Integer> ints_to_delete = new ArrayList<Integer>();
			 for (Map.Entry<Long, Integer> e : createdTimes.entrySet()) {
				 if (e.getValue().intValue() == numClusterGroupsCreated) {
					 longs_to_delete.add(e.getKey());
					 ints_to_delete.add(e.getValue());
				 }
			 }
			 for (int i = 0; i < longs_to_delete.size(); i++) {
				 long l = longs_to_delete.get(i).longValue();
				 int foo = ints_to_delete.get(i).intValue();
				 createdTimes.remove(l);
				 SP.getDef().edit().remove("renderingOrderUsingIds" + foo).apply();
			 }
		 }
		 
		 /*
		  Next, if we are over our max size, delete the 'n' oldest ones (or whatever needed to bring us under 
		  max size).
		  */
		 int maxSize = 8;
		 // The +1 reserves room for the entry added below, e.g. with 8 stored entries this is 1
		 // and one is evicted; with 5 it is -2 and is clamped to 0.
		 int numToDelete = (createdTimes.size() + 1) - maxSize;
		 if (numToDelete < 0) {
			 numToDelete = 0;
		 }
		 
		 if (numToDelete > 0) {
			 List<Long> longs_to_delete = new ArrayList<Long>();
			 List<Integer> ints_to_delete = new ArrayList<Integer>();
			 // A SortedMap iterates keys in ascending order, and keys are creation times, so this
			 // collects the oldest entries first.
			 for (Map.Entry<Long, Integer> e : createdTimes.entrySet()) {
				 longs_to_delete.add(e.getKey());
				 ints_to_delete.add(e.getValue());
				 if (longs_to_delete.size() == numToDelete)
					 break;
			 }
			 for (int i = 0; i < longs_to_delete.size(); i++) {
				 long deleteLong = longs_to_delete.get(i).longValue();
				 int deleteInt = ints_to_delete.get(i).intValue();
				 createdTimes.remove(deleteLong);
				 SP.getDef().edit().remove("renderingOrderUsingIds" + deleteInt).apply();
			 }
		 }
		 
		 // The index entry and the order are written together so readFromDisk finds the count in
		 // the index and then loads its order.
		 createdTimes.put(System.currentTimeMillis(), numClusterGroupsCreated);
		 
		 SP.getDef().edit().putLongIntegerSortedMap("renderingOrderUsingIdsCreatedTimes", createdTimes).apply();
		 
		 SP.getDef().edit().putRenderingOrder("renderingOrderUsingIds" + numClusterGroupsCreated, renderingOrderForClusterGroup).apply();
		 
	 }
	 
	 
	 
	 public static LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> readFromDisk(int numClusterGroupsExpected) {
		 
		 SortedMap<Long, Integer> createdTimes = SP.getDef().getLongIntegerSortedMap("renderingOrderUsingIdsCreatedTimes");
		 
		 // An unknown count yields an empty array rather than null.
		 return (createdTimes.containsValue(numClusterGroupsExpected)) ? SP.getDef().getRenderingOrder("renderingOrderUsingIds" + numClusterGroupsExpected) : new LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>>();
		 
	 }
	 
	 
	 
	 public static LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> readFromDiskClosestSize(int desired) {
		 SortedMap<Long, Integer> createdTimes = SP.getDef().getLongIntegerSortedMap("renderingOrderUsingIdsCreatedTimes");
		 // Picks an exact match if stored; otherwise the smallest count above desired; otherwise
		 // the largest below it. With desired 5, stored {3, 7, 9} gives 7 and {2, 4} gives 4. With
		 // no entries best stays 0, which is absent, so an empty array is returned.
		 int best = 0;
		 for (Integer i : createdTimes.values()) {
			 if (i == desired) {
				 best = i;
				 break;
			 }
			 if (best == 0) {
				 best = i;
				 continue;
			 }
			 if (i < desired && i > best) {
				 best = i;
				 continue;
			 }
			 if (i > desired && best <= desired) {
				 best = i;
				 continue;
			 }
			 if (i > desired && best > desired && i < best) {
				 best = i;
				 continue;
			 }
		 }
		 return (createdTimes.containsValue(best)) ? SP.getDef().getRenderingOrder("renderingOrderUsingIds" + best) : new LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>>();
	 }

	 /** A copy of a rendering order, to persist in the background while the original is written to */
	 public static <T> LongSparseArray<Pair<LongSparseArray<T>, LongSparseArray<T>>> copy(LongSparseArray<Pair<LongSparseArray<T>, LongSparseArray<T>>> src) {
		 // The inner arrays are cloned, so later changes to them in src do not reach the copy; the
		 // T values themselves are not cloned by this method.
		 LongSparseArray<Pair<LongSparseArray<T>, LongSparseArray<T>>> copy = new LongSparseArray<Pair<LongSparseArray<T>, LongSparseArray<T>>>(src.size());
		 for (int i = 0, size = src.size(); i < size; i++) {
			 Pair<LongSparseArray<T>, LongSparseArray<T>> p = src.valueAt(i);
			 copy.put(src.keyAt(i), p == null ? null : new Pair<LongSparseArray<T>, LongSparseArray<T>>(
					 p.first == null ? null : p.first.clone(),
					 p.second == null ? null : p.second.clone()));
		 }
		 return copy;
	 }
	
}
