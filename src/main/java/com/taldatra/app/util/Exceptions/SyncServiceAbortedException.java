/*
 * Checked exception with no message or cause, so only its type informs.
 */
package com.taldatra.app.util.Exceptions;

public final class SyncServiceAbortedException extends Exception {
    
    public SyncServiceAbortedException() {
        super();
    }
}
