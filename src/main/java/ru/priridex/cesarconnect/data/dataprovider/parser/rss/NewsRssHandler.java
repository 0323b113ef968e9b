package ru.priridex.cesarconnect.data.dataprovider.parser.rss;

import java.util.List;

import ru.priridex.cesarconnect.model.RssNewsItem;

/**
 * SAX handler of the news feed: one RssNewsItem per rss/channel/item with its title, link,
 * description and pubDate. The channel's own elements are skipped.
 */
public class NewsRssHandler extends RssItemHandler<RssNewsItem> {

    public List<RssNewsItem> getNews() {
        return getItems();
    }

    @Override
    protected RssNewsItem newItem() {
        return new RssNewsItem();
    }

    @Override
    protected void setField(RssNewsItem item, String name, String value) {
        if ("title".equals(name)) {
            item.setTitle(value);
        } else if ("link".equals(name)) {
            item.setLink(value);
        } else if ("description".equals(name)) {
            item.setDescription(value);
        } else if ("pubDate".equals(name)) {
            item.setPubDate(value);
        }
    }
}
