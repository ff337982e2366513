/*
 * Runs one download-or-delete job for a tile selection on a background pool thread. It fetches a
 * JSON list of zoom, row and column tiles from a server. Then, for each offline overlay layer in
 * the job's post JSON, it either feeds the tiles to a 20-thread executor or deletes them from that
 * layer's tile data sources. Progress lives in three atomic counters that the executor's
 * afterExecute hook and the delete loop advance, and publish() forwards them to the listener.
 * Unpurchased downloads are paced and fed one tile at a time, and an EventBus purchase event can
 * lift that limit mid-run. Every return of runDownload goes through onPost, which reports finish
 * or error unless the task was interrupted or cancelled.
 */
package com.taldatra.app.services.download.services;

import android.accounts.NetworkErrorException;
import android.database.SQLException;

import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.loaders.OfflineOverlayLayer;
import com.taldatra.app.mapping.tiles.CustomCombinedProvider;
import com.taldatra.app.mapping.tiles.OfflineMapLayer;
import com.taldatra.app.mapping.tiles.TileDataSource;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventPurchaseComplete;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.ThreadPoolAsyncTask;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DownloadTask extends ThreadPoolAsyncTask
{
    /**
     * Starts from the queued row's flag and is set true by onEvent when a matching purchase
     * arrives. While it is false, the download loop throttles and submits one tile at a time.
     */
    boolean mIsPurchased = false;

    /**
     * mTotalCount is tiles times overlay layers. mProcessedCount counts workers that returned a
     * Boolean, plus every tile passed through the delete loop. mDownloadedCount counts only
     * workers that returned true.
     */
    public AtomicLong mTotalCount = new AtomicLong(0), mProcessedCount = new AtomicLong(0),
            mDownloadedCount = new AtomicLong(0);
    /**
     * Reset at the start of runDownload; the throttle measures elapsed time from this point.
     */
    private long mDownload_start_ts = System.currentTimeMillis();

    /**
     * Written by this task and by executor threads. onPost treats any non-null value as failure,
     * even when the result passed in is 1.
     */
    public Throwable mError = null;
    /**
     * Set by interrupt(), by onCancelled() and by the executor hook on fatal worker errors; the
     * download loop checks it once per iteration.
     */
    private AtomicBoolean mInterrupt = new AtomicBoolean(false);
    private final ExecutorService mExecutorService;
    /**
     * Tiles still to submit for the current overlay layer; it is refilled from the full list
     * before each layer.
     */
    final ConcurrentLinkedQueue<TileZYX> queue = new ConcurrentLinkedQueue<>();

    final long mSelectorId, mMapId;
    final String mSku;
    final int mDownloadOrDelete;
    final String mPost;
    private final DownloadTaskListener mListener;

    final int mStatus;

    /**
     * Shared by all tasks and used here only to fetch the tile list, with 15 second connect and
     * read timeouts.
     */
    private final static OkHttpClient sOkHttpClient =
            new OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool())
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

    @Override
    protected final Object doInBackground(Object... params)
    {
        // Registered only for the duration of the run so onEvent can flip mIsPurchased
        // mid-download; the finally block unregisters even if runDownload throws.
        EventBus.getDefault().register(this);
        try {
            return runDownload();
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    DownloadTask(long _selectorid, long _mapid, String _sku, int _downloadordelete, boolean _is_purchased, String _post,
                 int _status, DownloadTaskListener listener)
    {
        mSelectorId = _selectorid;
        mMapId = _mapid;
        mSku = _sku;
        mDownloadOrDelete = _downloadordelete;
        mIsPurchased = _is_purchased;
        mPost = _post;
        mListener = listener;
        mStatus = _status;
        // Each task owns its executor, which holds a reference back here to update counters and
        // raise the interrupt flag.
        mExecutorService = new HookThreadPoolExecutor(this);
    }

    public final String toString()
    {
        return "selectorid=" + mSelectorId + " mapid=" + mMapId + " sku=" + mSku + " dod=" + mDownloadOrDelete + " status=" + mStatus + " post="
        + mPost;
    }

    /**
     * Used by TaskQueue.poll. It passes a null listener, so publish and onPost notify nobody for
     * such tasks.
     */
    DownloadTask(long _selectorid, long _mapid, String _sku, int _downloadordelete, boolean _is_purchased, String _post,
                 int _status) throws MalformedURLException
    {
        this(_selectorid, _mapid, _sku, _downloadordelete, _is_purchased, _post, _status, null);
    }

    public final void interrupt()
    {
        // Only sets a flag: the download loop sees it after its current iteration, shuts the
        // executor down and returns, and onPost then skips all listener callbacks.
        mInterrupt.set(true);
    }

    final class TileZYX
    {
        int z, y, x;
        public TileZYX(int z, int y, int x)
        {
            this.z=z; this.y=y; this.x=x;
        }
    }

    /**
     * Static, so the 3 second progress throttle is shared by all DownloadTask instances rather
     * than kept per task.
     */
    private static long sLastPublishProgressTime = 0;

    private Void runDownload()
    {
        int network = NetworkUtil.isSyncNetworkConnected();
        // Download jobs need a sync network whose availability is neither NONE nor NO_WIFI. Delete
        // jobs skip this check.
        if (mDownloadOrDelete == 0 && (network == NetworkUtil.SyncNetworkAvailability.NONE || network == NetworkUtil.SyncNetworkAvailability.NO_WIFI)) {
            mError = new NetworkErrorException("Sync Network Not Available");
            return onPost((long) -1);
        }

        mTotalCount.set(0);
        mProcessedCount.set(0);
        mDownloadedCount.set(0);
        mDownload_start_ts = System.currentTimeMillis();
        // Forced so the listener sees the zeroed counters at once.
        publish(true);

        OfflineMapLayer layer = null;
        try
        {
            String jsonstr = null;
            JSONObject jo = null;
            // Post JSON errors are swallowed and leave layer null, which later ends the run as a
            // success with no tiles processed.
            jo = (JSONObject)new JSONTokener(mPost).nextValue();
            if (jo.has("offlinemaplayer"))
            {
                jsonstr = jo.getString("offlinemaplayer");
                layer = new OfflineMapLayer().fromJson(jsonstr);
            }
        }
        catch(JSONException e2)
        {}

        String json = "";
        // The list URL is the configured base followed by the selector id, the sku and list.json.
        String url = com.taldatra.app.activity.MyApplication.getInstance().getString(com.taldatra.app.R.string.tile_list_url) + mSelectorId + "/" + mSku + "/list.json";


        Request request = new Request.Builder()
                .url(url)
                .addHeader("Referer", "http://android.tileservice.example/")
                .build();

        try {
            Response response = sOkHttpClient.newCall(request).execute();

            // A 200 reached through a redirect is taken as a Wi-Fi sign-in page rather than the
            // tile list, and the run fails.
            if (response.code() == 200 && response.priorResponse() != null)
            {
                EventBus.getDefault().post(new EventCrouton("Sign in to Wifi?", Style.ALERT));
                response.body().close();
                mError = new Throwable("Sign in to Wifi?");
                return onPost((long) -1);
            }
            else if (response.code() != 200)
            {
                response.body().close();
                mError = new Throwable("Bad server response.");
                return onPost((long) -1);
            }

            try (ResponseBody body = response.body(); InputStream is = body.byteStream())
            {
                try
                {
                    json = IOUtils.toString(is, Charset.defaultCharset());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    mError = e;
                    return onPost((long) -1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            mError = e;
            return onPost((long) -1);
        }

        // Zoom keys map to objects whose keys are y values and whose arrays hold x values. For
        // example, {"12":{"7":[3,4]}} queues (12,7,3) and (12,7,4). A JSON error stops parsing but
        // keeps the tiles queued so far.
        JSONObject jo = null;
        try
        {
            jo = new JSONObject(json);

            Iterator<?> keys = jo.keys();
            while( keys.hasNext() )
            {
                String z = (String)keys.next();
                int zint = Integer.parseInt(z);
                // Zoom entries that are not objects are skipped.
                if (jo.get(z) instanceof JSONObject)
                {
                    Iterator<?> ykeys = ((JSONObject) jo.get(z)).keys();
                    while( ykeys.hasNext() )
                    {
                        String y = (String)ykeys.next();
                        int yint = Integer.parseInt(y);
                        JSONArray xa = ((JSONObject) jo.get(z)).getJSONArray(y);
                        for(int k=0; k<xa.length(); ++k)
                        {
                            int xint = xa.getInt(k);
                            queue.add(new TileZYX(zint, yint, xint));
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        mTotalCount.set(queue.size());

        // Without overlay layers, the run ends as a success right after counting the tiles.
        if (layer == null || layer.mOfflineOverlayLayers == null)
            return onPost((long) 1);

        CustomCombinedProvider prov = null;
        final List<TileZYX> allTiles = new ArrayList<>(queue);
        // Each tile is handled once per overlay layer; for example, 500 tiles and 3 layers give a
        // total of 1500.
        mTotalCount.set((long) allTiles.size() * layer.mOfflineOverlayLayers.size());
        // Futures from every layer collect here and are awaited only after the last layer.
        final List<Future<?>> futures = new ArrayList<>();

        for(OfflineOverlayLayer l : layer.mOfflineOverlayLayers)
        {
            queue.clear();
            queue.addAll(allTiles);
            try
            {
                // A database error opening any layer's provider aborts the whole run.
                prov = MainActivity.getMapTileProvider(l);
            }
            catch (SQLException e)
            {
                EventBus.getDefault().post(new EventCrouton("Database error: " + e.toString(), Style.ALERT));
                mError = e;
                return onPost((long) -1);
            }

            if (mDownloadOrDelete == 0/*download*/)
            {

                while (queue.peek() != null)
                {
                    // Counts only tasks waiting in the executor's queue, not those already
                    // running.
                    int smartQueueSize = ((ThreadPoolExecutor)mExecutorService).getQueue().size();

                    // insert sleep if necessary
                    if (!mIsPurchased && mDownloadedCount.get() > 0)
                    {
                        long currentTimeMillis = System.currentTimeMillis();
                        long elapsedTimeMillis = currentTimeMillis - mDownload_start_ts;
                        // curRate is seconds per downloaded tile, and the target is 1/0.6, about
                        // 1.667 s. For example, 10 tiles in 5 s gives curRate 0.5, so sleeptime is
                        // 10 × 1.1667 × 1000 ≈ 11667 ms, which brings the elapsed time to about
                        // 16.67 s, the target for 10 tiles.
                        double curRate = 0.001 * elapsedTimeMillis / mDownloadedCount.get();

                        long sleeptime = 0;
                        if (curRate < 1.0 / 0.6) {
                            // downloading faster than the allowed seconds per tile
                            sleeptime = (long) (mDownloadedCount.get() * (1.0 / 0.6 - curRate) * 1000.0);
                        }

                        if (sleeptime > 0) {
                            try {
                                Thread.sleep(sleeptime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    int target_queue_size_min = 20;
                    int target_queue_size_max = 30;
                    // The limit of one applies before anything is processed or once something has
                    // been downloaded. If processed tiles exist but none were downloaded, an
                    // unpurchased job also uses the 20 to 30 range.
                    if (!mIsPurchased && (mProcessedCount.get() == 0 || mDownloadedCount.get() > 0))
                        // unpurchased downloads queue one tile at a time
                        target_queue_size_min = target_queue_size_max = 1;
                    if (smartQueueSize < target_queue_size_min)
                    {
                        // Tops the waiting queue up to the maximum; for example, 12 waiting tasks
                        // with a maximum of 30 adds 18 tiles.
                        int nAddToQueue = target_queue_size_max - smartQueueSize;
                        while (queue.peek() != null && (nAddToQueue--) > 0)
                        {
                            TileZYX tile = queue.poll();
                            int z = tile.z;
                            int y = tile.y;
                            int x = tile.x;
                            Callable<Boolean> worker = new Process512TileCallable(prov, x, y, z);
                            futures.add(mExecutorService.submit(worker));
                        }
                    }
                    else
                    {
                        try {
                            // Enough tasks are already waiting, so pause before checking again.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Verify that you are actually connected to the web, or the download won't be able to work
                    if (!NetworkUtil.isSyncNetworkConnectedThrottled()) {
                        // Losing the network mid-run stops all pending workers and fails the run.
                        mError = new NetworkErrorException("Sync Network Not Available");
                        ((ThreadPoolExecutor) mExecutorService).shutdownNow();
                        return onPost((long) -1);
                    }

                    // Raised by interrupt(), by cancellation or by the executor hook after a
                    // sign-in or out-of-space error.
                    if (mInterrupt.get())
                    {
                        ((ThreadPoolExecutor) mExecutorService).shutdownNow();
                        return onPost((long) -1);
                    }
                }
            }
            else if (mDownloadOrDelete == 1/*delete*/)
            {
                // Runs on this thread without the executor, and counts each tile even when its
                // zoom has no data source.
                for (TileZYX tile : queue)
                {
                    TileDataSource tileDataSource = prov.getTileDataSource(tile.z);
                    if (tileDataSource != null)
                        tileDataSource.delete512Tile(tile.x, tile.y, tile.z);
                    mProcessedCount.incrementAndGet();
                    publish(false);
                }
            }
        }

        // Waits for every submitted worker. Each failure's cause overwrites mError, so onPost
        // still reports an error even though the result passed is 1.
        for (Future<?> f : futures)
        {
            try {
                f.get();
            } catch (ExecutionException e) {
                mError = e.getCause();
            } catch (InterruptedException e) {
                mError = e;
            }
        }

        return onPost((long) 1);
    }

    /**
     * Forced calls always notify. Otherwise, at most one notification goes out per 3000 ms across
     * all tasks. It is also called from executor threads through afterExecute.
     */
    public final void publish(boolean force)
    {
        long now = System.currentTimeMillis();

        if (force || (now - sLastPublishProgressTime >= 3000))
        {
            sLastPublishProgressTime = now;
            if (mListener != null)
            {
                mListener.updateProgress(this);
            }
        }
    }

    /**
     * runDownload builds it with (x, y, z), so r holds x and c holds y.
     * HookThreadPoolExecutor.afterExecute reads its result: a Boolean counts as processed, and
     * true also counts as downloaded.
     */
    final class Process512TileCallable implements Callable
    {
        private final CustomCombinedProvider tileProvider;
        final int r, c, z;

        public final Object call() throws Exception
        {
            return tileProvider.getTileNoOp(r, c, z);
        }

        Process512TileCallable(CustomCombinedProvider tileProvider, int r, int c, int z)
        {
            this.tileProvider = tileProvider;
            this.r = r;
            this.c = c;
            this.z = z;
        }
    }

    /**
     * After an interrupt, no listener callback is made at all. Otherwise a result of -1 or any
     * stored error calls errorDownload, and anything else calls finishDownload. The task result is
     * always null.
     */
    private Void onPost(Long result)
    {
        boolean isOk = ! mInterrupt.get();

        if(isOk)
        {
            if (result == -1 || mError != null)
            {
                if (mError != null)
                {
                    new StringBuilder("Download or delete failed."+mError.getMessage());
                }
                if(mListener != null)
                {
                    mListener.errorDownload(this, mError);
                }
            }
            else
            {
                if(mListener != null)
                {
                    mListener.finishDownload(this);
                }
            }
        }

        return null;
    }

    @Override
    public final void onCancelled()
    {
        super.onCancelled();
        // Sets the interrupt flag, so the download loop stops at its next check and onPost stays
        // silent.
        mInterrupt.set(true);
    }

    /**
     * Delivered only while runDownload is registered. Only a purchase for this task's sku lifts
     * the throttle, and it affects later loop iterations.
     */
    @Subscribe(sticky = false)
    public final void onEvent(EventPurchaseComplete ev)
    {
        if (mSku != null && mSku.equals(ev.mSku))
        {
            mIsPurchased = true;
        }
    }
}
