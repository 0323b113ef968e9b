package ru.priridex.cesarconnect.data.dataprovider.parser.rss;

import java.util.List;

import ru.priridex.cesarconnect.model.OfficeItem;

/**
 * SAX handler of the offices feed: one OfficeItem per item element with its title, city, country,
 * address, phone, latitude and longitude.
 */
public class OfficesRssHandler extends RssItemHandler<OfficeItem> {

    public List<OfficeItem> getOffices() {
        return getItems();
    }

    @Override
    protected OfficeItem newItem() {
        return new OfficeItem();
    }

    /**
     * Coordinates are decimal degrees with a dot, e.g. "55.740109".
     */
    @Override
    protected void setField(OfficeItem office, String name, String value) {
        if ("title".equals(name)) {
            office.setTitle(value);
        } else if ("city".equals(name)) {
            office.setCity(value);
        } else if ("country".equals(name)) {
            office.setCountry(value);
        } else if ("address".equals(name)) {
            office.setAddress(value);
        } else if ("phone".equals(name)) {
            office.setPhone(value);
        } else if ("latitude".equals(name)) {
            office.setLatitude(Float.parseFloat(value));
        } else if ("longitude".equals(name)) {
            office.setLongitude(Float.parseFloat(value));
        }
    }
}
