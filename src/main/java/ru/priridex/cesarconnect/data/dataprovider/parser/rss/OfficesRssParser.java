package ru.priridex.cesarconnect.data.dataprovider.parser.rss;

import java.util.List;

import ru.priridex.cesarconnect.model.OfficeItem;

/**
 * Parser for load offices list
 *
 */
public interface OfficesRssParser {

    List<OfficeItem> parseOffices(String url);

}
