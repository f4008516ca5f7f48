/*
 * Builds an RssFeed from SAX events: startDocument creates the feed, each start tag resets the
 * text buffer, characters fills it, and each end tag turns its qualified name into a setter name
 * invoked by reflection with the buffered text. Each "item" start creates a new RssItem, links it
 * to the feed and appends it. Elements without a public one-String setter are skipped, because
 * every reflection failure is caught and ignored. Feed fields are set only by elements that end
 * before the first item starts.
 */
package com.cyrilin.library.unifiedabout.reader;

import java.lang.reflect.InvocationTargetException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RssFeedHandler extends DefaultHandler {

    private RssFeed feed;
    private RssItem currentItem;

    /**
     * Holds text seen since the latest start tag, so an element with children receives only the
     * text after its last child started.
     */
    private StringBuilder buffer;

    public RssFeed getFeed() {
        return feed;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text can arrive in several chunks for one element, so chunks are appended.
        buffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (feed != null && currentItem == null) {// Handle elements in Channel
            try {
                if (qName != null && qName.length() > 0) {
                    // For example "link" gives setLink and "language" gives setLanguage; "channel"
                    // gives setChannel, which does not exist and is ignored.
                    String methodName = "set" + qName.substring(0, 1).toUpperCase() + qName.substring(1);
                    // getMethod finds only public methods, so package-private members such as
                    // addItem cannot be reached from tag names.
                    feed.getClass().getMethod(methodName, new Class[]{String.class}).invoke(feed, buffer.toString());
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }

        } else if (currentItem != null) {// Handle elements in item
            try {

                String methodName = "";

                // because the tag is not valid on Java we need to convert it
                if (qName.equals("content:encoded")) {
                    // "content:encoded" would give a setter name with a colon, so it is routed to
                    // setContent.
                    qName = "content";
                }

                methodName = "set" + qName.substring(0, 1).toUpperCase() + qName.substring(1);
                currentItem.getClass().getMethod(methodName, new Class[]{String.class}).invoke(currentItem, buffer.toString());
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public void startDocument() {
        // Until this runs feed is null, so the end and item branches do nothing.
        feed = new RssFeed();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        buffer = new StringBuilder();

        // Items are added as they start, so the feed keeps document order.
        if (qName.equals("item") && feed != null) {// Found item on channel -> new RssItem
            currentItem = new RssItem();
            currentItem.setFeed(feed);
            feed.addItem(currentItem);
        }
    }
}
