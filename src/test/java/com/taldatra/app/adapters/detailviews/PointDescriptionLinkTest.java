/*
 * Drives the description editor on a point's bottom-sheet page, and the taps that follow links in
 * a shown description. The first test enters edit mode, types text, selects "Camp", links it to
 * point 43 through the toolbar's first button and the item picker, then saves by pressing back; it
 * checks the dirty row's HTML and taps the link to open point 43's page. The second test taps a
 * web link and checks the started view intent. The third follows a point link, shows fragment 10,
 * cycles the activity from pause back to resume and checks that fragment is visible again. The tap
 * helper lays the editor out at a fixed size so a character offset maps to a screen position.
 */
package com.taldatra.app.adapters.detailviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.autocomplete.LinkTokenView;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.dialogs.ItemPickerDialog;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventShowFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * On a point's page, "edit", link a word of the description to another point through the
 * toolbar and the item picker, and save on back; the stored HTML holds the link, the page shows it
 * again and tapping it opens the linked point's page; a web link opens the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class PointDescriptionLinkTest {

    /**
     * Returns null until a row of point 42 with dirty=1 exists, which is what the test polls for
     * after pressing back.
     */
    private static String storedDescription() {
        try (Cursor c = DetailPages.db().rawQuery("SELECT description FROM points WHERE id=42 AND dirty=1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void linkSavedInDescriptionOpensTheLinkedPoint() throws Exception {
        DetailPages.signIn();
        DetailPages.insertPoint(42, "Cold Spring", "<p>water</p>");
        DetailPages.insertPoint(43, "Camp", "");
        MainActivity activity = DetailPages.start();
        GoogleMapFragment map = DetailPages.map(activity);
        // Idles the main looper for 5 s of virtual time so the map finishes starting before the
        // transition is requested.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        map.mApi.requestScreenTransition(ScreenTransition.builder().whichFragment(0)
                .detailType(Optional.of(DetailTypeEnum.POINT)).object_id(42).build());
        MyBottomSheetPageBase page = DetailPages.shownPage(map, 42);

        // Enters edit mode as the edit action would; the null argument is passed as it stands.
        activity.onClickActionEdit(null);
        shadowOf(Looper.getMainLooper()).idle();
        page.mRTEditText.requestFocus();
        page.mRTEditText.setText("Water at Camp");
        // "Water at " is 9 characters, so offsets 9 to 13 select exactly "Camp", the text the link
        // will cover.
        page.mRTEditText.setSelection(9, 13);
        View pageView = page.mRTEditText;
        // Walks up from the editor until an ancestor holds rte_toolbar, since the toolbar is not
        // inside the editor view; child 0 of that toolbar is the button clicked.
        while (pageView.findViewById(R.id.rte_toolbar) == null) {
            pageView = (View) pageView.getParent();
        }
        ((ViewGroup) pageView.findViewById(R.id.rte_toolbar)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click shows the item picker under tag "dialog_pickpoint"; the loop adds as a token
        // only the adapter item whose id is 43.
        ItemPickerDialog picker = (ItemPickerDialog) activity.getFragmentManager().findFragmentByTag("dialog_pickpoint");
        LinkTokenView tokens = (LinkTokenView) picker.getDialog().findViewById(R.id.tokens);
        for (int i = 0; i < tokens.getAdapter().getCount(); i++) {
            Item item = (Item) tokens.getAdapter().getItem(i);
            if (item.mId == 43) {
                tokens.addObject(item);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back leaves edit mode and saves; the save is asynchronous, hence the polling of
        // storedDescription.
        activity.onBackPressed();
        DetailPages.await(() -> storedDescription() != null);
        String html = storedDescription();
        // Passing html as the message prints the stored text on failure; ">Camp</a>" shows the
        // anchor closes right after the linked word.
        assertTrue(html, html != null && html.contains(">Camp</a>"));

        MyBottomSheetPageBase shown = DetailPages.shownPage(map, 42);
        // Waits until the reloaded page shows the saved text before tapping it.
        DetailPages.await(() -> shown.mRTEditText.getText().toString().contains("Water at Camp"));
        // Offset 11 falls inside "Camp" (characters 9 to 12), and the link ends its text, as the
        // tap helper requires.
        tap(shown, 11);

        assertEquals("Camp", DetailPages.title(DetailPages.shownPage(map, 43)));
    }

    /**
     * Taps the shown description at a character of its first line. The host lays out a run of text as
     * one piece, so a tap in a link resolves to the link's end: the links tapped end their text.
     */
    private static void tap(MyBottomSheetPageBase page, int offset) {
        // Measures and lays out the editor at exactly 800 x 200 px so getLayout() returns a layout
        // and offsets map to positions.
        page.mRTEditText.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        page.mRTEditText.layout(0, 0, 800, 200);
        float x = page.mRTEditText.getLayout().getPrimaryHorizontal(offset) + page.mRTEditText.getTotalPaddingLeft();
        // Aims 2 px above the first line's baseline so the touch lands on that line's glyphs; the
        // total paddings turn layout coordinates into view coordinates.
        float y = page.mRTEditText.getLayout().getLineBaseline(0) + page.mRTEditText.getTotalPaddingTop() - 2;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms later at the same point form one tap.
        page.mRTEditText.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.mRTEditText.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A web link in a point's description, tapped on its page, opens the browser at its address. */
    @Test
    public void webLinkOpensTheBrowser() throws Exception {
        DetailPages.insertPoint(42, "Cold Spring", "<p>Water at <a href=\"https://example.org/spring\">the spring</a></p>");
        MainActivity activity = DetailPages.start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        MyBottomSheetPageBase shown = DetailPages.open(DetailPages.map(activity), 42, DetailTypeEnum.POINT);
        DetailPages.await(() -> shown.mRTEditText.getText().toString().contains("the spring"));
        // Offset 15 falls inside "the spring" (characters 9 to 18 of "Water at the spring").
        tap(shown, 15);

        // The tap's started intent must be a VIEW of the link's address.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/spring", browser.getDataString());
    }

    /** After following a point's link and then opening Help, leaving the app and coming back shows Help again. */
    @Test
    public void helpOpenedAfterFollowingALinkIsShownAgainWhenTheAppComesBack() throws Exception {
        // Point 43's page opening on the tap below shows that this link form refers to point 43
        // within the app.
        DetailPages.insertPoint(42, "Cold Spring", "<p>Water at <a href=\"app://1/43\">Camp</a></p>");
        DetailPages.insertPoint(43, "Camp", "");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        GoogleMapFragment map = DetailPages.map(app.get());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        MyBottomSheetPageBase shown = DetailPages.open(map, 42, DetailTypeEnum.POINT);
        DetailPages.await(() -> shown.mRTEditText.getText().toString().contains("Water at Camp"));
        tap(shown, 11);
        assertEquals("Camp", DetailPages.title(DetailPages.shownPage(map, 43)));
        // Posts a REGULAR show-fragment event for fragment 10, which is later looked up under tag
        // "10".
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 10,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        DetailPages.settle();

        // Takes the same activity through pause, stop, restart, start and resume, as leaving the
        // app and coming back does, without recreating it.
        app.pause().stop().restart().start().resume();
        DetailPages.settle();
        assertTrue("help is shown", app.get().getFragmentManager().findFragmentByTag("10").isVisible());
    }
}
