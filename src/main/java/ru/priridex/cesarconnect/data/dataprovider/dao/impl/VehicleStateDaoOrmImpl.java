/*
 * Binds the shared BaseDao to VehicleState entities; the constructor only passes the given
 * DatabaseCreator on to the base class.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.response.VehicleState;

public class VehicleStateDaoOrmImpl extends BaseDao<VehicleState> {

    public VehicleStateDaoOrmImpl(DatabaseCreator dataBase) {
        super(dataBase);
    }
}
