/*
 * Declares the contract for turning a feed address into a list of news items.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser.rss;

import java.util.List;

import ru.priridex.cesarconnect.model.RssNewsItem;

public interface NewsRssParser {

    List<RssNewsItem> parseNews(String url);

}
