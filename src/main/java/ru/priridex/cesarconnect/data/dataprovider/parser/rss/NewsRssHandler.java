package ru.priridex.cesarconnect.data.dataprovider.parser.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priridex.cesarconnect.model.RssNewsItem;

/**
 * SAX handler of the news feed: one RssNewsItem per rss/channel/item with its title, link,
 * description and pubDate. The channel's own elements are skipped.
 */
public class NewsRssHandler extends DefaultHandler {
    private static final String ITEM = "item";
    private static final String TITLE = "title";
    private static final String LINK = "link";
    private static final String DESCRIPTION = "description";
    private static final String PUB_DATE = "pubDate";

    private List<RssNewsItem> news = new ArrayList<RssNewsItem>();
    private RssNewsItem currentItem = null;
    private StringBuilder text = new StringBuilder();

    public List<RssNewsItem> getNews() {
        return news;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        text.setLength(0);
        if (ITEM.equals(getName(localName, qName))) {
            currentItem = new RssNewsItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = getName(localName, qName);
        if (currentItem != null) {
            String value = text.toString().trim();
            if (ITEM.equals(name)) {
                news.add(currentItem);
                currentItem = null;
            } else if (TITLE.equals(name)) {
                currentItem.setTitle(value);
            } else if (LINK.equals(name)) {
                currentItem.setLink(value);
            } else if (DESCRIPTION.equals(name)) {
                currentItem.setDescription(value);
            } else if (PUB_DATE.equals(name)) {
                currentItem.setPubDate(value);
            }
        }
        text.setLength(0);
    }

    /**
     * A parser without namespace processing gives an empty localName; qName is used then.
     */
    private String getName(String localName, String qName) {
        return (localName != null && localName.length() > 0) ? localName : qName;
    }
}
