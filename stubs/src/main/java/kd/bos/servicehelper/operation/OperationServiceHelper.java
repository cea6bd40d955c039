// Stand-in for the platform's OperationServiceHelper: runs an operation as its entity's metadata
// registers it (operations.KEY.plugins and .validators). Plug-ins add validators; every validator
// checks every object; "save" stores the objects that drew no message. Other keys change no data.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.host.Host;

public class OperationServiceHelper {
    /**
     * option is ignored here, unlike the platform, whose operate options change how the operation
     * runs.
     */
    public static OperationResult executeOperate(String operateKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        JSONObject operations = Host.metadata(entityNumber).getJSONObject("operations");
        JSONObject operation = operations == null || operations.getJSONObject(operateKey) == null ? new JSONObject() : operations.getJSONObject(operateKey);
        AddValidatorsEventArgs args = new AddValidatorsEventArgs(dataEntities);
        // Only onAddValidators is called on each plug-in, whereas the platform's operation also
        // raises the plug-ins' other events, such as those around the save transaction.
        for (Object plugin : list(operation, "plugins")) {
            ((AbstractOperationServicePlugIn) Host.create(plugin)).onAddValidators(args);
        }
        List<AbstractValidator> validators = new ArrayList<>(args.getValidators());
        for (Object validator : list(operation, "validators")) {
            validators.add((AbstractValidator) Host.create(validator));
        }
        ExtendedDataEntity[] entities = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            entities[i] = new ExtendedDataEntity(dataEntities[i]);
        }
        for (AbstractValidator validator : validators) {
            validator.setDataEntities(entities);
            validator.validate();
        }
        OperationResult result = new OperationResult();
        for (ExtendedDataEntity entity : entities) {
            DynamicObject obj = entity.getDataEntity();
            if (!entity.getMessages().isEmpty()) {
                String number = obj.getDynamicObjectType().getProperty("number") == null ? "" : obj.getString("number");
                entity.getMessages().forEach(msg -> result.getMessages().add(number + ": " + msg));
            } else if ("save".equals(operateKey)) {
                result.getSuccessPkIds().add(Host.save(obj));
            } else {
                result.getSuccessPkIds().add(obj.getPkValue());
            }
        }
        return result;
    }

    private static JSONArray list(JSONObject operation, String key) {
        JSONArray items = operation.getJSONArray(key);
        return items == null ? new JSONArray() : items;
    }
}
