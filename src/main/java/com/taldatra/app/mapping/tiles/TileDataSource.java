/*
 * Fetches 512-pixel map tiles from a URL pattern and stores them either as rows of an SQLite
 * "tiles" table or as files under root/maps/<fn>_tiles/zoom/row/column. The store is chosen by a
 * maintenance state read from shared preferences and refreshed by a listener: NOT_PERFORMED uses
 * only the table, COMPLETED only files, and any other state reads both but writes files. Rows are
 * flipped from the requested y as 2^z - y - 1. Sources with 256-pixel tiles are built from four
 * child tiles fetched in parallel on a shared pool and drawn into one 512 bitmap. Stored tiles can
 * be read back and cropped for deeper zooms, and moveAllTilesToFileSystem empties the table into
 * files and then deletes the database.
 */
package com.taldatra.app.mapping.tiles;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.google.android.gms.maps.model.Tile;
import com.google.common.base.Optional;
import com.taldatra.app.database.MySQLiteHelperTiles;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.loaders.UrlPattern;
import com.taldatra.app.services.download.error.CorruptedDataException;
import com.taldatra.app.services.download.error.LogInToWifiException;
import com.taldatra.app.services.download.error.NetworkTimeoutException;
import com.taldatra.app.services.download.error.NoMemoryException;
import com.taldatra.app.util.Enums.MapMaintenanceState;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class TileDataSource {

	/**
	 * One fixed pool of 40 threads, shared by every instance, runs the GetTileCallable fetches.
	 * Callers block on the returned futures.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(40);
    private static final String[] TILE_DATA_PROJ = { "tile_data" };
    /**
     * Reads only the blob length, so an existence check does not load the tile bytes.
     */
    private static final String[] LEN_TILE_PROJ = { "length(tile_data)" };
    /**
     * Supplies and takes back the 512 canvases, decode Options and output streams. Every get in
     * this class is paired with a return on each exit path that the code takes.
     */
    private static final BitmapPool bitmapPool = BitmapPool.getInstance(); 
    /**
     * Background for opaque sources (alpha 255). greyColor below fills the background for any
     * other alpha.
     */
    private static final int whiteColor = Color.argb(255, 255, 255, 255);
    private static final int greyColor = Color.argb(255, 176, 176, 176);
    
    private final MySQLiteHelperTiles mDbHelper;
    /**
     * Opened only when the state at construction is not COMPLETED; it stays null otherwise.
     */
    public SQLiteDatabase mDatabase;
    public final UrlPattern mUrlPattern;
    /**
     * Tile sources are fetched at most at this zoom as 512 tiles one level up. Requests at or
     * above it are mapped to zoom mMaxZoom256 - 1.
     */
    private final int mMaxZoom256;
    private final int mMinZoom256;

	/**
	 * Created lazily by the first constructor and shared by all instances. The dispatcher caps
	 * in-flight requests at 20 in total and 20 per host.
	 */
	private static OkHttpClient sOkHttpClient = null;
	/**
	 * Read by every store and lookup decision. It is reassigned from the preference listener, so
	 * it can change between calls on the same instance.
	 */
	public MapMaintenanceState mMapMaintenanceState;
    
    TileDataSource(Context context, UrlPattern urlPattern)
            throws SQLException {
        
    	if (sOkHttpClient == null) {

    		Dispatcher dispatcher = new Dispatcher();
    		dispatcher.setMaxRequests(20);
    		dispatcher.setMaxRequestsPerHost(20);

    		sOkHttpClient = new OkHttpClient.Builder()
			.followRedirects(true)
			.followSslRedirects(true)
			.connectTimeout(15, TimeUnit.SECONDS)
			.connectionPool(new ConnectionPool())
			.readTimeout(15, TimeUnit.SECONDS)
			.dispatcher(dispatcher)
			.build();
    	}
    	
    	// The stored int is mapped back to the enum. A missing preference counts as NOT_PERFORMED.
    	mMapMaintenanceState = MapMaintenanceState.findByValue(SP.getDef().getInt("MAP_MAINTENANCE_STATE", MapMaintenanceState.NOT_PERFORMED.mValue));
    	// The database is opened only while tiles may still live in the table. With WAL enabled,
    	// the -shm and -wal files that moveAllTilesToFileSystem deletes sit next to it.
    	if (mMapMaintenanceState != MapMaintenanceState.COMPLETED) {
    		final String root = Mounts.getRoot();
        	final String dbFullPath = root+"/maps/"+urlPattern.mFn;
	        mDbHelper = new MySQLiteHelperTiles(context, dbFullPath);
	        mDbHelper.setWriteAheadLoggingEnabled(true);
	        mDatabase = mDbHelper.getWritableDatabase();
	        mDatabase.enableWriteAheadLogging();
	        mDbHelper.setWriteAheadLoggingEnabled(true);
    	} else {
    		mDbHelper = null;
    	}
    	
        mUrlPattern = urlPattern;
        // A pattern max zoom of 99 is treated as 16.
        if (urlPattern.mMaxZoom == 99) {
        	mMaxZoom256 = 16;
        } else {
        	mMaxZoom256 = urlPattern.mMaxZoom;
        }
        mMinZoom256 = urlPattern.mMinZoom;

        // Keeps mMapMaintenanceState in step with the preference, so a migration started elsewhere
        // switches the store this instance reads and writes.
        mSPListener = new OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals("MAP_MAINTENANCE_STATE")) {
					mMapMaintenanceState = MapMaintenanceState.findByValue(SP.getDef().getInt("MAP_MAINTENANCE_STATE", MapMaintenanceState.NOT_PERFORMED.mValue));
				}
			}
		};
		// The listener is also kept in the field mSPListener.
		SP.getDef().registerOnSharedPreferenceChangeListener(mSPListener);
    }

    private OnSharedPreferenceChangeListener mSPListener;
    
    /**
     * Encodes as PNG through a pooled stream. The bytes are copied out with toByteArray before the
     * stream goes back to the pool, so the result does not share the pooled buffer.
     */
    private static byte[] compressToBytes(Bitmap bm) {
    	final ByteArrayOutputStream stream = bitmapPool.getStream();
	    bm.compress(  CompressFormat.PNG, 90, stream);
	    final byte[] ret = stream.toByteArray();
	    bitmapPool.returnStream(stream);
	    return ret;
    }
    
    /**
     * Reports whether a 512 tile at (x, y, z) is stored, with y in request order. The table is
     * checked unless the state is COMPLETED, and the file tree is checked unless it is
     * NOT_PERFORMED. During a migration either store can answer.
     */
    private boolean does512TileExist(int x, int y, int z) {

    	// the tile may be stored in SQL or in the file system

    	if (mMapMaintenanceState != MapMaintenanceState.COMPLETED) {
    		
    		try {
	            // The row is flipped: at z=3 with y=2 it is 8-2-1=5. A query or cursor failure is
	            // swallowed and counts as not found in the table.
	            final Cursor cursor = mDatabase.query("tiles", LEN_TILE_PROJ,
	                    "zoom_level='" + z + "'" + " AND " +
	                    "tile_column='" + x + "'" + " AND " +
	                    "tile_row='" + ((int) (Math.pow(2, z) - y - 1)) + "'", null, null, null, null);
	
	            try {
	                cursor.moveToFirst();
	                if (cursor.isAfterLast()) {
	                } else {
	                	// A row whose blob has zero length is treated as missing, so it can be
	                	// fetched again.
	                	final int bytes = cursor.getInt(0);
	                	if (bytes > 0) {
	                		return true;
	                	}
	                }
	            } finally {
	                cursor.close();
	            }
    		} catch (Exception e) {}
    	}

        if (mMapMaintenanceState != MapMaintenanceState.NOT_PERFORMED) {
        	
            final String root = Mounts.getRoot();
            // The file layout is zoom/flippedRow/column, the same as in saveTileAsync and
            // moveAllTilesToFileSystem.
            final String fn = root+"/maps/"+mUrlPattern.mFn+"_tiles/"+z+"/"+((int) (Math.pow(2, z) - y - 1))+"/"+x;
            
            final File file = new File(fn);
            if (file.exists()) {
     	    	return true;
     	    }
        }
        
        return false;
    }

    /** Deletes a 512 tile wherever it may be stored: its row in SQL (until all are moved) and its file. */
    public final void delete512Tile(int x, int y, int z) {
        // The flipped row is computed once and used by both stores.
        final String row = String.valueOf((int) Math.pow(2, z) - y - 1);
        // delete from db for anything but completed
        if (mMapMaintenanceState != MapMaintenanceState.COMPLETED) {
            mDatabase.delete("tiles", "zoom_level=? AND tile_column=? AND tile_row=?", new String[]{String.valueOf(z), String.valueOf(x), row});
        }
        // delete from directory for anything but not performed
        if (mMapMaintenanceState != MapMaintenanceState.NOT_PERFORMED) {
            new File(Mounts.getRoot() + "/maps/" + mUrlPattern.mFn + "_tiles/" + z + "/" + row + "/" + x).delete();
        }
    }

    /**
     * Makes sure the 512 tile covering (x, y, zoom) is stored, fetching it if needed. It returns
     * false if the tile already existed and true if a fetch was attempted, even when the server
     * answered with a non-200 code. Errors are reported through the checked exceptions.
     */
    final boolean getTileNoOp(int x, int y, int zoom)
    		throws LogInToWifiException, NetworkTimeoutException, CorruptedDataException, NoMemoryException {
    	
    	final int x512;
    	final int y512;
    	final int zoom512; 
    	// At or above mMaxZoom256 the coordinates are scaled down to zoom mMaxZoom256 - 1. With
    	// max 16 and zoom 17 the factor is 2^(17-16+1)=4, so x=1000 gives x512=250 at zoom 15.
    	if (zoom >= mMaxZoom256) {
    		final double blowUpFactor = Math.pow(2, zoom - mMaxZoom256 + 1);
    		x512 = (int) ((x)/blowUpFactor);
    		y512 = (int) (y/blowUpFactor);
    		zoom512 = mMaxZoom256-1;
    	} else {
    		x512 = x;
    		y512 = y;
    		zoom512 = zoom;
    	}
    	
        boolean ok;

        // check to see if need to download tile
        if (does512TileExist(x512, y512, zoom512)) {
        	ok = false;
        } else {
        	// A 512 source is written straight to storage without decoding. A 256 source is
        	// composed from four children below.
        	if (mUrlPattern.mSize == 512) {

            	Response response;
				try {
                    URL url = mUrlPattern.getUrl(x512, y512, zoom512);
					final Request request = new Request.Builder()
		    		.url(url)
		    		.addHeader("Referer", "http://app.tiles.example")
		    		.build();
					// The call runs synchronously on the calling thread.
					response = sOkHttpClient.newCall(request).execute();

    				// The client follows redirects, so a 200 that arrived after a redirect has a
    				// prior response. It is reported as LogInToWifiException instead of being
    				// stored.
    				if (response.code() == 200 && response.priorResponse() != null) {
    					response.body().close();
    					throw new LogInToWifiException("Sign in to WiFi?");
    				}

    				// Other codes are dropped. Only the body is closed and nothing is stored.
    				if (response.code() != 200) {
	    				response.body().close();
    				} else {
    					
    					if (mUrlPattern.mSize != 512) {
    						throw new IllegalStateException("Unsupported");
    					} else if (mUrlPattern.mSize == 512) {
	    					// Try-with-resources closes both the body and its stream on every
	    					// path, including the NoMemoryException thrown inside.
	    					try (ResponseBody body = response.body(); InputStream is = body.byteStream()) {
    	                    	// 500 MiB is 524,288,000 bytes. If less is free on the root mount,
    	                    	// the tile is not written.
    	                    	int TILE_ALLOWANCE = 500*1024*1024;
    	                        String root = Mounts.getRoot();
    	                        if (Mounts.getBytesAvailableOnMount(root) < TILE_ALLOWANCE) {
    	                            // ran out of storage space
    	                            throw new NoMemoryException("No storage space left.");
    	                        }
    	                        
    	                        // Once a migration has started, new tiles go to files. Only the
    	                        // NOT_PERFORMED state writes into the table.
    	                        if (mMapMaintenanceState != MapMaintenanceState.NOT_PERFORMED) {

    	    	                    String fn = root+"/maps/"+mUrlPattern.mFn+"_tiles/"+zoom512+"/"+ ((int) (Math.pow(2, zoom512) - y512 - 1));
    	    	                    new File(fn).mkdirs();
    	    	                    fn = fn+"/"+x512;
        	                    	// A file write failure is only printed, so the method still
        	                    	// returns true.
        	                    	try {
            	                    	FileOutputStream output = new FileOutputStream(fn);
            	                        IOUtils.copy(is, output);
            	                        output.close();
        	                    	} catch (Exception e) {
        	                    		e.printStackTrace();
        	                    	}
    	                        }
    	                        else {
    	                            ContentValues values = new ContentValues();
    	                            values.put("zoom_level", zoom512);
    	                            values.put("tile_column", x512);
    	                            values.put("tile_row", (int) ((Math.pow(2, zoom512))) - y512 - 1);
    	                            byte[] bytes = IOUtils.toByteArray(is);
					                values.put("tile_data", bytes);
					                mDatabase.insert("tiles", null, values);	    	    						                        
    	                        }
		                    	
	    					}
    					}
    				}
            	} catch (IOException e) {
            		// Any IOException from the request, the body or the insert surfaces as
            		// NetworkTimeoutException.
            		throw new NetworkTimeoutException();
            	}
        	} else if (mUrlPattern.mSize == 256) {

        		// The pooled 512 canvas is pre-filled so that missing quadrants keep the
        		// background colour.
        		final Bitmap mBmpBig = bitmapPool.getBitmap(512);
        		
        	    if (mUrlPattern.mAlpha == 255) {
            		mBmpBig.setHasAlpha(false);
            		mBmpBig.eraseColor(whiteColor);
        	    }
        	    else {
            		mBmpBig.setHasAlpha(false);
            		mBmpBig.eraseColor(greyColor);
        	    }
            	final Canvas canvas = new Canvas(mBmpBig);
        		
        	    final Options options11 = bitmapPool.getOptionsWithStorage(mUrlPattern.mSize);
        	    final Options options12 = bitmapPool.getOptionsWithStorage(mUrlPattern.mSize);
        	    final Options options21 = bitmapPool.getOptionsWithStorage(mUrlPattern.mSize);
        	    final Options options22 = bitmapPool.getOptionsWithStorage(mUrlPattern.mSize);
        	    
        	    // The children at zoom512+1 are (2x,2y), (2x+1,2y), (2x,2y+1) and (2x+1,2y+1).
        	    // They become the top-left, top-right, bottom-left and bottom-right quadrants.
        	    // Each child gets its own pooled Options, because the decodes run at the same
        	    // time.
        	    final List<Future<Optional<Result>>> list = new ArrayList<>();
        	    
            	final Callable<Optional<Result>> worker11 = new GetTileCallable(mUrlPattern, x512*2, y512*2, zoom512+1, options11);
				final Callable<Optional<Result>> worker12 = new GetTileCallable(mUrlPattern, x512*2+1, y512*2, zoom512+1, options12);
				final Callable<Optional<Result>> worker21 = new GetTileCallable(mUrlPattern, x512*2, y512*2+1, zoom512+1, options21);
				final Callable<Optional<Result>> worker22 = new GetTileCallable(mUrlPattern, x512*2+1, y512*2+1, zoom512+1, options22);
				
				// All four are submitted before any get, so the downloads overlap.
				list.add(sExecutor.submit(worker11));
				list.add(sExecutor.submit(worker12));
				list.add(sExecutor.submit(worker21));
				list.add(sExecutor.submit(worker22));
				
				Optional<Result> tile11 = Optional.absent();
				Optional<Result> tile12 = Optional.absent();
				Optional<Result> tile21 = Optional.absent();
				Optional<Result> tile22 = Optional.absent();
            	
				// The futures are awaited in order. An exception from any of them skips all
				// drawing after that point.
				try {
					if (list.get(0) != null && list.get(0).get() != null) {
						tile11 = list.get(0).get();
					}
					if (list.get(1) != null && list.get(1).get() != null) {
						tile12 = list.get(1).get();
					}
					if (list.get(2) != null && list.get(2).get() != null) {
						tile21 = list.get(2).get();
					}
					if (list.get(3) != null && list.get(3).get() != null) {
						tile22 = list.get(3).get();
					}
					
					// A missing child leaves its quadrant as background with "NO DATA" drawn in
					// it. Each Options goes back to the pool right after its bitmap is drawn.
					if (tile11.isPresent()) {
						canvas.drawBitmap(tile11.get().bitmap, 0, 0, null);
					} else {
			    		final Paint p = new Paint();
			    		p.setStyle(Style.STROKE);
			    		p.setTextSize(40);
			    		canvas.drawText("NO DATA", 30, 125, p);
					}
					bitmapPool.returnOptionsWithStorage(options11);
					
					if (tile12.isPresent()) {
						canvas.drawBitmap(tile12.get().bitmap, 256, 0, null);
					} else {
			    		final Paint p = new Paint();
			    		p.setStyle(Style.STROKE);
			    		p.setTextSize(40);
			    		canvas.drawText("NO DATA", 256+30, 125, p);
					}
					bitmapPool.returnOptionsWithStorage(options12);
					
					if (tile21.isPresent()) {
						canvas.drawBitmap(tile21.get().bitmap, 0, 256, null);
					} else {
			    		final Paint p = new Paint();
			    		p.setStyle(Style.STROKE);
			    		p.setTextSize(40);
			    		canvas.drawText("NO DATA", 30, 256+125, p);
					}
					bitmapPool.returnOptionsWithStorage(options21);
					
					if (tile22.isPresent()) {
						canvas.drawBitmap(tile22.get().bitmap, 256, 256, null);
					} else {
			    		final Paint p = new Paint();
			    		p.setStyle(Style.STROKE);
			    		p.setTextSize(40);
			    		canvas.drawText("NO DATA", 256+30, 256+125, p);
					}
					bitmapPool.returnOptionsWithStorage(options22);
					
				} catch (ExecutionException e) {
					// Known failure causes return every pooled object and rethrow as a fresh
					// exception of the same kind. Any other cause falls through to the
					// compose-and-save step below.
					final Throwable t = e.getCause();
					if (t instanceof LogInToWifiException) {
						bitmapPool.returnOptionsWithStorage(options11);
						bitmapPool.returnOptionsWithStorage(options12);
						bitmapPool.returnOptionsWithStorage(options21);
						bitmapPool.returnOptionsWithStorage(options22);
						bitmapPool.returnBitmap(mBmpBig);
						throw new LogInToWifiException();
					} else if (t instanceof NetworkTimeoutException) {
						bitmapPool.returnOptionsWithStorage(options11);
						bitmapPool.returnOptionsWithStorage(options12);
						bitmapPool.returnOptionsWithStorage(options21);
						bitmapPool.returnOptionsWithStorage(options22);
						bitmapPool.returnBitmap(mBmpBig);
						throw new NetworkTimeoutException();
					} else if (t instanceof CorruptedDataException) {
						bitmapPool.returnOptionsWithStorage(options11);
						bitmapPool.returnOptionsWithStorage(options12);
						bitmapPool.returnOptionsWithStorage(options21);
						bitmapPool.returnOptionsWithStorage(options22);
						bitmapPool.returnBitmap(mBmpBig);
						throw new CorruptedDataException();
					} else if (t instanceof IOException) { // something wrong with network?
						bitmapPool.returnOptionsWithStorage(options11);
						bitmapPool.returnOptionsWithStorage(options12);
						bitmapPool.returnOptionsWithStorage(options21);
						bitmapPool.returnOptionsWithStorage(options22);
						bitmapPool.returnBitmap(mBmpBig);
						throw new NetworkTimeoutException();
					}
				} catch (InterruptedException e) {
					// Interruption is only printed, and the canvas as drawn so far is still
					// compressed and saved.
					e.printStackTrace();
				}

				// The composed canvas is encoded before the bitmap goes back to the pool, because
				// the save runs later on another thread.
				final Tile tile = new Tile(512, 512, compressToBytes(mBmpBig));
				saveTileAsync(x512, y512, zoom512, tile);
				
				bitmapPool.returnBitmap(mBmpBig);
        	}

        	ok = true; // we had to fetch tile(s)
        }            

        return ok;
    }

    /**
     * Fetches the 512 tile that holds goodZoom-level data for (x, y, zoom), saves it
     * asynchronously, and returns either the whole tile or the part of it that covers the
     * requested tile. Returns null on any fetch failure, on a missing tile, or on a size other
     * than 256 or 512.
     */
    public final com.google.android.gms.maps.model.Tile download512TileSaveAsyncAndBlowUp(int x, int y, int zoom, int goodZoom) {

    	// zoom is expected to be at least goodZoom. With zoom 18 and goodZoom 17 the factor is 2.
    	final int blowUpFactor = (int) Math.pow(2, zoom - goodZoom);
    	
    	final int x512;
    	final int y512;
    	final int zoom512; 
    	
    	// Example with max 16, zoom 18, goodZoom 17 and x=1003: x/2=501, then
    	// 501/2^(17-16+1)=125.25, truncated to 125, at zoom512=15.
    	if (goodZoom >= mMaxZoom256) {
    		x512 = (int) ((x/blowUpFactor)/Math.pow(2, goodZoom - mMaxZoom256+1));
    		y512 = (int) ((y/blowUpFactor)/Math.pow(2, goodZoom - mMaxZoom256+1));
    		zoom512 = mMaxZoom256-1;
    	} else {
    		x512 = (x/blowUpFactor);
    		y512 = (y/blowUpFactor);
    		zoom512 = goodZoom;
    	}
    	
    	final com.google.android.gms.maps.model.Tile resultTile;
    	
    	final Bitmap mBmpBig = bitmapPool.getBitmap(512);
    	
	    if (mUrlPattern.mAlpha == 255) {
    		mBmpBig.setHasAlpha(false);
    		mBmpBig.eraseColor(whiteColor);
	    }
	    else {
    		mBmpBig.setHasAlpha(false);
    		mBmpBig.eraseColor(greyColor);
	    }
    	
    	final Canvas canvas = new Canvas(mBmpBig);
    	
    	// A 512 source is fetched as raw bytes in one call.
    	if (mUrlPattern.mSize == 512) {
    		
		    final Options options11 = bitmapPool.getOptionsWithStorage(mUrlPattern.mSize);
    	    
        	final Callable<Optional<Result>> worker11 = new GetTileCallable(mUrlPattern, x512, y512, zoom512, options11);
        	
        	// The call blocks on the future. Any failure returns the pooled objects and gives
        	// null.
        	final Future<Optional<Result>> res = sExecutor.submit(worker11);
			
			Optional<Result> result = Optional.absent();
        	
			try {
				if (res.get() != null) {
					result = res.get();
				}
			} catch (ExecutionException | InterruptedException e) {
				bitmapPool.returnOptionsWithStorage(options11);
				bitmapPool.returnBitmap(mBmpBig);
				return null;
			}
			
			if (result.isPresent()) {
				
				// The raw bytes are saved as fetched, without re-encoding.
				Tile tile = new com.google.android.gms.maps.model.Tile(512, 512, result.get().pngbytes);
				saveTileAsync(x512, y512, zoom512, tile);
			
				bitmapPool.returnOptionsWithStorage(options11);

            	// The fetched tile is returned unchanged only when no zoom-in is requested and
            	// goodZoom is below the cap.
            	if (blowUpFactor == 1 && goodZoom < mMaxZoom256) {
            		
                	bitmapPool.returnBitmap(mBmpBig);
            		
					resultTile = tile;
					
            	} else {

	    	    	// This is the total scale from zoom512 to the requested zoom. In the example,
	    	    	// 2^(18-15)=8 and xReminder=1003-125*8=3.
	    	    	final int blowUpFactorMax = (int) Math.pow(2, zoom - zoom512);
	
	    			final int xReminder = (x-(x512*blowUpFactorMax));
	    			final int yReminder = (y-(y512*blowUpFactorMax));
	    			// A decode failure is swallowed, so the crop is taken from the plain
	    			// background.
	    			try {
						Bitmap b11 = BitmapFactory.decodeByteArray(result.get().pngbytes, 0, result.get().pngbytes.length);
						canvas.drawBitmap(b11, 0, 0, null);					
	    			}
	    			catch (Throwable e) {}
					
	            	// Each requested tile covers 512/8=64 pixels of the canvas. For xReminder 3
	            	// the crop starts at x 3*64=192 and is 64 pixels wide, and the returned Tile
	            	// reports that size.
	            	final Bitmap cropbm = Bitmap.createBitmap(mBmpBig, (xReminder*(512)/blowUpFactorMax), (yReminder*(512)/blowUpFactorMax), 
	            			(512)/blowUpFactorMax, (512)/blowUpFactorMax);
	            	final Tile tileZoomed = new com.google.android.gms.maps.model.Tile(512/blowUpFactorMax, 512/blowUpFactorMax, compressToBytes(cropbm));
	    			
	            	bitmapPool.returnBitmap(mBmpBig);
					
					resultTile = tileZoomed;
            	}
			} else {
				bitmapPool.returnOptionsWithStorage(options11);
				bitmapPool.returnBitmap(mBmpBig);
				return null;
			}
		
		} else if (mUrlPattern.mSize == 256) {
    	    // Same four-child composition as in getTileNoOp. Here any failure or interruption
    	    // returns the pooled objects and gives null instead of throwing.
    	    final Options options11 = bitmapPool.getOptionsWithStorage(mUrlPattern.mSize);
    	    final Options options12 = bitmapPool.getOptionsWithStorage(mUrlPattern.mSize);
    	    final Options options21 = bitmapPool.getOptionsWithStorage(mUrlPattern.mSize);
    	    final Options options22 = bitmapPool.getOptionsWithStorage(mUrlPattern.mSize);
    	    
    	    final List<Future<Optional<Result>>> list = new ArrayList<>();
    	    
        	final Callable<Optional<Result>> worker11 = new GetTileCallable(mUrlPattern, x512*2, y512*2, zoom512+1, options11);
			final Callable<Optional<Result>> worker12 = new GetTileCallable(mUrlPattern, x512*2+1, y512*2, zoom512+1, options12);
			final Callable<Optional<Result>> worker21 = new GetTileCallable(mUrlPattern, x512*2, y512*2+1, zoom512+1, options21);
			final Callable<Optional<Result>> worker22 = new GetTileCallable(mUrlPattern, x512*2+1, y512*2+1, zoom512+1, options22);
			
			list.add(sExecutor.submit(worker11));
			list.add(sExecutor.submit(worker12));
			list.add(sExecutor.submit(worker21));
			list.add(sExecutor.submit(worker22));
			
			Optional<Result> tile11 = Optional.absent();
			Optional<Result> tile12 = Optional.absent();
			Optional<Result> tile21 = Optional.absent();
			Optional<Result> tile22 = Optional.absent();
    	    
			try {
				
				if (list.get(0) != null && list.get(0).get() != null) {
					tile11 = list.get(0).get();
				}
				if (list.get(1) != null && list.get(1).get() != null) {
					tile12 = list.get(1).get();
				}
				if (list.get(2) != null && list.get(2).get() != null) {
					tile21 = list.get(2).get();
				}
				if (list.get(3) != null && list.get(3).get() != null) {
					tile22 = list.get(3).get();
				}
				
				if (tile11.isPresent()) {
					canvas.drawBitmap(tile11.get().bitmap, 0, 0, null);
				} else {
		    		final Paint p = new Paint();
		    		p.setStyle(Style.STROKE);
		    		p.setTextSize(40);
		    		canvas.drawText("NO DATA", 30, 125, p);
				}
				bitmapPool.returnOptionsWithStorage(options11);
				
				if (tile12.isPresent()) {
					canvas.drawBitmap(tile12.get().bitmap, 256, 0, null);
				} else {
		    		final Paint p = new Paint();
		    		p.setStyle(Style.STROKE);
		    		p.setTextSize(40);
		    		canvas.drawText("NO DATA", 256+30, 125, p);
				}
				bitmapPool.returnOptionsWithStorage(options12);
				
				if (tile21.isPresent()) {
					canvas.drawBitmap(tile21.get().bitmap, 0, 256, null);
				} else {
		    		final Paint p = new Paint();
		    		p.setStyle(Style.STROKE);
		    		p.setTextSize(40);
		    		canvas.drawText("NO DATA", 30, 256+125, p);
				}
				bitmapPool.returnOptionsWithStorage(options21);
				
				if (tile22.isPresent()) {
					canvas.drawBitmap(tile22.get().bitmap, 256, 256, null);
				} else {
		    		final Paint p = new Paint();
		    		p.setStyle(Style.STROKE);
		    		p.setTextSize(40);
		    		canvas.drawText("NO DATA", 256+30, 256+125, p);
				}
				bitmapPool.returnOptionsWithStorage(options22);


			} catch (ExecutionException | InterruptedException e) {
				bitmapPool.returnOptionsWithStorage(options11);
				bitmapPool.returnOptionsWithStorage(options12);
				bitmapPool.returnOptionsWithStorage(options21);
				bitmapPool.returnOptionsWithStorage(options22);
				bitmapPool.returnBitmap(mBmpBig);
				return null;
			}

			final ByteArrayOutputStream stream = bitmapPool.getStream();

			// The composed 512 tile is saved whole, whatever part of it is returned.
			final com.google.android.gms.maps.model.Tile tile = new com.google.android.gms.maps.model.Tile(512, 512, compressToBytes(mBmpBig));
			saveTileAsync(x512, y512, zoom512, tile);

        	// Here the test is on the requested zoom rather than on goodZoom as in the 512 branch.
        	if (blowUpFactor == 1 && zoom < mMaxZoom256) {
        		
            	bitmapPool.returnBitmap(mBmpBig);
            	bitmapPool.returnStream(stream);
				resultTile = tile;
				
        	} else {
    	    	// The crop works as in the 512 branch: the remainder within the 2^(zoom-zoom512)
    	    	// grid picks a 512/factor pixel square.
    	    	final int blowUpFactorMax = (int) Math.pow(2, zoom - zoom512);
    			final int xReminder = (x-(x512*blowUpFactorMax));
    			final int yReminder = (y-(y512*blowUpFactorMax));
            	final Bitmap cropbm = Bitmap.createBitmap(mBmpBig, (xReminder*(512)/blowUpFactorMax), (yReminder*(512)/blowUpFactorMax), 
            			(512)/blowUpFactorMax, (512)/blowUpFactorMax);
            	final com.google.android.gms.maps.model.Tile tileZoomed = new com.google.android.gms.maps.model.Tile(512/blowUpFactorMax, 512/blowUpFactorMax, compressToBytes(cropbm));
    			
            	bitmapPool.returnBitmap(mBmpBig);
            	bitmapPool.returnStream(stream);
            	
				resultTile = tileZoomed;
        	}
        	
    	} else {
    		// Any other source size gives null, and mBmpBig is not returned to the pool on this
    		// path.
    		resultTile = null;
    	}
    	
		return resultTile;
	}

    /**
     * Queues an encoded 512 tile (y in request order) to be written on the TILE_DB_WRITER thread
     * group, so the caller does not wait for storage.
     */
    private void saveTileAsync(final int x, final int y, final int zoom, final Tile tile) {

    	// Parameter holder passed to the task as its single argument.
    	final class TileData {
    		int x;
    		int y;
    		int zoom;
    		com.google.android.gms.maps.model.Tile tile;
    	}

    	final TileData tileData = new TileData();
		tileData.zoom = zoom;
		tileData.x = x;
		tileData.y = y;
		tileData.tile = tile;

    	final class SaveTile extends ThreadPoolAsyncTask<TileData, Void, Void> {

			@Override
			protected Void doInBackground(TileData... aParams) {

				final TileData data = aParams[0]; 
		        // 450 MiB is 471,859,200 bytes. Below that, the write is skipped without any
		        // signal.
		        long TILE_ALLOWANCE = 50*1024*1024 + 400*1024*1024;

				final String root = Mounts.getRoot();

				if (Mounts.getBytesAvailableOnMount(root) < TILE_ALLOWANCE) {
		            // too low on space to fetch more data
		        } else {

		        	// The state is read when the task runs, not when it was queued. A tile queued
		        	// before a migration starts may therefore go to files.
		        	if (mMapMaintenanceState == MapMaintenanceState.NOT_PERFORMED) {
			            final ContentValues values = new ContentValues();
			            values.put("zoom_level", data.zoom);
			            values.put("tile_column", data.x);
			            values.put("tile_row", ((int) (Math.pow(2, data.zoom) - data.y - 1)));
			            values.put("tile_data", data.tile.data);
						mDatabase.insert("tiles", null, values);		
					}
		        	else {
            	        // The path is built the same way as the file writes in getTileNoOp, so the
            	        // existence checks and reads find it.
            	        String fn = root+"/maps/"+mUrlPattern.mFn+"_tiles/"+data.zoom+"/"+ ((int) (Math.pow(2, data.zoom) - data.y - 1));
            	        new File(fn).mkdirs();
            	        fn = fn+"/"+data.x;
                    	try {
                        	FileOutputStream output = new FileOutputStream(fn);
              				output.write(data.tile.data);
                            output.close();
                    	} catch (Exception e) {
                    		e.printStackTrace();
                    	}
		        	}
		        }
		        return null;
			}

    	}

    	final SaveTile task = new SaveTile();
    	// If the thread group refuses the task, the tile is dropped. A later getTileNoOp finds it
    	// missing and fetches it again.
    	try {
    		task.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.TILE_DB_WRITER, tileData);
    	} catch (RejectedExecutionException e) {
    		// the tile is not saved
    	}
    }
    
    // returns if successful or not
    public final boolean moveAllTilesToFileSystem() {
    	// Moves tiles from the table into the file tree one row at a time. It returns true only
    	// when the table is empty and the database files have been removed, and false on the first
    	// row it cannot write or on any exception. Rows already moved stay moved, so a later call
    	// resumes where this one stopped.
    	try {
    		final String root = Mounts.getRoot();
    		final String tilesPathFs = root+"/maps/";

    		// move tiles one at a time from the database into the file system
	    	while (true) {
	    		int zoom = 0;
	    		int row = 0;
	    		int column = 0;
	    		boolean written = false;
	    		// LIMIT 1 keeps only one blob in memory per pass. Because each written row is
	    		// deleted, the next pass reads a new row.
	    		final Cursor cursor = mDatabase.rawQuery("SELECT zoom_level, tile_row, tile_column, tile_data FROM tiles LIMIT 1", null);
	    		try {
	    	        if (cursor != null) {
	    	            // An empty table ends the loop and leads to the database deletion below.
	    	            if (cursor.getCount() == 0) {
	    	            	// seems done
	    	            	break;
	    	            }
	    	            // Columns are read by position in the SELECT order: zoom, row, column,
	    	            // data. The row here is already flipped, so it is used in the path as is.
	    	            if (cursor.moveToFirst()){
			    			zoom = cursor.getInt(0);
			    			column = cursor.getInt(2);
			    			row = cursor.getInt(1);
			    			final byte[] data = cursor.getBlob(3);
	    	            	
			    			final String fn = tilesPathFs+mUrlPattern.mFn+"_tiles/"+zoom+"/"+row;
			    			new File(fn).mkdirs();
			    			try {
			                	FileOutputStream output = new FileOutputStream(fn+"/"+column);
			      				output.write(data);
			                    output.close();
			                    written = true;
			            	} catch (Exception e) {
			            		e.printStackTrace();
			            	}
	    	            }
	    	            else {
	    	            	return false;
	    	            }
	    	        }
	    		} finally {
    	            if (cursor != null){
    	            	cursor.close();
    	            }
	    		}

	    		// a tile that could not be written stops the move
	    		if (!written) {
	    			// The row is deleted only after its file write succeeded, so no tile exists
	    			// only in memory.
	    			return false;
	    		}

    			// Only the row just written is deleted, matched on its full key.
    			mDatabase.execSQL("DELETE FROM tiles WHERE zoom_level=? AND tile_row=? AND tile_column=? ", new String[] {String.valueOf(zoom), String.valueOf(row), String.valueOf(column)});

                // Below 50 MiB free, the database is vacuumed after each delete to give back the
                // space freed by the moved rows.
                if (Mounts.getBytesAvailableOnMount(root) < 50*1024*1024) {
    				mDatabase.execSQL("VACUUM");
                }
	    	}
	    	
	    	// attempt to close and delete database file in root
	    	try {
	    		// The helper is closed before the files are deleted, so the deleted files are not
	    		// still open in this process.
	    		if (mDbHelper != null) {
	    			mDbHelper.close();
	    		}
		    	// Failures while closing or deleting are ignored, and the method still returns
		    	// true.
		    	final String fn = mDatabase.getPath();
		    	// delete the database file together with its WAL files
		    	new File(fn).delete();
		    	new File(fn+"-shm").delete();
		    	new File(fn+"-wal").delete();
	    	} catch (Exception e) {
		    	e.toString();
	    	}

	    	return true;
    	} catch (Exception e) {
    		e.toString();
    		return false;
    	}
    	
    }
    
    /**
     * Returns a stored tile for (x, y, zoom) using data saved at cachedZoom, cropped when zoom is
     * deeper, or null if neither store yields one. It never fetches.
     */
    public final com.google.android.gms.maps.model.Tile getTileWithBlowupOrNull(final int x, final int y, final int zoom, final int cachedZoom) {

    	// Example: zoom 5 and cachedZoom 3 give factor 4.
    	final int blowUpFactor = (int) Math.pow(2, zoom - cachedZoom);

    	// With x=13 and y=9: x2=13/4=3, and y2=8-(9/4)-1=5 as the flipped row.
    	final int x2 = (x/blowUpFactor);
    	final int y2 = (int) (Math.pow(2, cachedZoom) - (y/blowUpFactor) - 1);
		
    	// The table is tried first unless the state is COMPLETED. Files are tried unless it is
    	// NOT_PERFORMED, and only if the table produced nothing.
    	if (mMapMaintenanceState != MapMaintenanceState.COMPLETED) {

            final String query = "SELECT tile_data FROM tiles WHERE zoom_level=" + cachedZoom + " AND tile_column=" + x2 + " AND tile_row=" + y2;
            
            final Cursor cursor = mDatabase.rawQuery(query, new String[] {} );
            try {
                if (cursor.moveToFirst()) {
	            	final byte[] bBytes = cursor.getBlob(0);
	            	if (bBytes.length > 0) {
	            		
	            		// With no zoom-in, the blob is returned as a copy, so the Tile does not
	            		// keep the cursor's array.
	            		if (blowUpFactor == 1) {
	            			final byte[] ba = new byte[bBytes.length];
	            		    System.arraycopy(bBytes, 0, ba, 0, bBytes.length);
	            		    final com.google.android.gms.maps.model.Tile tile = new com.google.android.gms.maps.model.Tile(512, 512, ba);
	            		    return tile;
	            		}
	            		
		    	    	// In the example, xReminder=13-12=1 and yReminder=9-8=1 in request order.
		    	    	// The crop starts at (128, 128) and is 128 pixels square, from 512/4.
		    	    	final int xReminder = x - x2*blowUpFactor;
		    	    	final int yReminder = y - (y/blowUpFactor)*blowUpFactor;

	        	    	final Options options = bitmapPool.getOptions();
		    	    	
	                	try {
		            		final Bitmap bmp = BitmapFactory.decodeByteArray(bBytes, 0, bBytes.length, null);
		            		// A decode or crop failure is printed, and the lookup falls through to
		            		// the file store when the state allows.
		            		final Bitmap cropbm = Bitmap.createBitmap(bmp, (xReminder*(512)/blowUpFactor), (yReminder*(512)/blowUpFactor), 
		            				(512)/blowUpFactor, (512)/blowUpFactor);
				    		final com.google.android.gms.maps.model.Tile tile = new com.google.android.gms.maps.model.Tile(512/blowUpFactor, 512/blowUpFactor, compressToBytes(cropbm));
				    		bitmapPool.returnOptions(options);
				    		return tile;
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                	}
	            	}
                }
            } finally {
            	cursor.close();
            }
    	}
    	
    	if (mMapMaintenanceState != MapMaintenanceState.NOT_PERFORMED) {
            final String root = Mounts.getRoot();
            // The path is built from the flipped row y2 and column x2, the same scheme used when
            // saving.
            final String fn = root+"/maps/"+mUrlPattern.mFn+"_tiles/"+cachedZoom+"/"+y2+"/"+x2;
            
            final File file = new File(fn);
            if (file.exists()) {
            	try {
                	
					byte[] bBytes = FileUtils.readFileToByteArray(file);
            		
	            	if (bBytes.length > 0) {
	            		
	            		// The file bytes are returned as read, with no copy.
	            		if (blowUpFactor == 1) {
	            		    final com.google.android.gms.maps.model.Tile tile = new com.google.android.gms.maps.model.Tile(512, 512, bBytes);
	            		    return tile;
	            		}

		    	    	// The remainders and crop match the table branch above.
		    	    	final int xReminder = x - x2*blowUpFactor;
		    	    	final int yReminder = y - (y/blowUpFactor)*blowUpFactor;

	                    final Options options = bitmapPool.getOptions();
				
		        	    try {
		            		final Bitmap bmp = BitmapFactory.decodeByteArray(bBytes, 0, bBytes.length, null);			            		
		            		final Bitmap cropbm = Bitmap.createBitmap(bmp, (xReminder*(512)/blowUpFactor), (yReminder*(512)/blowUpFactor), 
		            				(512)/blowUpFactor, (512)/blowUpFactor);
				    		final com.google.android.gms.maps.model.Tile tile = new com.google.android.gms.maps.model.Tile(512/blowUpFactor, 512/blowUpFactor, compressToBytes(cropbm));
				    		bitmapPool.returnOptions(options);
				    		return tile;
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                	}
	            	}
                	
            	} catch (IOException e) {
            		e.printStackTrace();
            	}

            }
    	}

    	// Null means nothing usable was found, for example a missing file, empty data or a failed
    	// decode.
    	return null;
    }
    
    /**
     * Fetches one tile from the pattern at the given coordinates and, for 256 sources, decodes it
     * into the supplied pooled Options. Runs on sExecutor, and checked exceptions reach the caller
     * wrapped in ExecutionException.
     */
    private final class GetTileCallable implements Callable<Optional<Result>> {
    	private final UrlPattern urlPattern;
    	private final int x;
    	private final int y;
    	private final int zoom;
    	private final Options options;
    	
    	/**
    	 * The Callable entry point just delegates to fetch, so its exceptions pass unchanged into
    	 * the future.
    	 */
    	@Override
    	public Optional<Result> call() throws Exception {
    		return fetch();
    	}
    	
    	GetTileCallable(UrlPattern pattern, int ax, int ay, int azoom, Options o) {
    		urlPattern = pattern;
    		x = ax;
    		y = ay;
    		zoom = azoom;
    		options = o;
    	}
    	
    	/**
    	 * Returns absent for a non-200 response or an unsupported size. Returns a Result holding
    	 * either a decoded bitmap (256) or raw bytes (512).
    	 */
    	private Optional<Result> fetch() throws LogInToWifiException, NetworkTimeoutException, CorruptedDataException, IOException {

			Optional<Result> result = Optional.absent();

	    	URL url = urlPattern.getUrl(x, y, zoom);
			// Unlike the direct 512 download in getTileNoOp, this request asks the server to close
			// the connection and sends no Referer.
			final Request request = new Request.Builder()
    		.url(url)
				.addHeader("Connection", "Close")
    		.build();

			final Response response = sOkHttpClient.newCall(request).execute();

			// A redirected 200 is treated the same way as in getTileNoOp.
			if (response.code() == 200 && response.priorResponse() != null) {
				response.body().close();
				throw new LogInToWifiException("Sign in to WiFi?");
			} else if (response.code() != 200) {
				// Non-200 answers close the body and give absent, which the composer draws as "NO
				// DATA".
				response.body().close();
			} else if (urlPattern.mSize == 256) {
				// The body and stream are closed by try-with-resources even when one of the
				// exceptions below is thrown.
				try (ResponseBody body = response.body(); InputStream is = body.byteStream()) {
					Bitmap b = null;
                	try {
	            		// The pooled Options decide the decode settings. The same Options object
	            		// is kept in the Result.
	            		b = BitmapFactory.decodeStream(is, null, options);
                	} catch (Throwable e) { 
                		// Only a throwable caused by a socket timeout becomes
                		// NetworkTimeoutException. Any other decode failure leaves b null.
                		if (e.getCause() instanceof SocketTimeoutException) {
	                    	throw new NetworkTimeoutException();
                		}
                	}
            		// A null bitmap, whether from a failed decode or from data BitmapFactory
            		// cannot read, is reported as CorruptedDataException.
            		if (b == null) {
            			throw new CorruptedDataException("Corrupted tile - Network problem?");
            		} else {
            			final Result r = new Result();
            			r.bitmap = b;
            			r.options = options;
            			result = Optional.of(r);
            		}
				}
			} else if (urlPattern.mSize == 512) {
            	// 512 tiles are kept as undecoded bytes. The caller stores them or decodes them
            	// itself.
            	try (ResponseBody body = response.body(); InputStream is = body.byteStream()) {
        			final Result r = new Result();
                	r.pngbytes = IOUtils.toByteArray(is);
        			r.options = options;
        			result = Optional.of(r);
				}
			}
    		return result;
    	}
    }

    /**
     * Carrier for one fetch result: only bitmap or only pngbytes is set, depending on the source
     * size.
     */
    private final class Result {
    	Bitmap bitmap;
    	byte[] pngbytes;
    	Options options;
    }

}
