// Stand-in for the platform's FilterBuilder (to be completed by issue 6).
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    public FilterBuilder(MainEntityType type, FilterCondition condition) {
    }

    public void buildFilter() {
        throw new UnsupportedOperationException("FilterBuilder: issue 6");
    }

    public QFilter getQFilter() {
        throw new UnsupportedOperationException("FilterBuilder: issue 6");
    }
}
