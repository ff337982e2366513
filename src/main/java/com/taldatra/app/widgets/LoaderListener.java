package com.taldatra.app.widgets;

/**
 * Listener for loaders.
 */
abstract public class LoaderListener {
}
