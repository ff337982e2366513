/*
 * Holds a set of Notification objects in one public field, which the no-argument constructor
 * leaves null.
 */
package com.taldatra.app.hampclientwrappers;

import com.taldatra.hamp.type.Notification;

import java.util.Set;

public final class NotificationSetWrapper {

	public Set<Notification> mNotificationSet;
	
	public NotificationSetWrapper(Set<Notification> notificationSet) {
		this.mNotificationSet = notificationSet;
	}

	public NotificationSetWrapper() {}
	
}
