/*
 * Stores one analytics record in the local provider. After a one-second pause, it maps the
 * record's fields to columns and inserts them with a single batch applied on this thread. Errors
 * from the batch are ignored, and the task returns null.
 */
package com.taldatra.app.asynctasks;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.hampclientwrappers.AnalyticsSubmitWrapper;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.AnalyticsSubmit;

import java.util.ArrayList;

public final class SaveAnalyticsTask extends ThreadPoolAsyncTask {
    private final AnalyticsSubmit mAnalyticsSubmit;
    public SaveAnalyticsTask(AnalyticsSubmit analyticsSubmit)
    {
        mAnalyticsSubmit = analyticsSubmit;
    }
    @Override protected final Void doInBackground(Object ... params)
    {
        return saveAnalytics();
    }
    private Void saveAnalytics()
    {
        // If the pause is interrupted, the sleep ends early and the save goes ahead.
        try { Thread.sleep(1000); } catch (InterruptedException e) {}
        ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
        final AnalyticsSubmitWrapper wrapper = new AnalyticsSubmitWrapper(mAnalyticsSubmit);
        // When there is no record, oplist stays empty and the batch is applied with no operations.
        if (wrapper.mAnalyticsSubmit != null) {
            final ContentValues values = new ContentValues();
            values.put("user_id", wrapper.mAnalyticsSubmit.user_id);
            values.put("target_id", wrapper.mAnalyticsSubmit.target_id);
            values.put("target_version", wrapper.mAnalyticsSubmit.target_version);
            // The event type is stored through its value field, not as the object itself.
            values.put("event_type", wrapper.mAnalyticsSubmit.event_type.value);
            // When the value is unset, the column is left out of the insert, so the row gets the
            // table's default or NULL.
            if (wrapper.mAnalyticsSubmit.isSetValue())
                values.put("value", wrapper.mAnalyticsSubmit.value);
            // The record's timestamp goes into the column named tm.
            values.put("tm", wrapper.mAnalyticsSubmit.timestamp);
            oplist.add(ContentProviderOperation.newInsert(MasterContract.AnalyticsSubmit.CONTENT_URI)
                    .withValues(values)
                    .build());
        }
        try {
            Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
        } catch (RemoteException | OperationApplicationException e) {
        }
        return null;
    }
}
