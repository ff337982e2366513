package com.taldatra.app.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.toolbar.HorizontalRTToolbar;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Events.EventDetailReload;

import im.delight.android.commons.UI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J25/J35 in small: a description linked to another point keeps its link through HTML and opens that point. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppLinkClinkHandlerImplTest {

    private EventDetailReload mReload;

    @Subscribe
    public void onEvent(EventDetailReload ev) {
        mReload = ev;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void linkToPointSavedAsHtmlOpensThatPointWhenClicked() {
        final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final LinearLayout root = new LinearLayout(a);
        final FrameLayout toolbarContainer = new FrameLayout(a);
        final HorizontalRTToolbar toolbar = new HorizontalRTToolbar(a);
        toolbarContainer.addView(toolbar);
        final RTEditText editor = new RTEditText(a);
        root.addView(toolbarContainer);
        root.addView(editor);
        a.setContentView(root);

        // edit: select "Spring" and link it to point 42 through the toolbar and the app's picker
        final RTManager m = new RTManager(new RTApi(a, new RTProxyImpl(a), new RTMediaFactoryImpl(a)), null);
        m.registerToolbar(toolbarContainer, toolbar);
        m.setAppLinkClickHandler(new AppLinkClinkHandlerImpl());
        m.registerEditor(editor);
        m.setAppLinkPicker(new RTManager.AppLinkPicker() {
            @Override
            public void launch(RTManager.LinkPickerCallback callback) {
                callback.linkPickerTargetSelected(new Pair<Long, Integer>(42L, FilterableOfferTypeEnum.POINTS.mValue));
            }
        });
        editor.setRichTextEditing(true, "");
        editor.requestFocus();
        assertEquals(View.VISIBLE, toolbarContainer.getVisibility());
        editor.setText("Water at Spring");
        editor.setSelection(9, 15);
        toolbar.getChildAt(0).performClick();
        final String html = editor.getText(RTFormat.HTML);
        assertTrue(html, html.contains(">Spring</a>"));

        // read the stored HTML back, read-only, and tap the link
        editor.setRichTextEditing(true, html);
        UI.setReadOnly(editor, true);
        assertEquals("Water at Spring", editor.getText().toString());
        EventBus.getDefault().register(this);
        editor.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 800, 200);
        final float x = editor.getLayout().getPrimaryHorizontal(12) + editor.getTotalPaddingLeft();
        final float y = editor.getLayout().getLineBaseline(0) + editor.getTotalPaddingTop() - 2;
        final long t = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(DetailTypeEnum.POINT, mReload.mWhich);
        assertEquals(42L, mReload.mId);
    }
}
