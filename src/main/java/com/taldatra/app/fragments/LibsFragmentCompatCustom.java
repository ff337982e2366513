/*
 * Holds what a licences screen needs and a task that builds its rows. LibraryTask reads the
 * builder's settings on a worker thread to get the list of libraries, then on the main thread
 * turns each one into a LibraryItem and adds them all to mAdapter at once. builder and mAdapter
 * must be set before the task runs, since both are read without null checks.
 */
package com.taldatra.app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.entity.Library;
import com.mikepenz.aboutlibraries.ui.item.LibraryItem;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

/** Holds the licences list of {@link LicensesFragment}: its builder, list, adapter and the task that fills it */
final class LibsFragmentCompatCustom {

    LibsBuilder builder;
    RecyclerView mRecyclerView;
    FastItemAdapter<IItem> mAdapter;
    LibraryTask mLibTask;

    /** Reads the libraries named in the builder (and the detected ones) and lists them, one item each */
    final class LibraryTask extends AsyncTask<String, String, List<Library>> {
        private Context ctx;

        LibraryTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected List<Library> doInBackground(String... strings) {
            // Without custom fields the plain constructor is used; otherwise the builder's field
            // names are passed on.
            final Libs libs = builder.fields == null ? new Libs(ctx) : new Libs(ctx, builder.fields);
            libs.modifyLibraries(builder.libraryModification);
            // The library sorts only when sorting is asked for and no comparator is given; a given
            // comparator sorts below instead, so the list is not sorted twice.
            final List<Library> libraries = libs.prepareLibraries(ctx, builder.internalLibraries, builder.excludeLibraries,
                    builder.autoDetect, builder.sort && builder.libraryComparator == null);
            if (builder.libraryComparator != null) {
                java.util.Collections.sort(libraries, builder.libraryComparator);
            }
            return libraries;
        }

        @Override
        protected void onPostExecute(List<Library> libraries) {
            final List<IItem> items = new ArrayList<>();
            for (final Library library : libraries) {
                items.add(new LibraryItem().withLibrary(library).withLibsBuilder(builder));
            }
            mAdapter.add(items);
            // Drops the context once the items are added, so the finished task no longer holds it.
            ctx = null;
        }
    }
}
