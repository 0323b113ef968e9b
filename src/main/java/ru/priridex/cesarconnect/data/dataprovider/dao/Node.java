/*
 * Lets BaseDao link a child element back to its parent object.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao;

public interface Node<T> {
    void setParent(T parent);
}
