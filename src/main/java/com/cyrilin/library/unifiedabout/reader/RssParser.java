package com.cyrilin.library.unifiedabout.reader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RssParser {

    public static RssFeed parse(InputStream is) throws IOException, SAXException {
        try {
            // Get a parser
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();

            // Do not resolve external entities
            try {
                // With external entities turned off, the parser does not fetch entities declared
                // in a DOCTYPE. If the parser rejects these features, parsing continues with its
                // defaults.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // The parser does not support these features
            }

            // Add the custom handler to parse the document
            RssFeedHandler handler = new RssFeedHandler();

            // The InputSource should read the stream given as argument
            InputSource input = new InputSource(is);

            // This is the actual parse
            reader.setContentHandler(handler);
            reader.parse(input);

            // And the feed is in the handler
            return handler.getFeed();
        } catch (ParserConfigurationException e) {
            // The configuration error is rethrown as a plain SAXException without its cause, so
            // callers handle only IOException and SAXException.
            throw new SAXException();
        }
    }

    public static RssFeed parse(String xml) throws IOException, SAXException {
        // getBytes() encodes with the platform default charset, which is UTF-8 on Android. The
        // parser then decodes these bytes as the document's encoding.
        InputStream stream = new ByteArrayInputStream(xml.getBytes());
        return parse(stream);
    }
}
