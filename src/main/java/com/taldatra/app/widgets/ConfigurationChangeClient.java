/*
 * Callback for objects that react when the device configuration changes.
 */
package com.taldatra.app.widgets;

public interface ConfigurationChangeClient {
    public void onConfigurationChanged();
}
