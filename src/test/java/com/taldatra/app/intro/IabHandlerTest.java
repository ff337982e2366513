/*
 * Loads four trail selectors into the trail picker of IntroActivity, then taps their cards.
 * Tapping the paid card must record a purchase of its sku and open no confirm dialog, while
 * tapping the free card opens the confirm dialog. Tapping the third card shows its ETA dialog,
 * which must still show that trail's title when restored from saved state in a new activity after
 * its static fields are cleared. selector() builds each selector from key and value pairs, and
 * card() finds an attached page by its first line of text.
 */
package com.taldatra.app.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.taldatra.app.R;
import com.taldatra.hamp.type.Selector;
import com.taldatra.hamp.type.Tag;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** On the trail picker a paid trail shows "not purchased" and is bought first; a free one is confirmed; one to come shows when it comes. */
@RunWith(RobolectricTestRunner.class)
public class IabHandlerTest {

    @Test
    public void paidTrailStartsThePurchaseAndFreeTrailOpensTheConfirmDialog() throws Exception {
        final ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        final IntroActivity a = controller.get();
        // Runs posted main-looper work so the activity's fragments are added before the search
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentTrailPicker picker = null;
        // The last FragmentTrailPicker found is kept; if none is found, picker stays null and the
        // call below throws.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof FragmentTrailPicker) {
                picker = (FragmentTrailPicker) f;
            }
        }
        // The tags come in key and value pairs; the sku and eta keys set apart the paid trail and
        // the one to come.
        picker.onLoadFinished(null, Arrays.asList(selector(1, "Long trails", "type", "subtype", "subtype", "long"),
                selector(2, "Paid Trail", "type", "trail", "subtype", "long", "sku", "trail.paid"),
                selector(3, "Free Trail", "type", "trail", "subtype", "long"),
                selector(4, "Soon Trail", "type", "trail", "subtype", "long", "eta", "two weeks")));
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager trails = (ViewPager) a.findViewById(R.id.trailViewPager);

        final View paid = card(trails, "Paid Trail");
        // getCreatedFromResId tells which drawable resource the premium image was inflated from.
        assertEquals(R.drawable.purchase_notpurchased, shadowOf(((ImageView)
                paid.findViewById(R.id.intro_trail_scroll_cardview_premium_image)).getDrawable()).getCreatedFromResId());
        paid.performClick();
        // The last request recorded by the billing service must be for this trail's sku.
        final List<String> bought = InAppBillingService.buyRequests();
        assertEquals("trail.paid", bought.get(bought.size() - 1));
        // A paid trail goes to purchase only, so the confirm dialog must not exist.
        assertNull(a.getFragmentManager().findFragmentByTag("confirm_selected_trail_dialog"));

        card(trails, "Free Trail").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag("confirm_selected_trail_dialog"));

        // the ETA of a trail to come, its dialog back in a new process, whose statics are unset
        ((DialogFragment) a.getFragmentManager().findFragmentByTag("confirm_selected_trail_dialog")).dismiss();
        // Jumps to page 2 without animation so its card is attached, since card() only searches
        // attached children.
        trails.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        card(trails, "Soon Trail").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Both static fields are set to null through reflection, so the restored dialog cannot
        // draw on them.
        for (String name : new String[] {"mActivity", "mSelector"}) {
            final Field field = ShowTrailETAInfoDialog.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // A second activity built from the saved bundle, which restores the dialog under its tag.
        final Fragment eta = Robolectric.buildActivity(IntroActivity.class).setup(saved).get().getFragmentManager().findFragmentByTag("show_trail_eta_info_dialog");
        assertEquals("Soon Trail", ((TextView) ((ShowTrailETAInfoDialog) eta).getDialog().findViewById(R.id.trail_eta_title)).getText().toString());
    }

    /**
     * Reads tags two at a time; an odd count would throw on the missing value.
     */
    private static Selector selector(final long id, final String name, final String... tags) {
        final Selector s = new Selector();
        s.id = id;
        s.shortname = name;
        s.longname = name;
        s.tags = new HashSet<>();
        for (int i = 0; i < tags.length; i += 2) {
            s.tags.add(new Tag().setK(tags[i]).setV(tags[i + 1]));
        }
        return s;
    }

    private static View card(final ViewPager pager, final String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            final TextView line1 = (TextView) pager.getChildAt(i).findViewById(R.id.intro_line1);
            // contentEquals compares against any CharSequence, including styled text from
            // getText().
            if (line1 != null && name.contentEquals(line1.getText())) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test when no attached page shows the name.
        throw new AssertionError("no card " + name);
    }
}
