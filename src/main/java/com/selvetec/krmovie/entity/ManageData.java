/*
 * Carries one row's nine text fields between screens as both a Parcelable and a Serializable, so
 * the same list can travel through putParcelableArrayListExtra or a Serializable extra. The Parcel
 * constructor and writeToParcel must keep the same field order. Only favor can change after
 * construction, through setFavor.
 */
package com.selvetec.krmovie.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One video (or playlist) row. The adapters hand lists of it on as a Serializable extra, and
 * SearchResultActivity reads its list as Parcelable.
 */
public class ManageData implements Parcelable, Serializable {
    private String thumbUrl;
    private String videoId;
    private String title;
    private String date;
    private String hits;
    private String playTime;
    private String author;
    private String favor;
    private String addList;

    public ManageData(String thumbUrl, String videoId, String title, String date, String hits,
                      String playTime, String author, String favor, String addList) {
        this.thumbUrl = thumbUrl;
        this.videoId = videoId;
        this.title = title;
        this.date = date;
        this.hits = hits;
        this.playTime = playTime;
        this.author = author;
        this.favor = favor;
        this.addList = addList;
    }

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them. Adding, removing or
     * swapping a field in one place but not the other shifts every later value into the wrong
     * field.
     */
    protected ManageData(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Parcelable requires this static field: Android looks it up by name to rebuild single objects
     * and arrays from a Parcel.
     */
    public static final Creator<ManageData> CREATOR = new Creator<ManageData>() {
        @Override
        public ManageData createFromParcel(Parcel in) { return new ManageData(in); }

        @Override
        public ManageData[] newArray(int size) { return new ManageData[size]; }
    };

    /**
     * Zero because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbUrl);
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(hits);
        dest.writeString(playTime);
        dest.writeString(author);
        dest.writeString(favor);
        dest.writeString(addList);
    }

    public String getThumbUrl() { return thumbUrl; }
    public String getVideoId() { return videoId; }
    public String getTitle() { return title; }
    public String getDate() { return date; }
    public String getHits() { return hits; }
    public String getPlayTime() { return playTime; }
    public String getAuthor() { return author; }
    public String getFavor() { return favor; }
    public void setFavor(String favor) { this.favor = favor; }
}
