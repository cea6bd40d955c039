/*
 * Runs directory sync for WeCom, DingTalk and WeLink through UserOperationUtils, each test
 * reloading example/sync.json after an edit applied by load(). Results are read back three ways:
 * the bas_immapping rows of one imtype (1, 2 and 3 as these tests use them) as user id to open id,
 * progress and error values cached under SynDingTalkTask's key prefix, and operation logs counted
 * by opKey. clear() removes the DingTalk login-type property after each test so it cannot carry
 * over.
 */
package kd.bos.sec.user.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.sec.user.task.SynDingTalkTask;

/** Directory sync with WeCom, DingTalk and WeLink: mappings, progress, logs and failures, on example/sync.json. */
class DirectorySyncTest {
    private FormView view;

    /** Loads example/sync.json changed by edit, and opens a form for the notifications. */
    private void load(Consumer<JSONObject> edit) throws Exception {
        // The edit works on the parsed input, so a test can drop a key or add data before the host
        // loads it.
        JSONObject input = JSON.parseObject(Files.readString(Path.of("example/sync.json")));
        edit.accept(input);
        Host.loadJson(input.toJSONString());
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("bos_userinfo_card");
        // A form without parent that the view-taking check and sync methods report to.
        view = FormView.open(parameter, null);
    }

    @AfterEach
    void clear() {
        System.clearProperty("demo_dingding_login_type");
    }

    /** The mappings of an imtype: user id to open id. */
    private static Map<Long, String> mappings(long imtype) {
        Map<Long, String> found = new TreeMap<>();
        for (DynamicObject row : Host.query("bas_immapping", null)) {
            if (row.getLong("imtype") == imtype) {
                assertEquals(row.getLong("userid"), row.getLong("user"));
                // Fails on a second mapping of one user within the imtype, and the userid and user
                // columns must hold the same id.
                assertTrue(found.put(row.getLong("userid"), row.getString("openid")) == null, "doubled mapping");
            }
        }
        return found;
    }

    private static String cached(String key) {
        Object[] entry = Host.cache().get(SynDingTalkTask.getCacheKeyPrefix() + key);
        // Cache entries are arrays with the text at index 0; a missing key gives null.
        return entry == null ? null : (String) entry[0];
    }

    private static long logs(String opKey) {
        return Host.LOGS.stream().filter(log -> opKey.equals(log.get("opKey"))).count();
    }

    private static JSONObject section(JSONObject input, String name) {
        return input.getJSONObject(name);
    }

    @Test
    void weComFromDepartmentOne() throws Exception {
        load(input -> { });
        assertTrue(UserOperationUtils.checkWxConfigByToken(view));
        assertTrue(UserOperationUtils.synWxqyh(view));
        // Users 1001 and 1002 are mapped, with one unit counted.
        assertEquals(Map.of(1001L, "wx-lisi", 1002L, "wx-zhangsan"), mappings(1));
        assertEquals("wxqyh", cached("synType"));
        assertEquals("1", cached("total-count"));
        assertEquals("1", cached("completed-count"));
        assertEquals(1, logs("WeComSyn"));
    }

    @Test
    void weComEveryListedDepartment() throws Exception {
        // Listing departments 2 and 3 raises the counted total to 3.
        load(input -> section(input, "wxqyh").put("scope", new String[]{"2", "3"}));
        assertTrue(UserOperationUtils.synWxqyh(view));
        assertEquals(Map.of(1001L, "wx-lisi", 1002L, "wx-zhangsan"), mappings(1));
        assertEquals("3", cached("total-count"));
        assertEquals("3", cached("completed-count"));
        assertEquals(1, logs("WeComSyn"));
        load(input -> section(input, "wxqyh").put("scope", new String[]{"2", "3"}));
        // Without a view the sync still maps the same users but leaves no synType in the cache.
        assertTrue(UserOperationUtils.synWxqyh());
        assertEquals(Map.of(1001L, "wx-lisi", 1002L, "wx-zhangsan"), mappings(1));
        assertEquals(null, cached("synType"));
    }

    @Test
    void weComWithoutConfigurationOrMobiles() throws Exception {
        load(input -> input.getJSONObject("parameters").remove("corpsecret"));
        assertFalse(UserOperationUtils.checkWxConfigByToken(view));
        assertTrue(Host.RECORDS.get(Host.RECORDS.size() - 1).contains("获取企业微信通讯录失败"));
        // With the check failing, sync caches error M00063, whose time at index 1 lies no later
        // than five seconds from now.
        assertFalse(UserOperationUtils.synWxqyh(view));
        assertEquals("M00063", cached("errormsg"));
        assertTrue((Long) Host.CACHE.get(SynDingTalkTask.getCacheKeyPrefix() + "errormsg")[1] <= System.currentTimeMillis() + 5000);
        assertFalse(UserOperationUtils.synWxqyh());
        // A directory marked down also fails the view-less sync.
        load(input -> section(input, "wxqyh").put("down", true));
        assertFalse(UserOperationUtils.synWxqyh());
        // Users without mobiles fail the sync with a cached message and a disabled progress bar,
        // and the input's existing mapping of 1002 to wx-old stays.
        load(input -> section(input, "wxqyh").getJSONArray("users").forEach(user -> ((JSONObject) user).remove("mobile")));
        assertFalse(UserOperationUtils.synWxqyh(view));
        assertTrue(cached("errormsg").startsWith("企业微信同步仅适用于"));
        assertEquals("true", cached("progressbarap_disable"));
        assertEquals(Map.of(1002L, "wx-old"), mappings(1));
    }

    @Test
    void dingTalkWholeDirectoryByMobile() throws Exception {
        load(input -> { });
        assertTrue(UserOperationUtils.checkDdConfigByToken(view));
        UserOperationUtils.synDing();
        // dd-zhangsan is the 101st user of department 3: on the second page.
        assertEquals(Map.of(1001L, "dd-lisi", 1002L, "dd-zhangsan"), mappings(2));
        assertEquals("ding", cached("synType"));
        assertEquals("4", cached("total-count"));
        assertEquals("4", cached("completed-count"));
        assertEquals(1, logs("DingDingSyn"));
        assertTrue(Host.RECORDS.contains("dingding: users of department 3 from 100, 100 a page"));
    }

    @Test
    void dingTalkByEmailPrefersOrgEmail() throws Exception {
        load(input -> { });
        System.setProperty("demo_dingding_login_type", "EMAIL");
        UserOperationUtils.synDing();
        // With login type EMAIL, 1004 gets dd-wangwu and 1002 keeps dd-old; synDingEmail on fresh
        // input gives the same mappings.
        assertEquals(Map.of(1001L, "dd-lisi", 1002L, "dd-old", 1004L, "dd-wangwu"), mappings(2));
        load(input -> { });
        UserOperationUtils.synDingEmail();
        assertEquals(Map.of(1001L, "dd-lisi", 1002L, "dd-old", 1004L, "dd-wangwu"), mappings(2));
    }

    @Test
    void dingTalkAuthorisedScope() throws Exception {
        load(input -> {
            section(input, "dingding").put("scope", new String[]{"3"});
            section(input, "dingding").put("scopeUsers", new String[]{"dd-lisi"});
        });
        // Syncs the authorised scope only, still matching by mobile.
        UserOperationUtils.synDingByType("mobile");
        assertEquals(Map.of(1001L, "dd-lisi", 1002L, "dd-zhangsan"), mappings(2));
        // one user and departments 3 and 4
        assertEquals("3", cached("total-count"));
        assertEquals("3", cached("completed-count"));
    }

    @Test
    void dingTalkWithoutConfigurationOrDirectory() throws Exception {
        load(input -> section(input, "dingding").remove("appsecret"));
        assertFalse(UserOperationUtils.checkDdConfigByToken(view));
        assertTrue(Host.RECORDS.get(Host.RECORDS.size() - 1).contains("请检查钉钉配置参数和接口地址是否正确。"));
        UserOperationUtils.synDing();
        // Without appsecret, synDing stores nothing at all in the cache.
        assertTrue(Host.cache().isEmpty());
        load(input -> section(input, "dingding").put("down", true));
        UserOperationUtils.synDing();
        // A directory marked down caches deptList is null and keeps the input's mapping of 1002 to
        // dd-old.
        assertEquals("deptList is null", cached("errormsg"));
        assertEquals(Map.of(1002L, "dd-old"), mappings(2));
    }

    @Test
    void weLinkDepartmentsThenRoot() throws Exception {
        load(input -> { });
        assertTrue(UserOperationUtils.checkWlConfigByToken(view));
        assertTrue(UserOperationUtils.synWeLink(view));
        // wl-zhangsan (+8613900000003) is the 51st user of D20: on the second page.
        assertEquals(Map.of(1L, "wl-ceo", 1001L, "wl-lisi", 1002L, "wl-zhangsan"), mappings(3));
        assertEquals("welink", cached("synType"));
        assertEquals("3", cached("total-count"));
        assertEquals("3", cached("completed-count"));
        load(input -> { });
        // The view-less sync gives the same three mappings.
        assertTrue(UserOperationUtils.synWeLink());
        assertEquals(Map.of(1L, "wl-ceo", 1001L, "wl-lisi", 1002L, "wl-zhangsan"), mappings(3));
        // 102 first-level departments: two pages of 100, counted over both.
        load(input -> {
            for (int i = 0; i < 100; i++) {
                section(input, "welink").getJSONArray("departments").add(Map.of("id", "E" + i, "parent", "0"));
            }
        });
        assertTrue(UserOperationUtils.synWeLink(view));
        // The default input counts 3 units; the 100 added first-level departments add one each,
        // giving 103.
        assertEquals("103", cached("total-count"));
        assertEquals("103", cached("completed-count"));
    }

    @Test
    void weLinkFailures() throws Exception {
        load(input -> section(input, "welink").remove("appkey"));
        assertFalse(UserOperationUtils.checkWlConfigByToken(view));
        assertTrue(Host.RECORDS.get(Host.RECORDS.size() - 1).contains("获取WeLink通讯录失败"));
        assertFalse(UserOperationUtils.synWeLink(view));
        // Without appkey both sync variants fail.
        assertFalse(UserOperationUtils.synWeLink());
        load(input -> section(input, "welink").put("down", true));
        assertFalse(UserOperationUtils.synWeLink(view));
        // A directory marked down caches a failure message; total is 1 and no completed count was
        // written.
        assertEquals("同步失败", cached("errormsg"));
        assertEquals("1", cached("total-count"));
        assertEquals(null, cached("completed-count"));
    }
}
