package com.taldatra.app.mapping.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * A thread-safe class which provides re-usable Bitmap objects.
 * 
 */
public final class BitmapPool {
    /**
     * One eagerly created instance shared by the whole process; every public-facing method
     * synchronizes on it, so all pools share a single lock.
     */
    private static final BitmapPool INSTANCE = new BitmapPool();
    /**
     * Bitmaps are pooled by side length: 256 and 512 have their own deques, and any other size
     * goes to the thumbs deque. The 50 is only an initial capacity; pools are trimmed back to 50
     * when items are taken, so they can grow past it between calls.
     */
    private final Deque<Bitmap> bitmapPoolThumbs = new ArrayDeque<Bitmap>(50);
    private final Deque<Bitmap> bitmapPoolSmall = new ArrayDeque<Bitmap>(50);
    private final Deque<Bitmap> bitmapPoolLarge = new ArrayDeque<Bitmap>(50);
    private final Deque<ByteArrayOutputStream> streamPool;
    private final Deque<Options> optionsPool;
    // Temporary storage for Bitmap decoding when using a pool
    private final Deque<byte[]> tempStoragePool;

    private BitmapPool() {
        streamPool = new ArrayDeque<ByteArrayOutputStream>(50);
        optionsPool = new ArrayDeque<Options>(50);
        tempStoragePool = new ArrayDeque<byte[]>(50);
    }

    /**
     * Returns the only instance of this class.
     * 
     * @return an instance of BitmapPool
     */
    public static BitmapPool getInstance() {
        return INSTANCE;
    }

    /*
     * ============================================================== Options
     * ==============================================================
     */

    /**
     * Returns Bitmap Options to the pool which were otained with
     * {@link #getOptionsWithStorage}.
     * 
     * @param options the Options to return
     */
    final synchronized void returnOptionsWithStorage(Options options) {
        // returnBitmap reads the width of inBitmap, so this variant needs Options that still carry
        // a bitmap; use returnOptions for Options from getOptions.
        returnBitmap(options.inBitmap);
        returnTempStorage(options.inTempStorage);
        // Clear the references before pooling so an idle Options does not point at a bitmap or
        // buffer that another caller may already have taken from its own pool.
        options.inBitmap = null;
        options.inTempStorage = null;
        // Guards against pooling the same Options twice, which would let two callers pop and share
        // one object. The check is a linear scan of the deque.
        if (!optionsPool.contains(options)) optionsPool.push(options);
    }

    /**
     * Returns Bitmap Options to the pool which were obtained with
     * {@link #getOptions}.
     * 
     * @param options the Options to return
     */
    final synchronized void returnOptions(Options options) {
        // Unlike returnOptionsWithStorage, any inBitmap is dropped rather than pooled.
        returnTempStorage(options.inTempStorage);
        options.inBitmap = null;
        options.inTempStorage = null;
        if (!optionsPool.contains(options)) optionsPool.push(options);
    }

    /**
     * Retrieves a pooled Options object with a pooled Bitmap of the given
     * size assigned to <code>inBitmap</code> and an allocated byte[]
     * <code>inTempStorage</code>.
     * 
     * @param size the side length of the Bitmap to assign, in pixels.
     * 
     * @return a {@link Options} object for decoding into a re-used Bitmap
     */
    final synchronized Options getOptionsWithStorage(int size) {
        // Seeding an empty pool guarantees the pop below succeeds. Otherwise the pool is trimmed
        // to 50 from the tail, where the least recently returned entries sit, because push adds to
        // the head.
        if (optionsPool.isEmpty()) {
            optionsPool.add(new Options());
        } else {
            while (optionsPool.size() > 50) {
                optionsPool.removeLast();
            }
        }
        Options ret = optionsPool.pop();
        // A size of 256 or 512 is served from its dedicated pool; any other size is served from
        // the thumbs pool.
        ret.inBitmap = getBitmap(size);
        ret.inTempStorage = getTempStorage();
        return ret;
    }

    /**
     * Retrieves a pooled Options object without a Bitmap assigned and with
     * an allocated byte[] <code>inTempStorage</code>.
     * 
     * @return a {@link Options} object for decoding
     */
    final synchronized Options getOptions() {
        if (optionsPool.isEmpty()) {
            optionsPool.add(new Options());
        } else {
            while (optionsPool.size() > 50) {
                optionsPool.removeLast();
            }
        }
        Options ret = optionsPool.pop();
        ret.inTempStorage = getTempStorage();
        return ret;
    }

    /**
     * Returns a byte[] for use in
     * {@link Options#inTempStorage}.
     * The array need not be cleared prior to returning it to the pool.
     * 
     * @return a byte[] for use with BitmapFactory.decodeStream.
     */
    private byte[] getTempStorage() {
        // Not synchronized itself; it is only called from synchronized methods that already hold
        // the instance lock.
        byte[] ret;
        if (tempStoragePool.isEmpty()) {
            // Allocate a new 16 KiB buffer.
            ret = new byte[Math.max(16384, 16384)];
        } else {
            // Pick an array from the pool which is larger than the minimum
            // buffer size (the last match wins).
            ret = null;
            for (byte[] t : tempStoragePool) {
                if (t.length > 16384) {
                    ret = t;
                }
            }
            if (ret == null) {
                // Allocate a new array if there wasn't one in the pool larger
                // than the minimum buffer size.
                ret = new byte[Math.max(16384, 16384)];
            }
            // The iterator starts at the head, so the most recently returned arrays are removed
            // first. The array being handed out is skipped so it survives the trim.
            if (tempStoragePool.size() > 50) {
                // Trim the pool, keeping the array being handed out.
                Iterator<byte[]> it = tempStoragePool.iterator();
                while (it.hasNext() && tempStoragePool.size() > 50) {
                    byte[] test = it.next();
                    if (test != ret) it.remove();
                }
            }
        }
        return ret;
    }

    /**
     * Returns a byte[] previously retrieved with {@link #getTempStorage}.
     * 
     * @param tempStorage a byte[] previously retrieved with
     *            {@link #getTempStorage}.
     */
    private synchronized void returnTempStorage(byte[] tempStorage) {
        // ArrayDeque rejects null, so a null buffer throws here; Options from getOptions always
        // carry a non-null one.
        if (!tempStoragePool.contains(tempStorage))
            tempStoragePool.push(tempStorage);
    }

    /*
     * ======================================================================
     * Streams
     * ======================================================================
     */

    /**
     * Borrows a ByteArrayOutputStream from the pool for temporary use.
     * 
     * @return a ByteArrayOutputStream, suitable for storing PNG encoded bytes
     * @see #returnStream(ByteArrayOutputStream)
     */
    final synchronized ByteArrayOutputStream getStream() {
        // A new stream starts at 2 * 256 * 4 = 2048 bytes and grows as PNG data is written.
        ByteArrayOutputStream stream;
        if (streamPool.isEmpty()) {
            // Return a new stream
            stream = new ByteArrayOutputStream(2 * 256 * 4);
        } else {
            while (streamPool.size() > 50) {
                streamPool.removeLast();
            }
            stream = streamPool.pop();
        }
        return stream;
    }

    /**
     * Returns an existing ByteArrayOutputStream to the pool.
     * 
     * @param stream the ByteArrayOutputStream to return.
     */
    final synchronized void returnStream(ByteArrayOutputStream stream) {
        // reset keeps the grown backing array and only rewinds the count, so a reused stream
        // avoids reallocating. There is no duplicate check, so each stream must be returned only
        // once.
        stream.reset();
        streamPool.push(stream);
    }

    /*
     * ======================================================================
     * Bitmaps
     * ======================================================================
     */

    /**
     * Borrows a Bitmap from the pool for temporary use.
     * The Bitmap must be returned via {@link #returnBitmap(Bitmap)} when no
     * longer needed.
     * 
     * @param size the number of pixels in each side of the requested (square)
     *            bitmap.
     * @return a square ARGB_8888 Bitmap of the requested size
     */
    public final synchronized Bitmap getBitmap(int size) {
        // Pooled bitmaps are handed out with the pixels of their last use; callers must overwrite
        // or clear them.
        Bitmap ret;
        if (size == 256) {
            if (bitmapPoolSmall.isEmpty()) {
                // Create a new Bitmap with default options (ARGB_8888)
                ret = Bitmap.createBitmap(256, 256,
                        Bitmap.Config.ARGB_8888);
            } else {
                while (bitmapPoolSmall.size() > 50) {
                    bitmapPoolSmall.removeLast();
                }
                ret = bitmapPoolSmall.pop();
            }
        } else if (size == 512) {
            if (bitmapPoolLarge.isEmpty()) {
                // Create a new Bitmap with default options (ARGB_8888)
                ret = Bitmap.createBitmap(512, 512,
                        Bitmap.Config.ARGB_8888);
            } else {
                while (bitmapPoolLarge.size() > 50) {
                    bitmapPoolLarge.removeLast();
                }
                ret = bitmapPoolLarge.pop();
            }
        } else {
            // Find an existing Bitmap of the requested size, or create a new
            // one if none exists.
            if (bitmapPoolThumbs.isEmpty()) {
                ret = Bitmap.createBitmap(size, size,
                        Bitmap.Config.ARGB_8888);
            } else {
                ret = null;
                // Trim the pool, keeping a trimmed Bitmap of matching size
                while (bitmapPoolThumbs.size() > 50) {
                    Bitmap b = bitmapPoolThumbs.removeLast();
                    if (b.getWidth() == size && b.getHeight() == size) {
                        ret = b;
                    }
                }
                if (ret == null) {
                    // Look for a matching Bitmap in the remaining pool.
                    for (Bitmap b : bitmapPoolThumbs) {
                        if (b.getWidth() == size && b.getHeight() == size) {
                            // Removing while iterating is only valid because the loop breaks
                            // immediately afterwards; continuing would throw
                            // ConcurrentModificationException.
                            bitmapPoolThumbs.removeFirstOccurrence(b);
                            ret = b;
                            break;
                        }

                    }
                    if (ret == null) {
                        ret = Bitmap.createBitmap(size, size,
                                Bitmap.Config.ARGB_8888);
                    }
                }

            }
        }

        return ret;
    }

    /**
     * Returns an existing Bitmap to the pool.
     * 
     * @param bitmap the Bitmap to return.
     */
    final synchronized void returnBitmap(Bitmap bitmap) {
        // The pool is chosen by width alone, so only square bitmaps should be returned; a
        // non-square bitmap 256 wide would later be served as a 256x256 one.
        if (bitmap.getWidth() == 256) {
            if (!bitmapPoolSmall.contains(bitmap))
                bitmapPoolSmall.push(bitmap);
        } else if (bitmap.getWidth() == 512) {
            if (!bitmapPoolLarge.contains(bitmap))
                bitmapPoolLarge.push(bitmap);
        } else {
            if (!bitmapPoolThumbs.contains(bitmap))
                bitmapPoolThumbs.push(bitmap);
        }
    }
}
