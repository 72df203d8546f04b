package com.ralvario.utils.imagefetcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.ralvario.utils.AsyncImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image on a background thread and sets it as the ImageView's src (through
 * AsyncImageLoader). In CORRECT mode a view that was given another URL meanwhile keeps the newer image.
 */
public class ImageDownloader {

    public enum Mode {
        CORRECT
    }

    private Mode mode = Mode.CORRECT;
    private final AsyncImageLoader loader = new AsyncImageLoader();

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void downloadToSrc(String url, ImageView imageView) {
        loader.loadBitmap(url, imageView);
    }

    /** Blocking GET of an image; null on any failure. Also used by AsyncImageLoader. */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.w("ImageDownloader", "cannot load " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
