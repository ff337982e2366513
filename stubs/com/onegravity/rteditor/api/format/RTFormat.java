// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.api.format.RTFormat.
// Not served anywhere; the formats RTEditText.getText(RTFormat) returns (the app asks for HTML only).
package com.onegravity.rteditor.api.format;

public enum RTFormat {
    HTML
}
