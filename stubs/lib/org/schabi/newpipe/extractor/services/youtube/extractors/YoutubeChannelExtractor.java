// Stand-in for the NewPipe extractor's YoutubeChannelExtractor (see ListExtractor for the paging).
package org.schabi.newpipe.extractor.services.youtube.extractors;

import org.schabi.newpipe.extractor.channel.ChannelExtractor;

public class YoutubeChannelExtractor extends ChannelExtractor {
    public YoutubeChannelExtractor(String firstPageUrl) {
        super(firstPageUrl);
    }
}
