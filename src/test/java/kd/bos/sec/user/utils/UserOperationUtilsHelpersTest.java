/*
 * Checks the user-type, user-change, Yzj, pinyin name, organisation, permission, rule and list
 * helpers of UserOperationUtils against example/utils.json, loaded again before each test. user()
 * takes the first bos_user row of an id and ids() lists primary keys of matching rows in query
 * order. open() opens the bos_user form, whose model and page cache feed the helpers that need a
 * form.
 */
package kd.bos.sec.user.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.yzj.model.user.YzjUserModel;

/** The user-type, user-change, Yzj, name, organisation and list helpers of UserOperationUtils. */
class UserOperationUtilsHelpersTest {
    @BeforeEach
    void load() throws Exception {
        Host.load("example/utils.json");
    }

    private static DynamicObject user(long id) {
        return Host.query("bos_user", new QFilter("id", "=", id).toArray()).get(0);
    }

    private static List<Object> ids(String entity, QFilter filter) {
        List<Object> ids = new ArrayList<>();
        Host.query(entity, filter.toArray()).forEach(row -> ids.add(row.getPkValue()));
        return ids;
    }

    private static FormView open(Long pkId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("bos_user");
        parameter.setPkId(pkId);
        return FormView.open(parameter, null);
    }

    @Test
    void userTypes() {
        // Type lists are comma-separated with spaces trimmed and empty items skipped, so "2,,5"
        // gives 2 and 5; "8" alone is unknown, while "8, 2" passes through type 2.
        assertFalse(UserOperationUtils.isUserTypeExists("8"));
        assertTrue(UserOperationUtils.isUserTypeExists("8, 2"));
        List<Long> types = new ArrayList<>();
        assertFalse(UserOperationUtils.isUserTypeOnlyEmployee("1,3", types));
        assertEquals(List.of(1L, 3L), types);
        assertEquals(List.of("2", "5"), UserOperationUtils.getUserTypeList("2,,5"));
        // Of 1, 3, 6 and 8, only 3 and 8 are external types in this data.
        assertEquals(Set.of("3", "8"), UserOperationUtils.getExternalUserTypeSet("1, 3 ,6,8"));
        assertEquals(List.of(2L, 5L), UserOperationUtils.getUserTypeIds(" 2, 5"));
        assertEquals(List.of(1002L), ids("bos_user", UserOperationUtils.getUserTypeFilter("2")));
        assertTrue(UserOperationUtils.isInsider(user(1001)));
        assertFalse(UserOperationUtils.isInsider(user(1003)));
    }

    @Test
    void userChangesAreKeptWithTheSavedUsersId() {
        Map<String, Object> added = UserOperationUtils.genUserChange(user(1002), "add");
        assertEquals("张三", added.get("name"));
        added.put("userID", 0L);
        Map<String, Object> later = new HashMap<>(Map.of("userID", "", "changeType", "disable"));
        // Saving replaces a userID of 0 with the saved user's id and adds its number, while an
        // empty-string userID stays; each map is stored once, and an empty list stores nothing.
        UserOperationUtils.saveUserChange(user(1002), new ArrayList<>(List.of(added, later)));
        assertEquals(1002L, Host.USER_CHANGES.get(0).get("userID"));
        assertEquals("U002", Host.USER_CHANGES.get(0).get("number"));
        assertEquals("", Host.USER_CHANGES.get(1).get("userID"));
        UserOperationUtils.saveUserChange(user(1002), new ArrayList<>());
        assertEquals(2, Host.USER_CHANGES.size());
    }

    /** The model's fields as its text shows them (the stand-in model has setters only). */
    private static void assertModel(YzjUserModel model, String... fields) {
        for (String field : fields) {
            // The closing bracket becomes a comma so every field, the last included, ends in one;
            // checking field plus comma then matches whole values, so openId=open-lisi would not
            // pass for openId=open-lisi2.
            assertTrue(model.toString().replaceFirst("]$", ",").contains(field + ","), field + " in " + model);
        }
    }

    @Test
    void yzjUserModel() {
        // User 1001 fills the whole model: department path, Yzj org ids, part jobs, charged orgs,
        // superiors and leader open ids, birthday and photo URL.
        assertModel(UserOperationUtils.genUserModel(user(1001)), "operSuccess=true", "department=销售部\\华东区",
                "departmentID=103", "yzjOrgId=yzj-103", "jobTitle=华东经理", "orgUserType=1", "partJob=[{jobTitle=顾问, orgId=yzj-102}]",
                "chargeOrgList=[yzj-103, yzj-102]", "addSuperiorList=[open-admin, open-zhangsan]", "leaderOpenId=open-zhangsan",
                "birthday=1990-05-01", "photoUrl=https://img.example.com/images/photo/lisi.png", "openId=open-lisi");
        // User 1 has no department, so the path is only the separator and partJob is empty.
        assertModel(UserOperationUtils.genUserModel(user(1)), "department=\\", "orgUserType=2", "partJob=[]");
    }

    @Test
    void yzjUserModelFailures() {
        // User 1004 gives a failed model naming its type; user 1005 makes the method throw with
        // M00106.
        assertModel(UserOperationUtils.genUserModel(user(1004)), "operSuccess=false", "operMsg=M00069[临时工]");
        KDBizException e = assertThrows(KDBizException.class, () -> UserOperationUtils.genUserModel(user(1005)));
        assertTrue(e.getMessage().contains("M00106"));
    }

    @Test
    void chatYzj() {
        FormView view = open(1001L);
        Host.RECORDS.clear();
        assertTrue(UserOperationUtils.chatYZJ(view, List.of(1001L, 1002L, 1003L)));
        // User 1003 adds no open id, yet the chat still opens for the other two.
        assertEquals("yzj createAndChat: {chattype=chat_pc, openId=open-lisi,open-zhangsan, userName=}", Host.RECORDS.get(0));
        assertFalse(UserOperationUtils.chatYZJ(view, List.of(9999L)));
        assertFalse(UserOperationUtils.chatYZJ(view, List.of(1001L, 1005L)));
        assertFalse(UserOperationUtils.chatYZJ(view, List.of(1003L)));
        // The three failing calls add one record each, in call order: unknown user 9999, a list
        // with 1005, and 1003 alone.
        assertEquals(List.of("bos_user: tip: M00062", "bos_user: tip: M00065", "bos_user: confirm(OK): M00064"),
                Host.RECORDS.subList(1, 4));
    }

    @Test
    void names() {
        assertEquals("zhangsan", UserOperationUtils.getFullSpellByName("张三"));
        assertEquals("zs", UserOperationUtils.getFirstSpellByName("张三"));
        assertEquals("lisi", UserOperationUtils.formatNameSpell("Li-Si"));
        assertEquals(Set.of("lisi"), UserOperationUtils.getExistsUserNames(0, "lisi"));
        // Since lisi exists, the full pinyin of Li Si gets suffix 1; with lisi and lisi1 both
        // taken the next free name is lisi2.
        assertEquals("lisi1", UserOperationUtils.getUserNameByFullPinyin(0, "Li Si", null));
        assertEquals("lisi2", UserOperationUtils.getUserNameByFormatedFullPinyin(0, "lisi", new HashSet<>(Set.of("lisi", "lisi1"))));
        DynamicObject fresh = user(1003);
        fresh.set("name", "王小明");
        fresh.set("username", "");
        // An empty username is filled from the name's full pinyin, with the initials in
        // simplepinyin.
        UserOperationUtils.transUserNamePinyin(fresh, null);
        assertEquals("wangxiaoming", fresh.getString("username"));
        assertEquals("wxm", fresh.getString("simplepinyin"));
    }

    @Test
    void orgStructureOfViewOneKeyedByOrg() {
        // Org 104 has no structure row, so only 101 and 103 are keys; 103 maps to structure row
        // 303.
        Map<Long, DynamicObject> structures = UserOperationUtils.getOrgStructure(Set.of(101L, 103L, 104L));
        assertEquals(Set.of(101L, 103L), structures.keySet());
        assertEquals(303L, structures.get(103L).getPkValue());
        assertEquals("bos_adminorg_structure", UserOperationUtils.getOrgStructureDynamicObjectType(user(1)).getName());
        assertEquals(Set.of(103L), UserOperationUtils.getOrgStructure(Set.of(103L),
                UserOperationUtils.getOrgStructureDynamicObjectType(user(1))).keySet());
    }

    @Test
    void adminChargeOrgsAndBizPartnerPermissionUseThePageCache() {
        IPageCache cache = open(1001L).getPageCache();
        ListShowParameter list = new ListShowParameter();
        // The first call works out [100, 101], flags the list isOrgBaseAdmin and caches the ids as
        // JSON; later calls only parse the cache, so [5] comes back as an Integer and an empty
        // text gives null.
        assertEquals(List.of(100L, 101L), UserOperationUtils.getAdminChargeOrgs(list, cache));
        assertEquals(Boolean.TRUE, list.getCustomParams().get("isOrgBaseAdmin"));
        assertEquals("[100,101]", cache.get("cache_admin_charge_org"));
        cache.put("cache_admin_charge_org", "[5]");
        assertEquals(List.of(5), UserOperationUtils.getAdminChargeOrgs(list, cache));
        cache.put("cache_admin_charge_org", "");
        assertNull(UserOperationUtils.getAdminChargeOrgs(list, cache));
        // The answer is cached as text under IS_SHOW_OTHER_TYPE_NODE and read back, so a cached
        // false wins on the next call.
        assertTrue(UserOperationUtils.hasViewPermissionOfBizPartner(cache));
        assertEquals("true", cache.get(UserOperationUtils.IS_SHOW_OTHER_TYPE_NODE));
        cache.put(UserOperationUtils.IS_SHOW_OTHER_TYPE_NODE, "false");
        assertFalse(UserOperationUtils.hasViewPermissionOfBizPartner(cache));
    }

    @Test
    void userWithoutRightsGetsNoOrgsAndNoPermission() {
        // User 1001 is current, while admin orgs are given only for user 1.
        Host.loadJson("{\"context\": {\"userId\": 1001}, \"permissions\": {\"adminOrgs\": {\"1\": [100]}}}");
        IPageCache cache = open(null).getPageCache();
        ListShowParameter lookUp = new ListShowParameter();
        lookUp.setLookUp(true);
        // For a lookup list such a user gets null, an empty cached value and no isOrgBaseAdmin
        // flag.
        assertNull(UserOperationUtils.getAdminChargeOrgs(lookUp, cache));
        assertEquals("", cache.get("cache_admin_charge_org"));
        assertFalse(lookUp.getCustomParams().containsKey("isOrgBaseAdmin"));
        assertFalse(UserOperationUtils.hasViewPermissionOfBizPartner(null));
    }

    @Test
    void ruleBecomesAFilterOverTheEntitysRows() {
        QFilter filter = UserOperationUtils.convertRule2Filter("bos_user", "{\"rows\": ["
                + "{\"fieldName\": \"enable\", \"compareType\": \"=\", \"value\": true},"
                + "{\"fieldName\": \"usertypes.fbasedataid\", \"compareType\": \"in\", \"value\": [1, 7]},"
                + "{\"fieldName\": \"birthday\", \"compareType\": \"<\", \"value\": \"2000-01-01\"}]}");
        // Enabled, type 1 or 7 and born before 2000 together leave only user 1001.
        assertEquals(List.of(1001L), ids("bos_user", filter));
        assertEquals(List.of(101L, 103L), ids("bos_adminorg", UserOperationUtils.convertRule2Filter("bos_adminorg",
                "{\"rows\": [{\"fieldName\": \"number\", \"compareType\": \"in\", \"value\": [\"1001\", \"1003\"]}]}")));
        // A blank rule gives null, and a field the entity lacks throws IllegalArgumentException.
        assertNull(UserOperationUtils.convertRule2Filter("bos_user", " "));
        assertThrows(IllegalArgumentException.class, () -> UserOperationUtils.convertRule2Filter("bos_user",
                "{\"rows\": [{\"fieldName\": \"nofield\", \"compareType\": \"=\", \"value\": 1}]}"));
    }

    @Test
    void listHelpers() throws Exception {
        FormView view = open(1001L);
        // A freshly queried user and a form opened without a key report no change; setting the
        // name on the form does.
        assertFalse(UserOperationUtils.isPropertyChanged(user(1001), "name"));
        view.getModel().setValue("name", "李四四");
        assertTrue(UserOperationUtils.isPropertyChanged(view.getModel().getDataEntity(), "name"));
        assertFalse(UserOperationUtils.isPropertyChanged(open(null).getModel().getDataEntity(), "name"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Offset -1 from 2024-05-03 15:30 gives the midnight that starts 2024-05-02.
        assertEquals(format.parse("2024-05-02 00:00"), UserOperationUtils.getDateStartTime(format.parse("2024-05-03 15:30"), -1));
        assertEquals(format.parse("2024-05-03 00:00"), UserOperationUtils.getMaxDate(format.parse("2023-01-01 00:00"), null, format.parse("2024-05-03 00:00")));
        assertTrue(UserOperationUtils.isEmail("li.si@example.com"));
        assertFalse(UserOperationUtils.isEmail("lisi@example"));
        assertEquals("13900000002", UserOperationUtils.getFieldValue(user(1001), "phone"));
        // A field the user lacks gives an empty string rather than an exception.
        assertEquals("", UserOperationUtils.getFieldValue(user(1001), "nofield"));
    }
}
