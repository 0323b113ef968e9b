/*
 * Generic ORMLite-backed DAO that concrete subclasses bind to one model type. Each operation
 * fetches the ORMLite Dao lazily from DatabaseCreator. Every exception is caught and logged, and
 * the method returns a fallback instead: -1, null, true or 0. create works as an upsert, then
 * turns plain collections in fields marked @ForeignCollectionField into ORMLite foreign
 * collections, giving each Node element its parent.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.model.Identifiable;

public class BaseDao<T extends Identifiable> implements ObjectDao<T> {
    private DatabaseCreator database;
    private final static String TAG = "BaseDao";

    private Dao<T, Long> objectDao;
    private final Class<T> subclass;

    @SuppressWarnings("unchecked")
    public BaseDao(DatabaseCreator database) {
        // Reads T from the subclass declaration, as in class XDao extends BaseDao<X>. A direct new
        // BaseDao has no parameterized superclass, so this cast throws.
        ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
        subclass = (Class<T>) superClass.getActualTypeArguments()[0];
        this.database = database;
        try {
            // If fetching the Dao fails here, objectDao stays null and getObjectDao tries again on
            // the next operation.
            objectDao = getObjectDao();
            objectDao.executeRaw("PRAGMA read_uncommitted = True;");
        } catch (Exception e) {
            Log.e(TAG, "getObjectDao exception " + getMessage(e));
        }
    }

    /**
     * Create an object in the database, or update it if it already exists.
     */
    @Override
    public long create(T object) {
        // Behaves as an upsert. It returns the object's id on both the insert and update paths,
        // and -1 on error. Foreign collections are replaced after the write, once the object has
        // its id to be their parent.
        long result = -1;
        try {
            // Chooses between insert and update by looking up the id. For example, if id 5 is
            // absent the object is created; if it is present, the object is updated.
            if (getObjectDao().queryForId(object.getId()) == null) {
                getObjectDao().create(object);
            } else {
                getObjectDao().update(object);
            }
            createForeignCollections(object);
            // Returns the object's id rather than a row count. On insert, ORMLite has already
            // written any generated id back into the object.
            return object.getId();
        } catch (Exception e) {
            Log.e(TAG, "create exception " + getMessage(e));
            return result;
        }
    }

    @Override
    public long update(T object) {
        long result = -1;
        try {
            // Unlike create, this returns ORMLite's count of updated rows (1 if the id matched, 0
            // if not), and -1 on error.
            result = getObjectDao().update(object);
        } catch (Exception e) {
            Log.e(TAG, "update exception " + getMessage(e));
        }
        return result;
    }

    /**
     * Delete an object.
     */
    @Override
    public void delete(Long id) {
        try {
            // deleteIds takes a collection, so the single id is wrapped in a one-element Vector.
            Collection<Long> collection = new Vector<Long>();
            collection.add(id);
            getObjectDao().deleteIds(collection);
        } catch (Exception e) {
            Log.e(TAG, "delete exception " + getMessage(e));
        }
    }

    /**
     * Delete all objects.
     */
    @Override
    public void deleteAll() {
        try {
            // clearTable removes every row but keeps the table and its schema.
            TableUtils.clearTable(database.getConnectionSource(), getObjectDao().getDataClass());
        } catch (Exception e) {
            Log.e(TAG, "deleteAll exception " + getMessage(e));
        }
    }

    /**
     * Get an object from the database.
     */
    @Override
    public T get(Long id) {
        T result = null;
        try {
            result = getObjectDao().queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, "get exception " + getMessage(e));
        }
        return result;
    }

    /**
     * Return all objects from the database.
     */
    @Override
    public List<T> getAll() {
        // Returns null on error, which callers can tell apart from an empty list meaning no rows.
        List<T> result = null;
        try {
            result = getObjectDao().queryForAll();
        } catch (Exception e) {
            Log.e(TAG, "getAll exception " + getMessage(e));
        }
        return result;
    }
    
    @Override
    public List<T> getLast(String orderByField, int count){
    	List<T> result = null;
    	PreparedQuery<T> preparedQuery;
		try {
			// Sorts descending on the given column and keeps the first count rows. For example,
			// ("date", 10) yields the ten rows with the largest date values.
			preparedQuery = getObjectDao()
					.queryBuilder()
					.limit((long) count)
					.orderBy(orderByField, false)
					.prepare();
			result = getObjectDao().query(preparedQuery);
		} catch (Exception e) {
			Log.e(TAG, "getLast exception " + getMessage(e));
		}
		return result;
    }

    /**
     * Return all objects from the database which fulfill the given key-value pair condition.
     */
    @Override
    public List<T> getAll(String key, String value) {
        List<T> result = null;
        try {
            QueryBuilder<T, Long> queryBuilder = getObjectDao().queryBuilder();
            // Plain equality on one column; the value is bound as a String.
            PreparedQuery<T> preparedQuery = queryBuilder.where().eq(key, value).prepare();
            result = getObjectDao().query(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "getAll exception " + getMessage(e));
        }
        return result;
    }

    /**
     * @return true gdy w bazie brak wierszy - false w przeciwnym wypadku
     */
    @Override
    public boolean isEmpty() {
        // Starts as true, so a failed count reports the table as empty.
        boolean result = true;
        try {
            result = getObjectDao().countOf() == 0;
        } catch (Exception e) {
            Log.e(TAG, "isEmpty exception " + getMessage(e));
        }
        return result;
    }

    /**
     * Executes raw query (insert, update, delete) in database. Don't use with 'select' statements!
     *
     * @return Number of rows affected by query or 0 on error.
     */
    @SuppressWarnings("null")
    protected int execute(String query) {
        // Returns 0 both on error and when no rows were affected, so callers cannot tell the two
        // apart.
        int result = 0;
        try {
            result = getObjectDao().executeRaw(query);
        } catch (Exception e) {
            Log.e(TAG, "execute exception " + getMessage(e));
        }
        return result;
    }

    @Override
    @SuppressWarnings("null")
    public boolean isEmpty(String columnName, String qualifier) {
        boolean empty = true;
        try {
            QueryBuilder<T, Long> queryBuilder = getObjectDao().queryBuilder();
            PreparedQuery<T> preparedQuery = queryBuilder.where().eq(columnName, qualifier).prepare();
            getObjectDao().queryForFirst(preparedQuery);
            T result;
            // A null first match means no row has columnName equal to qualifier, so empty is true;
            // an exception also leaves it true.
            result = getObjectDao().queryForFirst(preparedQuery);
            empty = result == null;
        } catch (Exception e) {
            Log.e(TAG, "isEmpty exception " + getMessage(e));
        }
        return empty;
    }

    /**
     * Returns "" for a null exception or a null message, so log concatenation never prints "null".
     */
    private String getMessage(Exception exception) {
        String message = "";
        if (exception != null && exception.getMessage() != null) {
            message = exception.getMessage();
        }
        return message;
    }

    /**
     * Throws instead of catching, so each public method's own catch handles a failed Dao lookup.
     */
    protected Dao<T, Long> getObjectDao() throws Exception {
        if (objectDao == null) {
            objectDao = database.getDao(subclass);
        }
        return objectDao;
    }

    private void createForeignCollections(T object) {
        // Only fields declared on the object's own class are scanned, not inherited ones.
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            Annotation[] annotations = field.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation instanceof ForeignCollectionField) {
                    createForeignCollection(object, field);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void createForeignCollection(T object, Field field) {
        field.setAccessible(true);
        try {
            Collection<?> original = (Collection<?>) field.get(object);
            // Fields already holding a ForeignCollection, such as objects read from the database,
            // are left as they are.
            if (!(original instanceof ForeignCollection)) {

                // replace the plain collection with an ORMLite foreign collection and link its elements to the parent
                getObjectDao().assignEmptyForeignCollection(object, field.getName());

                // Iterates the plain collection captured before the field was replaced. Only Node
                // elements are re-added; any other elements do not reach the new collection.
                for (Object element : original) {
                    if (element instanceof Node) {
                        Node<Object> node = (Node<Object>) element;
                        // The parent is set before add because adding to an ORMLite foreign
                        // collection inserts the element, and its foreign key must already point
                        // at the parent.
                        node.setParent(object);
                        ((Collection<Object>) field.get(object)).add(element);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "createForeignCollection exception " + getMessage(e));
        }
    }
}
