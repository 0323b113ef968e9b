/*
 * Binds the shared BaseDao to HistoryItem entities, forwarding the given DatabaseCreator to the
 * base constructor and adding no members of its own.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.HistoryItem;

public class HistoryDaoImpl extends BaseDao<HistoryItem> {
    public HistoryDaoImpl(DatabaseCreator database) {
        super(database);
    }
}
