/*
 * Downloads an office feed and streams it through Android's SAX parser as UTF-8, with a fresh
 * OfficesRssHandler per call gathering the OfficeItem objects. Results from one call are therefore
 * never mixed with another's. Failures while opening the connection or parsing surface as a
 * RuntimeException that wraps the cause.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser.rss;

import android.util.Xml;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import ru.priridex.cesarconnect.model.OfficeItem;

/**
 * Parser for load offices list
 * uses SAX XML-parser
 *
 */
public class OfficesRssSaxParserImpl implements OfficesRssParser {

    @Override
    public List<OfficeItem> parseOffices(String url) {
        OfficesRssHandler rssHandler = new OfficesRssHandler();
        try {
            Xml.parse(getInputStream(url), Xml.Encoding.UTF_8, rssHandler);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return rssHandler.getOffices();
    }

    private InputStream getInputStream(String url) {
        try {
            URLConnection urlConnection = new URL(url).openConnection();
            return urlConnection.getInputStream();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
