/*
 * A process-wide singleton that reads and updates the Downloads content provider table behind the
 * download queue. poll builds a DownloadTask from the first row whose status is not 200, 1931 or
 * 193. setTaskStatus rewrites the status of rows matching a selector, map and sku, and sizeToDo
 * counts rows whose status is not 1931 or 200. All three methods are synchronized on the single
 * instance, so a poll, a status update and a count never interleave.
 */
package com.taldatra.app.services.download.services;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Utils;

import java.net.MalformedURLException;
import java.util.ArrayList;

final class TaskQueue {
    private static final TaskQueue INSTANCE = new TaskQueue();

    public static TaskQueue getInstance() {
        return INSTANCE;
    }

    private TaskQueue() {
    }

    /**
     * Returns null when no row matches or the query throws SQLException. The row is left
     * unchanged, so it stays eligible until its status changes. The task is built without a
     * listener.
     */
    public final synchronized DownloadTask poll()
    {
        Cursor c = null;
        try
        {
            c = MyApplication.getInstance().getContentResolver().query(MasterContract.Downloads.CONTENT_URI, null,
                    "status!='200' AND status!='1931' AND status!='193'",
                    null, null);
            if (c != null && !c.isClosed())
            {
                // Only the first row in the provider's default order is used.
                c.moveToFirst();
                if (!c.isAfterLast())
                {
                    long selector_id = c.getLong(c.getColumnIndexOrThrow("selector_id"));
                    long map_id = c.getLong(c.getColumnIndexOrThrow("map_id"));
                    String sku = c.getString(c.getColumnIndexOrThrow("sku"));
                    int downloadordelete = c.getInt(c.getColumnIndexOrThrow("downloadordelete"));
                    boolean is_purchased = c.getInt(c.getColumnIndexOrThrow("is_purchased"))>0;
                    String post = c.getString(c.getColumnIndexOrThrow("post"));
                    int status = c.getInt(c.getColumnIndexOrThrow("status"));
                    DownloadTask task = null;
                    try {
                        task = new DownloadTask(selector_id, map_id, sku, downloadordelete, is_purchased, post, status);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    return task;
                }
            }
        }
        catch (SQLException e)
        {

        }
        finally
        {
            // Closing is attempted in every case, and any exception from it is ignored.
            try { c.close(); } catch (Exception ex) {}
        };
        return null;
    }

    public final synchronized void setTaskStatus(long sel, long map, String sku, int status)
    {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        Uri CONTENT_URI = MasterContract.Downloads.CONTENT_URI;
        ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
        // Matches on all three key columns, passing the numeric ids as string selection arguments.
        ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(CONTENT_URI).
                withValues(cv).
                withSelection("selector_id=? AND map_id=? AND sku=?",
                        new String[] {String.valueOf(sel), String.valueOf(map), sku});
        oplist.add(op.build());
        try {
            // Applied on the calling thread. Failures are only printed, so the caller gets no sign
            // whether the update took effect.
            Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
        } catch (RemoteException | OperationApplicationException | SQLException e) {
            e.printStackTrace();
        }
    }

    public final synchronized long sizeToDo()
    {
        long retval = 0;
        Cursor c = null;
        try
        {
            // Unlike poll, this count includes rows with status 193.
            c = MyApplication.getInstance().getContentResolver().query(MasterContract.Downloads.CONTENT_URI, null,
                    "status != '1931' AND status != '200'", null,null);
            if (c != null && !c.isClosed())
            {
                // Only the row count is read; no columns are fetched into values.
                retval = c.getCount();
            }
        }
        catch (SQLException e)
        {

        }
        finally
        {
            try { c.close(); } catch (Exception ex) {}
        }
        return retval;
    }
}
