/*
 * Holds a set of markers queued for refresh, a flag marking a refresh as pending, and a handler
 * whose callback empties the set, clears the flag and drops further queued messages with code 0.
 */
package com.androidmapsextensions.impl;

import android.os.Handler;
import android.os.Message;

import com.androidmapsextensions.Marker;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

final class MarkerRefresher {
	Set<Marker> refreshQueue = new HashSet();
	AtomicBoolean refreshPending = new AtomicBoolean(false);
	Handler refresher = new Handler(new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message paramMessage) {
			synchronized (refreshQueue) {
				Iterator localIterator = refreshQueue.iterator();
			}
            synchronized (refreshQueue) { refreshQueue.clear(); }
			MarkerRefresher.this.refreshPending.set(false);
			// Clearing the flag before removing messages means any duplicate refresh requests
			// already queued are discarded, so one callback handles them all.
			MarkerRefresher.this.refresher.removeMessages(0);
			return true;
		}
	});
}
