package ekim.cart.gamecardsvn;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** SKELETON: to be written (issues 5, 7). */
public class PhotoStream {
    public static void setSavebuffer(boolean save) {
    }

    public static Drawable LoadImageFromWebOperations(String url) {
        return null;
    }

    public static void loadImageStandAlone(String path, ImageView view) {
    }
}
