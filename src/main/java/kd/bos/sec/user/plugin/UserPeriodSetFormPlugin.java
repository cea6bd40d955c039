/*
 * Provides a dialog that sets one end-of-use date for users passed in as a comma-separated id
 * string. On creation it copies the ids into the model and prefills the date only when a single
 * user is selected. beforeClick blocks OK while the date is empty. click loads the users, writes
 * the normalized date to each one, and forces the field's change flag. It then runs one bos_user
 * save, writes an operation log for each saved user, returns the result to the parent and closes.
 */
package kd.bos.sec.user.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;
import kd.bos.sec.user.utils.UserOperationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;

public class UserPeriodSetFormPlugin extends AbstractFormPlugin
{
    public void registerListener(EventObject e)
    {
        super.registerListener(e);
        // Only btnok is registered; both beforeClick and click filter on that key.
        addClickListeners(new String[] { "btnok" });
    }

    public void afterCreateNewData(EventObject e)
    {
        FormShowParameter fsp = getView().getFormShowParameter();
        Object userIds = fsp.getCustomParam("userids");
        // The ids are stored in the model so click can read them back from the data entity.
        getModel().setValue("userids", userIds);
        initUseEndDate(userIds);
    }

    private void initUseEndDate(Object userIds) {
        Date useEndDate = null;
        // "12,34" splits into two ids, so the date stays empty and no existing date is implied;
        // "12" yields one id.
        String[] split = userIds.toString().split(",");
        if (split.length > 1) {
            useEndDate = null;
        } else if (split.length == 1) {
            // With a single user, the field shows that user's stored date, or Utils.getEndDate()
            // when the user has none.
            DynamicObject userObj = QueryServiceHelper.queryOne("bos_user", "useenddate",
                    new QFilter[] { new QFilter("id", "=", Long.valueOf(split[0])) });
            useEndDate = userObj.getDate("useenddate");
            if (useEndDate == null) {
                useEndDate = Utils.getEndDate();
            }
        }
        getModel().setValue("useenddate", useEndDate);
    }

    public void beforeClick(BeforeClickEvent evt)
    {
        super.beforeClick(evt);

        Button button = (Button)evt.getSource();
        if (ObjectUtils.isEmpty(button)) {
            return;
        }
        String key = button.getKey();
        // Cancelling the event keeps click from saving with an empty date.
        if (("btnok".equals(key)) &&
                (ObjectUtils.isEmpty(getModel().getValue("useenddate")))) {
            // The field's display name comes from bos_usergroup_userperiod metadata, so the prompt
            // shows the localized label.
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("bos_usergroup_userperiod");
            DynamicProperty fieldProperty = dataEntityType.getProperty("useenddate");
            getView().showTipNotification(
                    String.format(ResManager.loadKDString("请填写“%s”。", "UserPeriodSetFormPlugin_0", "bos-sec-user", new Object[0]), new Object[] { fieldProperty.getDisplayName() }));

            evt.setCancel(true);
        }
    }

    public void click(EventObject evt)
    {
        super.click(evt);

        Button button = (Button)evt.getSource();
        String key = button.getKey();

        if ("btnok".equals(key)) {
            DynamicObject userPeriodSetObj = getModel().getDataEntity();

            DynamicObject[] userObjArr = loadSelectedUserObjs(userPeriodSetObj);

            // The date is normalized once with getDateStartTime(…, 0), and that same instance is
            // assigned to every selected user.
            Date endTime = UserOperationUtils.getDateStartTime(userPeriodSetObj.getDate("useenddate"), 0);
            for (DynamicObject userObj : userObjArr) {
                Date oldUseEndDate = userObj.getDate("useenddate");
                userObj.set("useenddate", endTime);

                // mark the field as changed so the save still covers it when the value did not change
                if ((oldUseEndDate == null) || (endTime.compareTo(oldUseEndDate) == 0)) {
                    DynamicProperty property = userObj.getDynamicObjectType().getProperty("useenddate");
                    DataEntityState dataEntityState = userObj.getDataEntityState();
                    dataEntityState.setBizChanged(property.getOrdinal(), true);
                }
            }
            OperateOption operateOption = OperateOption.create();

            // One save covers all users. The result lists the primary keys that succeeded, which
            // addLogs uses.
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", "bos_user", userObjArr, operateOption);
            addLogs(userObjArr, operationResult);

            // The whole result goes back to the parent before closing, so the caller can report
            // per-user outcomes.
            getView().returnDataToParent(operationResult);
            getView().close();
        }
    }

    private void addLogs(DynamicObject[] userObjArr, OperationResult operationResult) {
        // Log entries are written only for saved users; nothing is logged when none succeeded.
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        if (CollectionUtils.isEmpty(successPkIds)) return;

        List<AppLogInfo> logs = new ArrayList<>(successPkIds.size());
        MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("用户时效设置", "UserPeriodSetFormPlugin_1", "bos-sec-user");
        // The %s placeholder is filled with each user's number.
        MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("编号%s，用户时效设置成功。", "UserPeriodSetFormPlugin_2", "bos-sec-user");

        String appId = getView().getFormShowParameter().getAppId();
        for (DynamicObject userObj : userObjArr) {
            Object id = userObj.getPkValue();
            // Matching relies on the loaded pk values being equal to those in the success list.
            if (successPkIds.contains(id)) {
                OpLogAppInfo log = new OpLogAppInfo();
                log.setBizObjID("bos_user");
                log.setKeyWord(userObj.getString("number"));
                log.setOpName("setUserPeriod", opNameBridge);
                log.setOpDesc(opDescBridge, new String[] { userObj.getString("number") });
                log.setBizAppID(appId);
                logs.add(log);
            }
        }
        if (!CollectionUtils.isEmpty(logs))
            LogServiceHelper.addBatchLog(logs);
    }

    private DynamicObject[] loadSelectedUserObjs(DynamicObject userPeriodSetObj)
    {
        // With no ids, an empty array is returned and the save receives no users.
        if (StringUtils.isEmpty(userPeriodSetObj.getString("userids"))) {
            return new DynamicObject[0];
        }

        String[] userIdArr = userPeriodSetObj.getString("userids").split(",");

        // Each comma-separated piece must be numeric, or Long.valueOf throws.
        List<Long> userIds = Arrays.stream(userIdArr).map(strId -> Long.valueOf(strId)).collect(Collectors.toList());

        // Full bos_user objects are loaded, using the type taken from a new empty bos_user object.
        return BusinessDataServiceHelper.load(userIds.toArray(),
                BusinessDataServiceHelper.newDynamicObject("bos_user").getDynamicObjectType());
    }
}
