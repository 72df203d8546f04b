/*
 * Sends URL-encoded form POSTs and delivers the reply text asynchronously. post starts a new
 * thread per call, which runs request, and posts its result back through a main-looper Handler so
 * the listener always runs on the UI thread. request builds the body, sends it with a fixed
 * length, and reads the whole reply as UTF-8.
 */
package com.ralvario.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralvario.android.cxd.Constands;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts a form to Constands.BaseUrl + api on a background thread and hands the reply body to the
 * listener on the main thread. Any failure (exception, timeout, status other than 200) is
 * reported as the literal FAIL, which callers compare by reference.
 */
public class HttpConnection {
    /**
     * The same interned literal every time, so an actual reply body of "fail" is a new String and
     * is not the same reference.
     */
    private static final String FAIL = "fail";

    public interface CallbackListener {
        void callBack(String result);
    }

    public void post(final String api, final List<NameValuePair> params,
            final CallbackListener listener) {
        // Built on the main looper, so post can be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final String result = request(api, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.callBack(result);
                    }
                });
            }
        }.start();
    }

    /**
     * Returns the reply body, or FAIL on any exception or non-200 status.
     */
    private static String request(String api, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            // Same encoding as UrlEncodedFormEntity: a null value sends the bare name.
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // URLEncoder uses form encoding; for example pairs (a, "x y") and (b, null)
                    // give "a=x+y&b". A null params list sends an empty body.
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                    if (pair.getValue() != null) {
                        form.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    }
                }
            }
            byte[] body = form.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(Constands.BaseUrl + api).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is fully built first because fixed-length mode needs its exact byte count
            // before anything is written.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, including other 2xx codes, counts as failure and the body
            // is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return FAIL;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Collects the whole reply into memory before decoding, so a UTF-8 character split
            // across two reads is still decoded correctly.
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            Log.w("HttpConnection", api + " failed", e);
            return FAIL;
        } finally {
            // Runs after every return, including the early FAIL ones.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
