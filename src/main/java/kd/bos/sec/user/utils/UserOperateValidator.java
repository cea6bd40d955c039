/*
 * Validates a user record held in a DynamicObject before save or submit, returning the first error
 * message found or an empty string when every check passes. check runs the number, name and
 * user-type checks inline, then calls the super-admin, birthday and organization/position checks
 * in that order, stopping at the first non-blank message. Some checks write back to the record: a
 * blank user type becomes "1", and an out-of-range birthday is replaced. The position check reads
 * the enabled-language map, so setEnableLangMap must be called before check for that map to take
 * effect.
 */
package kd.bos.sec.user.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.base.utils.msg.UserMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.Utils;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 用户操作校验
 *
 */
public class UserOperateValidator {

	private static Log logger = LogFactory.getLog(UserOperateValidator.class);

	/**
	 * Keys are language codes whose position names take part in the duplicate check; the default
	 * is empty, so no language is compared until setEnableLangMap supplies one.
	 */
	private Map<String, String> enableLangMap = new HashMap<>(0);

	private DynamicObject userEntity;

    private static final String SYSTEM_TYPE = "bos-sec-user";

	public UserOperateValidator(DynamicObject userEntity) {
		this.userEntity = userEntity;
	}

	public void setEnableLangMap(Map<String, String> enableLangMap) {
		this.enableLangMap = enableLangMap;
	}

	/**
	 * 修改用户/保存提交校验
	 *
	 * @return/not null 返回错误信息
	 */
	public String check() {
		String msg = "";
		if (StringUtils.isBlank(userEntity.get("number"))) {
			return BaseMessage.getMessage("M00003");
		}
		ILocaleString localName = userEntity.getLocaleString("name");
		if (localName == null || StringUtils.isBlank(localName.getDefaultItem())) {
			return BaseMessage.getMessage("M00001", new Object[]{ResManager.loadKDString("姓名", "UserOperateValidator_0", SYSTEM_TYPE, new Object[0])});
		}
        String userType = userEntity.getString("usertype");
        if (StringUtils.isBlank(userType)) {
            // A blank type is filled in with "1" rather than rejected, so check can change the
            // record even when it returns no error.
            userEntity.set("usertype", "1");
        } else {
            String[] userTypeArr = userType.split(",");
            // Type "6" is refused only when combined with another type: "6" alone passes, "1,6"
            // returns the message.
            if (userTypeArr.length >1) {
                for (String eachType : userTypeArr) {
                    if ("6".equals(eachType)) {
                        return UserMessage.getMessage("M00003");
                    }
                }
            }
        }
		String name = localName.getDefaultItem();
		// The comparison is case-insensitive, so "NULL" and "Null" are rejected as well.
		if ("null".equals(name.toLowerCase())) {
			return BaseMessage.getMessage("M00033", new Object[]{name});
		}
		msg = isSuperAdminValid();
		if (StringUtils.isNotBlank(msg)) {
			return msg;
		}
		msg = isValidBirthday();
		if (StringUtils.isNotBlank(msg)) {
			return msg;
		}
		msg = isOrgAndPositionValid();
		if (StringUtils.isNotBlank(msg)) {
			return msg;
		}
		return "";
	}

	/**
	 * 修改用户超级管理员校验
	 *
	 * @return/not null 校验结果
	 */
	private String isSuperAdminValid() {
		// The primary key must parse as a long; only the record with id 1 skips these checks and
		// may use "administrator" as name, number or username.
		long id = Long.parseLong(userEntity.getPkValue().toString());
		if (1L != id) {
			// 判断姓名
			if ("administrator".equals(userEntity.getLocaleString("name").getDefaultItem())) {
				return UserMessage.getMessage("M00005", new Object[]{ResManager.loadKDString("姓名", "UserOperateValidator_0", SYSTEM_TYPE, new Object[0])});
			}
			// 判断编号
			if ("administrator".equals(userEntity.getString("number"))) {
				return UserMessage.getMessage("M00005", new Object[]{ResManager.loadKDString("编码", "UserOperateValidator_1", SYSTEM_TYPE, new Object[0])});
			}
			// 判断登录名
			if ("administrator".equals(userEntity.getString("username"))) {
				return UserMessage.getMessage("M00005", new Object[]{ResManager.loadKDString("用户名", "UserOperateValidator_2", SYSTEM_TYPE, new Object[0])});
			}
		}
		return "";
	}

	/**
	 * 校验用户生日
	 *
	 * @return/not null 校验结果
	 */
	private String isValidBirthday() {
		Object birthdayObj = userEntity.get("birthday");
		if (StringUtils.isBlank(birthdayObj)){
			return "";
		}
		Date currentTime = new Date();
		// Formatting and re-parsing both values drops the time of day, so a birthday earlier today
		// counts as today and is rejected below as not before today.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		try {
			String nowtime = df.format(currentTime);
			String birthday = df.format(birthdayObj);
			Date d1 = df.parse(nowtime);
			Date d2 = df.parse(birthday);
			if(d2.getTime() >= d1.getTime()) {
				return UserMessage.getMessage("M00017");
			} else {
				Calendar now = Calendar.getInstance();
				now.setTime(d1);
				Calendar bir = Calendar.getInstance();
				bir.setTime(d2);
				// With bir at birthday plus 5 years, a birthday 3 years ago gives now <= bir, so
				// it is replaced by today minus 5 years.
				bir.add(Calendar.YEAR, 5);
				if (now.getTimeInMillis() <= bir.getTimeInMillis()){
					now.add(Calendar.YEAR, -5);
					userEntity.set("birthday",now.getTime());
					return "";
				} else {
					// bir is now birthday plus 100 years: a birthday 40 years ago is kept, one 100
					// or more years ago is replaced by today minus 5 years.
					bir.add(Calendar.YEAR, 95);
					if (now.getTimeInMillis() < bir.getTimeInMillis()) {
						return "";
					} else {
						now.add(Calendar.YEAR, -5);
						userEntity.set("birthday",now.getTime());
						return "";
					}
				}
			}
		} catch (Exception e) {
			logger.info("日期格式转换异常：" + e.getMessage());
			// Reached when the stored value cannot be formatted as a date; the raw value is put in
			// front of the message.
			return birthdayObj + ":" + UserMessage.getMessage("M00018");
		}
	}

	/**
	 * 校验用户所在行政组织、任职信息是否符合要求：
	 *    <p>1) 行政组织不能为空</p>
	 *    <p>2) 任职信息中，多语言的名称不能为空</p>
	 *    <p>3) 相同行政组织在一个多语言下的任职不能相同</p>
	 *    <p>4) 必须有且只有一个主任职岗位</p>
	 * @return/not null 校验错误信息
	 */
	private String isOrgAndPositionValid() {
		// 主任职数量
		int mainJobCount = 0;

		DynamicObjectCollection entryEntity = userEntity.getDynamicObjectCollection("entryentity");
		// An empty entry list passes, so the single-main-position rule below applies only when at
		// least one row exists.
		if (Utils.isListEmpty(entryEntity)) {
			return "";
		}

		// 校验分录数据
		int count = entryEntity.size();
		List<String> samePositionList = new ArrayList<>(count);
		// The separator joins organization id, language and position text into one key, so
		// matching keys mean the same organization, language and position name.
		String fullNameSep = OrgUnitServiceHelper.getOrgSeparation().getFullNameSep();
		for (DynamicObject entryRow : entryEntity) {
			// 校验行政组织，不允许为空
			DynamicObject dpt = entryRow.getDynamicObject("dpt");
			if (dpt == null) {
				return UserMessage.getMessage("M00020", new Object[]{entryRow.get("seq")});
			}

			// 校验任职信息
			ILocaleString localPosition = entryRow.getLocaleString("position");
			if (localPosition == null || StringUtils.isBlank(localPosition.getDefaultItem())) {
				return UserMessage.getMessage("M00021", new Object[]{entryRow.get("seq")});
			}
			String orgId = dpt.getString("id");
			for (Map.Entry<String, String> positionEntry : localPosition.entrySet()) {
				// 多语言编码
				String lang = positionEntry.getKey();
				// "GLang" values and languages not in enableLangMap are skipped.
				if ("GLang".equals(lang) || !enableLangMap.containsKey(lang)) {
					continue;
				}
				String positionValue = positionEntry.getValue();
				if (StringUtils.isNotBlank(positionValue)) {
					StringBuilder key = new StringBuilder(orgId);
					key.append(fullNameSep).append(lang).append(fullNameSep).append(positionValue);
					String compareKey = key.toString();
					// 检查是否有同属一个组织、同语言下且名称相同的任职
					if (samePositionList.contains(compareKey)) {
						return UserMessage.getMessage("M00022", new Object[]{entryRow.get("seq")});
					}
					samePositionList.add(compareKey);
				}
			}
			// Each row not marked part-time counts as a main position; after the loop, zero or
			// more than one is an error.
			boolean isPartJob = entryRow.getBoolean("ispartjob");
			if (!isPartJob) {
			    mainJobCount += 1;
			}
		}
		// 校验主任职
		if (mainJobCount == 0) {
		    return UserMessage.getMessage("M00023");
		} else if (mainJobCount > 1) {
            return UserMessage.getMessage("M00024");
		}

		return "";
	}

}
