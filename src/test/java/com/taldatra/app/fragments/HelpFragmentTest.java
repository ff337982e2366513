/*
 * Sets the stored user id before the main screen starts, opens fragment 10 through the event bus,
 * and waits for its view. It checks the rich text field's content and that it is focusable, then
 * calls the dump action and reads help.txt back from the root mount as UTF-8 to find the same
 * text.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.onegravity.rteditor.RTEditText;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help page (fragment 10) shows its text; the help editor's account may edit it and dump it to help.txt. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void helpShowsItsTextAndItsEditorDumpsIt() throws Exception {
        SP.getDef().edit().putLong("id", 243343L).commit();
        MainActivity activity = DetailPages.start();
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 10,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        DetailPages.await(() -> help(activity) != null && help(activity).getView() != null);
        RTEditText field = (RTEditText) help(activity).getView().findViewById(R.id.rtfield);
        assertTrue(field.getText().toString(), field.getText().toString().contains("full-speed unlimited map downloads"));
        // Focusable means the field accepts editing for this account.
        assertTrue(field.isFocusable());

        activity.onClickActionDumpHelp(null);
        String dumped = new String(Files.readAllBytes(new File(Mounts.getRoot(), "help.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(dumped, dumped.contains("full-speed unlimited map downloads"));
    }

    /**
     * Returns null until a fragment is added under tag 10, which the await condition checks first.
     */
    private static HelpFragment help(MainActivity activity) {
        return (HelpFragment) activity.getFragmentManager().findFragmentByTag("10");
    }
}
