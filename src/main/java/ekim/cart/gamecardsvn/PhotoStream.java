/*
 * Fetches remote images as Drawables and can memoize them in the shared Define.IMAGEBUFFER map,
 * keyed by full address. Every path goes through load, which checks the buffer, downloads, and
 * stores successes while buffering is on. LoadImageFromWebOperations returns its result
 * synchronously, moving the download to a joined worker when called on the main thread.
 * loadImageStandAlone runs entirely in the background and posts the result back to the view.
 */
package ekim.cart.gamecardsvn;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from the server: a drawable from an address (kept in Define.IMAGEBUFFER once
 * setSavebuffer(true) was called), or a server path into an ImageView off the main thread.
 */
public class PhotoStream {
    /**
     * Static, so switching it affects every later load in the process. Images loaded while it was
     * off are not in the buffer.
     */
    private static boolean savebuffer = false;

    public static void setSavebuffer(boolean save) {
        savebuffer = save;
    }

    /**
     * The image at url, or null if it cannot be loaded. Android refuses network work on the main
     * thread, where the screens call this, so there the image is loaded by a worker that is waited for.
     */
    public static Drawable LoadImageFromWebOperations(final String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return load(url);
        }
        // The one-element array lets the worker hand its result back, because a local variable
        // captured by the inner class must be final.
        final Drawable[] result = new Drawable[1];
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = load(url);
            }
        });
        loader.start();
        try {
            // join blocks the caller until the download ends, so the main thread still waits for
            // the network. An interrupt returns null without waiting further.
            loader.join();
        } catch (InterruptedException e) {
            return null;
        }
        return result[0];
    }

    private static Drawable load(String url) {
        if (savebuffer && Define.IMAGEBUFFER.containsKey(url)) {
            return Define.IMAGEBUFFER.get(url);
        }
        try {
            InputStream is = new URL(url).openStream();
            Drawable d = Drawable.createFromStream(is, "src");
            is.close();
            // Only non-null drawables are stored, so an address that failed is fetched again on
            // the next call.
            if (savebuffer && d != null) {
                Define.IMAGEBUFFER.put(url, d);
            }
            return d;
        } catch (Exception e) {
            System.out.println("Load image err: " + e.getMessage());
            return null;
        }
    }

    /**
     * Loads Define.SERVER + path in a thread and shows it in view, unless the view was given another
     * path meanwhile (a recycled list row).
     */
    public static void loadImageStandAlone(final String path, final ImageView view) {
        view.setTag(R.id.img_thumb, path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable d = load(Define.SERVER + path);
                // view.post runs the update on the main thread, where views may be touched. A
                // failed load leaves the view's current image unchanged.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (d != null && path.equals(view.getTag(R.id.img_thumb))) {
                            view.setImageDrawable(d);
                        }
                    }
                });
            }
        }).start();
    }
}
