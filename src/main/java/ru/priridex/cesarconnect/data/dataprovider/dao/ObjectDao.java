package ru.priridex.cesarconnect.data.dataprovider.dao;

import java.util.List;

import ru.priridex.cesarconnect.model.Identifiable;

/**
 * DAO template.
 * This class contains common operations for all data accesses.
 *
 * @param <T> type of the stored objects
 */
public interface ObjectDao<T extends Identifiable> {

    /**
     * Create an object in the database.
     */
    public long create(T object);

    /**
     * Updates an existing row. BaseDao returns the number of updated rows, or -1 on error instead
     * of throwing.
     */
    public long update(T object);

    /**
     * Delete an object.
     */
    public void delete(Long id);

    /**
     * Delete all objects.
     */
    public void deleteAll();

    /**
     * Get an object from the database.
     */
    public T get(Long id);

    /**
     * Return all objects from the database.
     */
    public List<T> getAll();
    
    /**
     * Return limited count of object from the database.
     */
    public List<T> getLast(String orderByField, int count);

    /**
     * Return all objects from the database matching the given key-value pair.
     */
    public List<T> getAll(String key, String value);

    /**
     * @return true if table is empty, otherwise false
     */
    public boolean isEmpty();

    /**
     * Checks whether particular table is empty which limit the output set by given value
     *
     * @return true if no matching row exists, otherwise false
     */
    boolean isEmpty(String key, String value);

}
