/*
 * Prepares user records in the add-validators step of an operation; no validator is added. It may
 * first start worker threads that pre-generate default passwords into a shared list. For each user
 * it then fills a missing password and its effective date, a missing password strategy, and the
 * name style and name fields. Last, it sets a username derived from the full pinyin when none is
 * given. A set of lower-cased usernames, built in the second step and extended with stored names
 * in the third, keeps generated names apart from taken ones.
 */
package kd.bos.sec.user;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import kd.bos.base.utils.user.UserUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.org.utils.Utils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPools;

/**
 * 用户数据保存前，设置密码、密码策略和姓名样式，
 * 并根据姓名全拼（fullpinyin）自动生成用户名。
 * */
public class UsernameAutoAssignServicePlugin extends AbstractOperationServicePlugIn {
    /**
     * 线程数
     * */
    private static final int THREAD_COUNT = 2;
    /**
     * 密码（预生成）
     * */
    private final List<String> pList = new Vector<>();
    /**
     * 默认密码策略
     * */
    private DynamicObject pStrategyObj;


    /**
     * Returns at once on an empty batch, which also keeps the read of users[0] in
     * setDataBeforeValidators in range. The workers start first so they can fill pList while the
     * rest runs. The name set must be filled by setDataBeforeValidators before
     * setUsernameByFullPinyin reads it.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        DynamicObject[] userObjs = e.getDataEntities();
        if (userObjs == null || userObjs.length == 0) {
            return;
        }
        presetOnAddValidators(userObjs);
        Set<String> lowerCaseUserNames = new HashSet<>(userObjs.length);
        setDataBeforeValidators(userObjs, lowerCaseUserNames);
        setUsernameByFullPinyin(userObjs, lowerCaseUserNames);
    }

    /**
     * 预处理：
     * 1.根据数据量启动子线程，预先生成用户密码 2线程
     * */
    private void presetOnAddValidators(DynamicObject[] dataEntities) {
        // Pre-generation starts only when the batch has at least ten users and at least ten of
        // them have a blank password.
        int triggerCount = 10;
        if (dataEntities.length < triggerCount) {
            return;
        }

        int newCount = 0;
        for (DynamicObject userObj : dataEntities) {
            if (StringUtils.isBlank(userObj.get("password"))) {
                newCount++;
            }
        }
        if (newCount < triggerCount) {
            return;
        }

        // Each of the THREAD_COUNT workers makes newCount / THREAD_COUNT + 1 passwords. E.g. 15
        // blank passwords give batch 8, so two workers add 16 in total, at least as many as
        // needed.
        int batch = newCount / THREAD_COUNT + 1;
        for (int i = 0; i < THREAD_COUNT; i++) {
            ThreadPools.executeOnce("UsernameAutoAssignServicePlugin.onAddValidators.preset", () -> {
                for (int m = 0; m < batch; m++) {
                    // pList is a Vector, whose add and remove are synchronized, so the workers and
                    // the main thread share it without extra locking.
                    pList.add(UserServiceHelper.getUserDefaultPsw());
                }
            });
        }
    }
    
    /**
     * Keeps the strategy in pStrategyObj, so it is built or loaded once per plugin instance.
     * Without a pswstrategy property on the user entity, a new object holding only the fixed id is
     * built. Otherwise the object with that id is read from cache using the property's type.
     */
    private DynamicObject getDefaultPswStrategy(){
        if (pStrategyObj != null) {
            return pStrategyObj;
        }
        MainEntityType userEntityType = EntityMetadataCache.getDataEntityType("bos_user");
        BasedataProp pswstrategyPro = (BasedataProp)userEntityType.getProperty("pswstrategy");
        if (pswstrategyPro == null) {
            pStrategyObj = BusinessDataServiceHelper.newDynamicObject("perm_pswstrategy");
            pStrategyObj.set("id", 338333884850648064L);
        } else {
            DynamicObjectType pswstrategyType = (DynamicObjectType) pswstrategyPro.getComplexType();
            pStrategyObj = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(338333884850648064L), pswstrategyType);
        }
        return pStrategyObj;
    }
    
    /**
     * 校验前,设置用户密码和密码有效期
     * */
    private void setDataBeforeValidators(DynamicObject[] users, Set<String> lowerCaseUserNames) {
        // 密码生效日期
        Date date = Utils.getDate(0);

        // The name style comes from the first user only and is applied to every user in the batch.
        DynamicObject nameMergeStyleObj = UserUtils.getNameMergeStyleDynamicObject(users[0]);

        for (DynamicObject user : users) {
            // 密码处理
            if (StringUtils.isBlank(user.get("password"))) {
                String psw;
                // Takes a pre-generated password when one is ready, otherwise generates one here,
                // so the result does not depend on the workers having finished. Only blank
                // passwords are replaced, together with the effective date.
                if (pList.isEmpty()) {
                    psw = UserServiceHelper.getUserDefaultPsw();
                } else {
                    psw = pList.remove(0);
                }
                user.set("password", psw);
                user.set("psweffectivedate", date);
            }

            // 用户名，暂不转成拼音。
            String userName = user.getString("username");
            if (StringUtils.isNotBlank(userName)) {
                // Given usernames are stored lower-cased, so later generation compares names
                // without regard to case.
                lowerCaseUserNames.add(userName.toLowerCase());
            }

            // 密码策略
            if (StringUtils.isBlank(user.get("pswstrategy"))) {
                user.set("pswstrategy", getDefaultPswStrategy());
            }

            setNsNameStyleAndNsName(user, nameMergeStyleObj);
        }
    }

    /**
     * 当用户的姓名样式ns_namestyle属性为空时，
     * 根据平台级姓名样式设置用户的姓名样式和姓名
     */
    private void setNsNameStyleAndNsName(DynamicObject userObj, DynamicObject nameMergeStyleObj) {
        // Goes on only when the style is empty or equals the one fixed id; any other style leaves
        // the user unchanged. An empty style with no platform style also returns without change.
        DynamicObject nsNameStyleObj = userObj.getDynamicObject("ns_namestyle");
        if (nsNameStyleObj != null && 1997239714909794304L != nsNameStyleObj.getLong("id")) {
            return;
        }
        if (nsNameStyleObj == null) {
            if (nameMergeStyleObj == null) {
                return;
            }
            //如果姓名样式为空时就将平台的姓名样式赋值
            userObj.set("ns_namestyle", nameMergeStyleObj);
        }
        // When the name has a value in the current locale it is copied into ns_firstname.
        // Otherwise ns_firstname fills the name for that locale and the name is written back.
        Object localeString = userObj.getLocaleString("name");
        if (localeString == null) {
            localeString = new LocaleString();
        }
        String localeName = ((ILocaleString) localeString).getLocaleValue();
        if(StringUtils.isNotBlank(localeName)){
            userObj.set("ns_firstname",localeName);
        } else {
            String nsName = userObj.getString("ns_firstname");
            //如果姓名为空就使用ns_firstname作为姓名
            ((ILocaleString) localeString).setLocaleValue(nsName);
            userObj.set("name", localeString);
        }
    }

    /**
     * 设置username字段
     * L0设置姓名全拼到fullpinyin字段
     * L1将fullpinyin与现有用户名比较，生成新用户名
     * */
    private void setUsernameByFullPinyin(DynamicObject[] userObjs, Set<String> lowerCaseUserNames) {
        // Stored usernames are loaded at most once per batch, and only when some user actually
        // needs a generated name.
        Map<String, Map<Long, String>> existsUserNameMap = null;
        for (DynamicObject userObj : userObjs) {
            long userId = userObj.getLong("id");
            // L0
            UserUtils.transUserNamePinyin(userObj, lowerCaseUserNames, false);

            String fullPinyin = userObj.getString("fullpinyin");
            String userName = userObj.getString("username");
            // Users that already have a username, or have no full pinyin, keep their current
            // username.
            if (StringUtils.isNotBlank(userName) || StringUtils.isBlank(fullPinyin)) {
                continue;
            }

            // L1
            if (existsUserNameMap == null) {
                // For a single user, only stored names starting with the first pinyin character
                // are requested; for larger batches the filter is null. The returned keys join the
                // taken-names set.
                existsUserNameMap = UserUtils.getAllUserNames(true,
                        userObjs.length > 1 ? null : String.valueOf(fullPinyin.charAt(0)));
                lowerCaseUserNames.addAll(existsUserNameMap.keySet());
            }
            Map<Long, String> idUserNameMap = existsUserNameMap.get(fullPinyin.toLowerCase());
            // An existing user whose stored username already equals its full pinyin exactly keeps
            // it, so saving again does not produce a new variant. The lookup lower-cases the
            // pinyin to match the map keys.
            if (idUserNameMap != null && userObj.getDataEntityState().getFromDatabase() &&
                    Objects.equals(fullPinyin, idUserNameMap.get(userId))) {
                userName = fullPinyin;
            }
            if (StringUtils.isBlank(userName)) {
                // Otherwise a name is built from the pinyin, with lowerCaseUserNames passed in as
                // the set of names already taken.
                userName = UserUtils.getUserNameByFullPinyin(userId, fullPinyin,lowerCaseUserNames,false);
            }
            userObj.set("username", userName);
        }
    }
}
