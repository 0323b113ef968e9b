/*
 * Binds the shared BaseDao to VehicleInfo entities, forwarding the given DatabaseCreator to the
 * base constructor and adding nothing else.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.VehicleInfo;

public class VehicleInfoDaoOrmImpl extends BaseDao<VehicleInfo> {
	public VehicleInfoDaoOrmImpl(DatabaseCreator dataBase) {
		super(dataBase);
	}
}
