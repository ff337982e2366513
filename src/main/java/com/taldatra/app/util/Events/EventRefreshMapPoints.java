package com.taldatra.app.util.Events;

/**
 * Refreshes the points on the map.
 */
public class EventRefreshMapPoints {}
