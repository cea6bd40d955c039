/*
 * Checks users before save in three passes over the same batch. The first pass runs per-user field
 * checks and rejects phones and emails repeated within the batch. It also gathers enabled users'
 * phones and emails and the department ids of entry rows. For users loaded from the database, it
 * then compares stored and new user types. The second pass uses the gathered values to find phones
 * and emails already held by other stored enabled users, and fills each department row's
 * organisation structure. The third pass checks each user's contact rows, then sends every
 * collected phone contact to one batch check.
 */
package kd.bos.sec.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.utils.BaseUtils;
import kd.bos.base.utils.msg.UserMessage;
import kd.bos.base.utils.user.UserUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.util.PhoneI18nValidator;
import kd.bos.sec.user.utils.UserOperateValidator;
import kd.bos.sec.user.utils.UserOperationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 用户保存校验器
 * */
public class UserSaveValidator extends AbstractValidator {
    /**
     * 为空表示由单据动作触发校验，由其他模块触发校验时不为空
     */
    private String source = null;

    /**
     * Lets another caller mark the check as coming from outside; validateUserType reads it to
     * suppress the change prompt in one case.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    @Override
    public void validate() {
        // These three collections are filled by validateData and read by validateDataBase, so the
        // two calls must stay in this order; contactValidate uses none of them.
        Set<Long> orgIdSet = new HashSet<>();
        List<String> phoneList = new ArrayList<>();
        List<String> emailList = new ArrayList<>();
        validateData(orgIdSet, phoneList, emailList);
        validateDataBase(orgIdSet, phoneList, emailList);
        // 联系方式校验
        contactValidate();
    }

    /**
     * 校验单据数据，收集手机号、邮箱和部门
     */
    private void validateData(Set<Long> orgIdSet, List<String> phoneList, List<String> emailList) {
        Map<Object, DynamicObject> userTypeMap = null;

        // Users that already exist in the database are remembered by id, so validateUserType can
        // compare their stored user types with the new ones after the loop.
        List<Long> updateIds = new ArrayList<>(dataEntities.length);
        Map<Long, ExtendedDataEntity> dataEntityMap = new HashMap<>(dataEntities.length);

        Map<String, String> enableLangMap = BaseUtils.getEnableLangMap();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject userObj = dataEntity.getDataEntity();

            long userId = userObj.getLong("id");
            boolean enable = userObj.getBoolean("enable");

            // 修改数据时，保存需要检查用户类型
            if (userObj.getDataEntityState().getFromDatabase()) {
                updateIds.add(userId);
                dataEntityMap.put(userId, dataEntity);
            }

            // The user-type map is loaded on the first user and reused for the rest of the batch.
            if (userTypeMap == null) {
                userTypeMap = UserUtils.getAllUserType();
            }
            UserUtils.parseUserType(userObj, userTypeMap);

            UserOperateValidator validator = new UserOperateValidator(userObj);
            // 设置语言映射
            validator.setEnableLangMap(enableLangMap);
            // A user failing the field check is not added to the phone, email or department
            // collections, so its values are not part of the database queries in validateDataBase.
            String errorMsg = validator.check();
            if (StringUtils.isNotBlank(errorMsg)) {
                this.addErrorMessage(dataEntity, errorMsg);
            } else {
                String phone = userObj.getString("phone");
                // Only enabled users with a non-blank phone take part. The first user in the batch
                // keeps the phone and each later user with the same value gets the duplicate
                // error; e.g. if A and B both have phone p, A adds p and B is flagged. The
                // continue also skips that user's email and department collection.
                if (enable && StringUtils.isNotBlank(phone)) {
                    if (phoneList.contains(phone)) {
                        addPhoneDuplicateError(dataEntity);
                        continue;
                    }
                    phoneList.add(phone);
                }
                String email = userObj.getString("email");
                // Same first-wins rule as for phones; a flagged user's departments are not
                // collected.
                if (enable && StringUtils.isNotBlank(email)) {
                    if (emailList.contains(email)) {
                        addEmailDuplicateError(dataEntity);
                        continue;
                    }
                    emailList.add(email);
                }

                // Department ids from the whole batch go into one set, so validateDataBase can
                // load all their organisation structures in one call.
                DynamicObjectCollection entryEntity = userObj.getDynamicObjectCollection("entryentity");
                if (Utils.isListEmpty(entryEntity)) {
                    continue;
                }
                for (DynamicObject entityObj : entryEntity) {
                    DynamicObject orgObj = entityObj.getDynamicObject("dpt");
                    if (orgObj == null) {
                        continue;
                    }
                    orgIdSet.add(orgObj.getLong("id"));
                }
            }
        }
        // 修改用户时，检查用户类型是否变更
        validateUserType(updateIds, dataEntityMap);
    }

    /**
     * 修改用户时,若账号类型修改,需要提示
     *
     * @param updateIds    修改集合
     * @param dataEntityMap 单据
     */
    private void validateUserType(List<Long> updateIds, Map<Long, ExtendedDataEntity> dataEntityMap) {
        // Only existing users are compared; a batch of new users skips the database load.
        if (updateIds.isEmpty()) {
            return;
        }

        QFilter idFilter = new QFilter("id", "in", updateIds);
        QFilter[] filters = {idFilter};
        // Loads just the usertypes field of the stored users, giving their types as saved before
        // this operation.
        DynamicObject[] userObjArr = BusinessDataServiceHelper.load("bos_user", "usertypes", filters);

        // 特定来源，检查用户类型是否变化
        Long staffTypeId = Long.valueOf("1");
        // Users whose stored types contain any id of this category are exempt from the change
        // check below.
        List<Long> partnerUserTypeIds = UserUtils.getUserTypeByCategory("2");

        for (DynamicObject userObj : userObjArr) {
            // 原用户类型
            Set<Long> oldUserTypeIds = getUserTypeIds(userObj);
            if(includePartnerUserType(oldUserTypeIds ,partnerUserTypeIds)){
                // 含合作伙伴用户类型的用户不比较用户类型，直接跳过
                continue;
            }
            long userId = userObj.getLong("id");

            // Loaded ids come from updateIds, so each maps back to its entity in dataEntityMap.
            ExtendedDataEntity dataEntity = dataEntityMap.get(userId);
            // 更改是否需要提示
            boolean changeUserType = false;
            // 新用户类型
            Set<Long> newUserTypeIds = getUserTypeIds(dataEntity.getDataEntity());
            // 原账号类型数量
            int oldCount = oldUserTypeIds.size();
            // 新账号类型数量
            int newCount = newUserTypeIds.size();

            // The checks run in this order. No stored types never prompts. An outside source with
            // more than one new type including staffTypeId never prompts. Otherwise differing
            // counts prompt, and equal counts prompt only when the sets differ.
            if (oldCount == 0) {
                // 原账号类型为空，不提示
                changeUserType = false;
            } else if (getSource() != null && newCount > 1 && newUserTypeIds.contains(staffTypeId)) {
                // 来自外部且含有员工类型，不提示
                changeUserType = false;
            } else if (oldCount != newCount) {
                // 数量不一致，账号类型已变更
                changeUserType = true;
            } else {
                // 比较新旧账号类型，类型不同，已更改
                oldUserTypeIds.addAll(newUserTypeIds);
                // With equal counts, the union grows only if some new id is missing from the old
                // set. E.g. old {a,b} and new {a,c} give {a,b,c}, size 3 instead of 2, so a change
                // is reported.
                if (oldUserTypeIds.size() != oldCount) {
                    changeUserType = true;
                }
            }

            if (changeUserType) {
                addMessage(dataEntity, UserMessage.getMessage("M00074"));
            }
        }
    }
    
    /**
     * Returns true as soon as one of the user's type ids is in the given list; an empty set or
     * empty list gives false.
     */
    private boolean includePartnerUserType(Set<Long> userTypeIds ,List<Long> partnerUserTypeIds){
        if(CollectionUtils.isEmpty(userTypeIds) || CollectionUtils.isEmpty(partnerUserTypeIds)){
            return false;
        }
        for (Long userTypeId : userTypeIds) {
            if(partnerUserTypeIds.contains(userTypeId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Each usertypes row holds the referenced type under fbasedataId. Rows with no reference are
     * skipped and repeated ids collapse in the set. Used for both the stored and the new user
     * objects.
     */
    private Set<Long> getUserTypeIds(DynamicObject userObj) {
        DynamicObjectCollection userTypesCol = userObj.getDynamicObjectCollection("usertypes");
        Set<Long> oldUserTypeIds = new HashSet<>(userTypesCol.size());
        if (CollectionUtils.isEmpty(userTypesCol)) {
            return oldUserTypeIds;
        }

        for (DynamicObject userTypeBdObj : userTypesCol) {
            DynamicObject usertypeObj = userTypeBdObj.getDynamicObject("fbasedataId");
            if (usertypeObj != null) {
                oldUserTypeIds.add(usertypeObj.getLong("id"));
            }
        }
        return oldUserTypeIds;
    }

    /**
     * 与数据库中已有数据比较手机号、邮箱是否重复，并设置部门分录的组织结构
     */
    private void validateDataBase(Set<Long> orgIdSet, List<String> phoneList, List<String> emailList) {
        // Each map comes from at most one query over all collected values, so the batch needs at
        // most two database reads however many users it holds.
        Map<String, Long> duplicatePhoneMap = getDuplicatePhone(phoneList);
        Map<String, Long> duplicateEmailMap = getDuplicateEmail(emailList);
        Map<Long, DynamicObject> orgStructMap = null;

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject userObj = dataEntity.getDataEntity();
            long userId = userObj.getLong("id");
            boolean enable = userObj.getBoolean("enable");

            String phone = userObj.getString("phone");
            if (enable && StringUtils.isNotBlank(phone)) {
                Long existUserId = duplicatePhoneMap.get(phone);
                // A stored match counts only when it belongs to another user, so a user saving its
                // own unchanged phone passes. E.g. user 100 saving phone p passes when p is stored
                // on user 100, and fails when it is stored on user 200.
                if (existUserId != null && userId != existUserId) {
                    addPhoneDuplicateError(dataEntity);
                }
            }

            String email = userObj.getString("email");
            if (enable && StringUtils.isNotBlank(email)) {
                Long existUserId = duplicateEmailMap.get(email);
                if (existUserId != null && userId != existUserId) {
                    addEmailDuplicateError(dataEntity);
                }
            }
            // 存在部门分录的用户设置组织结构
            DynamicObjectCollection entryEntity = userObj.getDynamicObjectCollection("entryentity");
            // When no department was collected anywhere in the batch, no structure lookup is done.
            if (Utils.isListEmpty(entryEntity) || CollectionUtils.isEmpty(orgIdSet)) {
                continue;
            }
            for (DynamicObject entityObj : entryEntity) {
                DynamicObject orgObj = entityObj.getDynamicObject("dpt");
                if (orgObj == null) {
                    continue;
                }
                // The structure map is loaded once, on the first department row met, for the whole
                // orgIdSet. It uses the type derived from that row's user; a department absent
                // from the map sets orgstructure to null.
                if (orgStructMap == null) {
                    orgStructMap = UserOperationUtils.getOrgStructure(orgIdSet, UserOperationUtils.getOrgStructureDynamicObjectType(userObj));
                }
                entityObj.set("orgstructure", orgStructMap.get(orgObj.getLong("id")));
            }
        }
    }

    /**
     * 添加手机重复错误
     *
     * @param dataEntity
     */
    private void addPhoneDuplicateError(ExtendedDataEntity dataEntity) {
        this.addErrorMessage(dataEntity, UserMessage.getMessage("M00031"));
    }

    /**
     * 添加邮箱重复错误
     *
     * @param dataEntity
     */
    private void addEmailDuplicateError(ExtendedDataEntity dataEntity) {
        this.addErrorMessage(dataEntity, UserMessage.getMessage("M00032"));
    }

    /**
     * Maps each stored phone to its user id for enabled users whose phone is in the list. An empty
     * list returns an empty map without querying. If several stored users share a phone, the row
     * read last decides the id.
     */
    private Map<String, Long> getDuplicatePhone(List<String> phoneList) {
        int count = phoneList.size();
        Map<String, Long> duplicatePhoneMap = new HashMap<>(count);
        if (count == 0) {
            return duplicatePhoneMap;
        }
        final String selectFields = "id,phone,usertype";
        QFilter phoneFilter = new QFilter("phone","in",phoneList);
        QFilter enableFilter = new QFilter("enable","=",Boolean.TRUE);
        QFilter[] filters = {phoneFilter,enableFilter};

        // try-with-resources closes the DataSet even when reading a row throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("UserSaveValidator.isPhoneDuplicate", "bos_user", selectFields, filters, "")) {
            for (Row row : dataSet) {
                // Stored users whose usertype field is "7" are left out of the map, so they never
                // raise a duplicate error.
                if ("7".equals(row.getString("usertype"))) {
                    continue;
                }
                duplicatePhoneMap.put(row.getString("phone"), row.getLong("id"));
            }
        }
        return duplicatePhoneMap;
    }

    /**
     * Works like getDuplicatePhone, but on the email field.
     */
    private Map<String, Long> getDuplicateEmail(List<String> emailList) {
        int count = emailList.size();
        Map<String, Long> duplicateEmailMap = new HashMap<>(count);
        if (count == 0) {
            return duplicateEmailMap;
        }

        final String selectFields = "id,email,usertype";
        QFilter emailFilter = new QFilter("email","in",emailList);
        QFilter enableFilter = new QFilter("enable","=",Boolean.TRUE);
        QFilter[] filters = {emailFilter,enableFilter};


        try (DataSet dataSet = QueryServiceHelper.queryDataSet("UserSaveValidator.isEmailDuplicate", "bos_user", selectFields, filters, "")) {
            for (Row row : dataSet) {
                if ("7".equals(row.getString("usertype"))) {
                    continue;
                }
                duplicateEmailMap.put(row.getString("email"), row.getLong("id"));
            }
        }
        return duplicateEmailMap;
    }

    /**
     * Checks each user's contact rows on their own, then checks phone numbers from all users in
     * one batch. phoneMap keeps insertion order, so batch errors are reported in the order the
     * rows were met.
     */
    private void contactValidate() {
        // 移动电话映射(联系方式分录行、用户)
        Map<String, LinkedHashMap<Object, ExtendedDataEntity>> phoneMap = new LinkedHashMap<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject userEntity = dataEntity.getDataEntity();
            DynamicObjectCollection contactEntity = userEntity.getDynamicObjectCollection("contactentity");
            if(Utils.isListEmpty(contactEntity)){
                continue;
            }
            // 联系方式的名称加值和值映射(用来判断在联系方式分录中是否出现相同类型的相同联系方式)
            Map<String, String> duplicateMap = new HashMap<>(contactEntity.size());
            // 联系方式的默认值列表(用来判断每种联系方式类型是否只有一个设置了默认)
            List<String> sameContactTypeList = new ArrayList<>(contactEntity.size());
            // Each failing row adds its message and moves on, so one row gets at most one message
            // from this loop.
            for (DynamicObject contactObj : contactEntity) {
                DynamicObject contactTypeObj = contactObj.getDynamicObject("contacttype");
                if(contactTypeObj == null){
                    addMessage(dataEntity, UserMessage.getMessage("M00025", new Object[]{contactObj.get("seq")}));
                    continue;
                }
                String contactType = contactTypeObj.getString("number");
                boolean isDefault = contactObj.getBoolean("isdefault");
                String contact = contactObj.getString("contact");
                // 去除首尾空格
                contact = contact.trim();
                // The trimmed value is written back before the blank check, so the saved row loses
                // leading and trailing spaces.
                contactObj.set("contact", contact);
                if (StringUtils.isBlank(contact)) {
                    addMessage(dataEntity, UserMessage.getMessage("M00026", new Object[]{contactObj.get("seq")}));
                    continue;
                }

                if ("phone".equals(contactType)) {
                    // The validator's store form replaces the row's value, and the row is grouped
                    // under the formatted number. The batch check then runs once per distinct
                    // number even when several rows share it. Grouping happens before the
                    // duplicate check, so a repeated phone row is still checked.
                    PhoneI18nValidator phoneValidator = new PhoneI18nValidator(contact, true,false);
                    contact = phoneValidator.getStore();
                    // 国际化号码替换
                    contactObj.set("contact", contact);

                    phoneMap.computeIfAbsent(phoneValidator.getFormattedPhone(), v -> new LinkedHashMap<>(4))
                           .put(contactObj, dataEntity);
                }

                String contactName = contactTypeObj.getString("name");
                // Rows are keyed by type name plus value, so the same value under another type is
                // allowed. The second row with an identical name and value pair gets the duplicate
                // message.
                if (contact.equals(duplicateMap.get(contactName + contact))) {
                    addMessage(dataEntity, UserMessage.getMessage("M00027", new Object[]{contactObj.get("seq"), contactName}));
                    continue;
                }
                duplicateMap.put(contactName + contact, contact);

                // 校验邮件格式
                if ("email".equals(contactType)) {
                    // Only rows whose type number is email get the format check; a failing row is
                    // not counted toward the default rule below.
                    if (!UserOperationUtils.isEmail(contact)) {
                        String error = String.format(ResManager.loadKDString("联系方式第%s行：",
                                        "UserOperateValidator_3", "bos-sec-user", new Object[0]), contactObj.get("seq"))
                                + UserMessage.getMessage("M00016");
                        addMessage(dataEntity, error);
                        continue;
                    }
                }
                // The default rule keys on the type number, unlike the duplicate key above. The
                // first default row per type wins and each later one is reported.
                if (isDefault) {
                    if (sameContactTypeList.contains(contactType)) {
                        String error = String.format(ResManager.loadKDString("联系方式第%1$s行,每种联系方式类型只能设置一个默认。",
                                "UserOperateValidator_4", "bos-sec-user", new Object[0]), contactObj.get("seq"));
                        addMessage(dataEntity, error);
                        continue;
                    }
                    sameContactTypeList.add(contactType);
                }
            }
        }


        // With no phone rows, the batch check is skipped.
        if(phoneMap.isEmpty()) {
            return;
        }
        PhoneI18nValidator phoneValidator = new PhoneI18nValidator(new ArrayList<>(phoneMap.keySet()));
        // batchCheck returns a message per formatted number; a blank or missing message means the
        // number passed.
        Map<String, String> phoneMessageMap = phoneValidator.batchCheck();
        for (Map.Entry<String, LinkedHashMap<Object, ExtendedDataEntity>> pEntry : phoneMap.entrySet()) {
            String phone = pEntry.getKey();
            String error = phoneMessageMap.get(phone);
            if(StringUtils.isBlank(error)){
                continue;
            }
            Map<Object, ExtendedDataEntity> rowEntityMap = pEntry.getValue();
            if(rowEntityMap == null) {
                continue;
            }
            for (Map.Entry<Object, ExtendedDataEntity> entityEntry : rowEntityMap.entrySet()) {
                // Every row that shared the failing number gets the message. It is prefixed with
                // that row's seq and reported on the user owning the row.
                addMessage(entityEntry.getValue(), String.format(ResManager.loadKDString("联系方式第%s行：", "UserOperateValidator_3", "bos-sec-user", new Object[0]), ((DynamicObject) entityEntry.getKey()).get("seq")) + error);
            }
        }
    }
}
