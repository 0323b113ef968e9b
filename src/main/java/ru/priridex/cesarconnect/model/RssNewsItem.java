/*
 * Carries one news entry's title, link, description and publication date as text and moves it
 * through Parcels in one fixed field order. Each string may be null, since Parcel.writeString and
 * readString carry null values through.
 */
package ru.priridex.cesarconnect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the news RSS feed, passed to the login screen as a Parcelable.
 */
public class RssNewsItem implements Parcelable {
    /**
     * This class has a setter for the title but no getter. The title still travels through the
     * Parcel with the other fields.
     */
    private String title;
    private String link;
    private String description;
    /**
     * Kept as the raw text of the feed element; no date parsing is done here.
     */
    private String pubDate;

    public static final Parcelable.Creator<RssNewsItem> CREATOR = new Parcelable.Creator<RssNewsItem>() {
        @Override
        public RssNewsItem createFromParcel(Parcel source) {
            return new RssNewsItem(source);
        }

        @Override
        public RssNewsItem[] newArray(int size) {
            return new RssNewsItem[size];
        }
    };

    /**
     * The news feed handler's newItem creates entries through this constructor and then fills them
     * with the setters as child elements end.
     */
    public RssNewsItem() {
    }

    /**
     * Reads title, link, description and pubDate in the order writeToParcel writes them.
     */
    public RssNewsItem(Parcel source) {
        title = source.readString();
        link = source.readString();
        description = source.readString();
        pubDate = source.readString();
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeString(pubDate);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
}
