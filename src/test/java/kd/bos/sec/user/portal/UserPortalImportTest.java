/*
 * Drives the user portal forms and the bos_user import hook against a host filled from the inline
 * input: the end-date dialog, the personal information card and form, the activity records form
 * and Importer.beforeSave. Before each test load() turns relative time placeholders into real
 * times, so log ages match on every run. Forms are opened by open(), acted on with click and
 * setValue, and checked through Host.RECORDS, Host.query and the records form's entry rows read by
 * rows().
 */
package kd.bos.sec.user.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Importer;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;

/** Validity dialog, personal information card and form, activity records, user import. */
class UserPortalImportTest {
    /**
     * Single-quoted JSON for Host.loadJson with current user 1. The opTime values 'D2', 'D5',
     * 'D80' and 'D1' are placeholders filled by load(). Only user 1001 has an end date; user type
     * 8 is disabled, 9 is invisible and 2 has category 2, which decides the import results.
     */
    private static final String INPUT = "{'context': {'userId': 1},"
            + "'apps': [{'id': 'A1', 'number': 'bos', 'name': '基础服务'}, {'id': 'A2', 'number': 'hr', 'name': '人力资源'}],"
            + "'formdesign': [{'fmasterid': 'M9', 'fnumber': 'ext_info'}],"
            + "'logs': [{'userId': 1, 'opTime': 'D2', 'bizAppId': 'hr', 'bizObjId': 'ext_info', 'bizobjname': 'ext', 'opName': 'a'},"
            + "{'userId': 1, 'opTime': 'D5', 'bizAppId': 'crm', 'bizappname': '客户', 'bizObjId': 'crm_x', 'bizobjname': '客户单', 'opName': 'b'},"
            + "{'userId': 1, 'opTime': 'D80', 'bizAppId': 'A1', 'bizObjId': 'bos_user', 'opName': 'old'},"
            + "{'userId': 1001, 'opTime': 'D1', 'bizAppId': 'A1', 'bizObjId': 'bos_user', 'opName': 'other'}],"
            + "'data': {'bos_entityobject': [{'id': 'bos_user', 'dentityid': 'bos_user', 'name': '人员'},"
            + "{'id': 'E9', 'dentityid': 'M9', 'name': '个人信息扩展'}],"
            + "'bos_usertype': [{'id': 1, 'number': '1', 'name': '员工', 'category': '1'},"
            + "{'id': 2, 'number': '2', 'name': '伙伴', 'category': '2'}, {'id': 6, 'number': '6', 'name': '外部', 'category': '1'},"
            + "{'id': 8, 'number': '8', 'name': '停用', 'category': '1', 'enable': false},"
            + "{'id': 9, 'number': '9', 'name': '隐藏', 'category': '1', 'isvisible': false}],"
            + "'bos_user': [{'id': 1, 'number': 'admin', 'name': 'admin', 'username': 'admin', 'usertype': '1', 'usertypes': [1]},"
            + "{'id': 1001, 'number': 'U001', 'name': '李四', 'username': 'lisi', 'usertype': '1', 'usertypes': [1],"
            + " 'useenddate': '2028-01-31'},"
            + "{'id': 1002, 'number': 'U002', 'name': '张三', 'username': 'zhangsan', 'usertype': '1', 'usertypes': [1]},"
            + "{'id': 1003, 'number': 'U003', 'name': '王五', 'username': 'wangwu', 'usertype': '1', 'usertypes': [1], 'phone': '139'},"
            + "{'id': 1004, 'number': 'U004', 'name': '赵六', 'username': 'zhaoliu', 'usertype': '1', 'usertypes': [1], 'phone': '139'}]}}";

    @BeforeEach
    void load() {
        String input = INPUT;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each 'Dn' becomes Utils.getDate(-n) formatted as yyyy-MM-dd HH:mm:ss; the quotes in the
        // search text keep each replace to a whole placeholder.
        for (int days : new int[] {80, 5, 2, 1}) {
            input = input.replace("'D" + days + "'", "'" + format.format(Utils.getDate(-days)) + "'");
        }
        Host.loadJson(input);
    }

    /**
     * Passes the user ids as the comma-separated custom parameter userids; the form opened last
     * becomes the parent, which receives a dialog's returned result.
     */
    private static FormView open(String form, Object pkId, String userIds) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(form);
        parameter.setPkId(pkId);
        parameter.setAppId("A1");
        parameter.setCustomParam("userids", userIds);
        return FormView.open(parameter, FormView.current());
    }

    /**
     * Values of one field over the accessrecords entry, in entry order, which the assertions show
     * as newest first.
     */
    private static List<String> rows(FormView view, String field) {
        List<String> values = new ArrayList<>();
        view.getModel().getEntryEntity("accessrecords").forEach(row -> values.add(row.getString(field)));
        return values;
    }

    @Test
    void validityDialogSetsDateOnUsersAndShowsInRecordsOfTheSetter() {
        // The dialog's first value depends on the selection: Utils.getEndDate() for one user
        // without an end date, user 1001's own date, and empty for two users.
        assertEquals(Utils.getEndDate(), open("bos_usergroup_userperiod", null, "1002").getModel().getValue("useenddate"));
        assertEquals("2028-01-31", String.format("%tF", open("bos_usergroup_userperiod", null, "1001").getModel().getValue("useenddate")));
        FormView dialog = open("bos_usergroup_userperiod", null, "1001,1002");
        assertNull(dialog.getModel().getValue("useenddate"));
        // An empty date gives a tip and cancels OK, so nothing is saved yet.
        dialog.click("btnok");
        assertTrue(Host.RECORDS.contains("bos_usergroup_userperiod: tip: 请填写“使用截止日期”。"));
        assertTrue(Host.RECORDS.contains("bos_usergroup_userperiod: click btnok cancelled"));
        dialog.getModel().setValue("useenddate", "2027-06-30");
        dialog.click("btnok");
        for (DynamicObject user : Host.query("bos_user", new QFilter("id", "in", List.of(1001L, 1002L)).toArray())) {
            assertEquals("2027-06-30 00:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(user.getDate("useenddate")));
        }
        assertTrue(Host.RECORDS.contains("bos_usergroup_userperiod: returned to parent: "
                + "OperationResult{success=true, successPkIds=[1001, 1002], messages=[]}"));
        assertEquals("bos_usergroup_userperiod: closed", Host.RECORDS.get(Host.RECORDS.size() - 1));
        FormView records = open("bos_personinforuserecords", null, null);
        // Two new validity records come first, then log a (2 days old) and b (5 days old); the
        // 80-day log and user 1001's log are left out. Log a's ext_info is named through
        // formdesign master M9 and the entity object whose dentityid is M9.
        assertEquals(List.of("用户时效设置", "用户时效设置", "a", "b"), rows(records, "operation"));
        assertEquals(List.of("编号U001，用户时效设置成功。", "编号U002，用户时效设置成功。"), rows(records, "description").subList(0, 2));
        assertEquals(List.of("人员", "人员", "个人信息扩展", "客户单"), rows(records, "entityname"));
        // The hr log is named by the apps row numbered hr; crm has no apps row, so its log's own
        // bizappname shows.
        assertEquals(List.of("基础服务", "基础服务", "人力资源", "客户"), rows(records, "appname"));
    }

    @Test
    void validityLogsOnlyTheUsersSaved() {
        // User 1003 is not saved by this click, so only U002 gets a validity record, ahead of logs
        // a and b.
        FormView dialog = open("bos_usergroup_userperiod", null, "1002,1003");
        dialog.getModel().setValue("useenddate", "2027-06-30");
        dialog.click("btnok");
        assertEquals(List.of("编号U002，用户时效设置成功。"), rows(open("bos_personinforuserecords", null, null), "description").subList(0, 1));
        assertEquals(List.of("a", "b"), rows(FormView.current(), "operation").subList(1, 3));
    }

    @Test
    void cardOpensInformationWithRightAndItOpensTheRecords() {
        // Opens the information form modally on the current user 1, in edit status with right.
        open("bos_userinfo_card", null, null).click("labeluserinfo");
        assertTrue(Host.RECORDS.contains("bos_userinfo_card: show form BaseShowParameter{formId=bos_user_information, "
                + "showType=Modal, customParams={}, pkId=1, status=EDIT, hasRight=true}"));
        FormView info = FormView.current();
        assertEquals(1L, info.getModel().getDataEntity().getLong("id"));
        assertTrue(info.operate("save").isSuccess());
        assertTrue(Host.RECORDS.get(Host.RECORDS.size() - 1).contains("operation save option={ishasright=true}"));
        info.operate("viewpiuserecords");
        assertTrue(Host.RECORDS.get(Host.RECORDS.size() - 1).contains("formId=bos_personinforuserecords, showType=Modal"));
        assertEquals(List.of("a", "b"), rows(FormView.current(), "operation"));
    }

    @Test
    void recordsAtQuantityTipAndRememberTheMonth() {
        FormView records = open("bos_personinforuserecords", null, null);
        // Quantity 2 with timescope 4 gives the limit tip, third record from the end, and keeps
        // the timescope in the page cache.
        records.getModel().setValue("quantity", 2);
        records.getModel().setValue("timescope", 4);
        assertEquals("bos_personinforuserecords: tip: 记录超过了限制的数量，更多活动记录请通过日志管理查询。", Host.RECORDS.get(Host.RECORDS.size() - 3));
        assertEquals("4", records.getPageCache().get("ACCESSRECORDS_LIMIT_MONTH"));
        records.getModel().setValue("quantity", 5);
        // Timescope 6 shows only the 2- and 5-day logs; timescope 3 also shows the 80-day one.
        records.getModel().setValue("timescope", 6);
        assertEquals(List.of("a", "b"), rows(records, "operation"));
        records.getModel().setValue("timescope", 3);
        assertEquals(List.of("a", "b", "old"), rows(records, "operation"));
        // User 1002 has no logs; changing quantity must still mark the model changed after
        // setDataChanged(false).
        Host.section("context").put("userId", 1002);
        FormView empty = open("bos_personinforuserecords", null, null);
        empty.getModel().setDataChanged(false);
        empty.getModel().setValue("quantity", 5);
        assertTrue(empty.getModel().isDataChanged());
    }

    @Test
    void importDropsRowsOfNoUsableUserType() throws Exception {
        // Kept: N1 (type 1), N6 (type named by name, id 1) and N7 with no type. Dropped with
        // M00070: N2 (type 2, category 2), N4 (disabled type 8) and the fifth row (invisible type
        // 9, no number in its log line); N3 (type 6) is dropped with M00072.
        String file = "{'entity': 'bos_user', 'rows': [{'number': 'N1', 'usertypes': {'importprop': 'number', 'number': '1'}},"
                + "{'number': 'N2', 'usertypes': {'importprop': 'name', 'name': '伙伴'}},"
                + "{'number': 'N3', 'usertypes': {'importprop': 'id', 'id': '6'}},"
                + "{'number': 'N4', 'usertypes': {'importprop': 'id', 'id': '8'}},"
                + "{'usertypes': {'importprop': 'number', 'number': '9'}},"
                + "{'number': 'N6', 'usertypes': {'importprop': 'name', 'name': '员工'}}, {'number': 'N7'}]}";
        ImportLogger logger = new ImportLogger();
        ImportContext context = new ImportContext();
        // Kept rows keep their 1-based start index; each dropped row adds one log line and one
        // failure.
        List<ImportBillData> rows = Importer.beforeSave(JSON.parseObject(file), logger, context);
        List<String> kept = new ArrayList<>();
        rows.forEach(row -> kept.add(row.getStartIndex() + ":" + row.getData().getString("number")));
        assertEquals(List.of("1:N1", "6:N6", "7:N7"), kept);
        assertEquals(List.of("row 2: N2:M00070", "row 3: N3:M00072", "row 4: N4:M00070", "row 5: M00070"), logger.getLines());
        assertEquals(4, logger.getFailed());
        assertEquals(Boolean.TRUE, context.getOptions().get("isNSCountryAllowedNull"));
    }
}
