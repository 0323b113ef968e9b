/*
 * Binds the shared BaseDao to VehicleIncompleteCommand entities, handing the given DatabaseCreator
 * to the base constructor and declaring no further members.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.response.VehicleIncompleteCommand;

public class VehicleIncompleteCommandDaoOrmImpl extends
		BaseDao<VehicleIncompleteCommand> {
	public VehicleIncompleteCommandDaoOrmImpl(DatabaseCreator dataBase) {
		super(dataBase);
	}
}
