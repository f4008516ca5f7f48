/*
 * Holds one channel's title, link, description and language plus its items in document order;
 * RssFeedHandler fills it through the public String setters and addItem. It parcels as a single
 * Bundle with the items as a parcelable list, and reading it back links each item to this feed
 * again, since items do not write their feed.
 */
package com.cyrilin.library.unifiedabout.reader;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RssFeed implements Parcelable {

    private String title;
    private String link;
    private String description;
    private String language;

    /**
     * Created empty by the no-argument constructor; getItems hands out this same list, not a copy.
     */
    private ArrayList<RssItem> items;

    public RssFeed() {
        super();
        items = new ArrayList<>();
    }

    /**
     * Keys must match writeToParcel; RssFeed's class loader lets the bundle rebuild the RssItem
     * objects.
     */
    public RssFeed(Parcel in) {
        Bundle bundle = in.readBundle(RssFeed.class.getClassLoader());
        this.title = bundle.getString("title");
        this.link = bundle.getString("link");
        this.description = bundle.getString("description");
        this.language = bundle.getString("language");
        this.items = bundle.getParcelableArrayList("rssItems");
        // Restores each item's link back to this feed, which RssItem does not parcel.
        for (RssItem item : items) {
            item.setFeed(this);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public ArrayList<RssItem> getItems() {
        return items;
    }

    /**
     * Package-private so that only the parser classes in this package add items.
     */
    void addItem(RssItem item) {
        items.add(item);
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
        bundle.putString("description", description);
        bundle.putString("language", language);
        // Each item is written by its own writeToParcel.
        bundle.putParcelableArrayList("rssItems", items);
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<RssFeed> CREATOR = new Parcelable.Creator<RssFeed>() {

        @Override
        public RssFeed createFromParcel(Parcel in) {
            return new RssFeed(in);
        }

        @Override
        public RssFeed[] newArray(int size) {
            return new RssFeed[size];
        }
    };
}
