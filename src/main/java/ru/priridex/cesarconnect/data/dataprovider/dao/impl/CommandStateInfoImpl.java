/*
 * Binds the shared BaseDao to CommandStateInfo entities by handing the given DatabaseCreator to
 * the base constructor, with no behaviour of its own.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.CommandStateInfo;

public class CommandStateInfoImpl extends BaseDao<CommandStateInfo> {
    public CommandStateInfoImpl(DatabaseCreator database) {
        super(database);
    }
}
