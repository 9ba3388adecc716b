// Stand-in for the NewPipe extractor's SearchExtractor: pages of videos whose titles match a query.
package org.schabi.newpipe.extractor.search;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class SearchExtractor extends ListExtractor<StreamInfoItem> {
    public SearchExtractor(String firstPageUrl) {
        super(firstPageUrl);
    }
}
