/*
 * Builds an AboutLibraries configuration for the app's open-source license list and shows it in
 * this fragment through a LibsFragmentCompatCustom helper. onCreateView fills a LibsBuilder with
 * the added and hidden libraries, a license-name override, colors and a title. It passes the
 * builder to the helper through a Bundle, then inflates the layout and wires up the helper's
 * RecyclerView, animator and adapter. onViewCreated starts the helper's LibraryTask on the
 * executor the builder names, and onDestroyView cancels it. The helper's fields are the state
 * these callbacks share, so the task starts only if onCreateView has already set the builder.
 */
package com.taldatra.app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatra.app.R;
import com.taldatra.app.animation.SlideInLeftAnimator;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.LibsConfiguration;
import com.mikepenz.aboutlibraries.util.Colors;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;

import java.util.HashMap;

public final class LicensesFragment extends BaseFragment {

    /**
     * One helper per fragment; its builder, list, adapter and task fields carry state from
     * onCreateView to the later callbacks.
     */
    private LibsFragmentCompatCustom libsFragmentCompat = new LibsFragmentCompatCustom();

    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_licenses;
    }

    @Override
    public final int layoutResourceId() {
        return R.layout.fragment_opensource;
    }

    @Override
    public final int fragmentLevel() {
        return 11;
    }

    @Override
    public final int fragmentNumber() {
        return 15;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // Library set page builder
        LibsBuilder builder = new LibsBuilder();

        // Pass all string resources
        builder.fields = Libs.toStringArray(R.string.class.getFields());
        // License text shows inline in each entry rather than in a dialog, next to the version.
        builder.showLicense = true;
        builder.showLicenseDialog = false;
        builder.showVersion = true;

        // --- Supply missing library license names ---
        Libs.LibraryFields libraryFields = Libs.LibraryFields.LICENSE_NAME;

        builder.internalLibraries = new String[] { "ACRA", "AndroidMapsExtensions", "ChangeLogLib", "imgscalr", "PhotoView",
                "SQLiteProvider", "SuperSaiyanScrollView", "TickPlusDrawable", "TokenAutoComplete", "MPAndroidChart",
                "ViewPagerIndicator", "WikiMapia", "Wikipedia" };

        // Created only when absent, so entries already in the map are kept.
        if (builder.libraryModification == null) {
            builder.libraryModification = new HashMap<>();
        }
        // Per-library map keyed by field name; created once so other overrides for
        // ViewPagerIndicator survive.
        if (!builder.libraryModification.containsKey("ViewPagerIndicator")) {
            builder.libraryModification.put("ViewPagerIndicator", new HashMap<String, String>());
        }
        // The key is the enum constant's name, "LICENSE_NAME", mapped to the license name to
        // display.
        builder.libraryModification.get("ViewPagerIndicator").put(libraryFields.name(), "Apache Version 2.0");

        // Libraries not shown in the list
        builder.excludeLibraries = new String[] { "AboutLibraries", "AndroidIconics", "Ion", "NineOldAndroids",
                "fastadapter", "Card Library", "Rebound", "SQLiteProvider" };

        // Colors are read through container, so container must be non-null here.
        builder.activityColor = new Colors(container.getResources().getColor(R.color.theme_default_primary), container.getResources().getColor(R.color.primary_dark));

        builder.activityTitle = "Licenses";

        // Bundle arguments
        Bundle bundleArguments = new Bundle();
        // The builder is stored under "data" and read back from that same key just below.
        bundleArguments.putSerializable("data", builder);

        LibsFragmentCompatCustom libsFragmentCompat = this.libsFragmentCompat;
        Context context = container.getContext();
        libsFragmentCompat.builder = (LibsBuilder) bundleArguments.getSerializable("data");

        View view = inflater.inflate(R.layout.fragment_opensource, container, false);
        // A registered UI listener may replace the inflated view before the list is looked up.
        if (LibsConfiguration.getInstance().getUiListener() != null) {
            view = LibsConfiguration.getInstance().getUiListener().preOnCreateView(view);
        }

        // The inflated view may itself be the list
        if (view.getId() == R.id.cardListView) {
            // Either the layout root or one of its children must be the RecyclerView with id
            // cardListView.
            libsFragmentCompat.mRecyclerView = (RecyclerView) view;
        } else {
            libsFragmentCompat.mRecyclerView = (RecyclerView) view.findViewById(R.id.cardListView);
        }
        libsFragmentCompat.mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        RecyclerView.ItemAnimator animator = new SlideInLeftAnimator();
        // Newly added rows slide in from the left over 200 ms.
        animator.setAddDuration(200L);
        libsFragmentCompat.mRecyclerView.setItemAnimator(animator);

        // The adapter starts empty and is created only when a builder was read back.
        if (libsFragmentCompat.builder != null) {
            libsFragmentCompat.mAdapter = new FastItemAdapter<>();
            libsFragmentCompat.mRecyclerView.setAdapter(libsFragmentCompat.mAdapter);
        }

        // The listener may wrap or replace the view that is finally returned.
        return LibsConfiguration.getInstance().getUiListener() != null
                ? LibsConfiguration.getInstance().getUiListener().postOnCreateView(view) : view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        LibsFragmentCompatCustom libsFragmentCompat = this.libsFragmentCompat;
        if (view.getContext() != null && libsFragmentCompat.builder != null) {
            libsFragmentCompat.mLibTask = libsFragmentCompat.new LibraryTask(view.getContext());
            LibsFragmentCompatCustom.LibraryTask libTask = libsFragmentCompat.mLibTask;
            if (libTask != null) {
                // executeOnExecutor exists only from API 11; older devices use plain execute.
                if (Build.VERSION.SDK_INT >= 11) {
                    // The builder chooses the executor; any other value falls back to execute's
                    // default.
                    switch (libsFragmentCompat.builder.libTaskExecutor) {
                        case THREAD_POOL_EXECUTOR:
                            libTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            break;
                        case SERIAL_EXECUTOR:
                            libTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
                            break;
                        default:
                            libTask.execute(new String[0]);
                            break;
                    }
                } else {
                    libTask.execute(new String[0]);
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        LibsFragmentCompatCustom libsFragmentCompat = this.libsFragmentCompat;
        // cancel(true) may interrupt the running task; nulling the field means a later check finds
        // no task.
        if (libsFragmentCompat.mLibTask != null) {
            libsFragmentCompat.mLibTask.cancel(true);
            libsFragmentCompat.mLibTask = null;
        }
        super.onDestroyView();
    }

}
