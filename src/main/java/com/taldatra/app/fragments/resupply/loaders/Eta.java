/*
 * Holds the ETA value that EtaLoader reads for the current order.
 */
package com.taldatra.app.fragments.resupply.loaders;

public final class Eta {
    public final long mEta;

    public Eta(final long eta) {
        this.mEta = eta;
    }
}
