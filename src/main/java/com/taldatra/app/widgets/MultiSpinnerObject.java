/*
 * A selectable item for MultiSpinner, which displays its name.
 */
package com.taldatra.app.widgets;

public interface MultiSpinnerObject {
    String getName();

    String getEncoding();
}
