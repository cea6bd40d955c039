/*
 * These tests drive the bos_user edit page through FormView and FormModel, using data from
 * example/page.json. They check field values, entry rows, the show parameters of F7 pickers, and
 * the text lines that Host.RECORDS collects. Most tests start with user(), which reloads the page
 * data and opens one user with no parent form, so every test starts from the same rows. Entry
 * fields are changed through set(), which first moves the entry's current row, and last() reads
 * the newest line in Host.RECORDS.
 */
package kd.bos.sec.user.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.host.FormModel;
import kd.bos.host.FormView;
import kd.bos.host.Host;

class UserEditPagePluginTest {
    /**
     * The file is read again on each call so that a test can change the text before loading it.
     */
    private static String input() throws Exception {
        return Files.readString(Path.of("example/page.json"));
    }

    /**
     * A null id opens a new record, and orgId is passed only as a text custom parameter.
     */
    private static FormView open(String form, Long id, String orgId, FormView parent) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(form);
        parameter.setPkId(id);
        if (orgId != null) {
            parameter.setCustomParam("orgId", orgId);
        }
        return FormView.open(parameter, parent);
    }

    private static FormView user(Long id) throws Exception {
        Host.loadJson(input());
        return open("bos_user", id, null, null);
    }

    /**
     * The entry's current row is moved before setValue, the same order Example's set step uses for
     * a #ROW, so that the value lands on the chosen row.
     */
    private static void set(FormModel model, String field, Object value, int row) {
        model.setEntryCurrentRowIndex(model.entryOf(field), row);
        model.setValue(field, value);
    }

    private static DynamicObject row(FormModel model, String entry, int row) {
        return model.getEntryRowEntity(entry, row);
    }

    /**
     * This reads the newest line; it throws when nothing has been recorded.
     */
    private static String last() {
        return Host.RECORDS.get(Host.RECORDS.size() - 1);
    }

    @Test
    void newUserPageAsTheExampleDrivesIt() throws Exception {
        Host.loadJson(input());
        FormView card = open("bos_userinfo_card", null, null, null);
        card.getPageCache().put("cache_admin_charge_user", "[1001]");
        FormView view = open("bos_user", null, "101", card);
        FormModel model = view.getModel();
        DynamicObject data = model.getDataEntity();
        assertEquals(101L, row(model, "entryentity", 0).getDynamicObject("dpt").getLong("id"));
        assertEquals(301L, row(model, "entryentity", 0).getDynamicObject("orgstructure").getLong("id"));
        assertEquals("1", data.getString("usertype"));
        assertEquals(1L, data.getDynamicObjectCollection("usertypes").get(0).getDynamicObject("fbasedataid").getLong("id"));
        assertNull(data.get("ns_country"));
        assertEquals(Boolean.TRUE, view.getFormShowParameter().getCustomParam("isNSCountryAllowedNull"));
        assertEquals(1L, data.getDynamicObject("ns_namestyle").getLong("id"));
        assertTrue(data.getBoolean("editable"));
        assertFalse(model.isDataChanged());

        // Setting the name fills the full pinyin, the short pinyin and the username.
        model.setValue("name", "王小明");
        assertEquals("wangxiaoming", data.getString("fullpinyin"));
        assertEquals("wxm", data.getString("simplepinyin"));
        assertEquals("wangxiaoming", data.getString("username"));
        // A second position row starts as part-time.
        model.createNewEntryRow("entryentity");
        assertTrue(row(model, "entryentity", 1).getBoolean("ispartjob"));
        set(model, "position", "销售员", 0);
        set(model, "position", "兼职", 1);
        set(model, "dpt", 102L, 1);
        model.setValue("number", "U005");
        OperationResult result = view.operate("save");
        assertTrue(result.isSuccess(), result.toString());
        // The save is recorded with the option isFrom_bos_user_Page=1, and the newest line
        // afterwards is the view update.
        assertTrue(Host.RECORDS.contains("bos_user: operation save option={isFrom_bos_user_Page=1} " + result));
        assertEquals("bos_user: view updated", last());
        assertEquals(1, Host.query("bos_user", new kd.bos.orm.query.QFilter("number", "=", "U005").toArray()).size());

        // The custom event on idcard opens cts_idcardformat with the app and menu parameters shown
        // in the expected text.
        view.customEvent("idcard", "cts_personal_identity");
        assertEquals("bos_user: show form FormShowParameter{formId=cts_idcardformat, appId=cts, showType=null, customParams="
                + "{appname=公共设置, appmainnumber=cts_home, parametertype=, parameter=, menuname=个人证件号码格式}}", last());

        // Closing the child removes the key from the parent card's page cache and makes the card
        // current again.
        view.close();
        assertTrue(Host.RECORDS.contains("bos_userinfo_card: page cache cache_admin_charge_user removed"));
        assertEquals(card, FormView.current());
    }

    @Test
    void saveRefusalsShow() throws Exception {
        FormView view = user(1001L);
        view.getModel().setValue("name", "");
        OperationResult result = view.operate("save");
        assertFalse(result.isSuccess());
        assertTrue(result.getMessages().toString().contains("M00001"), result.toString());
    }

    @Test
    void existingUserShowsAreaCodeAndEditable() throws Exception {
        FormView view = user(1001L);
        assertEquals("+86-13900000002", view.getModel().getDataEntity().getString("phone"));
        assertTrue(view.getModel().getDataEntity().getBoolean("editable"));
        assertFalse(view.getModel().isDataChanged());
        assertFalse(open("bos_user", 1003L, null, null).getModel().getDataEntity().getBoolean("editable"));
        Host.loadJson(input().replace("\"id\": 1001, \"number\": \"U001\",", "\"id\": 1001, \"number\": \"U001\", \"enable\": false,"));
        assertFalse(open("bos_user", 1001L, null, null).getModel().getDataEntity().getBoolean("editable"));
    }

    @Test
    void usernameFollowsNameUniqueUnlessTyped() throws Exception {
        FormModel model = user(1001L).getModel();
        DynamicObject data = model.getDataEntity();
        model.setValue("name", "张三");
        assertEquals("zhangsan", data.getString("fullpinyin"));
        assertEquals("zhangsan1", data.getString("username"));
        model.setValue("username", "abc");
        model.setValue("name", "王五");
        assertEquals("wangwu", data.getString("fullpinyin"));
        assertEquals("ww", data.getString("simplepinyin"));
        assertEquals("abc", data.getString("username"));
        model.setValue("name", "");
        assertEquals("", data.getString("fullpinyin"));
        assertEquals("", data.getString("simplepinyin"));
    }

    @Test
    void userTypeSixAloneEmptiesPositionsAndContacts() throws Exception {
        FormModel model = user(1004L).getModel();
        model.setValue("usertypes", "1,6");
        assertEquals("1,6", model.getDataEntity().getString("usertype"));
        assertEquals(2, model.getEntryRowCount("entryentity"));
        model.setValue("usertypes", "6");
        assertEquals("6", model.getDataEntity().getString("usertype"));
        assertEquals(0, model.getEntryRowCount("entryentity"));
        assertEquals(0, model.getEntryRowCount("contactentity"));
    }

    @Test
    void mainJobMakesOtherRowsPartTime() throws Exception {
        FormModel model = user(1004L).getModel();
        set(model, "ispartjob", true, 0);
        set(model, "ispartjob", false, 0);
        assertTrue(row(model, "entryentity", 1).getBoolean("ispartjob"));
        assertFalse(row(model, "entryentity", 0).getBoolean("ispartjob"));
    }

    @Test
    void pickedDepartmentFillsStructureAndMakesOtherDepartmentsPartTime() throws Exception {
        FormView view = user(1004L);
        FormModel model = view.getModel();
        view.pick("dpt", 1, List.of(101L));
        assertNull(row(model, "entryentity", 1).get("post"));
        assertEquals(201L, row(model, "entryentity", 0).getDynamicObject("post").getLong("id"));
        assertEquals(301L, row(model, "entryentity", 0).getDynamicObject("orgstructure").getLong("id"));
        assertEquals(301L, row(model, "entryentity", 1).getDynamicObject("orgstructure").getLong("id"));
        assertFalse(row(model, "entryentity", 1).getBoolean("ispartjob"));
        view.pick("dpt", 1, List.of(102L));
        assertEquals(302L, row(model, "entryentity", 1).getDynamicObject("orgstructure").getLong("id"));
        assertTrue(row(model, "entryentity", 1).getBoolean("ispartjob"));
        assertFalse(row(model, "entryentity", 0).getBoolean("ispartjob"));
    }

    @Test
    void f7Parameters() throws Exception {
        FormView view = user(1001L);
        FormModel model = view.getModel();
        assertTrue(view.f7("dpt", 0).getFormShowParameter().toString().contains("customParams={isOrgBaseAdmin=true}"));
        set(model, "superior", 1002L, 0);
        String superior = view.f7("superior", 0).getFormShowParameter().toString();
        assertTrue(superior.contains("multiSelect=false, selectedRows=[1002]"), superior);
        String post = view.f7("post", 0).getFormShowParameter().toString();
        assertTrue(post.startsWith("ListShowParameter{formId=bos_listf7,") && post.contains("filters=[dpt = 101]"), post);
        model.createNewEntryRow("entryentity");
        BeforeF7SelectEvent noDpt = view.f7("post", 1);
        assertTrue(noDpt.isCancel());
        assertEquals("bos_user: F7 post cancelled", last());
        assertTrue(Host.RECORDS.contains("bos_user: tip: 请先选择部门。"));
        String types = view.f7("usertypes", 0).getFormShowParameter().toString();
        assertTrue(types.contains("formId=bos_usertype") && types.contains("multiSelect=false"), types);
    }

    @Test
    void defaultContactIsOnePerType() throws Exception {
        FormModel model = user(1004L).getModel();
        set(model, "isdefault", true, 1);
        assertFalse(row(model, "contactentity", 0).getBoolean("isdefault"));
        assertTrue(row(model, "contactentity", 2).getBoolean("isdefault"));
        set(model, "contacttype", 1L, 2);
        assertFalse(row(model, "contactentity", 1).getBoolean("isdefault"));
        assertTrue(row(model, "contactentity", 2).getBoolean("isdefault"));
    }

    @Test
    void personalIdentityMenuTips() throws Exception {
        String text = input();
        // Each case breaks one lookup in the page data: the app number, the menu id, the form id
        // or the home number. Each is paired with the tip that the idcard event must record.
        String[][] cases = {{"\"number\": \"cts\"", "\"number\": \"xx\"", "查找公共设置应用失败。"},
            {"\"id\": \"1270339492749807616\"", "\"id\": \"1\"", "公共设置：查找个人证件号码格式菜单失败。"},
            {"\"formId\": \"cts_idcardformat\"", "\"formId\": \"\"", "公共设置没有配置菜单。"},
            {"\"homeNum\": \"cts_home\"", "\"homeNum\": \"\"", "公共设置没有配置菜单。"}};
        // The page data is reloaded from the edited text for each case, so one case's change never
        // carries into the next.
        for (String[] c : cases) {
            Host.loadJson(text.replace(c[0], c[1]));
            open("bos_user", 1001L, null, null).customEvent("idcard", "cts_personal_identity");
            assertEquals("bos_user: tip: " + c[2], last());
        }
    }
}
