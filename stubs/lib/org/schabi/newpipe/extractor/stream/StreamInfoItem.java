// Stand-in for the NewPipe extractor's StreamInfoItem: one video of a list (duration -1 = live).
package org.schabi.newpipe.extractor.stream;

public class StreamInfoItem {
    private final String url;
    private final String name;
    private final String thumbnailUrl;
    private final long duration;
    private final String uploaderName;
    private final String textualUploadDate;
    private final long viewCount;

    /**
     * Every value is fixed here, and there are no setters; the library's item is built from
     * service id, URL, name and stream type, with the rest set through setters.
     */
    public StreamInfoItem(String url, String name, String thumbnailUrl, long duration,
                          String uploaderName, String textualUploadDate, long viewCount) {
        this.url = url;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.uploaderName = uploaderName;
        this.textualUploadDate = textualUploadDate;
        this.viewCount = viewCount;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getDuration() {
        return duration;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public String getTextualUploadDate() {
        return textualUploadDate;
    }

    public long getViewCount() {
        return viewCount;
    }

    @Override
    public String toString() {
        return "StreamInfoItem[" + name + ", " + url + "]";
    }
}
