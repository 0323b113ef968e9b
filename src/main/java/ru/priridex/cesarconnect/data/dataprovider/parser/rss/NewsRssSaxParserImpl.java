/*
 * Fetches an RSS feed through a plain URL connection and runs Android's SAX parser on it as UTF-8.
 * A fresh NewsRssHandler collects the items during parsing, and they are read back only after
 * parsing finishes. Any network or parse failure is rethrown wrapped in a RuntimeException, so
 * callers get either the handler's list or an exception.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser.rss;

import android.util.Xml;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import ru.priridex.cesarconnect.model.RssNewsItem;

public class NewsRssSaxParserImpl implements NewsRssParser {

    @Override
    public List<RssNewsItem> parseNews(String url) {
        NewsRssHandler newsRssHandler = new NewsRssHandler();
        try {
            Xml.parse(getInputStream(url), Xml.Encoding.UTF_8, newsRssHandler);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return newsRssHandler.getNews();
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
