/*
 * Checks the user-type column of imported user rows before the batch import saves them, and drops
 * rows whose type does not resolve. beforeSave sets an import option, runs the check, then passes
 * the remaining rows to the parent's save preparation. Each row's "usertypes" object names, under
 * "importprop", the key that holds the value to check. That value is matched against enabled,
 * visible user types of category "1". The verdict for each distinct value is cached, so repeated
 * values are looked up once. Failed rows are logged at their start index and removed from the
 * caller's list in place.
 */
package kd.bos.sec.user.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.utils.msg.UserMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.i18n.mservice.BatchImportNameCtlPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserImportPlugin
        extends BatchImportNameCtlPlugin
{
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger)
    {
        // The option goes on the shared context before super.beforeSave runs, so the parent's
        // processing can read it.
        ctx.addOption("isNSCountryAllowedNull", Boolean.valueOf(true));
        // Rejected rows are removed first, so the parent only receives rows that passed.
        checkUserType(billdatas, logger);
        super.beforeSave(billdatas, logger);
    }

    private void checkUserType(List<ImportBillData> billdatas, ImportLogger logger)
    {
        if (CollectionUtils.isEmpty(billdatas)) {
            return;
        }
        int count = billdatas.size();
        // Keyed by the raw type value. An empty-string entry means "checked and valid", so each
        // value is queried at most once per batch.
        Map<Object, String> userTypeErrorMap = new HashMap<>(count);
        List<ImportBillData> errorBillDataList = new ArrayList<>(count);
        for (ImportBillData billData : billdatas) {
            JSONObject data = billData.getData();
            JSONObject userTypes = data.getJSONObject("usertypes");
            // A row with no usertypes, no importprop or no value under it is skipped, not failed.
            if (StringUtils.isBlank(userTypes)) {
                continue;
            }
            Object importprop = userTypes.get("importprop");
            if (StringUtils.isBlank(importprop)) {
                continue;
            }
            // importprop names the key to read: importprop "number" reads userTypes.get("number").
            Object userType = userTypes.get(importprop.toString());
            if (StringUtils.isBlank(userType)) {
                continue;
            }
            String errorMsg = userTypeErrorMap.get(userType);
            // null means "not checked yet"; the helper returns "" rather than null for a valid
            // value.
            if (errorMsg == null) {
                errorMsg = checkUserType(importprop.toString(), userType);
                userTypeErrorMap.put(userType, errorMsg);
            }
            if (StringUtils.isNotBlank(errorMsg)) {
                errorBillDataList.add(billData);
                Object number = data.get("number");
                if (StringUtils.isNotBlank(number)) {
                    // When the row has a number, the message is prefixed with it, e.g. "U001:"
                    // followed by the message.
                    errorMsg = number + ":" + errorMsg;
                }
                logger.log(billData.getStartIndex(), errorMsg);
                logger.fail();
            }
        }
        // Removal happens after the loop, so the list is not modified while it is being iterated.
        billdatas.removeAll(errorBillDataList);
    }

    /**
     * Returns "" when the value is valid, or when the property is not id, number or name (those
     * properties are not checked). Otherwise it returns a localized error message.
     */
    private String checkUserType(String checkProperty, Object checkValue)
    {
        if (("id".equals(checkProperty)) || ("number".equals(checkProperty)) || ("name"
                .equals(checkProperty))) {
            QFilter categoryFilter = new QFilter("category", "=", "1");
            QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
            QFilter visibleFilter = new QFilter("isvisible", "=",
                    Boolean.TRUE);

            QFilter numberFilter;
            if ("id".equals(checkProperty)) {
                try {
                    // An id must parse as a long. A value like "abc" gets the same message as a
                    // type that was not found.
                    numberFilter = new QFilter(checkProperty, "=", Long.valueOf(checkValue.toString()));
                } catch (NumberFormatException e) {
                    return UserMessage.getMessage("M00070");
                }
            } else {
                numberFilter = new QFilter(checkProperty, "=", checkValue);
            }
            QFilter[] filters = { categoryFilter, enableFilter, visibleFilter, numberFilter };

            DynamicObject userTypeObj = BusinessDataServiceHelper.loadSingleFromCache("bos_usertype", "id", filters);
            if (userTypeObj == null) {
                return UserMessage.getMessage("M00070");
            }
            // A type whose primary key is 6 matches the filters but is still rejected, with its
            // own message.
            if ("6".equals(userTypeObj.getPkValue().toString())) {
                return UserMessage.getMessage("M00072");
            }
        }
        return "";
    }
}
