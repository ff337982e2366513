package com.taldatra.app.util;

import com.taldatra.app.util.Events.Event;

/**
 * Implemented by events that depend on another event.
 */
public interface DependentEvent {
	Event getDependency();
}
