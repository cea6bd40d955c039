/*
 * These tests run the bos_user save through OperationServiceHelper.executeOperate, the way the
 * platform runs it, against data reloaded from example/data.json before each test. A test builds
 * users with user(), or reads existing rows through Host.query, and saves them all in one call. It
 * then checks the OperationResult and the rows found by number through stored(). A refused user
 * must show a message of the form "number: text" and must be absent from the store, and the other
 * users in the same batch are still saved. Some assertions read the objects that were passed in
 * rather than the stored rows, so they check what the save changed on those instances.
 */
package kd.bos.sec.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.org.utils.Utils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** The save of bos_user as the platform runs it: its registered plug-ins and validators. */
class UserSaveTest {
    /**
     * Reloading here gives each test the same starting rows, so rows saved by one test do not
     * change what another finds.
     */
    @BeforeEach
    void load() throws Exception {
        Host.load("example/data.json");
    }

    /**
     * The JSON in these tests uses fastjson's lenient syntax, with single quotes and unquoted
     * keys, and Host.fill copies it onto a new bos_user entity.
     */
    private static DynamicObject user(String json) {
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        Host.fill(user, JSON.parseObject(json));
        return user;
    }

    /**
     * This builds a baseline user with one position row (department 102, position 工程师). The first
     * test expects ten of these to save with no message, so the other tests change one thing at a
     * time against it.
     */
    private static DynamicObject clean(String number, String name) {
        return user("{number:'" + number + "', name:'" + name + "', entryentity:[{dpt:102, position:'工程师'}]}");
    }

    private static OperationResult save(DynamicObject... users) {
        return OperationServiceHelper.executeOperate("save", "bos_user", users, OperateOption.create());
    }

    /**
     * The lookup is by number, and it returns null when no stored row matches.
     */
    private static DynamicObject stored(String number) {
        List<DynamicObject> rows = Host.query("bos_user", new QFilter("number", "=", number).toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The expected message is the user number, a colon and a space, then the text; for example R5
     * is refused with "R5: M00020[1]".
     */
    private static void assertRefused(OperationResult result, String number, String message) {
        assertTrue(result.getMessages().contains(number + ": " + message), result.getMessages().toString());
        assertNull(stored(number), number + " must not be stored");
    }

    @Test
    void savesNewUsersWithDefaultsAndUniqueUserNames() {
        List<DynamicObject> users = new ArrayList<>();
        users.add(clean("N1", "王小明"));
        users.add(clean("N2", "王小明"));
        users.add(clean("N3", "张三"));
        for (int i = 4; i <= 10; i++) {
            users.add(clean("N" + i, "员工" + i));
        }
        OperationResult result = save(users.toArray(new DynamicObject[0]));

        assertTrue(result.isSuccess(), result.toString());
        assertEquals(10, result.getSuccessPkIds().size());
        assertEquals("wangxiaoming", stored("N1").getString("username"));
        assertEquals("wangxiaoming1", stored("N2").getString("username"));
        assertEquals("zhangsan1", stored("N3").getString("username"));
        // Every saved user must have default values filled in: a non-empty password, an effective
        // date of Utils.getDate(0), the fixed password strategy id, name style 1, and organization
        // structure 302 on its department-102 row.
        for (DynamicObject user : users) {
            DynamicObject saved = stored(user.getString("number"));
            assertFalse(saved.getString("password").isEmpty());
            assertEquals(Utils.getDate(0), saved.getDate("psweffectivedate"));
            assertEquals(338333884850648064L, saved.getLong("pswstrategy"));
            assertEquals(1L, saved.getLong("ns_namestyle"));
            assertEquals(302L, saved.getDynamicObjectCollection("entryentity").get(0).getLong("orgstructure"));
        }
    }

    @Test
    void withoutNameStyleNameAndFirstNameFillEachOther() {
        // This adds a nameMergeStyle parameter of 5 and two bos_namestyle rows on top of the
        // loaded data, so both style ids used below exist.
        Host.loadJson("{parameters:{nameMergeStyle:5}, data:{bos_namestyle:[{id:5}, {id:1997239714909794304}]}}");
        DynamicObject noName = user("{number:'A', ns_namestyle:1997239714909794304, ns_firstname:'小红'}");
        DynamicObject named = user("{number:'B', name:'小蓝'}");
        DynamicObject styled = user("{number:'C', name:'小紫', ns_namestyle:5}");
        // The save result is not checked, because the assertions read the three instances that
        // were passed in.
        save(noName, named, styled);

        // A user with a style and a first name but no name gets its name from the first name. A
        // named user with no style gets its first name from the name and the parameter's style 5.
        // A user given style 5 keeps an empty first name.
        assertEquals("小红", noName.getString("name"));
        assertEquals("小蓝", named.getString("ns_firstname"));
        assertEquals(5L, named.getLong("ns_namestyle"));
        assertEquals("", styled.getString("ns_firstname"));
    }

    @Test
    void refusesInvalidUsersAndStoresTheCleanOne() {
        // Tomorrow's date is used so that R3's birthday lies in the future.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        OperationResult result = save(
                user("{name:'无编号'}"),
                user("{number:'R1', name:'null'}"),
                user("{number:'R2', name:'administrator'}"),
                user("{number:'R2b', name:'某人', username:'administrator'}"),
                user("{number:'R3', name:'某人', birthday:" + tomorrow.getTimeInMillis() + "}"),
                user("{number:'R4', name:'某人', usertype:'1,6'}"),
                user("{number:'R5', name:'某人', entryentity:[{position:'工程师'}]}"),
                user("{number:'R6', name:'某人', entryentity:[{dpt:102}]}"),
                user("{number:'R7', name:'某人', entryentity:[{dpt:102, position:'工程师'}, {dpt:102, position:'工程师', ispartjob:true}]}"),
                user("{number:'R8', name:'某人', entryentity:[{dpt:102, position:'工程师', ispartjob:true}]}"),
                user("{number:'R9', name:'某人', entryentity:[{dpt:102, position:'甲'}, {dpt:101, position:'乙'}]}"),
                user("{number:'R10', name:'某人', phone:'13900000002'}"),
                user("{number:'R11', name:'某人', email:'r@example.com'}"),
                user("{number:'R12', name:'某人', email:'r@example.com'}"),
                user("{number:'R13', name:'某人', contactentity:[{contact:'x'}]}"),
                user("{number:'R14', name:'某人', contactentity:[{contacttype:1, contact:' '}]}"),
                user("{number:'R15', name:'某人', contactentity:[{contacttype:2, contact:'a@b.cn'}, {contacttype:2, contact:'a@b.cn'}]}"),
                user("{number:'R16', name:'某人', contactentity:[{contacttype:2, contact:'not-mail'}]}"),
                user("{number:'R17', name:'某人', contactentity:[{contacttype:2, contact:'a@b.cn', isdefault:true}, {contacttype:2, contact:'c@d.cn', isdefault:true}]}"),
                user("{number:'R18', name:'某人', contactentity:[{contacttype:1, contact:'12345'}]}"),
                user("{number:'OK', name:'某人', phone:'13900000009', contactentity:[{contacttype:1, contact:'13700000001', isdefault:true}]}"));

        assertTrue(result.getMessages().contains(": M00003"), result.getMessages().toString());
        assertRefused(result, "R1", "M00033[null]");
        assertRefused(result, "R2", "M00005[姓名]");
        assertRefused(result, "R2b", "M00005[用户名]");
        assertRefused(result, "R3", "M00017");
        assertRefused(result, "R4", "M00003");
        assertRefused(result, "R5", "M00020[1]");
        assertRefused(result, "R6", "M00021[1]");
        assertRefused(result, "R7", "M00022[2]");
        assertRefused(result, "R8", "M00023");
        assertRefused(result, "R9", "M00024");
        assertRefused(result, "R10", "M00031");
        // R11 and R12 share an email; R11 is stored and R12 is refused, so within a batch the
        // earlier user keeps the value.
        assertRefused(result, "R12", "M00032");
        assertRefused(result, "R13", "M00025[1]");
        assertRefused(result, "R14", "M00026[1]");
        assertRefused(result, "R15", "M00027[2, 邮箱]");
        // From R16 on, the messages combine a contact row number with plain text instead of a bare
        // code.
        assertRefused(result, "R16", "联系方式第1行：M00016");
        assertRefused(result, "R17", "联系方式第2行,每种联系方式类型只能设置一个默认。");
        assertRefused(result, "R18", "联系方式第1行：手机号码无效：+8612345");
        // The accepted user's mobile contact is stored with a "+86-" prefix added.
        assertEquals("+86-13700000001", stored("OK").getDynamicObjectCollection("contactentity").get(0).getString("contact"));
        // The success ids list only the two saved users, in the order they were passed.
        assertEquals(List.of(stored("R11").getPkValue(), stored("OK").getPkValue()), result.getSuccessPkIds());
    }

    @Test
    void movesBirthdaysOutsideFiveToHundredYears() {
        Calendar young = Calendar.getInstance();
        young.add(Calendar.YEAR, -2);
        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -120);
        DynamicObject first = user("{number:'Y', name:'甲', birthday:" + young.getTimeInMillis() + "}");
        DynamicObject second = user("{number:'O', name:'乙', birthday:" + old.getTimeInMillis() + "}");
        assertTrue(save(first, second).isSuccess());

        int fiveYearsAgo = Calendar.getInstance().get(Calendar.YEAR) - 5;
        Calendar saved = Calendar.getInstance();
        saved.setTime(stored("Y").getDate("birthday"));
        assertEquals(fiveYearsAgo, saved.get(Calendar.YEAR));
        saved.setTime(stored("O").getDate("birthday"));
        assertEquals(fiveYearsAgo, saved.get(Calendar.YEAR));
    }

    @Test
    void refusesAnUpdateThatChangesTheUserTypes() {
        DynamicObject changed = Host.query("bos_user", new QFilter("id", "=", 1001L).toArray()).get(0);
        changed.set("usertypes", new Object[]{1, 7});
        DynamicObject unchanged = Host.query("bos_user", new QFilter("id", "=", 1002L).toArray()).get(0);
        unchanged.set("phone", "13900000004");
        OperationResult result = save(changed, unchanged);

        assertEquals(List.of("U001: M00074"), result.getMessages());
        assertEquals("13900000004", stored("U002").getString("phone"));
    }

    @Test
    void checksIdentityCardsOfUsersWithAnIdType() {
        DynamicObject valid = user("{number:'I1', name:'甲', idtype:1, idcard:'110105 19491231 002X'}");
        DynamicObject invalid = user("{number:'I2', name:'乙', idtype:1, idcard:'110101199003071234'}");
        DynamicObject noType = user("{number:'I3', name:'丙', idcard:'12 34'}");
        OperationResult result = save(valid, invalid, noType);

        assertEquals("11010519491231002X", stored("I1").getString("idcard"));
        assertRefused(result, "I2", "110101199003071234M00067居民身份证号码应为18位，且出生日期和校验位正确。");
        assertEquals("12 34", stored("I3").getString("idcard"));
    }
}
