/*
 * Binds the shared BaseDao to OfficeItem entities; its single constructor forwards the given
 * DatabaseCreator to the base class unchanged.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.impl;

import ru.priridex.cesarconnect.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.OfficeItem;

public class OfficesDaoOrmImpl extends BaseDao<OfficeItem> {

    public OfficesDaoOrmImpl(DatabaseCreator dataBase) {
        super(dataBase);
    }
}
