// Stand-in for Google Play Services (common): the Google sign-in button, a plain button
// that keeps its size, colour scheme and scopes.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.Scope;

/**
 * Size, colour scheme and scopes are only stored: the library's button restyles itself to match
 * them, while this one always shows the same plain text button.
 */
public final class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;
    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;
    public static final int COLOR_AUTO = 2;

    private int mSize = SIZE_STANDARD;
    private int mColorScheme = COLOR_AUTO;
    private Scope[] mScopes = new Scope[0];

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Button button = new Button(context);
        button.setText("Sign in with Google");
        button.setClickable(false);
        button.setFocusable(false);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    public void setStyle(int buttonSize, int colorScheme) {
        mSize = buttonSize;
        mColorScheme = colorScheme;
    }

    public void setScopes(Scope[] scopes) {
        mScopes = scopes.clone();
    }
}
