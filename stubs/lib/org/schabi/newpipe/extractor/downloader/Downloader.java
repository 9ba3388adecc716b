// Stand-in for the NewPipe extractor's Downloader: the app supplies the HTTP implementation.
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;
import java.util.HashMap;

public abstract class Downloader {
    public abstract Response execute(Request request) throws IOException;

    public Response get(String url) throws IOException {
        return execute(new Request("GET", url, new HashMap<>(), null));
    }
}
