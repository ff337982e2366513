/*
 * Carries no data; receivers act on the class type alone.
 */
package com.taldatra.app.util.Events;

public final class EventReloadFeed {
}
