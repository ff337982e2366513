package com.taldatra.app.util.Events;

/**
 * Refreshes the tracks on the map.
 */
public class EventRefreshMapTracks {}
