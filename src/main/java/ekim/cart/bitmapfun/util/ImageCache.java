package ekim.cart.bitmapfun.util;

import android.content.Context;

/** SKELETON: to be written (issue 7). */
public class ImageCache {
    public static class ImageCacheParams {
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
        }

        public void setMemCacheSizePercent(float percent) {
        }
    }
}
