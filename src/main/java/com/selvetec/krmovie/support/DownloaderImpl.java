/*
 * Performs each extractor request with HttpURLConnection and returns the status together with the
 * whole body as a UTF-8 string. Instances come only from init, which fills in a desktop browser
 * user agent when none is given.
 */
package com.selvetec.krmovie.support;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The extractor's downloader: every request of the extractor goes through execute.
 */
public class DownloaderImpl extends Downloader {
    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:68.0) Gecko/20100101 Firefox/68.0";
    private final String userAgent;

    private DownloaderImpl(String userAgent) {
        this.userAgent = userAgent != null ? userAgent : DEFAULT_USER_AGENT;
    }

    /**
     * Makes the downloader that NewPipe.init is given; a null user agent gives the default one.
     */
    public static DownloaderImpl init(String userAgent) {
        return new DownloaderImpl(userAgent);
    }

    @Override
    public Response execute(Request request) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(request.url()).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        // The user agent is set before the request's own headers, and addRequestProperty keeps
        // every value of a header that has several.
        con.setRequestMethod(request.httpMethod());
        con.setRequestProperty("User-Agent", userAgent);
        if (request.headers() != null) {
            for (Map.Entry<String, List<String>> header : request.headers().entrySet()) {
                for (String value : header.getValue()) con.addRequestProperty(header.getKey(), value);
            }
        }
        // A body is written only when the request carries one; doOutput must be set before
        // getOutputStream is called.
        if (request.dataToSend() != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(request.dataToSend());
            }
        }
        int code = con.getResponseCode();
        // Statuses of 400 and above are read from the error stream. That stream can be null, and
        // then the body is empty. The status is returned in every case rather than thrown.
        InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
        }
        con.disconnect();
        return new Response(code, body.toString("UTF-8"));
    }
}
