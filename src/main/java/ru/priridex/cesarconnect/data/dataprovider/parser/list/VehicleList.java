/*
 * A concrete ArrayList type for Vehicle values, adding only a fixed serialVersionUID.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser.list;

import java.util.ArrayList;

import ru.priridex.cesarconnect.model.response.Vehicle;

/**
 * компонент типа список ТС 
 *
 */
public class VehicleList extends ArrayList<Vehicle>{
	private static final long serialVersionUID = 6533334779572217091L;
}
