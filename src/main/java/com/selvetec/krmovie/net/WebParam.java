/*
 * Sends one HTTP request on a new thread started inside the constructor, so creating the object is
 * the whole call and nothing is kept that could cancel it. A null params map gives a GET;
 * otherwise the entries become a URL-encoded form body sent by POST. The listener runs on that
 * worker thread, so any work it does on views must be posted to the UI thread.
 */
package com.selvetec.krmovie.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One request to the app's server, sent off the main thread as soon as it is constructed: a GET
 * without params, a form POST with them. The listener gets the status and the body, or -1 and ""
 * when the connection failed.
 */
public class WebParam {

    public WebParam(final String url, final Map<String, Object> params, final NetworkListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults reach the listener whenever an IOException is thrown, even after
                // the status was read. body is only assigned once the whole stream has been read.
                int code = -1;
                String body = "";
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    if (params != null) {
                        StringBuilder form = new StringBuilder();
                        for (Map.Entry<String, Object> e : params.entrySet()) {
                            // Joins pairs as key=value with & between them, in the map's iteration
                            // order. For {a=1, b=x y} the body is a=1&b=x+y, and a null value is
                            // sent as the text null.
                            if (form.length() > 0) form.append('&');
                            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                        }
                        con.setRequestMethod("POST");
                        con.setDoOutput(true);
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = con.getOutputStream()) {
                            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = con.getResponseCode();
                    InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
                    if (in != null) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                        in.close();
                        body = buf.toString("UTF-8");
                    }
                    con.disconnect();
                } catch (IOException e) {
                    code = -1;
                }
                if (listener != null) listener.onResult(code, body);
            }
        }).start();
    }
}
