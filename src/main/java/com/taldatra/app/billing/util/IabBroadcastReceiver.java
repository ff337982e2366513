/*
 * Relays each broadcast it receives to one listener as a no-argument callback, so the listener
 * learns that something arrived but never sees the context or intent.
 */
package com.taldatra.app.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that forwards every received broadcast to its listener.
 */
public final class IabBroadcastReceiver extends BroadcastReceiver {
	/**
	 * May be null, in which case received broadcasts are silently dropped.
	 */
	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			mListener.receivedBroadcast();
		}
	}

	public interface IabBroadcastListener {
		void receivedBroadcast();
	}
}
