// Stand-in for the NewPipe extractor's ChannelExtractor: pages of one channel's videos.
package org.schabi.newpipe.extractor.channel;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public abstract class ChannelExtractor extends ListExtractor<StreamInfoItem> {
    protected ChannelExtractor(String firstPageUrl) {
        super(firstPageUrl);
    }
}
