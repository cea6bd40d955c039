// Stand-in for the platform's FilterCondition: a rule in its plainest JSON form,
// {"rows": [{"fieldName": "enable", "compareType": "=", "value": true}, ...]}; a row meets it when it
// meets every row (compareType is a QFilter operator; "in" takes an array).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    public List<Row> rows = new ArrayList<>();

    public static class Row {
        public String fieldName;
        public String compareType;
        public Object value;
    }
}
