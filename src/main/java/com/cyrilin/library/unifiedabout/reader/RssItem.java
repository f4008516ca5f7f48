/*
 * Holds one feed entry, its title, link, publication date, description and content, filled through
 * public String setters by the parser's reflection. The date text is parsed to a Date, which
 * drives ordering through compareTo. It parcels as one Bundle with the date stored as a
 * Serializable, and its back-reference to the feed is set by the parser or by RssFeed after
 * reading.
 */
package com.cyrilin.library.unifiedabout.reader;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RssItem implements Parcelable, Comparable {

    private String title;
    private String link;
    private Date pubDate;
    private String description;
    private String content;

    /**
     * Left out of the parcel, so after reading it stays null until RssFeed sets it.
     */
    private RssFeed feed;

    public RssItem() {
    }

    /**
     * Keys must match writeToParcel; feed is not restored here.
     */
    public RssItem(Parcel in) {
        Bundle bundle = in.readBundle(RssItem.class.getClassLoader());
        this.title = bundle.getString("title");
        this.link = bundle.getString("link");
        this.pubDate = (Date) bundle.getSerializable("pubDate");
        this.description = bundle.getString("description");
        this.content = bundle.getString("content");
    }

    /**
     * Returns 0 if either date is null, so an undated item counts as equal to any other; otherwise
     * a 1 January item against a 2 January one gives a negative value.
     */
    public int compareByDate(RssItem other) {
        if (this.getPubDate() != null && other.getPubDate() != null) {
            return this.getPubDate().compareTo(other.getPubDate());
        } else {
            return 0;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Takes an RFC 822 date, e.g. "Tue, 10 Jun 2003 04:00:00 GMT"; a date in another form leaves
     * pubDate null.
     */
    public void setPubDate(String pubDate) {
        try {
            // Locale.ENGLISH keeps day and month names parseable whatever the default locale is,
            // including one set by applyLocale.
            this.pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(pubDate);
        } catch (ParseException e) {
            this.pubDate = null;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Null when the date text did not parse.
     */
    public Date getPubDate() {
        return pubDate;
    }

    public void setFeed(RssFeed feed) {
        this.feed = feed;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int compareTo(Object another) {
        // Casts the argument, so passing anything other than an RssItem throws ClassCastException.
        return compareByDate((RssItem) another);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("link", link);
        // Date is Serializable, so it goes into the bundle as is; a null date stays null when read
        // back.
        bundle.putSerializable("pubDate", pubDate);
        bundle.putString("description", description);
        bundle.putString("content", content);
        // The feed is not written: it writes its items, so each would write it again without end.
        // RssFeed links its items back to itself when it is read.
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<RssItem> CREATOR = new Parcelable.Creator<RssItem>() {

        @Override
        public RssItem createFromParcel(Parcel in) {
            return new RssItem(in);
        }

        @Override
        public RssItem[] newArray(int size) {
            return new RssItem[size];
        }
    };
}
