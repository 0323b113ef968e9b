/*
 * Declares an empty public class with no fields or methods.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser;

public class TrinketTemplateImageMapParser {
}
