/*
 * Fetches a URL with a plain GET and returns the whole response body as UTF-8 text, always
 * releasing the connection, even when reading fails.
 */
package com.obnelia.nm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyHttpUtils {

    //GET请求，返回应答正文
    public static String toGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read gives -1 only at end of stream, and writing just len bytes keeps unused parts
            // of the 4096-byte buffer out of the result.
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            return out.toString("utf-8");
        } finally {
            connection.disconnect();
        }
    }
}
