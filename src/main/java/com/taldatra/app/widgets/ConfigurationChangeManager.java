/*
 * Holds the clients to notify on configuration changes. Clients add and remove themselves, and a
 * client added twice stays listed twice.
 */
package com.taldatra.app.widgets;

import java.util.ArrayList;
import java.util.Collection;

public final class ConfigurationChangeManager {
    public final Collection<ConfigurationChangeClient> mConfigurationChangeClients = new ArrayList<>();

    public void addClient(final ConfigurationChangeClient client) {
        mConfigurationChangeClients.add(client);
    }

    public void removeClient(final ConfigurationChangeClient client) {
        mConfigurationChangeClients.remove(client);
    }
}
