/*
 * Gives a list of AutoStartEngineScheduleResponse values its own concrete type, adding only a
 * fixed serialVersionUID to ArrayList.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser.list;

import java.util.ArrayList;

import ru.priridex.cesarconnect.model.response.AutoStartEngineScheduleResponse;

/**
 *  Компонент типа список АвтоЗапусков
 *
 */
public class AutoStartList extends ArrayList<AutoStartEngineScheduleResponse> {
	private static final long serialVersionUID = 1786260863193531915L;
}
