// Stand-in for the platform's SaveServiceHelper: stores the objects in the host's store as they are.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        Object[] ids = new Object[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            ids[i] = Host.save(dataEntities[i]);
        }
        return ids;
    }
}
