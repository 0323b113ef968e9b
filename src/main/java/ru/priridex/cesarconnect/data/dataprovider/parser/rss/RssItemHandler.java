package ru.priridex.cesarconnect.data.dataprovider.parser.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of a feed: one item of type T per item element, each of its child elements handed
 * to setField with its trimmed text. Elements outside an item are skipped.
 */
public abstract class RssItemHandler<T> extends DefaultHandler {
    private static final String ITEM = "item";

    private List<T> items = new ArrayList<T>();
    private T currentItem = null;
    private StringBuilder text = new StringBuilder();

    protected List<T> getItems() {
        return items;
    }

    protected abstract T newItem();

    protected abstract void setField(T item, String name, String value);

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        text.setLength(0);
        if (ITEM.equals(getName(localName, qName))) {
            currentItem = newItem();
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
            if (ITEM.equals(name)) {
                items.add(currentItem);
                currentItem = null;
            } else {
                setField(currentItem, name, text.toString().trim());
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
