/*
 * Downloads a URL's whole body into memory with a blocking GET. It returns null on a non-200
 * status or any I/O error, so it must run off the main thread.
 */
package com.norbero.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLConnHelper {

    /** 读取 url 的全部字节，失败返回 null */
    public static byte[] loadByteFromURL(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Any code other than 200, even another 2xx, returns null without reading the body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until end of stream, since the body length isn't known in
            // advance.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.e("HttpURLConnHelper", "loadByteFromURL: " + e);
            return null;
        } finally {
            // Runs on every path, so the connection is released even after an early return or an
            // exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
