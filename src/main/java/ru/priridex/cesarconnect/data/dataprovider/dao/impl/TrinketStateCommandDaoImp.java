/*
 * Binds the shared BaseDao to TrinketStateCommand entities, forwarding the given DatabaseCreator
 * to the base constructor and overriding nothing from the base class.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketStateCommand;

public class TrinketStateCommandDaoImp extends BaseDao<TrinketStateCommand> {
	public TrinketStateCommandDaoImp(DatabaseCreator database) {
		super(database);
	}
}
