/*
 * Loads images by URL into ImageViews. On a memory-cache hit the bitmap is set at once. Otherwise
 * the loading image is shown, and one of three background threads reads the file named by the
 * URL's MD5 in the cache directory, downloading it there first if it is absent. The decoded bitmap
 * is rounded if the flag was set when the call was made, then posted back to the main thread, put
 * in the memory cache, and set only if the view still wants that URL. The memory cache, the
 * per-view URL map and both settings are shared by every caller of the single instance.
 */
package com.ralvario.utils.imagefetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralvario.android.cxd.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared image loader: URL images go into ImageViews from background threads, through a memory
 * cache and a disk cache in the context's cache directory. The loading image and the rounding
 * flag are global settings of the one instance. Call from the main thread.
 */
public class ImageFetcher {
    private static ImageFetcher instance;

    private Context mContext;
    private int loadingImage;
    private boolean roundBitmap;
    /**
     * Capacity is counted in kilobytes, at one eighth of the heap limit: a 64 MB limit gives 65536
     * / 8 = 8192 KB. sizeOf charges each bitmap its byte count in KB, so a 200x200 ARGB_8888
     * bitmap (160000 bytes) costs 156.
     */
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
    /** The URL each ImageView asked for last, so a recycled row ignores an older answer. */
    private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();
    /**
     * At most three downloads run in parallel, and the threads are daemons so they do not keep the
     * JVM from exiting.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageFetcher");
            t.setDaemon(true);
            return t;
        }
    });

    /** Never null; until a context is given the application is used. */
    public static synchronized ImageFetcher getInstance() {
        if (instance == null) {
            instance = new ImageFetcher();
        }
        return instance;
    }

    /**
     * This method is not synchronized itself, but it takes the instance from the synchronized
     * overload. A null context leaves the stored one in place.
     */
    public static ImageFetcher getInstance(Context context) {
        ImageFetcher fetcher = getInstance();
        fetcher.setMcontect(context);
        return fetcher;
    }

    public void setMcontect(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void setRoundBitmapNeeded(boolean round) {
        roundBitmap = round;
    }

    public void loadImage(final String url, final ImageView imageView) {
        if (url == null || imageView == null) {
            return;
        }
        // The flag is read once here, so a later setRoundBitmapNeeded call cannot change this
        // request. The "round:" prefix keeps rounded and plain copies of one URL apart in the
        // memory cache.
        final boolean round = roundBitmap;
        final String key = (round ? "round:" : "") + url;
        // The URL is recorded before the cache check, so a cache hit also overrides any download
        // still pending for this view.
        viewUrls.put(imageView, url);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Zero means no placeholder, and the view keeps whatever it showed before.
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        final File cacheDir = cacheDir();
        // Results come back through the main looper, so the cache insert, the viewUrls lookup and
        // setImageBitmap all run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = fetch(url, cacheDir);
                if (bitmap != null && round) {
                    bitmap = round(bitmap);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure nothing is cached or set, and the view keeps the placeholder
                        // or its previous image.
                        if (result == null) {
                            return;
                        }
                        memoryCache.put(key, result);
                        // A view given another URL in the meantime is left alone, but the bitmap
                        // is still cached under its key for a later request.
                        if (url.equals(viewUrls.get(imageView))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /** Empties the memory cache and deletes the cached files. */
    public void clearCache() {
        memoryCache.evictAll();
        // listFiles returns null while the images directory does not exist yet, which is the case
        // before the first download.
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File cacheDir() {
        Context context = mContext != null ? mContext : MyApplication.getInstance();
        return new File(context.getCacheDir(), "images");
    }

    /** From the disk cache, else downloaded into it; null on failure. */
    private static Bitmap fetch(String url, File cacheDir) {
        HttpURLConnection conn = null;
        try {
            // The disk file is keyed by URL alone, so rounded and plain requests share one
            // download; rounding is applied only after decoding.
            File file = new File(cacheDir, md5(url));
            if (!file.exists()) {
                cacheDir.mkdirs();
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // A non-200 answer returns null before any file is created.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // Bytes are written to a .tmp file and renamed only after the whole body is in, so
                // the exists check above never finds a partial download under the final name.
                File tmp = new File(cacheDir, file.getName() + ".tmp");
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
                tmp.renameTo(file);
            }
            // decodeFile gives null for data it cannot decode, which loadImage treats like a
            // failed download.
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            Log.w("ImageFetcher", "cannot load " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // BigInteger(1, digest) reads the 16 bytes as a positive number. Padding with %032x keeps
        // every name at 32 hex digits even when the digest starts with zero bytes.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Rounded to a circle for square images, to round ends otherwise. */
    private static Bitmap round(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is half the shorter side: 100x100 gives 50 and a full circle, while 200x100
        // gives 50 and a bar with semicircular ends. The CLAMP shader paints source pixels only
        // inside the rounded rectangle, so the cut corners stay transparent.
        float radius = Math.min(w, h) / 2f;
        new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return out;
    }
}
