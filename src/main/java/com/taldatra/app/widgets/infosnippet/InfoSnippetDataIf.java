/*
 * Marker type for results that a snippet's loader hands back to its onLoadFinished.
 */
package com.taldatra.app.widgets.infosnippet;

public interface InfoSnippetDataIf {
}
