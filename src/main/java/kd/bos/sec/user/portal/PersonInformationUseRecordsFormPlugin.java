/*
 * Fills the ACCESSRECORDS entry with the current user's operation log, limited by a month scope
 * ("timescope") and a row cap ("quantity"). It loads on beforeBindData and reloads when timescope
 * changes. App names are resolved by app id, or else by the app map's own key. Entity names come
 * from bos_entityobject by id, then by form-design number for entities still unnamed. When a load
 * returns the full cap, the month is cached. A later change where both the old and new scope are
 * at or above that month only shows the notice and does not reload.
 */
package kd.bos.sec.user.portal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;

public class PersonInformationUseRecordsFormPlugin extends AbstractFormPlugin
{
    private static final Log logger = LogFactory.getLog(PersonInformationUseRecordsFormPlugin.class);

    private static final String ENTRY_ACCESS_RECORDS = "ACCESSRECORDS";
    /**
     * Page-cache key holding the smallest timescope whose load reached the row cap.
     */
    private static final String ACCESSRECORDS_LIMIT_MONTH = "ACCESSRECORDS_LIMIT_MONTH";

    public void beforeBindData(EventObject e)
    {
        loadAccessRecords();
    }

    public void propertyChanged(PropertyChangedArgs e)
    {
        if ("timescope".equals(e.getProperty().getName())) {
            String monthCache = getPageCache().get(ACCESSRECORDS_LIMIT_MONTH);
            if (StringUtils.isNotBlank(monthCache)) {
                int monthLimit = Integer.parseInt(monthCache);
                ChangeData changeData = e.getChangeSet()[0];
                Object oldValue = changeData.getOldValue();
                // A null month counts as 1, matching getTimeScope's default.
                int oldMonth = oldValue == null ? 1 : Integer.parseInt(oldValue.toString());
                Object newValue = changeData.getNewValue();
                int newMonth = newValue == null ? 1 : Integer.parseInt(newValue.toString());
                // With the cap hit at 3: switching 3→6 skips the reload, while 6→1 or 1→6 reloads
                // because one side is below 3.
                if ((monthLimit <= newMonth) && (monthLimit <= oldMonth)) {
                    showLimitNotification();
                    return;
                }
            }
            getView().showLoading(null);
            loadAccessRecords();
            getView().updateView(ENTRY_ACCESS_RECORDS);
            getView().hideLoading();
        }
    }

    private void loadAccessRecords() {
        IDataModel dataModel = getModel();
        // Existing rows are cleared first, so a reload replaces rows instead of appending.
        dataModel.deleteEntryData(ENTRY_ACCESS_RECORDS);
        // setValue calls are bracketed by beginInit and endInit; both return paths below call
        // endInit.
        dataModel.beginInit();
        logger.debug("【个人活动记录查询】开始获取用户操作日志。");
        int timeScope = getTimeScope();
        int quantity = getQuantity();
        List<Map<String, Object>> logList = LogServiceHelper.getOperationLogByUserId(RequestContext.get()
                .getCurrUserId(), timeScope, quantity);
        if ((logList == null) || (logList.isEmpty())) {
            dataModel.endInit();
            return;
        }
        int count = logList.size();
        logger.debug("【个人活动记录查询】完成获取用户操作日志：" + count);
        // Rows are created up front, and i indexes them in log order.
        dataModel.batchCreateNewEntryRow(ENTRY_ACCESS_RECORDS, count);
        int i = 0;
        Map<String, AppInfo> appNumberMap = AppMetadataCache.getAllAppInfo();
        // Lookup tries the re-keyed-by-id map first, then falls back to the original map's key.
        Map<String, AppInfo> appIdMap = getAppIdMap(appNumberMap);
        Map<String, ILocaleString> entityNameMap = getEntityNames(logList);
        Map<String, List<Integer>> entityNoNameMap = new HashMap(logList.size());
        for (Map<String, Object> logMap : logList) {
            Object bizAppId = logMap.get("bizAppId");
            dataModel.setValue("appid", bizAppId, i);
            LocaleString appName = null;
            AppInfo appInfo = appIdMap.getOrDefault(bizAppId, appNumberMap.get(bizAppId));
            if (appInfo != null) {
                appName = appInfo.getName();
            }
            // When no app is matched, the name stored in the log entry is used.
            if (appName == null)
                dataModel.setValue("appname", logMap.get("bizappname"), i);
            else {
                dataModel.setValue("appname", appName, i);
            }
            Object bizObjId = logMap.get("bizObjId");
            dataModel.setValue("entityid", bizObjId, i);
            ILocaleString entityName = entityNameMap.get(bizObjId);
            if (entityName == null) {
                dataModel.setValue("entityname", logMap.get("bizobjname"), i);
                // Rows still without a name are grouped by bizObjId, so loadExtendedEntityName can
                // fill them later.
                if (bizObjId != null) {
                    entityNoNameMap.computeIfAbsent(bizObjId
                            .toString(), v -> new ArrayList(16)).add(Integer.valueOf(i));
                }
            } else {
                dataModel.setValue("entityname", entityName, i);
            }
            dataModel.setValue("operation", logMap.get("opName"), i);
            dataModel.setValue("description", logMap.get("opDescription"), i);
            dataModel.setValue("operationtime", logMap.get("opTime"), i);
            i++;
        }
        loadExtendedEntityName(entityNoNameMap);
        // Reaching the cap suggests the result was cut off. Only a smaller month replaces the
        // cached one, e.g. cached 6 and now 3 → 3.
        if (count >= quantity) {
            String cacheMonth = getPageCache().get(ACCESSRECORDS_LIMIT_MONTH);
            if ((cacheMonth == null) || (Integer.parseInt(cacheMonth) > timeScope)) {
                getPageCache().put(ACCESSRECORDS_LIMIT_MONTH, Integer.toString(timeScope));
            }
            showLimitNotification();
        }
        logger.debug("【个人活动记录查询】完成用户操作日志绑定数据列表。");
        dataModel.endInit();
    }

    private void loadExtendedEntityName(Map<String, List<Integer>> entityNoNameMap) {
        if (entityNoNameMap.isEmpty()) {
            return;
        }
        // One placeholder per key, with params in the same order: two keys give "in (?,?)".
        StringJoiner whereSql = new StringJoiner(",");
        List<String> params = new ArrayList(entityNoNameMap.size());
        for (Map.Entry<String, List<Integer>> entry : entityNoNameMap.entrySet()) {
            whereSql.add("?");
            params.add(entry.getKey());
        }
        // resolve form numbers to master ids and re-key the pending rows by id
        Map<String, String> entityNumberIdMap = DB.query(DBRoute.meta, "select fmasterid id,fnumber number from t_meta_formdesign where fnumber in (" + whereSql + ")", params
        .toArray(), resultSet -> {
            Map<String, String> resultMap = new HashMap(entityNoNameMap.size());
            while (resultSet.next()) {
                String extEntityNumber = resultSet.getString("number");
                String id = resultSet.getString("id");
                resultMap.put(extEntityNumber, id);
                // Pending rows are re-keyed from form number to master id for the next lookup.
                // Numbers with no match keep their number key and find no name.
                entityNoNameMap.put(id, entityNoNameMap.remove(extEntityNumber));
            }
            return resultMap;
        });
        Map<String, ILocaleString> entityNameMap = new HashMap(entityNumberIdMap.size());
        // The second lookup matches bos_entityobject.dentityid against those master ids.
        loadEntityNames(entityNameMap, "dentityid", entityNumberIdMap.values());
        if (entityNameMap.isEmpty()) {
            return;
        }
        IDataModel dataModel = getModel();
        // Only rows whose key found a name are overwritten; the others keep the name from the log.
        for (Map.Entry<String, List<Integer>> entry : entityNoNameMap.entrySet()) {
            ILocaleString entityName = entityNameMap.get(entry.getKey());
            if (entityName != null)
            {
                List<Integer> rows = entry.getValue();
                for (Integer row : rows)
                    dataModel.setValue("entityname", entityName, row.intValue());
            }
        }
    }

    private Map<String, AppInfo> getAppIdMap(Map<String, AppInfo> allAppInfo)
    {
        // Re-keys apps by AppInfo id; if two apps share an id, the last one wins.
        Map<String, AppInfo> appIdMap = new HashMap(allAppInfo.size());
        for (Map.Entry<String, AppInfo> entry : allAppInfo.entrySet()) {
            AppInfo appInfo = entry.getValue();
            appIdMap.put(appInfo.getId(), appInfo);
        }
        return appIdMap;
    }

    private Map<String, ILocaleString> getEntityNames(List<Map<String, Object>> logList) {
        Map<String, ILocaleString> entityNameMap = new HashMap(logList.size());
        for (Map<String, Object> logMap : logList) {
            Object bizObjId = logMap.get("bizObjId");
            if (bizObjId != null) {
                // Values start as null placeholders and the keys become the "in" filter. Ids not
                // found stay null, which the caller treats as unnamed.
                entityNameMap.put(bizObjId.toString(), null);
            }
        }
        loadEntityNames(entityNameMap, "id", entityNameMap.keySet());
        return entityNameMap;
    }

    /**
     * keyProp both filters the query and keys the result, so map keys are whatever that property
     * holds.
     */
    private void loadEntityNames(Map<String, ILocaleString> entityNameMap, String keyProp, Collection params) {
        QFilter filter = new QFilter(keyProp, "in", params);
        QFilter[] filters = { filter };
        Map<Object, DynamicObject> objMap = BusinessDataServiceHelper.loadFromCache("bos_entityobject", keyProp + ",name", filters);
        for (Map.Entry<Object, DynamicObject> entry : objMap.entrySet()) {
            DynamicObject entityObj = entry.getValue();
            entityNameMap.put(entityObj.getString(keyProp), entityObj.getLocaleString("name"));
        }
    }

    /**
     * A missing or non-numeric value falls back to 1 month.
     */
    private int getTimeScope() {
        try {
            Object timeScope = getModel().getValue("timescope");
            return Integer.parseInt(timeScope.toString());
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * A missing or non-numeric value falls back to a cap of 1000 rows.
     */
    private int getQuantity()
    {
        try {
            Object quantity = getModel().getValue("quantity");
            return Integer.parseInt(quantity.toString());
        } catch (Exception e) {
        }
        return 1000;
    }

    private void showLimitNotification()
    {
        getView().showTipNotification(
                ResManager.loadKDString("记录超过了限制的数量，更多活动记录请通过日志管理查询。", "PersonInformationUseRecordsFormPlugin_0", "bos-sec-user", new Object[0]));
    }
}
