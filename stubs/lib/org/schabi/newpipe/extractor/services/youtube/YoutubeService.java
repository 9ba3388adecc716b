// Stand-in for the NewPipe extractor's YouTube service: turns channel/playlist URLs and search
// queries into extractors whose first page is a JSON URL of the YouTube stand-in server.
package org.schabi.newpipe.extractor.services.youtube;

import org.schabi.newpipe.extractor.channel.ChannelExtractor;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.playlist.PlaylistExtractor;
import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeChannelExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubePlaylistExtractor;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class YoutubeService {
    private static final String API = "https://www.youtube.com/youtubei/v1/";

    public ChannelExtractor getChannelExtractor(String url) throws ExtractionException {
        return new YoutubeChannelExtractor(API + "browse?channel=" + enc(idAfter(url, "/channel/")) + "&page=1");
    }

    public PlaylistExtractor getPlaylistExtractor(String url) throws ExtractionException {
        return new YoutubePlaylistExtractor(API + "browse?playlist=" + enc(idAfter(url, "list=")) + "&page=1");
    }

    /**
     * Both filters are ignored; the library's service passes them on to its search query handler.
     */
    public SearchExtractor getSearchExtractor(String query, List<String> contentFilter, String sortFilter) {
        return new SearchExtractor(API + "search?query=" + enc(query) + "&page=1");
    }

    private static String idAfter(String url, String marker) throws ExtractionException {
        int i = url == null ? -1 : url.indexOf(marker);
        String id = i < 0 ? "" : url.substring(i + marker.length()).split("[/?&#]")[0];
        if (id.isEmpty()) {
            throw new ExtractionException("No id in URL: " + url);
        }
        return id;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
