/*
 * Binds the shared BaseDao to VehicleCommand entities by forwarding the given DatabaseCreator to
 * the base constructor, adding no behaviour.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.response.VehicleCommand;

public class VehicleCommandDaoOrmImpl extends BaseDao<VehicleCommand> {
    public VehicleCommandDaoOrmImpl(DatabaseCreator dataBase) {
		super(dataBase);
	}
}
