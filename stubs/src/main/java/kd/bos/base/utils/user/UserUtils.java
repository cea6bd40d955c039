// Stand-in for the platform's UserUtils: user names from pinyin (pinyin4j), unique against the
// stored users; user types; the platform's name style (input parameter "nameMergeStyle", an id).
package kd.bos.base.utils.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class UserUtils {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static String spell(String name, boolean full) {
        StringBuilder spell = new StringBuilder();
        for (char c : (name == null ? "" : name).toCharArray()) {
            String[] pinyins;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (pinyins != null && pinyins.length > 0) {
                spell.append(full ? pinyins[0] : pinyins[0].substring(0, 1));
            } else if (Character.isLetterOrDigit(c)) {
                spell.append(Character.toLowerCase(c));
            }
        }
        return spell.toString();
    }

    public static String getFullSpellByName(String name) {
        return spell(name, true);
    }

    public static String getFirstSpellByName(String name) {
        return spell(name, false);
    }

    /** Lower case letters and digits only. */
    public static String formatNameSpell(String fullPinyin) {
        return fullPinyin == null ? "" : fullPinyin.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /** The stored user names: lower-case name to (user id to name); with a prefix, only names starting with it. */
    public static Map<String, Map<Long, String>> getAllUserNames(boolean lowerCase, String prefix) {
        Map<String, Map<Long, String>> names = new HashMap<>();
        for (DynamicObject user : Host.query("bos_user", null)) {
            String userName = user.getString("username");
            if (StringUtils.isBlank(userName) || prefix != null && !userName.toLowerCase().startsWith(prefix.toLowerCase())) {
                continue;
            }
            names.computeIfAbsent(lowerCase ? userName.toLowerCase() : userName, key -> new HashMap<>()).put(user.getLong("id"), userName);
        }
        return names;
    }

    /** The lower-case names of other stored users that start with the pinyin. */
    public static Set<String> getExistsUserNames(long userId, String fullPinyin) {
        Set<String> names = new HashSet<>();
        String prefix = fullPinyin == null ? "" : fullPinyin.toLowerCase();
        for (DynamicObject user : Host.query("bos_user", null)) {
            String userName = user.getString("username");
            if (user.getLong("id") != userId && StringUtils.isNotBlank(userName) && userName.toLowerCase().startsWith(prefix)) {
                names.add(userName.toLowerCase());
            }
        }
        return names;
    }

    /** The pinyin itself, or with the first number 1, 2, … that makes it new (ignoring case); it is added to the names. */
    public static String getUserNameByFormatedFullPinyin(long userId, String fullPinyin, Set<String> existsUserNames) {
        Set<String> names = existsUserNames == null ? getExistsUserNames(userId, fullPinyin) : existsUserNames;
        String userName = fullPinyin;
        for (int n = 1; names.contains(userName.toLowerCase()); n++) {
            userName = fullPinyin + n;
        }
        names.add(userName.toLowerCase());
        return userName;
    }

    public static String getUserNameByFullPinyin(long userId, String fullPinyin, Set<String> existsUserNames, boolean format) {
        return getUserNameByFormatedFullPinyin(userId, format ? formatNameSpell(fullPinyin) : fullPinyin, existsUserNames);
    }

    public static void transUserNamePinyin(DynamicObject userObj, Set<String> existsUserNames) {
        transUserNamePinyin(userObj, existsUserNames, true);
    }

    /** Sets fullpinyin and simplepinyin from the name; with setUserName, a blank username becomes a unique full pinyin. */
    public static void transUserNamePinyin(DynamicObject userObj, Set<String> existsUserNames, boolean setUserName) {
        String name = userObj.getString("name");
        if (StringUtils.isBlank(name)) {
            return;
        }
        String fullPinyin = formatNameSpell(getFullSpellByName(name));
        userObj.set("fullpinyin", fullPinyin);
        userObj.set("simplepinyin", getFirstSpellByName(name));
        if (setUserName && StringUtils.isBlank(userObj.getString("username")) && StringUtils.isNotBlank(fullPinyin)) {
            userObj.set("username", getUserNameByFormatedFullPinyin(userObj.getLong("id"), fullPinyin, existsUserNames));
        }
    }

    public static Map<Object, DynamicObject> getAllUserType() {
        Map<Object, DynamicObject> types = new LinkedHashMap<>();
        for (DynamicObject type : Host.query("bos_usertype", null)) {
            types.put(type.getPkValue(), type);
        }
        return types;
    }

    public static List<Long> getUserTypeByCategory(String category) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject type : Host.query("bos_usertype", new QFilter("category", "=", category).toArray())) {
            ids.add(type.getLong("id"));
        }
        return ids;
    }

    /** The users that hold the user type. */
    public static QFilter getUserTypeLikeFilter(String userTypeId) {
        return new QFilter("usertypes.fbasedataid", "=", userTypeId);
    }

    /** usertype becomes the ids of the usertypes rows joined by commas; without rows, the rows come from usertype. */
    public static void parseUserType(DynamicObject userObj, Map<Object, DynamicObject> userTypeMap) {
        DynamicObjectCollection rows = userObj.getDynamicObjectCollection("usertypes");
        if (rows.isEmpty()) {
            List<DynamicObject> types = new ArrayList<>();
            for (String id : userObj.getString("usertype").split(",")) {
                if (StringUtils.isNotBlank(id) && userTypeMap.containsKey(Long.valueOf(id.trim()))) {
                    types.add(userTypeMap.get(Long.valueOf(id.trim())));
                }
            }
            userObj.set("usertypes", types.toArray());
            return;
        }
        StringJoiner ids = new StringJoiner(",");
        for (DynamicObject row : rows) {
            if (row.getDynamicObject("fbasedataid") != null) {
                ids.add(row.getString("fbasedataid"));
            }
        }
        userObj.set("usertype", ids.toString());
    }

    public static long getNameMergeStyleId() {
        return Host.section("parameters").getLongValue("nameMergeStyle");
    }

    public static DynamicObject getNameMergeStyleDynamicObject(DynamicObject user) {
        long id = getNameMergeStyleId();
        if (id == 0) {
            return null;
        }
        BasedataProp style = (BasedataProp) EntityMetadataCache.getDataEntityType("bos_user").getProperty("ns_namestyle");
        return Host.reference(style.getTarget(), id);
    }
}
