/*
 * Holds a screen's image settings and its ImageCache reference; addImageCache must run before
 * flushCache or closeCache do anything, since both skip a null cache.
 */
package ekim.cart.bitmapfun.util;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Image settings of a screen (the longest side of its images, fade-in) and its ImageCache, which it
 * flushes to disk when the screen pauses and closes when the screen goes.
 */
public class ImageFetcher {
    private final int mImageSize;
    private ImageCache mImageCache;
    private boolean mFadeInBitmap = true;
    private boolean mExitTasksEarly = false;

    public ImageFetcher(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /** True while the screen is paused: work on images stops early. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    public void flushCache() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
            // Dropped after close, so later flushCache or closeCache calls do nothing instead of
            // reaching a cache whose memory cache is gone.
            mImageCache = null;
        }
    }
}
