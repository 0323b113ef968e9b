/*
 * Binds the shared BaseDao to AutoStartRecord entities, passing the given DatabaseCreator straight
 * to the base constructor and adding nothing else.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.AutoStartRecord;

public class AutoStartRecordDaoImpl extends BaseDao<AutoStartRecord> {
	public AutoStartRecordDaoImpl(DatabaseCreator database) {
		super(database);
	}
}
