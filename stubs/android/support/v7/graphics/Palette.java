// Stand-in for support palette-v7's Palette (not served here): counts the bitmap's pixels in
// coarse colour buckets, off the main thread, and picks for each Target the bucket in its
// lightness and saturation range that is closest to it and most common.
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.SparseIntArray;

public final class Palette {
    private final SparseIntArray population;

    private Palette(SparseIntArray population) {
        this.population = population;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    /** The colour found for the target, or defaultColor when none of the bitmap's colours fits it. */
    public int getColorForTarget(Target target, int defaultColor) {
        // Scores afresh on every call and, unlike the library, never skips a colour that another
        // exclusive target has already taken.
        int best = defaultColor;
        float bestScore = -1f;
        float[] hsl = new float[3];
        int total = 0;
        for (int i = 0; i < population.size(); i++) {
            total += population.valueAt(i);
        }
        for (int i = 0; i < population.size(); i++) {
            int rgb = population.keyAt(i);
            toHsl(rgb, hsl);
            if (hsl[1] < target.minSaturation || hsl[1] > target.maxSaturation
                    || hsl[2] < target.minLightness || hsl[2] > target.maxLightness) {
                continue;
            }
            // The population term divides by all counted pixels, where the library divides by the
            // count of the most common colour.
            float score = 0.24f * (1f - Math.abs(hsl[1] - target.targetSaturation))
                    + 0.52f * (1f - Math.abs(hsl[2] - target.targetLightness))
                    + 0.24f * population.valueAt(i) / (float) total;
            if (score > bestScore) {
                bestScore = score;
                best = rgb;
            }
        }
        return best;
    }

    private static void toHsl(int rgb, float[] hsl) {
        float r = Color.red(rgb) / 255f, g = Color.green(rgb) / 255f, b = Color.blue(rgb) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        hsl[2] = (max + min) / 2f;
        hsl[1] = max == min ? 0f : (max - min) / (1f - Math.abs(2f * hsl[2] - 1f));
    }

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static final class Builder {
        private final Bitmap bitmap;

        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Package-private here, where the library's synchronous generate() is public.
         */
        Palette generate() {
            SparseIntArray population = new SparseIntArray();
            int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 100);
            for (int y = 0; y < bitmap.getHeight(); y += step) {
                for (int x = 0; x < bitmap.getWidth(); x += step) {
                    int pixel = bitmap.getPixel(x, y);
                    // No filter drops near-black or near-white colours, as the library's default
                    // filter does.
                    if (Color.alpha(pixel) < 128) {
                        continue;
                    }
                    // 5 bits a channel, each bucket stands for its middle colour
                    int bucket = Color.rgb(Color.red(pixel) & 0xf8 | 4, Color.green(pixel) & 0xf8 | 4, Color.blue(pixel) & 0xf8 | 4);
                    population.put(bucket, population.get(bucket) + 1);
                }
            }
            return new Palette(population);
        }

        public AsyncTask<Bitmap, Void, Palette> generate(final PaletteAsyncListener listener) {
            return new AsyncTask<Bitmap, Void, Palette>() {
                @Override
                protected Palette doInBackground(Bitmap... bitmaps) {
                    return generate();
                }

                @Override
                protected void onPostExecute(Palette palette) {
                    listener.onGenerated(palette);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        }
    }
}
