package ru.priridex.cesarconnect.data.dataprovider.parser.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priridex.cesarconnect.model.OfficeItem;

/**
 * SAX handler of the offices feed: one OfficeItem per item element with its title, city, country,
 * address, phone, latitude and longitude.
 */
public class OfficesRssHandler extends DefaultHandler {
    private static final String ITEM = "item";
    private static final String TITLE = "title";
    private static final String CITY = "city";
    private static final String COUNTRY = "country";
    private static final String ADDRESS = "address";
    private static final String PHONE = "phone";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private List<OfficeItem> offices = new ArrayList<OfficeItem>();
    private OfficeItem currentOffice = null;
    private StringBuilder text = new StringBuilder();

    public List<OfficeItem> getOffices() {
        return offices;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        text.setLength(0);
        if (ITEM.equals(getName(localName, qName))) {
            currentOffice = new OfficeItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    /**
     * Coordinates are decimal degrees with a dot, e.g. "55.740109".
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = getName(localName, qName);
        if (currentOffice != null) {
            String value = text.toString().trim();
            if (ITEM.equals(name)) {
                offices.add(currentOffice);
                currentOffice = null;
            } else if (TITLE.equals(name)) {
                currentOffice.setTitle(value);
            } else if (CITY.equals(name)) {
                currentOffice.setCity(value);
            } else if (COUNTRY.equals(name)) {
                currentOffice.setCountry(value);
            } else if (ADDRESS.equals(name)) {
                currentOffice.setAddress(value);
            } else if (PHONE.equals(name)) {
                currentOffice.setPhone(value);
            } else if (LATITUDE.equals(name)) {
                currentOffice.setLatitude(Float.parseFloat(value));
            } else if (LONGITUDE.equals(name)) {
                currentOffice.setLongitude(Float.parseFloat(value));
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
