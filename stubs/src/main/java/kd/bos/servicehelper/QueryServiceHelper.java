// Stand-in for the platform's QueryServiceHelper: queries the host's in-memory store.
package kd.bos.servicehelper;

import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entityName, QFilter[] filters) {
        return !Host.query(entityName, filters).isEmpty();
    }

    /**
     * selectFields is not applied, so the collection holds whole stored rows, whereas the platform
     * gives only the selected fields.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityName));
        rows.addAll(Host.query(entityName, filters));
        return rows;
    }

    /**
     * algoKey and orderBy are ignored, so rows come in store order rather than sorted as orderBy
     * asks.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Host.query(entityName, filters);
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                Iterator<DynamicObject> it = rows.iterator();
                return new Iterator<Row>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Row next() {
                        DynamicObject row = it.next();
                        return new Row() {
                            @Override
                            public Long getLong(String field) {
                                return row.getLong(field);
                            }

                            @Override
                            public String getString(String field) {
                                return row.getString(field);
                            }
                        };
                    }
                };
            }

            // Releases nothing here, unlike the platform's data set.
            @Override
            public void close() {
            }
        };
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Host.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
