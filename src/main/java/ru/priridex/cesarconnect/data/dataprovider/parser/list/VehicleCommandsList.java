/*
 * A concrete ArrayList type for VehicleCommand values; it adds nothing except a fixed
 * serialVersionUID.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser.list;

import java.util.ArrayList;

import ru.priridex.cesarconnect.model.response.VehicleCommand;

/**
 * Компонент типа список команд управления ТС
 *
 */
public class VehicleCommandsList extends ArrayList<VehicleCommand> {
	private static final long serialVersionUID = -8694954005000896076L;

}
