/*
 * Static helpers for user maintenance: they parse comma-separated user-type id strings, build Yzj
 * user models and user-change maps from bos_user objects, and map third-party directory users to
 * platform users. The Wxqyh, DingDing and WeLink sync paths each fetch a token and walk
 * departments page by page. Each batch of remote users goes to saveIMMapping or
 * WeLinkServiceHelper.saveImMapping, which match on phone or email and write bas_immapping rows
 * keyed by user and imtype. Progress and errors of a sync run go into the shared distributed cache
 * under keys prefixed by SynDingTalkTask.getCacheKeyPrefix(): synType first, then total-count,
 * completed-count and a short-lived errormsg. Page-level helpers keep permission results in the
 * caller's IPageCache so that repeated calls within one page skip the lookups.
 */
package kd.bos.sec.user.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.base.utils.msg.UserMessage;
import kd.bos.base.utils.user.UserUtils;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.common.BaseAppParameterServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dd.service.DingDingServiceHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.YzjContextMenuClickPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.thirdauth.app.welink.TicketResp;
import kd.bos.org.utils.OrgBillListCommon;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.sec.user.task.SynDingTalkTask;
import kd.bos.sec.user.task.SynUserTypeEnum;
import kd.bos.service.InteTimeZone;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.welink.service.WeLinkServiceHelper;
import kd.bos.wxqyh.service.WxqyhServiceHelper;
import kd.bos.yzj.model.user.YzjUserAccount;
import kd.bos.yzj.model.user.YzjUserModel;

public class UserOperationUtils {
    /**
     * Shared logger; sync paths that have no view report configuration and scope problems here
     * instead of on screen.
     */
    private static Log logger = LogFactory.getLog(UserOperationUtils.class);
    /**
     * Registration source written into every model that genUserModelByUserObj builds.
     */
    private static final String YZJ_REGSOURCE_NEXTERP = "NextERP";
    //用户维护页面的参数
    public static final String PARAM_FROM_USER_PAGE = "isFrom_bos_user_Page";
    public static final String PARAM_MODIFY_ADMIN_USER = "modifyAdminUser";
    /**
     * Page-cache key under which getAdminChargeOrgs stores the JSON of the permitted org ids, or
     * an empty string when the permission lookup returned null.
     */
    private static final String CACHE_ADMIN_CHARGE_ORG = "cache_admin_charge_org";
    /**
     * Page-cache key for hasViewPermissionOfBizPartner; it holds "true" or "false" as produced by
     * Boolean.toString.
     */
    public static final String IS_SHOW_OTHER_TYPE_NODE = "isShowOtherTypeNode";
    /**
     * 当前用户具有成员维护的权限范围的缓存键。
     */
    public static final String CACHE_ADMIN_CHARGE_USER = "cache_admin_charge_user";
    /**
     * Resource project name passed to ResManager.loadKDString for every localized message in this
     * class.
     */
    private static final String BOS_SEC_USER = "bos-sec-user";

    /**
     * Distributed cache region shared by all sync methods. Every key is prefixed with
     * SynDingTalkTask.getCacheKeyPrefix(), so the Wxqyh, DingDing and WeLink runs write the same
     * synType, total-count, completed-count, errormsg and progressbarap_disable entries, and a
     * later run overwrites an earlier run's values.
     */
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("bos_user_sync", new DistributeCacheHAPolicy(true, true));

    // 邮箱正则表达式
    private static final String USER_EMAIL_REGEX = "^([a-zA-Z0-9_\\-\\.\\/]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,6}|[0-9]{1,3})(\\]?)$";

    /**
     * 根据正则表达式验证邮箱格式
     */
    public static boolean isEmail(String email) {
        // The pattern is compiled on every call, and a null email makes Pattern.matcher throw
        // NullPointerException. The local part may hold letters, digits, underscore, dash, dot and
        // slash. The host is either an opening bracket with three dotted groups of 1–3 digits, or
        // one or more dot-terminated labels. It ends with 2–6 letters or 1–3 digits and an
        // optional closing bracket.
        Pattern p = Pattern.compile(USER_EMAIL_REGEX);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Returns true when at least one of the comma-separated ids names an enabled bos_usertype row.
     * String.split drops trailing empty strings, so only an input made solely of commas, such as
     * ",", gives length 0 and false. An empty string gives one blank element, which is skipped, so
     * the query runs with an empty id list. A non-numeric id makes Long.valueOf throw
     * NumberFormatException.
     */
    public static boolean isUserTypeExists(String userType) {
        String[] typeArr = userType.split(",");
        boolean exists = true;
        if (typeArr.length == 0) {
            exists = false;
        } else {
            // 查询是否存在启用的用户类型
            QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
            List<Long> userTypeIds = new ArrayList<>(typeArr.length);
            for (String userTypeId : typeArr) {
                if (StringUtils.isNotBlank(userTypeId)) {
                    userTypeIds.add(Long.valueOf(userTypeId.trim()));
                }
            }
            QFilter idFilter = new QFilter("id", "in", userTypeIds);
            QFilter[] filters = {enableFilter, idFilter};
            exists = QueryServiceHelper.exists("bos_usertype", filters);
        }
        return exists;
    }


    /**
     * True only when every non-blank element equals "1", compared untrimmed. The loop keeps
     * scanning after a mismatch so that usertypeList, when given, receives every parsed id.
     * Example: "1,3" sets the flag false and appends 1 and 3; "1,1" returns true. Elements are
     * parsed untrimmed, so Long.valueOf rejects " 3". An input of only blank elements returns true
     * and appends nothing.
     */
    public static boolean isUserTypeOnlyEmployee(String userType, List<Long> usertypeList) {
        // 多人只有一个员工类型时也返回true
        String[] typeArr = userType.split(",");
        if (typeArr.length == 0) {
            return false;
        }
        boolean isOnlyEmployee = true;
        for (String type : typeArr) {
            if (StringUtils.isBlank(type)) {
                continue;
            }
            if (!"1".equals(type)) {
                isOnlyEmployee = false;
            }
            if (usertypeList != null) {
                usertypeList.add(Long.valueOf(type));
            }
        }
        return isOnlyEmployee;
    }

    /**
     * Keeps the non-blank elements untrimmed, so "2,,5" gives ["2","5"]. The length check never
     * changes the outcome, because an empty array simply yields an empty list.
     */
    public static List<String> getUserTypeList(String userType) {
        String[] typeArr = userType.split(",");
        List<String> typeList = new ArrayList<>(typeArr.length);
        if (typeArr.length > 0) {
            for (String type : typeArr) {
                if (StringUtils.isNotBlank(type)) {
                    typeList.add(type);
                }
            }
        }
        return typeList;
    }

    /**
     * Nothing happens for an empty list. Only the first change map is back-filled: when its userID
     * is blank or "0", the saved user's primary key and number replace it, because changes
     * recorded before the first save carry no id. The whole list then goes to
     * UserServiceHelper.updateUserChange.
     */
    public static void saveUserChange(DynamicObject user, List<Map<String, Object>> userChangeList) {
        if (Utils.isListNotEmpty(userChangeList) == false) {
            return;
        }
        Map<String, Object> userChangeMap = userChangeList.get(0);

        // 用户新增时的变更没有用户id，这里重新赋一下值
        String propUserId = "userID";
        Object userId = userChangeMap.get(propUserId);
        if (StringUtils.isBlank(userId) || "0".equals(userId.toString())) {
            userChangeMap.put(propUserId, user.getPkValue());
            userChangeMap.put("number", user.getString("number"));
        }

        UserServiceHelper userServiceHelper = new UserServiceHelper();
        userServiceHelper.updateUserChange(userChangeList);
    }

    /**
     * Kept for callers of the two-argument signature; orgMapList is ignored and the
     * single-argument overload does the work.
     */
    @Deprecated
    public static YzjUserModel genUserModel(DynamicObject userObj, List<Map<String, String>> orgMapList) {
        return genUserModel(userObj);
    }

    /**
     * 生成云之家用户模型
     *
     * @param userObj
     * @return
     */
    public static YzjUserModel genUserModel(DynamicObject userObj) {
        // A null user gives null rather than a model with operSuccess false, so callers must check
        // for both.
        if (userObj == null) {
            return null;
        }
        // The entryentity rows are the user's department assignments. The collection is used
        // without a null check, and each row is read for dpt, position, superior, isincharge,
        // ispartjob and orgstructure.
        DynamicObjectCollection entry = (DynamicObjectCollection) userObj.get("entryentity");
        long mainDeptID = 0;
        String mainDeptPath = "";
        String mainPosName = "";
        // Starts at 2 and becomes 1 only when a non-part-time entry has isincharge set, matching
        // the codes noted where it is written to the model.
        int userType = 2;
        // 兼职部门信息
        List<Map<String, String>> partJobList = new ArrayList<>();

        List<String> chargeOrgList = new ArrayList<>();

        String mainYzjOrgId = "";
        String leaderOpenId = "";

        // Collects the open id of every entry's superior in entry order, while leaderOpenId keeps
        // only the last one seen.
        List<String> leaderOpenIds = new ArrayList<>(entry.size());
        YzjUserModel userModel = genUserModelByUserObj(userObj);

        // Resolved lazily on the first entry whose orgstructure is missing and reused for later
        // entries, so the metadata walk in getOrgStructureDynamicObjectType runs at most once per
        // call.
        DynamicObjectType orgStructureDynamicObjectType = null;
        String fullNameSep = OrgUnitServiceHelper.getOrgSeparation().getFullNameSep();

        // 根据是否兼职判断主部门，以及用户身份
        for (DynamicObject entryObj : entry) {
            // An entry without a department, or whose department has no fyzjorgid, is skipped
            // entirely. It adds no main department, part-time job, superior or charge org.
            DynamicObject org = entryObj.getDynamicObject("dpt");
            if (org == null) {
                continue;
            }
            String yzjOrgId = org.getString("fyzjorgid");
            if (StringUtils.isBlank(yzjOrgId)) {
                continue;
            }

            String sPosition = "";
            ILocaleString localPosition = entryObj.getLocaleString("position");
            if (localPosition != null) {
                // 默认语言
                sPosition = localPosition.getDefaultItem();
            }

            // A superior without a useropenid ends the build. The partly filled model is returned
            // with operSuccess false and a message naming the superior, and no department fields
            // are set, so callers must check isOperSuccess before using it.
            DynamicObject superiorObj = entryObj.getDynamicObject("superior");
            if (superiorObj != null) {
                leaderOpenId = superiorObj.getString("useropenid");
                if (StringUtils.isBlank(leaderOpenId)) {
                    userModel.setOperSuccess(false);
                    userModel.setOperMsg(UserMessage.getMessage("M00069", superiorObj.getString("name")));
                    return userModel;
                }
                // 添加上级领导
                leaderOpenIds.add(leaderOpenId);
            }
            String sIsIncharge = entryObj.getString("isincharge");
            String sIsPartJob = entryObj.getString("ispartjob");

            // A non-part-time entry defines the main department. When several entries are
            // non-part-time, each overwrites the one before, so the last such entry in collection
            // order wins.
            if (!Boolean.parseBoolean(sIsPartJob)) {
                long orgId = org.getLong("id");
                //组织架构对象
                DynamicObject orgStructObj = entryObj.getDynamicObject("orgstructure");

                // When the entry has no orgstructure, it is fetched by org id, and a missing
                // structure raises KDBizException. The fetched object is stored back on the entry,
                // so a later call on the same user object finds it already set.
                if (orgStructObj == null) {
                    Set<Long> orgIdSet = new HashSet<>(1);
                    orgIdSet.add(orgId);
                    if (orgStructureDynamicObjectType == null) {
                        orgStructureDynamicObjectType = getOrgStructureDynamicObjectType(userObj);
                    }
                    Map<Long, DynamicObject> orgStructure = getOrgStructure(orgIdSet, orgStructureDynamicObjectType);
                    orgStructObj = orgStructure.get(orgId);
                    if (orgStructObj == null) {
                        throw new KDBizException(OrgMessage.getMessage("M00106"));
                    }
                    entryObj.set("orgstructure", orgStructObj);
                }
                String fullName = orgStructObj.getString("fullname");
                // The path drops the first segment of the full name (the root) and turns the
                // platform separator into backslashes. Example with separator "_":
                // "Root_Sales_East" becomes "Sales_East" and then "Sales\East". A name without the
                // separator is the root itself and becomes "\".
                if (!fullName.contains(fullNameSep)) {
                    // 根节点没有上级
                    mainDeptPath = "\\";
                } else {
                    fullName = StringUtils.substringAfter(fullName, fullNameSep);
                    mainDeptPath = fullName.replace(fullNameSep, "\\");
                }
                mainYzjOrgId = yzjOrgId;
                mainDeptID = orgId;
                mainPosName = sPosition;
                if (Boolean.parseBoolean(sIsIncharge)) {
                    userType = 1;
                }
            } else {
                // A part-time entry only adds an orgId/jobTitle pair, using the Yzj org id and the
                // default-language position text.
                Map<String, String> mpPartJob = new HashMap<>();
                mpPartJob.put("orgId", yzjOrgId);
                mpPartJob.put("jobTitle", sPosition);
                partJobList.add(mpPartJob);
            }
            // Checked for part-time and main entries alike, so chargeOrgList can include
            // departments other than the main one.
            if (Boolean.parseBoolean(sIsIncharge)) {
                chargeOrgList.add(yzjOrgId);
            }
        }
        userModel.setYzjOrgId(mainYzjOrgId);
        userModel.setDepartmentID(mainDeptID);
        // 部门层级路径，以"\"分隔，不含根组织
        userModel.setDepartment(mainDeptPath);
        userModel.setJobTitle(mainPosName);
        // 1 主管；2 员工
        userModel.setOrgUserType(userType);
        userModel.setPartJob(partJobList);
        userModel.setChargeOrgList(chargeOrgList);
        //当前用户上级
        userModel.setLeaderOpenId(leaderOpenId);
        // 当前用户所有存在的上级
        userModel.setAddSuperiorList(leaderOpenIds);

        return userModel;
    }

    /**
     * Walks the metadata from the user type to the entryentity entry property and then to its
     * orgstructure basedata property, and returns that property's complex type. It returns null at
     * any missing step; getOrgStructure then falls back to its fixed field list. The casts throw
     * ClassCastException if either property has another type.
     */
    public static DynamicObjectType getOrgStructureDynamicObjectType(DynamicObject userObj) {
        if (userObj == null) {
            return null;
        }
        IDataEntityType userEntityType = userObj.getDataEntityType();
        EntryProp entryProp = (EntryProp) userEntityType.getProperties().get("entryentity");
        if (entryProp == null) {
            return null;
        }
        BasedataProp orgStructureProp = (BasedataProp) entryProp.getItemType().getProperties().get("orgstructure");
        if (orgStructureProp == null) {
            return null;
        }
        return (DynamicObjectType) orgStructureProp.getComplexType();
    }

    /**
     * 从配置的用户对象中生成云之家对象。没有部门及兼职信息
     *
     * @param userObj
     * @return
     */
    private static YzjUserModel genUserModelByUserObj(DynamicObject userObj) {
        // Starts as successful; genUserModel sets operSuccess to false only when a superior lacks
        // an open id.
        YzjUserModel userModel = new YzjUserModel();
        userModel.setOperSuccess(true);
        // 云之家用户唯一标识
        String openId = userObj.getString("useropenid");
        userModel.setOpenId(openId);
        String jobNo = userObj.getString("number");
        userModel.setJobNo(jobNo);
        String name = userObj.getString("name");
        userModel.setName(name);
        String phone = userObj.getString("phone");
        userModel.setPhone(phone);
        String email = userObj.getString("email");
        userModel.setEmail(email);

        // The account is built from the same phone and email that are also set as separate fields
        // just above.
        YzjUserAccount account = new YzjUserAccount(phone, email);
        userModel.setAccount(account);

        String gender = userObj.getString("gender");
        userModel.setGender(gender);

        String birthday = userObj.getString("birthday");
        // A non-blank birthday string is replaced by the date rendered as yyyy-MM-dd in the system
        // time zone from TimeServiceHelper, not in the JVM default zone. A blank value passes
        // through unchanged.
        if (StringUtils.isNotBlank(birthday)) {
            DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
            InteTimeZone sysTimeZone = TimeServiceHelper.getSysTimeZone();
            birthday = sysTimeZone.format(userObj.getDate("birthday"), fmtDate);
        }
        userModel.setBirthday(birthday);
        String idCard = userObj.getString("idcard");
        userModel.setIdentityId(idCard);

        String fullPhotoUrl = getFullPhotoUrl(userObj);
        userModel.setPhotoUrl(fullPhotoUrl);

        // Status, registration source and weight are constants, so every model built here carries
        // status "1" and weight 1.
        userModel.setStatus("1");

        // 注册来源
        userModel.setRegSource(YZJ_REGSOURCE_NEXTERP);
        //排序权重
        userModel.setWeights(1);
        return userModel;
    }

    /**
     * Builds one change record in the form saveUserChange expects. changeTime is the server clock
     * at the moment of the call, and userID may still be empty for a user not yet saved, which
     * saveUserChange later fills in.
     */
    public static Map<String, Object> genUserChange(DynamicObject user, String userChangeType) {
        Map<String, Object> userChangeMap = new HashMap<>();
        userChangeMap.put("userID", user.getPkValue());
        userChangeMap.put("number", user.getString("number"));
        userChangeMap.put("name", user.getString("name"));
        userChangeMap.put("phone", user.getString("phone"));
        userChangeMap.put("changeTime", new Date());

        userChangeMap.put("changeType", userChangeType);

        return userChangeMap;
    }

    @Deprecated
    public static String getFieldValue(DynamicObject obj, String field) {
        String value = "";

        // Any exception from obj.get, such as one for an unknown field, is logged at info level
        // and "" is returned. Callers therefore cannot tell a missing field from an empty value.
        try {
            Object fldobj = obj.get(field);

            if (fldobj != null) {
                value = fldobj.toString();
            }
        } catch (Exception e) {
            logger.info(e.getMessage());
        }
        return value;
    }

    /**
     * 返回图片完整url
     *
     * @param obj
     * @return
     */
    private static String getFullPhotoUrl(DynamicObject obj) {
        // A blank picture path is returned as it is; otherwise UrlService turns the stored path
        // into a full image URL.
        String fullPhotoUrl = obj.getString("picturefield");

        if (StringUtils.isNotBlank(fullPhotoUrl)) {
            fullPhotoUrl = UrlService.getImageFullUrl(fullPhotoUrl);
        }

        return fullPhotoUrl;
    }

    /**
     * 根据用户姓名转换拼音用户名
     *
     * @param userObj
     * @param existsUserNames 已经存在的用户名
     */
    public static void transUserNamePinyin(DynamicObject userObj, Set<String> existsUserNames) {
        UserUtils.transUserNamePinyin(userObj, existsUserNames);
    }

    /**
     * 根据中文姓名或返回全拼
     *
     * @param name
     * @return
     */
    public static String getFullSpellByName(String name) {
        return UserUtils.getFullSpellByName(name);
    }

    /**
     * 根据中文姓名或返回简拼
     *
     * @param name
     * @return
     */
    public static String getFirstSpellByName(String name) {
        return UserUtils.getFirstSpellByName(name);
    }

    /**
     * 从指定拼音中获取一个不重复的姓名，拼音会先做格式化
     *
     * @param userId          数据id
     * @param fullPinyin     全拼
     * @param existsUserNames 已存在的姓名集合
     * @return 姓名
     */
    public static String getUserNameByFullPinyin(long userId, String fullPinyin, Set<String> existsUserNames) {
        // Unlike getUserNameByFormatedFullPinyin, the input first goes through formatNameSpell,
        // and then UserUtils picks a name not in existsUserNames.
        return UserUtils.getUserNameByFormatedFullPinyin(userId, formatNameSpell(fullPinyin), existsUserNames);
    }


    /**
     * 从已格式化的拼音中获取一个不重复的姓名
     *
     * @param userId          数据id
     * @param fullPinyin     全拼
     * @param existsUserNames 已存在的姓名集合
     * @return 姓名
     */
    public static String getUserNameByFormatedFullPinyin(long userId, String fullPinyin, Set<String> existsUserNames) {
        // Expects pinyin that is already formatted; pass raw pinyin to getUserNameByFullPinyin
        // instead.
        return UserUtils.getUserNameByFormatedFullPinyin(userId, fullPinyin, existsUserNames);
    }

    /**
     * 格式化拼音
     *
     * @param fullPinyin
     * @return
     */
    public static String formatNameSpell(String fullPinyin) {
        return UserUtils.formatNameSpell(fullPinyin);
    }

    /**
     * 获取已存在的用户名
     *
     * @param userId
     * @param fullPinyin
     * @return
     */
    public static Set<String> getExistsUserNames(long userId, String fullPinyin) {
        return UserUtils.getExistsUserNames(userId, fullPinyin);
    }

    /**
     * Passing null makes getOrgStructure load the fixed field list from bos_adminorg_structure
     * instead of using a caller-supplied type.
     */
    public static Map<Long, DynamicObject> getOrgStructure(Set<Long> orgIdSet) {
        return getOrgStructure(orgIdSet, null);
    }

    /**
     * 根据组织 id 取组织架构
     *
     * @param orgIdSet 组织id
     * @return id 组织id, value 组织架构
     */
    public static Map<Long, DynamicObject> getOrgStructure(Set<Long> orgIdSet, DynamicObjectType dynamicObjectType) {
        // Null or empty input returns an empty map without running a query.
        if (CollectionUtils.isEmpty(orgIdSet)) {
            return new HashMap<>(0);
        }
        Map<Long, DynamicObject> orgStructureObjMap = new HashMap<>(orgIdSet.size());

        // Only structures with view 1 are loaded. The result is keyed by the id of each
        // structure's org reference, so an org with no structure in that view is simply absent
        // from the map. If several structures share an org, the one iterated last replaces the
        // others.
        QFilter viewFilter = new QFilter("view", "=", 1L);
        QFilter orgFilter = new QFilter("org", "in", orgIdSet);
        QFilter[] filters = {viewFilter, orgFilter};
        Map<Object, DynamicObject> structObjMap;
        // With a type given, loadFromCache uses that type's own properties, which lets
        // genUserModel store the result directly on the entry's orgstructure field.
        if (dynamicObjectType == null) {
            String selectFields = "view,org,parent,longnumber,fullname,yzjorgid,yzjparentorgid,level,isleaf,isstatsum,isbizunit,isctrlunit,isfreeze,sealuptime,sortcode,sortnumber";
            structObjMap = BusinessDataServiceHelper.loadFromCache("bos_adminorg_structure", selectFields, filters);
        } else {
            structObjMap = BusinessDataServiceHelper.loadFromCache(dynamicObjectType, filters);
        }

        if (CollectionUtils.isEmpty(structObjMap)) {
            return orgStructureObjMap;
        }
        // Null values and structures without an org reference are skipped.
        for (Map.Entry<Object, DynamicObject> objEntry : structObjMap.entrySet()) {
            DynamicObject structObj = objEntry.getValue();
            if (structObj == null) {
                continue;
            }
            DynamicObject orgObj = structObj.getDynamicObject("org");
            if (orgObj != null) {
                orgStructureObjMap.put(orgObj.getLong("id"), structObj);
            }
        }
        return orgStructureObjMap;
    }

    /**
     * 同步企业微信用户
     *
     * @param view 页面控件
     * @return 返回
     */
    public static boolean synWxqyh(IFormView view) {
        // synType is written before any check, so readers of the cache see the provider even when
        // the token fetch fails.
        cache.put(SynDingTalkTask.getCacheKeyPrefix() + "synType", "wxqyh", 1, TimeUnit.HOURS);
        // corpid and corpsecret come from the cached application parameters. When those are
        // missing, both stay empty strings and the token request is still made.
        Map<String, Object> paramMap = BaseAppParameterServiceHelper.getParameterFromCache();
        String corpid = "";
        String corpsecret = "";
        if (paramMap != null) {
            corpid = (String) paramMap.get("corpid");
            corpsecret = (String) paramMap.get("corpsecret");
        }
        // Message used for every failure after the token step: no user with a mobile, or no
        // departments returned.
        String errMsg = ResManager.loadKDString("企业微信同步仅适用于2022年6月20日之前集成的应用使用，在此时间之后集成的应用需在用户登录时绑定映射关系或手动导入，详情请查看企业微信官网。", "UserOperationUtils_9", BOS_SEC_USER);
        String access_token = WxqyhServiceHelper.getAccess_token(corpid, corpsecret);
        // A null token stores the M00063 message under errormsg for only 5 seconds and stops;
        // nothing else is written.
        if (null == access_token) {
            cache.put(SynDingTalkTask.getCacheKeyPrefix() + "errormsg", UserMessage.getMessage("M00063"), 5, TimeUnit.SECONDS);
            return false;
        }

        // Department 1 is tried first. A non-empty user list there is synced as a single unit,
        // with total-count and completed-count both set to 1.
        List<Map<String, String>> userList = WxqyhServiceHelper.getDeptUserList(access_token, 1, "1");
        if (userList != null && userList.size() > 0) {
            // Only the first 50 users are sampled. If none has a mobile, the message and
            // progressbarap_disable are cached for 5 seconds and nothing is saved.
            if (!wxqyhHasMobile(userList)) {
                cache.put(SynDingTalkTask.getCacheKeyPrefix() + "errormsg", errMsg, 5, TimeUnit.SECONDS);
                cache.put(SynDingTalkTask.getCacheKeyPrefix() + "progressbarap_disable", "true", 5, TimeUnit.SECONDS);
                return false;
            }
            cache.put(SynDingTalkTask.getCacheKeyPrefix() + "total-count", String.valueOf(1), 1, TimeUnit.DAYS);
            // The operation log is written before the mapping is saved, so it records the attempt
            // even if saveIMMapping throws.
            writeLog("83bfebc8000037ac", "bos_user", "WeComSyn",new MultiLangEnumBridge("企业微信同步", "UserOperationUtils_8", BOS_SEC_USER), null);
            UserOperationUtils.saveIMMapping(userList, "mobile", "phone", SynUserTypeEnum.WXQYH.getValue());
            setSynDingTalkCompletedNum(1);
            return true;
        }
        // 管理部门为根部门时， 获取根部门下所有子部门列表
        List<String> deptList = WxqyhServiceHelper.getDeptList(access_token);
        if (deptList != null && deptList.size() > 0) {
            cache.put(SynDingTalkTask.getCacheKeyPrefix() + "total-count", String.valueOf(deptList.size()), 1, TimeUnit.DAYS);
            // 获取指定部门及其下的子部门下的用户列表
            int deptSize = 0;
            for (String deptId : deptList) {
                deptSize++;
                userList = WxqyhServiceHelper.getDeptUserList(access_token, Long.parseLong(deptId), "1");
                if (userList == null || userList.size() <= 0) {
                    setSynDingTalkCompletedNum(deptSize);
                    continue;
                }
                // A department whose sampled users lack mobiles stops the whole run there, after
                // earlier departments have already been saved.
                if (!wxqyhHasMobile(userList)) {
                    cache.put(SynDingTalkTask.getCacheKeyPrefix() + "errormsg", errMsg, 5, TimeUnit.SECONDS);
                    cache.put(SynDingTalkTask.getCacheKeyPrefix() + "progressbarap_disable", "true", 5, TimeUnit.SECONDS);
                    return false;
                }
                saveIMMapping(userList, "mobile", "phone", SynUserTypeEnum.WXQYH.getValue());
                setSynDingTalkCompletedNum(deptSize);
            }
            // On this path the log entry is written only after every department has been
            // processed.
            writeLog("83bfebc8000037ac", "bos_user", "WeComSyn",new MultiLangEnumBridge("企业微信同步", "UserOperationUtils_8", BOS_SEC_USER), null);
            return true;
        }
        // Reached only when department 1 had no users and the department list was null or empty.
        cache.put(SynDingTalkTask.getCacheKeyPrefix() + "errormsg", errMsg, 5, TimeUnit.SECONDS);
        cache.put(SynDingTalkTask.getCacheKeyPrefix() + "progressbarap_disable", "true", 5, TimeUnit.SECONDS);
        return false;
    }

    /**
     * Returns true as soon as any of the first min(50, size) users has a non-blank mobile. Later
     * users are never inspected, so a list whose first 50 users lack mobiles fails even if later
     * users have them.
     */
    private static boolean wxqyhHasMobile(List<Map<String, String>> userList) {
        boolean flag = false;
        int size = userList.size() > 50 ? 50 : userList.size();
        for (int i = 0; i < size; i++) {
            if (org.apache.commons.lang3.StringUtils.isNotBlank(userList.get(i).get("mobile"))) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    /**
     * Variant without cache progress or logging. It returns false when the parameters, the token or
     * the department list are missing, and the saveIMMapping result when department 1 has users.
     * Otherwise it maps each listed department and returns true.
     */
    public static boolean synWxqyh() {
        Map<String, Object> paramMap = BaseAppParameterServiceHelper.getParameterFromCache();
        if (paramMap == null) {
            return false;
        }
        Object corpid = paramMap.get("corpid");
        Object corpsecret = paramMap.get("corpsecret");
        String access_token = WxqyhServiceHelper.getAccess_token(Objects.toString(corpid, null), Objects.toString(corpsecret, null));
        if (null == access_token) {
            return false;
        }

        List<Map<String, String>> userList = WxqyhServiceHelper.getDeptUserList(access_token, 1, "1");
        if (userList != null && userList.size() > 0) {
            return saveIMMapping(userList, "mobile", "phone", SynUserTypeEnum.WXQYH.getValue());
        }
        // 管理部门为根部门时， 获取根部门下所有子部门列表
        List<String> deptList = WxqyhServiceHelper.getDeptList(access_token);
        if (deptList == null) {
            return false;
        }
        for (String deptId : deptList) {
            // 获取指定部门及其下的子部门下的用户列表
            userList = WxqyhServiceHelper.getDeptUserList(access_token, Long.parseLong(deptId), "1");
            if (userList == null || userList.size() <= 0) {
                continue;
            }
            saveIMMapping(userList, "mobile", "phone", SynUserTypeEnum.WXQYH.getValue());
        }
        return true;
    }


    /**
     * 同步钉钉用户
     *
     * @param type mobile 手机号 email 邮箱
     */
    public static void synDingByType(String type) {
        // Without a token, the configuration error only goes to the log (no view is passed) and
        // nothing is cached, not even synType.
        String accessToken = DingDingServiceHelper.getAccess_token();
        if (kd.bos.util.StringUtils.isEmpty(accessToken)) {
            showConfigErrorMsg(null);
            return;
        }
        cache.put(SynDingTalkTask.getCacheKeyPrefix() + "synType", "ding", 1, TimeUnit.HOURS);
        // Mobile is the default: the DingDing mobile field is matched against the user's phone.
        // "email" switches both sides to email, and saveIMMapping then prefers orgEmail over
        // email.
        String imTypeFieldName = "mobile";
        String sysFieldName = "phone";
        if ("email".equals(type)) {
            imTypeFieldName = "email";
            sysFieldName = "email";
        }

        // isAuthScope picks one of two paths. A scoped app syncs its authorised users and
        // departments; an empty scope, or one whose first authorised department is "1", syncs the
        // whole department list.
        Map<String, List<String>> authScope = DingDingServiceHelper.getAuthScope(accessToken);
        if (isAuthScope(authScope)) {

            List<String> authedUser = authScope.get("authed_user");
            int userSize = 0;
            int deptSize = 0;
            // Authorised users are mapped in one call and count one progress unit each.
            if (null != authedUser && !authedUser.isEmpty()) {
                List<Map<String, String>> userList = DingDingServiceHelper.getAuthScopeUsers(authedUser, accessToken);
                UserOperationUtils.saveIMMapping(userList, imTypeFieldName, sysFieldName, SynUserTypeEnum.DINGDING.getValue());
                userSize = authedUser.size();
            }
            List<String> authedDept = authScope.get("authed_dept");
            int deptCount = 0;
            if (null != authedDept && !authedDept.isEmpty()) {
                // The lists that getChildrenList collects for each authorised department are
                // appended to the very list taken from authScope. saveUserMappingByDept therefore
                // walks the original departments followed by the collected ones, and a department
                // returned for several parents appears more than once.
                List<String> allDept = getChildrenList(accessToken, authedDept);
                authedDept.addAll(allDept);
                deptSize = authedDept.size();
                deptCount = saveUserMappingByDept(accessToken, authedDept, imTypeFieldName, sysFieldName);
            }
            // deptCount is the number of departments processed (see
            // saveUserMappingByDept). Example: 5 users and 5 departments give completed-count 10
            // and total-count 10, and completed-count is written before total-count.
            setSynDingTalkCompletedNum(deptCount + userSize);
            cache.put(SynDingTalkTask.getCacheKeyPrefix() + "total-count", String.valueOf(userSize + deptSize), 1, TimeUnit.DAYS);
        } else {
            // 管理部门为根部门时， 获取根部门下所有子部门列表
            List<String> deptList = DingDingServiceHelper.getDeptList(accessToken);
            if (deptList != null && !deptList.isEmpty()) {
                cache.put(SynDingTalkTask.getCacheKeyPrefix() + "total-count", String.valueOf(deptList.size()), 1, TimeUnit.DAYS);
                int dept = saveUserMappingByDept(accessToken, deptList, imTypeFieldName, sysFieldName);
                setSynDingTalkCompletedNum(dept);
                writeLog("83bfebc8000037ac", "bos_user", "DingDingSyn",new MultiLangEnumBridge("钉钉同步", "UserOperationUtils_3", BOS_SEC_USER), null);
                return;
            }
            // A fixed English errormsg is cached for 5 seconds when the department list is null or
            // empty.
            cache.put(SynDingTalkTask.getCacheKeyPrefix() + "errormsg", "deptList is null", 5, TimeUnit.SECONDS);
        }
    }

    /**
     * With a view, the message is shown to the user; otherwise it only goes to the error log.
     */
    private static void showConfigErrorMsg(IFormView view) {
        String errMsg = ResManager.loadKDString("请检查钉钉配置参数和接口地址是否正确。", "UserOperationUtils_2", BOS_SEC_USER);
        if (null != view && !ObjectUtils.isEmpty(view)) {
            view.showErrorNotification(errMsg);
        } else {
            logger.error(errMsg);
        }
    }

    /**
     * The sync type, mobile or email, comes from getSynDingType.
     */
    public static void synDing() {
        synDingByType(getSynDingType());
    }

    private static String getSynDingType() {
        // Reads a JVM system property named after the current tenant id. Any value other than
        // "email" (case-insensitive), an absent property included, selects mobile.
        String methodSync = System.getProperty(RequestContext.get().getTenantId() + "_dingding_login_type");
        String type = "mobile";
        if ("email".equalsIgnoreCase(methodSync)) {
            type = "email";
        }
        return type;
    }

    /**
     * Concatenates, in input order, the lists returned by DingDingServiceHelper.getDeptList for
     * each department; the input list is not modified here.
     */
    private static List<String> getChildrenList(String accessToken, List<String> authedDept) {
        List<String> allDept = new ArrayList<>(authedDept.size());
        for (String deptId : authedDept) {
            List<String> deptList = DingDingServiceHelper.getDeptList(accessToken, deptId);
            allDept.addAll(deptList);
        }
        return allDept;
    }

    /**
     * Pages through each department 100 users at a time, with offsets 0, 100, 200 and so on, until
     * a page is empty or shorter than 100. Example: 250 users give pages of 100, 100 and 50.
     * completed-count is set to 1, 2, 3 as each department finishes, and the returned value is the
     * department count, which is 3 for three departments.
     */
    private static int saveUserMappingByDept(String accessToken, List<String> deptList, String imTypeFieldName, String sysFieldName) {
        int completedCount = 1;
        for (String deptId : deptList) {
            // 获取指定部门及其下的子部门下的用户列表
            long offset = 0;
            long size = 100;
            while (true) {
                List<Map<String, String>> userList = DingDingServiceHelper.getDeptUserList(accessToken, Long.parseLong(deptId), offset, size, null);
                if (userList == null || userList.isEmpty()) {
                    break;
                }
                saveIMMapping(userList, imTypeFieldName, sysFieldName, SynUserTypeEnum.DINGDING.getValue());
                if (userList.size() < size) {
                    break;
                }
                offset += size;

            }
            setSynDingTalkCompletedNum(completedCount);
            completedCount++;
        }
        return completedCount - 1;
    }

    /**
     * An empty scope counts as unauthorised. Only the first authorised department is examined: if
     * it is "1", the scope is treated as the whole directory and false is returned. A null map
     * throws NullPointerException.
     */
    private static boolean isAuthScope(Map<String, List<String>> authScope) {
        if (authScope.isEmpty()) {
            logger.error("authScope is empty");
            return false;
        }
        List<String> authedDept = authScope.get("authed_dept");
        if (null != authedDept && !authedDept.isEmpty()) {
            String dept = authedDept.get(0);
            if ("1".equals(dept)) {
                logger.info("authed_dept : 1");
                return false;
            }
        }
        return true;
    }

    /**
     * 保存第三方用户与平台用户的映射关系
     *
     * @param imUserList      第三方用户列表
     * @param imTypeFieldName 对接方式是钉钉时传钉钉的用户手机号或邮箱等字段，微信传微信手机号字段
     * @param sysFieldName    与映射关系相对应的平台用户字段，第三方手机就配平台用户手机号字段，邮箱就配邮箱字段
     * @param imTypeId 　imtype
     * @return boolean
     */
    public static boolean saveIMMapping(List<Map<String, String>> imUserList, String imTypeFieldName, String sysFieldName, long imTypeId) {
        // Missing input returns true without doing anything; every exit returns true, so the
        // result never signals failure.
        if (CollectionUtils.isEmpty(imUserList) || StringUtils.isBlank(imTypeFieldName) || StringUtils.isBlank(sysFieldName) || imTypeId == 0) {
            return true;
        }
        int count = imUserList.size();
        List<Object> typeFieldValues = new ArrayList<>(count);
        Map<String, String> userOpenidMap = new HashMap<>(count);
        String fieldUserId = "userid";
        // Builds the lookup from IM field value to IM userid. Users with an empty value are
        // dropped. When two IM users share a value, the later one wins the open id, and the value
        // is listed twice in the query.
        for (Map<String, String> userMap : imUserList) {
            String imTypeFieldValue = userMap.get(imTypeFieldName);
            // For DingDing email sync, orgEmail is preferred and the personal email is used only
            // when orgEmail is empty; the value read from imTypeFieldName is discarded in that
            // case.
            if (imTypeId == SynUserTypeEnum.DINGDING.getValue() && imTypeFieldName.equals("email")) {
                imTypeFieldValue = getStringValue(userMap.get("orgEmail"));
                if (kd.bos.util.StringUtils.isEmpty(imTypeFieldValue)) {
                    imTypeFieldValue = getStringValue(userMap.get("email"));
                }
            }
            if (kd.bos.util.StringUtils.isNotEmpty(imTypeFieldValue)) {
                typeFieldValues.add(imTypeFieldValue);
                String openid = userMap.get(fieldUserId);
                userOpenidMap.put(imTypeFieldValue, openid);
            }
        }

        // 查询本地用户
        DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id," + sysFieldName, new QFilter[]{new QFilter(sysFieldName, "in", typeFieldValues)});
        // Only platform users whose phone or email equals one of the IM values are loaded, with
        // just the id and the matched field. No match means there is nothing to write.
        if (users == null || users.length == 0) {
            return true;
        }
        List<Object> ids = new ArrayList<>(users.length);
        Map<String, String> sysTypeFieldMap = new HashMap<>(users.length);
        // sysTypeFieldMap is keyed by the user id as a string, because mapping rows return userid
        // as text through getString.
        for (DynamicObject user : users) {
            ids.add(user.getPkValue());
            sysTypeFieldMap.put(user.getPkValue().toString(), user.getString(sysFieldName));
        }

        // Existing mappings of this imtype for these users are updated in place with the current
        // open id. Each such user is removed from ids, so the insert step below covers only users
        // that had no mapping of this type.
        DynamicObject[] imMapping = BusinessDataServiceHelper.load("bas_immapping", "id,userid,openid",
                new QFilter[]{new QFilter(fieldUserId, "in", ids), new QFilter("imtype", "=", imTypeId)});
        if (imMapping != null && imMapping.length > 0) {
            List<DynamicObject> updateMapping = new ArrayList<>(imMapping.length);
            for (DynamicObject dynamicObject : imMapping) {
                String userid = dynamicObject.getString(fieldUserId);
                // ids.remove(Object) removes the first element equal to the mapping's userid
                // value, so it relies on that value equalling the user's primary key object.
                ids.remove(dynamicObject.get(fieldUserId));
                String sysFieldValue = sysTypeFieldMap.get(userid);
                // A mapping whose user has no field value, or whose value has no open id, is left
                // unchanged but has still been removed from ids, so no duplicate row is created
                // for it.
                if (sysFieldValue != null) {
                    String openid = userOpenidMap.get(sysFieldValue);
                    if (openid != null) {
                        dynamicObject.set("openid", openid);
                        updateMapping.add(dynamicObject);
                    }
                }
            }
            if (updateMapping.size() > 0) {
                // The list holds at least one element, so the array passed to save contains
                // exactly the list's elements.
                SaveServiceHelper.save(updateMapping.toArray(new DynamicObject[1]));
            }
        }

        // 创建新的用户映射
        List<DynamicObject> insertMapping = new ArrayList<>(users.length);
        // Each remaining user gets a new bas_immapping row with both userid and user set to the
        // id, plus the imtype and the open id found through the user's field value. The variable
        // is named phone even when email is the matched field.
        for (Object id : ids) {
            String phone = sysTypeFieldMap.get(id.toString());
            if (phone == null) {
                continue;
            }
            String openid = userOpenidMap.get(phone);
            if (openid == null) {
                continue;
            }
            MainEntityType imMappingType = EntityMetadataCache.getDataEntityType("bas_immapping");
            DynamicObject mapping = new DynamicObject(imMappingType);
            mapping.set(fieldUserId, id);
            mapping.set("user", id);
            mapping.set("imtype", imTypeId);
            mapping.set("openid", openid);
            insertMapping.add(mapping);
        }
        if (insertMapping.size() > 0) {
            SaveServiceHelper.save(insertMapping.toArray(new DynamicObject[1]));
        }
        return true;
    }

    /**
     * 同步钉钉邮箱
     */
    public static void synDingEmail() {
        synDingByType("email");
    }

    /**
     * Overwrites completed-count with an absolute value kept for one day; callers pass running
     * totals, not increments.
     */
    private static void setSynDingTalkCompletedNum(int completedCount) {
        cache.put(SynDingTalkTask.getCacheKeyPrefix() + "completed-count", String.valueOf(completedCount), 1, TimeUnit.DAYS);
    }

    /**
     * 同步WeLink用户
     *
     * @param view 页面控件
     * @return 返回同步状态，同步失败或者成功
     */
    public static boolean synWeLink(IFormView view) {
        // Writes synType and checks the configuration before anything else. With an invalid token,
        // the view shows an error and false is returned.
        cache.put(SynDingTalkTask.getCacheKeyPrefix() + "synType", "welink", 1, TimeUnit.HOURS);
        // 检查welink配置是否有效
        Boolean hasConfig = checkWlConfigByToken(view);
        if (!hasConfig) {
            return false;
        }
        // 获取welink的accessToken
        TicketResp ticketResp = WeLinkServiceHelper.getAccessToken();
        // ------------------第一层级部门查询变量----------------------
        Integer pageSubDeptNo = 0; // 开始页
        Integer limit = 100; // 每个页的数量
        // 请求返回的返回值
        String subDeptCode = "";
        Map<String, Object> subDeptMap = new HashMap<>();
        // 查询的部门code
        String deptCode = "";
        // 分页查询部门的结果的总数量
        Integer totalCount = 0;
        // 分页查询部门的总共页数
        Integer totalPage = 0;
        String errMessage = ResManager.loadKDString("同步失败", "UserOperationUtils_7", BOS_SEC_USER);

        boolean success = true;
        int deptSize = 0;
        boolean hasSubDept = false;
        // 管理部门为根部门时， 获取根部门下所有第一层级子部门列表(分页遍历)
        do {
            // Pre-increment, so the first request asks for page 1.
            ++pageSubDeptNo;
            subDeptMap = WeLinkServiceHelper.getSubDeptMap(ticketResp.getAccess_token(), "0", 0, pageSubDeptNo, limit);
            // A null or empty response sets success to false, which later caches the failure
            // message. A non-"0" code only stops paging.
            if (Objects.isNull(subDeptMap) || subDeptMap.isEmpty()) {
                success = false;
                logger.error("welink subDeptMap is empty");
                break;
            }
            // code为0表示成功
            subDeptCode = (String) subDeptMap.get("code");
            if (!StringUtils.equals(subDeptCode, "0")) {
                logger.error("welink_Syn===>", subDeptCode);
                break;
            }
            List<Map<String, String>> departmentInfoList = (List<Map<String, String>>) subDeptMap.get("departmentInfo");
            // An empty page ends paging. If that happens on the first page, hasSubDept stays
            // false, and total-count is then set to 1 for the root alone.
            if (departmentInfoList.isEmpty()) {
                break;
            }
            hasSubDept = true;
            cache.put(SynDingTalkTask.getCacheKeyPrefix() + "total-count", String.valueOf(deptSize + departmentInfoList.size() + 1), 1, TimeUnit.DAYS);
            // deptSize also counts departments with a blank code, so progress still advances for
            // them. For each department, its own users are mapped first and then the users of its
            // sub-departments.
            for (Map<String, String> departmentMap : departmentInfoList) {
                deptSize++;
                deptCode = departmentMap.get("deptCode");
                if (StringUtils.isBlank(deptCode)) {
                    continue;
                }
                // 查询第一层级部门下的用户数据
                handleSingleDeptUser(ticketResp.getAccess_token(), deptCode);
                // 查询第一层级部门下的下属（包括子部门的用户）
                handleUnderFirstLevelDept(ticketResp.getAccess_token(), deptCode);
                setSynDingTalkCompletedNum(deptSize);
            }
            // limit is replaced by the server's value, for both the next request and the page
            // arithmetic. Example: totalCount 250 and limit 100 give (250 + 99) / 100 = 3 pages,
            // and the loop stops after page 3.
            totalCount = (Integer) subDeptMap.get("totalCount");
            limit = (Integer) subDeptMap.get("limit");
            // 获取部门列表总页数，向上取整
            totalPage = (totalCount + limit - 1) / limit;
        } while (!Objects.equals(pageSubDeptNo, totalPage));
        if (!hasSubDept) {
            // 只计算根部门
            cache.put(SynDingTalkTask.getCacheKeyPrefix() + "total-count", String.valueOf(1), 1, TimeUnit.DAYS);
        }
        // 查询根部门的用户数据
        handleSingleDeptUser(ticketResp.getAccess_token(), "0");
        // A failure returns false, with the errormsg entry cached for 5
        // seconds. On success, completed-count becomes deptSize + 1 to include the root.
        if (success) {
            // 加上根部门
            setSynDingTalkCompletedNum(deptSize + 1);
            return true;
        }
        cache.put(SynDingTalkTask.getCacheKeyPrefix() + "errormsg", errMessage, 5, TimeUnit.SECONDS);
        return false;
    }


    /**
     * Fetches a token only to test it. view must be non-null, because it is dereferenced when the
     * check fails.
     */
    public static Boolean checkWlConfigByToken(IFormView view) {
        TicketResp ticketResp = WeLinkServiceHelper.getAccessToken();
        if (!checkTicketResp(ticketResp)) {
            view.showErrorNotification(ResManager.loadKDString("获取WeLink通讯录失败，请检查WeLink配置参数和接口地址是否正确。", "UserOperationUtils_4", BOS_SEC_USER));
            return false;
        }
        return true;
    }


    /**
     * Checks locally first: a blank corpid or corpsecret fails without contacting the service.
     * Otherwise a blank token also fails. Both failures show the same notification.
     */
    public static Boolean checkWxConfigByToken(IFormView view) {
        Map<String, Object> paramMap = BaseAppParameterServiceHelper.getParameterFromCache();
        String msg = ResManager.loadKDString("获取企业微信通讯录失败，请检查企业微信参数配置和接口地址是否正确。", "UserOperationUtils_5", BOS_SEC_USER);
        String corpid = "";
        String corpsecret = "";
        if (paramMap != null) {
            corpid = (String) paramMap.get("corpid");
            corpsecret = (String) paramMap.get("corpsecret");
        }
        if (org.apache.commons.lang3.StringUtils.isBlank(corpid) || org.apache.commons.lang3.StringUtils.isBlank(corpsecret)) {
            // 未配置id和app时，无需访问接口
            view.showErrorNotification(msg);
            return false;
        }
        String access_token = WxqyhServiceHelper.getAccess_token(corpid, corpsecret);
        if (org.apache.commons.lang3.StringUtils.isBlank(access_token)) {
            view.showErrorNotification(msg);
            return false;
        }
        return true;
    }

    /**
     * Same token test as the first step of synDingByType, but a failure is shown on the view.
     */
    public static Boolean checkDdConfigByToken(IFormView view) {
        String accessToken = DingDingServiceHelper.getAccess_token();
        if (kd.bos.util.StringUtils.isEmpty(accessToken)) {
            showConfigErrorMsg(view);
            return false;
        }
        return true;
    }

    /**
     * 检查WELINK的accessToken的正确性。
     *
     * @param ticketResp welink查询token方法的返回值
     * @return 返回accessToken是否为空的状况。
     */
    private static boolean checkTicketResp(TicketResp ticketResp) {
        // A null response and a blank token both count as invalid.
        if (Objects.isNull(ticketResp)) {
            return false;
        }
        if (StringUtils.isBlank(ticketResp.getAccess_token())) {
            return false;
        }
        return true;
    }

    /**
     * 同步WeLink用户
     *
     * @return 返回同步状态，同步失败或者成功
     */
    @Deprecated
    public static boolean synWeLink() {
        // Older variant of the WeLink sync. It pages over first-level departments and then root
        // users in the same way, but writes no cache progress, needs no view, and returns false
        // only when the token is missing.
        TicketResp ticketResp = WeLinkServiceHelper.getAccessToken();
        if (Objects.isNull(ticketResp)) {
            return false;
        }
        if (StringUtils.isBlank(ticketResp.getAccess_token())) {
            return false;
        }
        // ------------------第一层级部门查询变量----------------------
        Integer pageSubDeptNo = 0; // 开始页
        Integer limit = 100; // 每个页的数量
        // 请求返回的返回值
        String subDeptCode = "";
        Map<String, Object> subDeptMap = new HashMap<>();
        // 查询的部门code
        String deptCode = "";
        // 分页查询部门的结果的总数量
        Integer totalCount = 0;
        // 分页查询部门的总共页数
        Integer totalPage = 0;
        // 管理部门为根部门时， 获取根部门下所有第一层级子部门列表(分页遍历)
        do {
            // Paging stops silently on an empty response, a non-"0" code or an empty page; the
            // root department's users are still synced afterwards.
            ++pageSubDeptNo;
            subDeptMap = WeLinkServiceHelper.getSubDeptMap(ticketResp.getAccess_token(), "0", 0, pageSubDeptNo, limit);
            if (Objects.isNull(subDeptMap) || subDeptMap.isEmpty()) {
                break;
            }
            // code为0表示成功
            subDeptCode = (String) subDeptMap.get("code");
            if (!StringUtils.equals(subDeptCode, "0")) {
                break;
            }
            List<Map<String, String>> departmentInfoList = (List<Map<String, String>>) subDeptMap.get("departmentInfo");
            if (departmentInfoList.isEmpty()) {
                break;
            }
            for (Map<String, String> departmentMap : departmentInfoList) {
                deptCode = departmentMap.get("deptCode");
                if (StringUtils.isBlank(deptCode)) {
                    continue;
                }
                // 查询第一层级部门下的用户数据
                handleSingleDeptUser(ticketResp.getAccess_token(), deptCode);
                // 查询第一层级部门下的下属（包括子部门的用户）
                handleUnderFirstLevelDept(ticketResp.getAccess_token(), deptCode);
            }
            // Same ceiling arithmetic as the view-based sync: totalCount 101 with limit 100 gives
            // 2 pages.
            totalCount = (Integer) subDeptMap.get("totalCount");
            limit = (Integer) subDeptMap.get("limit");
            // 获取部门列表总页数，向上取整
            totalPage = (totalCount + limit - 1) / limit;
        } while (!Objects.equals(pageSubDeptNo, totalPage));
        // 查询根部门的用户数据
        handleSingleDeptUser(ticketResp.getAccess_token(), "0");
        return true;
    }

    /**
     * 根据父Code（第一层级部门Code），来查询第一层级部门下的子部门用户数据。
     *
     * @param accessToken   WeLink请求token
     * @param firstDeptCode 第一层级部门Code
     * @return 用户同步状态
     */
    private static boolean handleUnderFirstLevelDept(String accessToken, String firstDeptCode) {
        // ------------------子级部门查询变量----------------------
        Integer pageSubDeptNo = 0; // 开始页
        // 请求返回的返回值
        String subDeptCode = "";
        // 查询的部门code
        String deptCode = "";
        // 分页查询部门的结果的总数量
        Integer totalCount = 0;
        Integer limit = 100; // 每个页的数量
        Integer totalPage = 0;
        // Pages through the sub-departments of firstDeptCode and syncs each one's users through
        // handleSingleDeptUser. The service is called with 1 here, where the callers pass 0 for
        // the root listing. Every exit returns true, so the result carries no status.
        do {
            ++pageSubDeptNo;
            Map<String, Object> subDeptMap = WeLinkServiceHelper.getSubDeptMap(accessToken, firstDeptCode, 1, pageSubDeptNo, limit);
            if (Objects.isNull(subDeptMap) || subDeptMap.isEmpty()) {
                return true;
            }
            // code为0表示成功
            subDeptCode = (String) subDeptMap.get("code");
            if (!StringUtils.equals(subDeptCode, "0")) {
                return true;
            }
            List<Map<String, String>> departmentInfoList = (List<Map<String, String>>) subDeptMap.get("departmentInfo");
            if (departmentInfoList == null || departmentInfoList.isEmpty()) {
                return true;
            }
            // 遍历子部门列表，同步各部门下的用户
            for (Map<String, String> departmentMap : departmentInfoList) {
                deptCode = departmentMap.get("deptCode");
                if (StringUtils.isBlank(deptCode)) {
                    continue;
                }
                handleSingleDeptUser(accessToken, deptCode);
            }
            // Same ceiling arithmetic: totalCount 40 with limit 100 gives 1 page, so the loop ends
            // after page 1.
            totalCount = (Integer) subDeptMap.get("totalCount");
            limit = (Integer) subDeptMap.get("limit");
            // 获取部门列表总页数，向上取整
            totalPage = (totalCount + limit - 1) / limit;
        } while (!Objects.equals(pageSubDeptNo, totalPage));
        return true;
    }

    /**
     * 单个部门处理
     *
     * @param acceToken 请求来的访问令牌
     * @param deptCode  华为welink部门Code
     * @return
     */
    private static boolean handleSingleDeptUser(String acceToken, String deptCode) {
        // synFlag holds only the result of the last saveImMapping call.
        boolean synFlag = false;
        Integer pageUserNo = 0; // 指定部门的分页查询用户信息的当前页
        Map<String, Object> deptUserMap = null;
        String code = "";
        // 用户信息中的信息参数
        String weLinkUserId = "";
        String mobileNumberOrg = "";
        String mobileNumber = "";
        // These collections are declared outside the page loop, so they grow across pages. The
        // save call for page 2 also receives the phones, open ids and bos_user ids collected on
        // page 1.
        List<String> weLinkPhones = new ArrayList<>();
        Map<String, String> weLinkPhoneOpenIdMap = new HashMap<>();
        // 获取bos_user用户的限定参数和返回参数
        List<Object> ids = new ArrayList<>();
        // 分页查询用户信息中的参数
        Integer pages = 0; // 指定部门的分页查询用户信息的页总数
        Integer pageNo = 0; // 分页查询用户信息的当前页
        do {
            ++pageUserNo;
            // 根据accessToken、部门Code和分页查询条件来查询用户信息
            deptUserMap = WeLinkServiceHelper.getDeptUserList(acceToken, deptCode, pageUserNo, 50);
            if (Objects.isNull(deptUserMap) || deptUserMap.isEmpty()) {
                break;
            }
            logger.info(String.format("welink:getDeptUserList:access_tokenSize%d,pageNo:%s", deptUserMap.size(), pageUserNo));
            // code为0时，说明已成功返回了该部门下的用户数据
            pages = getIntegerValue(deptUserMap.get("pages"));
            pageNo = getIntegerValue(deptUserMap.get("pageNo"));
            code = (String) deptUserMap.get("code");
            if (!StringUtils.equals(code, "0") || Objects.equals(pages, 0)) {
                break;
            }
            List<Map<String, String>> data = (List<Map<String, String>>) deptUserMap.get("data");
            if (data == null || data.isEmpty()) {
                break;
            }
            // 遍历该部门下的用户数据
            for (Map<String, String> mapUser : data) {
                // Users without a userId or mobileNumber are skipped. The mobile is normalised by
                // WeLinkServiceHelper.getMobile before it becomes the key.
                weLinkUserId = mapUser.get("userId");
                if (StringUtils.isBlank(weLinkUserId)) {
                    continue;
                }
                mobileNumberOrg = mapUser.get("mobileNumber");
                if (StringUtils.isBlank(mobileNumberOrg)) {
                    continue;
                }
                // 处理手机号并保存
                mobileNumber = WeLinkServiceHelper.getMobile(mobileNumberOrg);
                weLinkPhones.add(mobileNumber);
                weLinkPhoneOpenIdMap.put(mobileNumber, weLinkUserId);
            }
            // 检查在bos_user本地通讯录中存在的WeLink手机号及id
            Map<String, String> bosUserIdPhoneMap = WeLinkServiceHelper.getWeLinkInBosUserIds(weLinkPhones);
            logger.info(String.format("synWeLink:getWeLinkInBosUserIds:weLinkPhonesSize:%d,bosUserIdPhoneMapSize:%d", weLinkPhones.size(), bosUserIdPhoneMap.size()));
            for (Map.Entry<String, String> entry : bosUserIdPhoneMap.entrySet()) {
                String mapKey = entry.getKey();
                ids.add(mapKey);
            }
            // 保存映射数据
            synFlag = WeLinkServiceHelper.saveImMapping(weLinkPhoneOpenIdMap, ids, bosUserIdPhoneMap);
            // 若是同步当前页号已经到达分页查询的总页数，则此部门已经同步完毕
        } while (!Objects.equals(pageNo, pages));
        return synFlag;
    }

    // 返回值可能不是Integer类型，统一转换为Integer
    private static Integer getIntegerValue(Object objectInteger) {
        Integer returnValue = 0;
        // Null or blank values give 0. An Integer passes through, and anything else is parsed from
        // its string form, so "3" gives 3 and a non-numeric value throws NumberFormatException.
        if (StringUtils.isBlank(objectInteger)) {
            return returnValue;
        }
        if (objectInteger instanceof Integer) {
            returnValue = (Integer) objectInteger;
        } else {
            returnValue = Integer.valueOf(String.valueOf(objectInteger));
        }
        return returnValue;
    }

    /**
     * 通过openid跳转云之家聊天
     *
     * @param view
     * @return
     */
    public static boolean chatYZJ(IFormView view, List<Long> userIds) {
        // Queries id, useropenid and enable for the given ids; when no row comes back, tip M00062
        // is shown and false returned.
        String selectFields = "id,useropenid,enable";
        QFilter filter = new QFilter("id", "in", userIds);
        DynamicObjectCollection userCol = QueryServiceHelper.query("bos_user", selectFields, filter.toArray());
        if (Utils.isListEmpty(userCol)) {
            view.showTipNotification(BaseMessage.getMessage("M00062"));
            return false;
        }
        Set<String> openIdSet = new HashSet<>(userCol.size());
        // A single disabled user stops the whole request with tip M00065, even if the other users
        // are enabled.
        for (DynamicObject userObj : userCol) {
            if (!userObj.getBoolean("enable")) {
                view.showTipNotification(UserMessage.getMessage("M00065"));
                return false;
            }
            String openId = userObj.getString("useropenid");
            if (StringUtils.isNotBlank(openId)) {
                openIdSet.add(openId);
            }
        }
        // Open ids are deduplicated through the set and joined with commas. Users without an open
        // id are dropped silently unless none has one, in which case a confirm box with M00064 is
        // shown.
        String openId = String.join(",", openIdSet);
        if (StringUtils.isBlank(openId)) {
            view.showConfirm(UserMessage.getMessage("M00064"), MessageBoxOptions.OK);
            return false;
        } else {
            // The chat request goes through a YzjContextMenuClickPlugin bound to the current view,
            // with createAndChat and chattype chat_pc.
            YzjContextMenuClickPlugin yzj = new YzjContextMenuClickPlugin();
            yzj.setView(view);
            Map<String, Object> mData = new HashMap<>(3);
            mData.put("openId", openId);
            mData.put("userName", "");
            mData.put("chattype", "chat_pc");
            yzj.yzjInterface("createAndChat", mData);
        }
        return true;
    }

    /**
     * 获取当前用户具备修改权限的组织列表，结果缓存在页面缓存中
     *
     * @param listShowParameter
     * @return
     */
    public static List<Long> getAdminChargeOrgs(ListShowParameter listShowParameter, IPageCache pageCache) {
        boolean isUserF7 = listShowParameter.isLookUp();
        // Non-lookup lists get isOrgBaseAdmin in their custom params before the permission lookup,
        // which receives those params.
        if (!isUserF7) {
            listShowParameter.setCustomParam("isOrgBaseAdmin", Boolean.TRUE);
        }
        String cacheAdminChargeOrgs = null;
        if (pageCache != null) {
            cacheAdminChargeOrgs = pageCache.get(CACHE_ADMIN_CHARGE_ORG);
        }
        List<Long> orgList = null;
        // The page cache holds one of three states. Absent means compute. An empty string means
        // the lookup returned null, and null is returned again without recomputing. JSON text is
        // deserialised. Without a page cache, the lookup runs on every call.
        if (cacheAdminChargeOrgs == null) {
            orgList = OrgBillListCommon.getPermOrgs(null, "01", listShowParameter.getCustomParams(), isUserF7);

            if (pageCache != null) {
                if (orgList == null) {
                    pageCache.put(CACHE_ADMIN_CHARGE_ORG, "");
                } else {
                    pageCache.put(CACHE_ADMIN_CHARGE_ORG, SerializationUtils.toJsonString(orgList));
                }
            }
        } else if (StringUtils.isNotBlank(cacheAdminChargeOrgs)) {
            orgList = (List<Long>) SerializationUtils.fromJsonString(cacheAdminChargeOrgs, List.class);
        }
        return orgList;
    }


    /**
     * 根据用户类型id生成用户类型过滤条件
     *
     * @return QFilter
     */
    @Deprecated
    public static QFilter getUserTypeFilter(String userTypeId) {
        return UserUtils.getUserTypeLikeFilter(userTypeId);
    }

    /**
     * Example: "1, 3 ,6,8" gives {"3","8"}. Elements are trimmed, blanks skipped and duplicates
     * merged, and "1" and "6" are removed.
     */
    public static Set<String> getExternalUserTypeSet(String externalUserType) {
        String[] usertypeArr = externalUserType.split(",");
        Set<String> usertypeSet = new HashSet<>();
        for (String usertype : usertypeArr) {
            if (StringUtils.isNotBlank(usertype)) {
                // 防止人员颗粒度多种类型时有空格
                usertypeSet.add(usertype.trim());
            }
        }
        usertypeSet.remove("1");
        usertypeSet.remove("6");
        return usertypeSet;
    }

    /**
     * Unlike getUserTypeList, elements are trimmed and parsed, so " 2, 5" gives [2, 5]; a
     * non-numeric element throws NumberFormatException.
     */
    public static List<Long> getUserTypeIds(String userTypeStr) {
        String[] usertypeArr = userTypeStr.split(",");
        List<Long> userTypeList = new ArrayList<>(usertypeArr.length);
        for (String usertype : usertypeArr) {
            if (StringUtils.isNotBlank(usertype)) {
                userTypeList.add(Long.valueOf(usertype.trim()));
            }
        }
        return userTypeList;
    }

    /**
     * Returns null for null, the string itself for a String and String.valueOf otherwise, so
     * saveIMMapping can treat non-string email values the same way.
     */
    private static String getStringValue(Object StringObj) {
        String returnString = null;
        if (StringObj instanceof String) {
            returnString = (String) StringObj;
        } else if (StringObj != null) {
            returnString = String.valueOf(StringObj);
        }
        return returnString;
    }

    /**
     * 根据类别为1的员工类型判断用户是否为内部用户
     *
     * @param userObj
     * @return
     */
    public static boolean isInsider(DynamicObject userObj) {
        // An empty or missing usertypes collection counts as internal. Otherwise the result is
        // true when any entry's referenced user type has category "1".
        DynamicObjectCollection userTypesCol = userObj.getDynamicObjectCollection("usertypes");
        if (CollectionUtils.isEmpty(userTypesCol)) {
            return true;
        }
        for (DynamicObject userTypeEditObj : userTypesCol) {
            DynamicObject userTypeObj = userTypeEditObj.getDynamicObject("fbasedataid");
            if ("1".equals(userTypeObj.getString("category"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取是否有外部用户节点的查看权限
     * @param pageCache 缓存的map
     * @return true 有查看权限 false 无查看权限
     */
    public static boolean hasViewPermissionOfBizPartner(IPageCache pageCache) {
        // Without a page cache, the permission service is asked on every call. With one, the
        // result is stored as "true" or "false" under IS_SHOW_OTHER_TYPE_NODE, and a blank entry
        // triggers a fresh check.
        boolean isShowOtherTypeNode;
        if (pageCache == null) {
            isShowOtherTypeNode = PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(), "", "bos_bizpartneruser");
        } else {
            String isShowOtherTypeNodeCache = pageCache.get(IS_SHOW_OTHER_TYPE_NODE);
            if (StringUtils.isBlank(isShowOtherTypeNodeCache)) {
                isShowOtherTypeNode = PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(), "", "bos_bizpartneruser");
                pageCache.put(IS_SHOW_OTHER_TYPE_NODE, Boolean.toString(isShowOtherTypeNode));
            } else {
                isShowOtherTypeNode = Boolean.parseBoolean(isShowOtherTypeNodeCache);
            }
        }
        return isShowOtherTypeNode;
    }
    /**
     * 获取某一天偏移指定天数后的起始时间
     * @param date
     * @return
     */
    public static Date getDateStartTime(Date date, int addDays){
        if (date == null) {
            return null;
        }
        // Uses the JVM default time zone. The time is cut to midnight and then addDays whole days
        // are added: 15:30 with addDays -1 gives midnight of the previous day, and with 0 it gives
        // midnight of the same day.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, addDays);
        return c.getTime();
    }

    public static boolean isPropertyChanged(DynamicObject object, String field) {
        // Returns false for an empty object, a blank field, an object not loaded from the
        // database, or no business-changed properties. Otherwise it is true when a changed
        // property's name equals field exactly, so new objects never report a change.
        if (!ObjectUtils.isEmpty(object) && !StringUtils.isBlank(field)) {
            DataEntityState dataEntityState = object.getDataEntityState();
            if (!dataEntityState.getFromDatabase()) {
                return false;
            } else {
                Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
                if (bizChangedProperties == null) {
                    return false;
                } else {
                    Iterator<IDataEntityProperty> changedProps = bizChangedProperties.iterator();
                    boolean isPropertyChanged = false;
                    while(changedProps.hasNext()) {
                        if (field.equals(changedProps.next().getName())) {
                            isPropertyChanged = true;
                            break;
                        }
                    }
                    return isPropertyChanged;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Builds one operation log entry stamped with the current user, org, client type and IP from
     * RequestContext and with TimeServiceHelper.now(). The description is set only when a bridge
     * is given, and both sync callers pass null.
     */
    private static void writeLog(String bizAppId, String entityId, String opKey, MultiLangEnumBridge opNameBridge, MultiLangEnumBridge opDescBridge) {
        OpLogAppInfo appLogInfo = new OpLogAppInfo();
        appLogInfo.setUserID(RequestContext.get().getCurrUserId());
        appLogInfo.setOrgID(RequestContext.get().getOrgId());
        appLogInfo.setOpTime(TimeServiceHelper.now());
        appLogInfo.setBizAppID(bizAppId);
        appLogInfo.setBizObjID(entityId);
        appLogInfo.setOpName(opKey, opNameBridge);
        if (opDescBridge != null) {
            appLogInfo.setOpDesc(opDescBridge, new String[0]);
        }

        appLogInfo.setClientType(RequestContext.get().getClient());
        appLogInfo.setClientIP(RequestContext.get().getLoginIP());
        LogServiceHelper.addLog(appLogInfo);
    }

    /**
     * 获取多个时间中的最大时间
     * @param dates 时间序列
     * @return
     */
    public static Date getMaxDate(Date... dates){
        // Nulls count as 0 and max starts at 0, so the result is never earlier than the epoch. An
        // empty or all-null call returns new Date(0), and dates before the epoch are never chosen.
        long[] values=new long[dates.length];
        int index=0;
        for (Date date : dates) {
            values[index++]=date==null?0:date.getTime();
        }
        long max=0;
        for (long value : values) {
            if (value>max){
                max=value;
            }
        }
        return new Date(max);
    }

    /**
     * 权限规则转Qfilter
     * @param entityNumber
     * @param rule
     * @return
     */
    public static QFilter convertRule2Filter(String entityNumber, String rule){
        // A blank rule returns null, which callers must handle. Otherwise the rule JSON is
        // deserialised into a FilterCondition and compiled against the metadata of entityNumber,
        // and buildFilter runs before getQFilter reads the result.
        if (StringUtils.isBlank(rule)){
            return null;
        }
        FilterCondition filterCondition = SerializationUtils.fromJsonString(rule, FilterCondition.class);
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        FilterBuilder filterBuilder = new FilterBuilder(dataEntityType, filterCondition);
        filterBuilder.buildFilter();
        return filterBuilder.getQFilter();

    }
}
