// Stand-in for the NewPipe extractor's ListExtractor: fetches JSON pages of videos from the
// YouTube stand-in server ({"items":[...],"nextPage":"url"}) through NewPipe.getDownloader().
package org.schabi.newpipe.extractor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike NewPipe's real ListExtractor, which is built from a streaming service and a link handler,
 * this stub takes a bare first-page URL. Its initial page is fetched lazily on the first
 * getInitialPage call.
 */
public abstract class ListExtractor<R> {
    private final String firstPageUrl;
    private InfoItemsPage<R> initialPage;

    protected ListExtractor(String firstPageUrl) {
        this.firstPageUrl = firstPageUrl;
    }

    public void fetchPage() throws IOException, ExtractionException {
        initialPage = fetch(firstPageUrl);
    }

    public InfoItemsPage<R> getInitialPage() throws IOException, ExtractionException {
        if (initialPage == null) {
            fetchPage();
        }
        return initialPage;
    }

    public InfoItemsPage<R> getPage(Page page) throws IOException, ExtractionException {
        if (page == null || page.getUrl() == null) {
            throw new ExtractionException("No next page");
        }
        return fetch(page.getUrl());
    }

    @SuppressWarnings("unchecked")
    private InfoItemsPage<R> fetch(String url) throws IOException, ExtractionException {
        Downloader downloader = NewPipe.getDownloader();
        if (downloader == null) {
            throw new ExtractionException("NewPipe.init was not called");
        }
        Response response = downloader.get(url);
        if (response.responseCode() != 200) {
            throw new ExtractionException("HTTP " + response.responseCode() + " for " + url);
        }
        try {
            JSONObject json = new JSONObject(response.responseBody());
            JSONArray array = json.getJSONArray("items");
            List<R> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject v = array.getJSONObject(i);
                // Every item becomes a StreamInfoItem whatever R is, whereas real NewPipe lists
                // can also hold channel or playlist items.
                items.add((R) new StreamInfoItem("https://www.youtube.com/watch?v=" + v.getString("videoId"),
                        v.getString("title"), v.getString("thumbnail"), v.getLong("duration"),
                        v.getString("uploader"), v.has("uploadDate") ? v.getString("uploadDate") : null,
                        v.getLong("viewCount")));
            }
            String next = json.has("nextPage") ? json.getString("nextPage") : null;
            return new InfoItemsPage<>(items, next == null ? null : new Page(next));
        } catch (JSONException e) {
            throw new ExtractionException("Unreadable answer from " + url, e);
        }
    }

    public static class InfoItemsPage<T> {
        private final List<T> items;
        private final Page nextPage;

        public InfoItemsPage(List<T> items, Page nextPage) {
            this.items = items;
            this.nextPage = nextPage;
        }

        public boolean hasNextPage() {
            return nextPage != null;
        }

        public Page getNextPage() {
            return nextPage;
        }

        public List<T> getItems() {
            return items;
        }
    }
}
