// Stand-in for the NewPipe extractor's YoutubePlaylistExtractor (see ListExtractor for the paging).
package org.schabi.newpipe.extractor.services.youtube.extractors;

import org.schabi.newpipe.extractor.playlist.PlaylistExtractor;

public class YoutubePlaylistExtractor extends PlaylistExtractor {
    public YoutubePlaylistExtractor(String firstPageUrl) {
        super(firstPageUrl);
    }
}
