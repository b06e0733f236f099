/*
 * Keeps decoded bitmaps in an LruCache counted in kilobytes and writes its entries out as PNG
 * files when flushed or closed. getInstance finds a headless retained fragment by tag, adds one if
 * there is none, and builds the cache only when that fragment has none yet. flush and close are
 * synchronized on the instance and share mMemoryCache; close sets it to null, after which flush
 * returns at once. The disk folder is created both at construction and before each flush.
 */
package ekim.cart.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Bitmap cache in two levels: a memory cache (a share of the app's memory, in KB) and a disk cache
 * (a folder of PNG files). The memory cache reaches the disk when it is flushed or closed. One
 * instance per screen is kept in a retained fragment, so it outlives a configuration change.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    private LruCache<String, Bitmap> mMemoryCache;
    private File mDiskCacheDir;

    private ImageCache(ImageCacheParams cacheParams) {
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match memCacheSize; the floor of 1 stops a small bitmap from
                // costing nothing, e.g. 700 bytes gives 0 by integer division but is charged 1.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        mDiskCacheDir = cacheParams.diskCacheDir;
        mDiskCacheDir.mkdirs();
    }

    /** The cache of the retained fragment in fragmentManager, made from cacheParams the first time. */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            // commitAllowingStateLoss lets the add go through even after state is saved; the
            // commit runs later, but the cache is stored on the fragment object held here.
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        // A retained fragment can come back with its cache already set, so cacheParams only counts
        // the first time.
        if (retainFragment.imageCache == null) {
            retainFragment.imageCache = new ImageCache(cacheParams);
        }
        return retainFragment.imageCache;
    }

    /** Writes the bitmaps of the memory cache to the disk cache folder. */
    public synchronized void flush() {
        if (mMemoryCache == null) {
            return;
        }
        // Made again in case the folder was removed after construction.
        mDiskCacheDir.mkdirs();
        // snapshot copies the entries, so the writes below see a fixed set even if the cache
        // changes meanwhile.
        for (Map.Entry<String, Bitmap> entry : mMemoryCache.snapshot().entrySet()) {
            try {
                OutputStream out = new FileOutputStream(diskFile(entry.getKey()));
                entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Flushes, then frees the memory cache; the cache is not used any more. */
    public synchronized void close() {
        flush();
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
            mMemoryCache = null;
        }
    }

    private File diskFile(String key) {
        // A key maps to a file by its hashCode in hex, e.g. hash 255 gives ff.png; keys with equal
        // hashes share one file.
        return new File(mDiskCacheDir, Integer.toHexString(key.hashCode()) + ".png");
    }

    /** Sizes of a cache: the memory cache (KB) and the disk cache folder. */
    public static class ImageCacheParams {
        public int memCacheSize = 1024 * 5; // 5MB
        public File diskCacheDir;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            diskCacheDir = new File(cacheDir, diskCacheDirectoryName);
        }

        /** The memory cache gets this share (0.01 to 0.8) of the app's maximum memory. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            // maxMemory is in bytes, so dividing by 1024 gives KB; e.g. 0.1 of 268435456 bytes is
            // 26214.4, rounded to 26214 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /** Keeps the cache across the recreation of its screen. */
    public static class RetainFragment extends Fragment {
        private ImageCache imageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this fragment object, and with it the cache, through activity recreation.
            setRetainInstance(true);
        }
    }
}
