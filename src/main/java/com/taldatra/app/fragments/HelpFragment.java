/*
 * Shows a fixed help page as rich text in an RTEditText, wired to an RTManager that handles the
 * formatting toolbar, web links and in-app links. onActivityCreated does all the setup once the
 * view exists. It creates the manager, installs a browser handler for web links, an
 * EventBus-posting handler for in-app links and a dialog-based picker for new in-app links, then
 * loads the HTML and picks read-only or editable mode. Editing and the edit menu item are both
 * gated on the same stored "id" preference test. While the view exists the fragment is registered
 * on the default EventBus, and an EventDumpHelp event writes the editor's HTML to a file.
 */
package com.taldatra.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.fragments.dialogs.ItemPickerDialog;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.Events.EventDumpHelp;
import com.taldatra.app.util.SP;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.spans.AppLinkSpan;
import com.onegravity.rteditor.spans.HttpLinkSpan;
import com.onegravity.rteditor.utils.AppLinkClickHandler;
import com.onegravity.rteditor.utils.HttpLinkClickHandler;

import im.delight.android.commons.UI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends PersistentFragment, whose onCreateView this class calls straight through to and whose
 * saveState/resumeState hooks it leaves empty.
 */
public class HelpFragment extends PersistentFragment {
    /**
     * Holds the help text; it is looked up in onActivityCreated and read again by onEvent when
     * dumping HTML, so it must be non-null once setup has finished.
     */
    private RTEditText mRTEditText = null;
    /**
     * Stays null when the layout has no rte_toolbar view, in which case no toolbar is registered
     * with the manager.
     */
    private RTToolbar mRTToolbar = null;

    /**
     * Built with the application context for its media factory and an activity-bound proxy; in
     * this class it is only used to construct mRTManager.
     */
    private RTApi mRTApi = null;
    /**
     * Ties together the editor, the optional toolbar and the three link callbacks installed in
     * onActivityCreated.
     */
    private RTManager mRTManager = null;

    /**
     * Also used by prepareActionBar as the toolbar title.
     */
    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_help;
    }
    @Override
    public final int layoutResourceId() {
        return R.layout.fragment_help;
    }
    @Override
    public final int fragmentLevel() {
        return 1;
    }
    @Override
    public final int fragmentNumber() {
        return 10;
    }

    /**
     * Rebuilds the fragment view's own toolbar; does nothing if called before the view exists or
     * if the layout lacks R.id.toolbar.
     */
    @Override
    public final void prepareActionBar() {
        if (getView() != null) {
            Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
            if (toolbar != null) {
                // Clearing first keeps repeated calls from stacking a second copy of menu_help's
                // items.
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_help);
                toolbar.setTitle(titleResourceId());
                toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Back navigation goes through the activity, so it behaves like the device
                        // back button.
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs after the view has been created; getView() is dereferenced here without a null check,
     * so all of this setup relies on that lifecycle order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // instantiate the RTManager
        mRTApi = new RTApi(MyApplication.getInstance(), new RTProxyImpl(getActivity()),
                new RTMediaFactoryImpl(MyApplication.getInstance()));
        mRTManager = new RTManager(mRTApi, savedInstanceState);

        // get references to the rich text editor and the toolbar
        ViewGroup toolbarContainer = (ViewGroup)getView().findViewById(R.id.rte_toolbar_container);
        mRTToolbar = (RTToolbar)getView().findViewById(com.taldatra.app.R.id.rte_toolbar);
        // Registration is skipped when no toolbar is found, and the editor is then registered
        // without one.
        if (mRTToolbar != null) {
            mRTManager.registerToolbar(toolbarContainer, mRTToolbar);
        }
        // Must be present in fragment_help, because registerEditor and setRichTextEditing below
        // use it without a check.
        mRTEditText = (RTEditText)getView().findViewById(R.id.rtfield);

        // Web links open in whatever app handles ACTION_VIEW for the URL.
        mRTManager.setHttpLinkClickHandler(new HttpLinkClickHandler() {
            @Override
            final public void handleHttpLinkClick(final HttpLinkSpan span) {
                String url = span.getURL();

                // fix URL
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // In-app links carry an (id, type) pair; the type picks which detail screen an
        // EventDetailReload requests, with Type.LINK as its source and the id as its eleventh
        // argument.
        mRTManager.setAppLinkClickHandler(new AppLinkClickHandler() {
            @Override
            final public void handleAppLinkClick(final AppLinkSpan span) {
                if (span.mIdTypePair != null) {
                    Long id = span.mIdTypePair.first;
                    Integer type = span.mIdTypePair.second;
                    // Both halves of the pair must be set, otherwise the click is ignored.
                    if (id != null && type != null) {
                        // Only POINTS, TOWNS and TRACKS map to a detail type (POINT, TOWN, TRACK);
                        // any other result posts nothing.
                        final FilterableOfferTypeEnum offerType = FilterableOfferTypeEnum.findByValue(type);
                        if (offerType == FilterableOfferTypeEnum.POINTS) {
                            EventBus.getDefault().post(new EventDetailReload(DetailTypeEnum.POINT, EventDetailReload.Type.LINK, null, null, Optional.absent(), Optional.absent(), null, null, null, null, id, Optional.absent(), Optional.absent()));
                        } else if (offerType == FilterableOfferTypeEnum.TOWNS) {
                            EventBus.getDefault().post(new EventDetailReload(DetailTypeEnum.TOWN, EventDetailReload.Type.LINK, null, null, Optional.absent(), Optional.absent(), null, null, null, null, id, Optional.absent(), Optional.absent()));
                        } else if (offerType == FilterableOfferTypeEnum.TRACKS) {
                            EventBus.getDefault().post(new EventDetailReload(DetailTypeEnum.TRACK, EventDetailReload.Type.LINK, null, null, Optional.absent(), Optional.absent(), null, null, null, null, id, Optional.absent(), Optional.absent()));
                        }
                    }
                }
            }
        });

        // Called when a new in-app link is being created; the callback is passed on to
        // ItemPickerDialog together with the allowed types.
        mRTManager.setAppLinkPicker(new RTManager.AppLinkPicker() {
            @Override
            final public void launch(final RTManager.LinkPickerCallback callback) {
                // Uses the activity's framework FragmentManager rather than a support or child
                // manager, so the dialog tag is looked up activity-wide.
                android.app.FragmentManager fm = getActivity().getFragmentManager();

                android.app.FragmentTransaction ft = fm.beginTransaction();
                // A dialog still registered under the same tag is removed in the same transaction,
                // so at most one picker with this tag exists.
                android.app.Fragment prev = fm.findFragmentByTag("dialog_pickpoint");
                if (prev != null) {
                    ft.remove(prev);
                }
                // The back-stack entry lets a back press pop the dialog transaction.
                ft.addToBackStack(null);

                // The same three types that the click handler above can open.
                final Set<FilterableOfferTypeEnum> allowedTypes = new HashSet<>();
                allowedTypes.add(FilterableOfferTypeEnum.POINTS);
                allowedTypes.add(FilterableOfferTypeEnum.TOWNS);
                allowedTypes.add(FilterableOfferTypeEnum.TRACKS);
                final ItemPickerDialog dialog = new ItemPickerDialog(allowedTypes, "Pick an item to link to:", callback, true);
                // show commits the transaction, and a commit after the activity's state has been
                // saved throws IllegalStateException; catching it means the picker simply does not
                // appear.
                try {
                    dialog.show(ft, "dialog_pickpoint");
                } catch (IllegalStateException ignored) { }
            }
        });

        // register the EditText with RTManager
        mRTManager.registerEditor(mRTEditText);

        // set initial text
        mRTEditText.setRichTextEditing(true,
                "" +
                "<div align=\"center\">" +
                "<font style=\"font-size:18px\"><b><u>TaldaTra Help</u></b></font>" +
                " </div><br/>\n" +
                "TaldaTra is crowdsourced! No single person decides what data is included and no single person owns the data. " +
                "The data in TaldaTra is owned and contributed by you! If you find the app useful please GIVE BACK to other " +
                "hikers by contributing. Anything helps - photos, field reports, corrections, new points, edits to the wiki..." +
                "<br/>\n" +
                "<br/>\n" +
                "<div align=\"left\"><b><font style=\"color:#ff0000\">MAPS<br/>\n" +
                "</font></b></div>" +
                "<div align=\"left\">There are two types of maps available: Downloadable and On-line only.</div>" +
                "<ul>" +
                "<li>Downloadable maps include USFS/USGS topos with elevation shading (the absolute best maps available " +
                    "for the U.S.), and Satellite images. To keep the topo maps legible and useful, the maps automatically " +
                    "switch scale between 1:24k, 1:64k, and 1:250k as you zoom out. Road maps are shown when zoomed out " +
                    "beyond 1:250k. When you are on-line and scroll the map around, the displayed maps are saved automatically " +
                    "for off-line use." +
                "</li>" +
                "<li><div align=\"left\">On-line only maps include: Google Road maps, Satellite images, Google Terrain, " +
                    "and Google Hybrid maps. These maps require a network connection and cannot be saved for off-line " +
                    "use. " +
                "</div></li>" +
                "</ul>" +
                "<br/>\n" +
 "<div align=\"left\">Before your hike you should download off-line maps for the relevant area. From the app side menu, " +
                "select 'Offline maps', pick a trail segment, and tap a map type to download. " +
                "</div>" +
                "<br/>\n" +
                "<div align=\"left\"><u>Note</u>: Maps take up a lot of storage space and map bandwidth costs us money. " +
                        "Only download what you need. We offer maps for free, but have to limit the download speed to " +
                        "keep our costs down. " +
                "</div>" +
                "<br/>\n" +
                "<div align=\"left\"><u>New for 2017</u>: Due to many requests we now offer full-speed unlimited map downloads for " +
                        "a low price that covers our costs." +
                "</div>" +
                "<br/>\n" +
                "<div align=\"left\">Map downloads can be canceled and restarted. If you re-start a download, any maps which you have " +
                        "downloaded previously won't be re-downloaded again." +
                "</div>" +
                "<br/>\n" +
                "<div align=\"left\">You can perform a number of additional actions on the map screen: " +
                "</div>" +
                "<ul>" +
                "<li><div align=\"left\">Long-click anywhere on the map to see mileage information for that point. " +
                        "</div></li>" +
                "<li><div align=\"left\">Click on a marker to see its name and description (info window). Click the info window " +
                        "to see point details. " +
                "</div></li>" +
                "<li><div align=\"left\">Click on a trail to see its name and mileage. Click the info window to see trail " +
                        "details. " +
                "</div></li>" +
                "<li><div align=\"left\">Click on a town to see what types of points are present there. Click the town info window " +
                        "to zoom in." +
                "</div></li>" +
                "<li><div align=\"left\">You can use the following gestures to control the map: pinch-to-zoom, tap-and-drag up to " +
                        "zoom in, tap-and-drag down to zoom out, two-finger-rotate, two-finger-drag to tilt the " +
                        "camera. " +
                "</div></li>" +
                "<li><div align=\"left\">Click the plus icon along the left edge to add a new point. You will be prompted to add the " +
                        "point at either the center of the map, or your GPS location." +
                "</div></li>" +
                "</ul>" +
                "<br/>\n" +
                "<div align=\"left\"><u>Scale Bar</u>: A scale bar is shown overlaid on the map. It's length in miles or feet is indicated, " +
                        "along with the current zoom level. The zoom level is 0 when the entire Earth fits on the screen, " +
                        "and increases by one for each doubling in map magnification." +
                " Due to the fact that the curved Earth is being projected onto a flat map, the scale bar length changes " +
                        "as you scroll the map North/South. This is only apparent when zoomed out and is not a bug. " +
                "</div>" +
                "<br/>\n" +
                "<div align=\"left\">Offline maps look the sharpest when the zoom level is a round number. You can snap the map to " +
                        "the nearest round zoom level using the button located above the zoom in/zoom out controls in " +
                        "the bottom right of the screen. " +
                "</div>" +
                "<br/>\n" +
                "" +
                "<b><font style=\"color:#ff0000\">PHOTOS AND PDFS</font></b><br/>\n" +
                "You can add photos and PDFs to any point, town, or track." +
                " Please help us especially with points which have no photos yet, and with photos of water sources." +
                " You can upload PDFs with information such as " +
                "campground maps, park information, bus schedules, etc." +
                " There is a 5MB limit on PDFs." +
                " There is no size limit on photos (they are resized automatically).<br/>\n" +
                "<br/>\n" +
                "" +
                "<b><font style=\"color:#ff0000\">FIELD REPORTS</font></b><br/>\n" +
                "You can add field reports for any point, town, or track." +
                " Field reports are for transient information which is likely to change over time, such as water source conditions." +
                " For changes of permanent nature (e.g., a business has closed, a campground has been relocated, a bridge no " +
                "longer exists) please edit the relevant text instead of adding a field report.<br/>\n" +
                "Field reports have an observation date attached to them - this is the date the conditions were observed." +
                " When you enter a new field report the observation date defaults to today's date." +
                " If you are entering information you" +
                " observed at some time in the past be sure to set the observation date accordingly by tapping the calendar icon.<br/>\n" +
                "<br/>\n" +
                "" +
                "<b><font style=\"color:#ff0000\">LINKS</font></b><br/>\n" +
                "Text can contain two types of links:<br/>\n" +
                "<ul>" +
                "<li>" +
                    "<u>In-app links</u> to other points, towns, or tracks." +
                    " This helps other hikers easily navigate the content of the app." +
                    " You can add links when editing text by highlighting a word (or several) and tapping the <i>link icon</i> in " +
                    "the rich-text toolbar just above the keyboard." +
                "</li>" +
                "<li>" +
                    "<u>Web links</u> to content on the web." +
                    " You can add web links when editing text by highlighting a word (or several) and tapping the <i>HTTP icon</i>" +
                    " in the rich-text toolbar just above the keyboard." +
                "</li>" +
                "</ul>");

        // only this user id may edit the help text
        if (243343l == SP.getDef().getLong("id", -1L)) {
            // Editable only when the stored "id" preference, which defaults to -1 when absent,
            // equals the fixed value tested above; every other case, including no stored id at
            // all, falls to read-only.
            UI.setReadOnly(mRTEditText, false);
        } else {
            UI.setReadOnly(mRTEditText, true);
        }

        // Registered only after mRTEditText is set, since onEvent reads it; balanced by the
        // unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // Called here because the toolbar lookup needs the view, which exists by this point.
        prepareActionBar();
    }

    /**
     * No state is saved or restored through these hooks; the text and the read-only mode are
     * rebuilt in onActivityCreated.
     */
    @Override
    protected final void saveState() { }
    @Override
    protected final void resumeState() { }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops EventDumpHelp from reaching an editor
        // that is going away.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * MAIN delivery runs this on the UI thread, where reading the editor is allowed; the file
     * write happens on that thread too.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventDumpHelp ev) {
        try {
            // Serialises the current content as HTML, including any edits made in the editor.
            final String text = mRTEditText.getText(RTFormat.HTML);

            // Written as help.txt in the root directory from Mounts; an existing file is
            // overwritten because the stream is not opened in append mode.
            final File filename = new File(Mounts.getRoot(), "help.txt");
            FileOutputStream outputStream = new FileOutputStream(filename);
            // The writer uses the platform default charset; close flushes it and also closes the
            // underlying stream.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(text);
            outputStreamWriter.close();
        }
        catch (IOException e) {
        }
    }

    /**
     * Shows the edit item only under the same stored-id test that makes the editor writable, so
     * the two stay in step; a menu without that item is left alone.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem mi = menu.findItem(R.id.action_edit_help);
        if (mi != null) {
            if (243343l == SP.getDef().getLong("id", -1L)) {
                mi.setVisible(true);
            } else {
                mi.setVisible(false);
            }
        }
    }
}
