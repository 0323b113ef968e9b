/*
 * Binds the shared BaseDao to DetailedHistoryItem entities; the constructor only forwards the
 * given DatabaseCreator to the base class, and nothing is overridden.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;

public class DetailedHistoryDaoOrmImpl extends BaseDao<DetailedHistoryItem> {
    public DetailedHistoryDaoOrmImpl(DatabaseCreator database) {
        super(database);
    }
}
