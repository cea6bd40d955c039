// Stand-in for the platform's FilterBuilder: turns a FilterCondition into a QFilter over the entity,
// rejecting fields the entity does not have.
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType type;
    private final FilterCondition condition;
    private QFilter filter;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.type = type;
        this.condition = condition;
    }

    public void buildFilter() {
        filter = null;
        for (FilterCondition.Row row : condition.rows) {
            DynamicProperty property = type.getProperty(row.fieldName.split("\\.")[0]);
            if (property == null) {
                throw new IllegalArgumentException(type.getName() + " has no field " + row.fieldName);
            }
            QFilter next = new QFilter(row.fieldName, row.compareType, "date".equals(property.getKind()) ? property.convert(row.value) : row.value);
            filter = filter == null ? next : filter.and(next);
        }
    }

    public QFilter getQFilter() {
        return filter;
    }
}
