// Stand-in for the platform's IDataEntityType: a data entity type with its properties by name.
package kd.bos.dataentity.metadata;

import java.util.Map;

public interface IDataEntityType {
    Map<String, IDataEntityProperty> getProperties();
}
