// Stand-in for the NewPipe extractor's PlaylistExtractor: pages of one playlist's videos.
package org.schabi.newpipe.extractor.playlist;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public abstract class PlaylistExtractor extends ListExtractor<StreamInfoItem> {
    protected PlaylistExtractor(String firstPageUrl) {
        super(firstPageUrl);
    }
}
