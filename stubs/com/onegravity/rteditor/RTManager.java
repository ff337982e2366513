// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.RTManager.
// Joins editors and toolbars: shows the toolbars while an editor has focus (AUTOMATIC), has a
// toolbar's link button launch the app's AppLinkPicker and links the selection to the target it
// picks, and hands link clicks to the app's AppLinkClickHandler / HttpLinkClickHandler.
package com.onegravity.rteditor;

import android.os.Bundle;
import android.text.Spannable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.spans.AppLinkSpan;
import com.onegravity.rteditor.spans.HttpLinkSpan;
import com.onegravity.rteditor.spans.LinkSpan;
import com.onegravity.rteditor.utils.AppLinkClickHandler;
import com.onegravity.rteditor.utils.HttpLinkClickHandler;

import java.util.HashMap;
import java.util.Map;

public class RTManager implements RTToolbarListener {

    public enum ToolbarVisibility {
        AUTOMATIC, SHOW, HIDE
    }

    /** The fork's link picker: lets the user choose an object of the app to link to. */
    public interface AppLinkPicker {
        void launch(LinkPickerCallback callback);
    }

    /** Receives the picked target: a Pair of id and type, or another object of the app, or null. */
    public interface LinkPickerCallback {
        void linkPickerTargetSelected(Object o);
    }

    private RTApi mRTApi;
    private final Map<Integer, RTEditText> mEditors = new HashMap<Integer, RTEditText>();
    private final Map<RTToolbar, ViewGroup> mToolbars = new HashMap<RTToolbar, ViewGroup>();
    private ToolbarVisibility mToolbarVisibility = ToolbarVisibility.AUTOMATIC;
    private int mActiveEditor = Integer.MAX_VALUE;
    private HttpLinkClickHandler mHttpLinkClickHandler;
    private AppLinkClickHandler mAppLinkClickHandler;
    private AppLinkPicker mAppLinkPicker;

    public RTManager(RTApi rtApi, Bundle savedInstanceState) {
        mRTApi = rtApi;
        if (savedInstanceState != null && savedInstanceState.containsKey("mToolbarVisibility")) {
            mToolbarVisibility = ToolbarVisibility.valueOf(savedInstanceState.getString("mToolbarVisibility"));
            mActiveEditor = savedInstanceState.getInt("mActiveEditor");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mToolbarVisibility", mToolbarVisibility.name());
        outState.putInt("mActiveEditor", mActiveEditor);
    }

    /** Lets go of the editors and toolbars (the stand-in keeps no media, saved or not). */
    public void onDestroy(boolean isSaved) {
        for (RTEditText editor : mEditors.values()) {
            editor.mListener = null;
        }
        mEditors.clear();
        for (RTToolbar toolbar : mToolbars.keySet()) {
            toolbar.removeToolbarListener();
        }
        mToolbars.clear();
        mRTApi = null;
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
        mToolbars.put(toolbar, toolbarContainer);
        toolbar.setToolbarListener(this);
        setToolbarVisibility(mToolbarVisibility);
    }

    public void registerEditor(RTEditText editor) {
        mEditors.put(editor.getId(), editor);
        editor.mListener = this;
        if (editor.hasFocus()) {
            onFocusChanged(editor, true);
        }
    }

    public void setToolbarVisibility(ToolbarVisibility visibility) {
        mToolbarVisibility = visibility;
        final boolean visible = visibility == ToolbarVisibility.SHOW
                || visibility == ToolbarVisibility.AUTOMATIC && mEditors.containsKey(mActiveEditor)
                && mEditors.get(mActiveEditor).hasFocus();
        for (ViewGroup container : mToolbars.values()) {
            if (container != null) {
                container.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setHttpLinkClickHandler(HttpLinkClickHandler handler) {
        mHttpLinkClickHandler = handler;
    }

    public void setAppLinkClickHandler(AppLinkClickHandler handler) {
        mAppLinkClickHandler = handler;
    }

    public void setAppLinkPicker(AppLinkPicker picker) {
        mAppLinkPicker = picker;
    }

    void onFocusChanged(RTEditText editor, boolean focused) {
        if (focused) {
            mActiveEditor = editor.getId();
        }
        setToolbarVisibility(mToolbarVisibility);
    }

    void onLinkClick(LinkSpan span) {
        if (span instanceof AppLinkSpan && mAppLinkClickHandler != null) {
            mAppLinkClickHandler.handleAppLinkClick((AppLinkSpan) span);
        } else if (span instanceof HttpLinkSpan && mHttpLinkClickHandler != null) {
            mHttpLinkClickHandler.handleHttpLinkClick((HttpLinkSpan) span);
        }
    }

    @Override
    public void onCreateLink() {
        final RTEditText editor = mEditors.get(mActiveEditor);
        if (editor == null || mAppLinkPicker == null) return;
        final int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        final int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        if (start < 0 || start == end) return; // nothing selected to link
        mAppLinkPicker.launch(new LinkPickerCallback() {
            @Override
            public void linkPickerTargetSelected(Object o) {
                if (!(o instanceof Pair) || end > editor.getText().length()) return;
                final Spannable text = editor.getText();
                for (LinkSpan old : text.getSpans(start, end, LinkSpan.class)) {
                    text.removeSpan(old);
                }
                text.setSpan(new AppLinkSpan((Pair<Long, Integer>) o), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        });
    }
}
