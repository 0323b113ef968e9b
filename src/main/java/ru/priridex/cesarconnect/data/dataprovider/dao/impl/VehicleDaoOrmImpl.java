/*
 * Binds the shared BaseDao to Vehicle entities; its single constructor forwards the given
 * DatabaseCreator to the base class unchanged.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.response.Vehicle;

public class VehicleDaoOrmImpl extends BaseDao<Vehicle> {
    public VehicleDaoOrmImpl(DatabaseCreator dataBase) {
        super(dataBase);
    }
}
