package com.selvetec.krmovie.entity;

/**
 * A row of ChannelListAdapter: a drawable resource id, a title and a subtitle.
 */
public class ChannelListData {
    private int image;
    private String title;
    private String subtitle;

    public ChannelListData(int image, String title, String subtitle) {
        this.image = image;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getImage() { return image; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
}
