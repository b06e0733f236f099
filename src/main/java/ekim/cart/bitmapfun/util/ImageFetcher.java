package ekim.cart.bitmapfun.util;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/** SKELETON: to be written (issue 7). */
public class ImageFetcher {
    public ImageFetcher(Context context, int imageSize) {
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
    }

    public void setImageFadeIn(boolean fadeIn) {
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
    }

    public void flushCache() {
    }

    public void closeCache() {
    }
}
