/*
 * Binds the shared BaseDao to TrinketState entities; the constructor only passes the given
 * DatabaseCreator on to the base class.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;

public class TrinketStateDaoOrmImp extends BaseDao<TrinketState> {
	public TrinketStateDaoOrmImp(DatabaseCreator  database) {
		super(database);
	}
}
