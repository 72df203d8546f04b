package com.ralvario.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralvario.utils.imagefetcher.ImageDownloader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads bitmaps from URLs, one MyThreadPoolManager thread per URL, and answers on the main thread.
 * The soft cache and the waiting callbacks are shared by all loaders; call from the main thread.
 */
public class AsyncImageLoader {

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String imageUrl);
    }

    private static final HashMap<String, SoftReference<Bitmap>> imageCache =
            new HashMap<String, SoftReference<Bitmap>>();
    /** Callbacks waiting for a URL whose download is running. */
    private static final HashMap<String, ArrayList<ImageCallback>> waiting =
            new HashMap<String, ArrayList<ImageCallback>>();
    /** The URL each ImageView asked for last, so a recycled row ignores an older answer. */
    private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

    /**
     * Returns the cached bitmap, or null and later calls back with the downloaded one. A failed
     * download calls nothing.
     */
    public Bitmap downloadBitmap(final String imageUrl, ImageCallback callback) {
        SoftReference<Bitmap> ref = imageCache.get(imageUrl);
        if (ref != null && ref.get() != null) {
            return ref.get();
        }
        ArrayList<ImageCallback> callbacks = waiting.get(imageUrl);
        if (callbacks != null) {
            callbacks.add(callback);
            return null;
        }
        callbacks = new ArrayList<ImageCallback>();
        callbacks.add(callback);
        waiting.put(imageUrl, callbacks);
        final Handler handler = new Handler(Looper.getMainLooper());
        MyThreadPoolManager.getInstance().startThread(imageUrl, new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageDownloader.downloadBitmap(imageUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ImageCallback> done = waiting.remove(imageUrl);
                        if (bitmap == null || done == null) {
                            return;
                        }
                        imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                        for (ImageCallback cb : done) {
                            cb.imageLoaded(bitmap, imageUrl);
                        }
                    }
                });
            }
        });
        return null;
    }

    /** Shows the image in the view once loaded, unless the view was given another URL since. */
    public void loadBitmap(String imageUrl, final ImageView imageView) {
        if (imageUrl == null) {
            return;
        }
        viewUrls.put(imageView, imageUrl);
        Bitmap bitmap = downloadBitmap(imageUrl, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String url) {
                if (url.equals(viewUrls.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
