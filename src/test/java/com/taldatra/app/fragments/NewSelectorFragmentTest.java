/*
 * Grants the selector-tag edit privilege on trail 3, starts the main screen and calls the
 * create-new-trail handler, then waits for fragment 18 and its view. It presses the preset form's
 * add button and collects the key of each item in the new row's type spinner, expecting exactly
 * filename, color and eta in that order.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.util.PreSetTag;
import com.taldatra.app.util.SP;
import com.taldatra.app.widgets.preset.PresetView;
import com.taldatra.hamp.type.PrivilegeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Create new trail" opens the new-selector form (fragment 18), whose add button offers a trail editor the selector's presets; the code has no save for it. */
@RunWith(RobolectricTestRunner.class)
public class NewSelectorFragmentTest {

    @Test
    public void createNewTrailOpensThePresetFormWithTheSelectorPresets() throws Exception {
        SP.getDef().edit().putPrivilegeTypeMap(Collections.<Long, Set<PrivilegeType>>singletonMap(3L, EnumSet.of(PrivilegeType.EDIT_SELECTOR_TAGS))).commit();
        MainActivity activity = DetailPages.start();
        // The cast to View selects the handler overload that takes a View.
        activity.onClickCreateNewTrail((View) null);
        DetailPages.await(() -> activity.getFragmentManager().findFragmentByTag("18") != null
                && activity.getFragmentManager().findFragmentByTag("18").getView() != null);
        assertEquals(18, activity.getActiveFragment().fragmentNumber());

        PresetView form = (PresetView) activity.getFragmentManager().findFragmentByTag("18").getView().findViewById(R.id.preset);
        form.findViewById(R.id.addButton).performClick();
        // One press must add exactly one row to the form's container.
        assertEquals(1, form.mContainerView.getChildCount());
        Spinner type = (Spinner) form.mContainerView.getChildAt(0).findViewById(R.id.spinnerInputView);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < type.getAdapter().getCount(); i++) {
            // Each spinner item is a PreSetTag, and only its key is compared.
            offered.add(((PreSetTag) type.getAdapter().getItem(i)).mKey);
        }
        assertEquals(List.of("filename", "color", "eta"), offered);
    }
}
