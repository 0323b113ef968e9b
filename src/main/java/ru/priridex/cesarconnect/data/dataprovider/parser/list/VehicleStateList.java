package ru.priridex.cesarconnect.data.dataprovider.parser.list;

import java.util.ArrayList;

import ru.priridex.cesarconnect.model.response.VehicleState;

/**
 * компонент типа список состояний ТС
 *
 */
public class VehicleStateList extends ArrayList<VehicleState>{
}
