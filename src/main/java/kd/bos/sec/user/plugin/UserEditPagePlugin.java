/*
 * Runs the user edit form. It attaches lookup (F7) listeners to the department, superior, post and
 * user type fields, and fills defaults on a new record. It also keeps derived values in step with
 * edits: pinyin and username, the editable flag, each position row's org structure and part-job
 * flag, and one default contact per contact type. propertyChanged routes each field change by name
 * to a helper, and each helper reads only the first entry of the change set. The helpers share
 * state only through the model's position table "entryentity" and contact table "contactentity".
 * Operations started here are tagged as coming from this page, and closing the form clears a user
 * list cache on the parent page.
 */
package kd.bos.sec.user.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.base.utils.user.UserUtils;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.sec.user.utils.UserOperationUtils;

public class UserEditPagePlugin extends AbstractFormPlugin implements ClickListener,BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Property keys shared by several handlers; "orgstructure" and "post" are per-row fields of
     * the position table, while "contacttype" belongs to the contact table.
     */
    private static final String PROP_USER_CONTACT_TYPE = "contacttype";
    private static final String PROP_USER_CONTACT_ENTITY = "contactentity";
    private static final String PROP_ORG_STRUCTURE = "orgstructure";
    private static final String POST = "post";

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // Subscribes this plugin to item clicks from the two toolbar keys.
        this.addItemClickListeners(new String[]{"advcontoolbarap","tbmain"});
        // Each control lookup is null-checked before listeners are attached, so the plugin still
        // registers when a field is absent from the form.
        final OrgEdit orgEdit = this.getView().getControl("dpt");
        if (orgEdit != null) {
            orgEdit.setIsOrgBaseAdmin(true);
            // The method reference and the plain listener used for posts both reach the same
            // beforeF7Select, which branches on the property name.
            orgEdit.addBeforeF7SelectListener(this::beforeF7Select);
            // afterF7Select acts only when the source is an OrgEdit whose field key is "dpt".
            orgEdit.addAfterF7SelectListener(this);// 注册F7选中后的监听事件
        }
        final UserEdit user = getControl("superior");
        if (user != null) {
            user.addBeforeF7SelectListener(this::beforeF7Select);
        }
        BasedataEdit posts = getControl(POST);
        if(posts!=null)
        {
        	posts.addBeforeF7SelectListener(this);
        }
        MulBasedataEdit userTypesEdit = this.getControl("usertypes");
        if(userTypesEdit !=null){
            // Although usertypes is a multi-value field, its lookup list is forced to single
            // selection, so at most one type is picked per lookup.
            userTypesEdit.addBeforeF7SelectListener((BeforeF7SelectEvent event) ->{
                ListShowParameter formShowParameter = (ListShowParameter)event.getFormShowParameter();
                //不允许多选用户类型
                formShowParameter.setMultiSelect(false);
            });
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //设置手机号带出区号
        String phone = getModel().getValue("phone").toString();
        // Adds the +86- prefix only to an 11-character, dash-free number starting with 1. For
        // example, "13912345678" becomes "+86-13912345678". A value already holding a dash, such
        // as "+86-13912345678", is left unchanged, so the step does not stack prefixes.
        if (!StringUtils.isBlank(phone) && !phone.contains("-") && phone.length() == 11 && phone.startsWith("1")) {
                String areaPhone = "+86-" + phone;
                getModel().setValue("phone", areaPhone);
        }
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
        // The opener may pass an orgId. A blank value or "0" means no department is preset.
        Object orgIdObj = this.getView().getFormShowParameter().getCustomParam("orgId");
        if (StringUtils.isNotBlank(orgIdObj) && !"0".equals(orgIdObj.toString())) {
            // Department is written to row 0, so a row must exist first when the position table is
            // empty.
            if(this.getModel().getEntryRowCount("entryentity") == 0) {
                this.getModel().createNewEntryRow("entryentity");
            }
            this.getModel().setValue("dpt", orgIdObj, 0);
            // Fills the org structure for row 0 from the department just set.
            positionOrgChanged(0);
        }
        //初始化用户类型
        initUserType();
        //允许国籍为空，并清空国籍
        this.getView().getFormShowParameter().setCustomParam("isNSCountryAllowedNull", true);
        // The flag is set before clearing, so the nationality field may stay empty.
        this.getModel().setValue("ns_country", null);
        // 设置用户姓名合并样式
        long nameMergeStyleId = UserUtils.getNameMergeStyleId();
        // A style id of 0 leaves the name style field as created.
        if(nameMergeStyleId != 0) {
            this.getModel().setValue("ns_namestyle", nameMergeStyleId);
        }
    }

    private void initUserType() {
        // The same id is written to both the text field "usertype" and the multi-value
        // "usertypes". userTypeChanged keeps the text field as the comma-joined ids of the
        // multi-value field.
        String defaultType = "1";//默认用户类型
        this.getModel().setValue("usertype", defaultType);
        Object[] userTypeIds = new Object[] {defaultType};
        this.getModel().setValue("usertypes", userTypeIds);
    }

    @Override
    public void afterBindData(final EventObject e) {
        // 判断是否可编辑
       editAble();
        // editAble writes "editable" during binding. Resetting the dirty flag stops that write
        // from counting as a user change.
        getModel().setDataChanged(false);
    }
    
    /**
     * A disabled user is never editable. Otherwise the user is editable only if at least one
     * selected user type has category "1". For example, types with categories "2" and "1" give
     * true, and a null or empty selection gives false.
     */
    private void editAble() {
        DynamicObject userObj = this.getModel().getDataEntity();
        if(!userObj.getBoolean("enable"))
        {
            getModel().setValue("editable",Boolean.FALSE);
            return;
        }
        Boolean editAble = Boolean.FALSE;
        
        DynamicObjectCollection rows=(DynamicObjectCollection)this.getModel().getValue("usertypes");
        if(rows != null)
        {
            for(DynamicObject row:rows)
            {
                DynamicObject userTypeObj = row.getDynamicObject("fbasedataid");
                if(userTypeObj !=null && "1".equals(userTypeObj.getString("category")))
                {
                    editAble =Boolean.TRUE;
                }   
            }
        }
        getModel().setValue("editable",editAble);
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        // Each branch handles one field. The "dpt" branch uses only the first change's row index.
        String propName = e.getProperty().getName();
        if("name".equals(propName)) {
            nameChanged(e);
        } else if("usertypes".equals(propName)) {
            userTypeChanged(e);
        } else if("ispartjob".equals(propName)) {
            partJobChanged(e);
        } else if("dpt".equals(propName)) {
            ChangeData changeData = e.getChangeSet()[0];
            dptChanged(changeData.getRowIndex());
        } else if("isdefault".equals(propName) || PROP_USER_CONTACT_TYPE.equals(propName)) {
            defaultContactChanged(e);
        }
    }

    /**
     * 姓名变更事件
     */
    private void nameChanged(PropertyChangedArgs e){
        Object nameObj = getModel().getValue("name");
        // Clearing the name also clears both pinyin fields.
        if(StringUtils.isBlank(nameObj)){
            getModel().setValue("fullpinyin","");
            getModel().setValue("simplepinyin","");
        }else {
            if(isNameChanged(e)){
                String name = nameObj.toString();
                String fullPinyin = UserOperationUtils.getFullSpellByName(name);
                // The old full pinyin is read before it is overwritten, so the username check
                // below compares against the pinyin the username was last built from.
                Object oldFullPinyin=getModel().getValue("fullpinyin");
                getModel().setValue("fullpinyin", fullPinyin);
                //获取登录名
                Object username = getModel().getValue("username");
                // The username is regenerated only when it is blank or still equals the old full
                // pinyin. A username typed by hand differs from it and is kept. The record id and
                // the new pinyin are passed to UserOperationUtils to build the name.
                if(StringUtils.isBlank(username) || username.equals(oldFullPinyin)) {
                    getModel().setValue("username",UserOperationUtils.getUserNameByFormatedFullPinyin(getModel().getDataEntity().getLong("id"),fullPinyin,null));
                }
                String simplePinyin = UserOperationUtils.getFirstSpellByName(name);
                getModel().setValue("simplepinyin", simplePinyin);
            }
        }
    }

    /**
     * 姓名是否改变，与多语言的名称比较
     */
    private boolean isNameChanged(PropertyChangedArgs e) {
        ChangeData changeData = e.getChangeSet()[0];
        Object oldValue = changeData.getOldValue();
        Object newValue = changeData.getNewValue();
        if(oldValue instanceof LocaleDynamicObjectCollection
                && newValue instanceof LocaleDynamicObjectCollection) {
            LocaleDynamicObjectCollection oldNames = (LocaleDynamicObjectCollection)oldValue;
            LocaleDynamicObjectCollection newNames = (LocaleDynamicObjectCollection)newValue;
            for(DynamicObject newName : newNames) {
                boolean found = false;
                for (DynamicObject oldName : oldNames) {
                    if(Objects.equals(oldName.get("name"), newName.get("name"))) {
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 用户类型变化
     */
    private void userTypeChanged(PropertyChangedArgs e){
        ChangeData data = e.getChangeSet()[0];
        Object newValue = data.getNewValue();
        if(!(newValue instanceof DynamicObjectCollection)){
            return;
        }
        DynamicObjectCollection userTypeCol = (DynamicObjectCollection)newValue;
        StringJoiner userTypeIds = new StringJoiner(",");
        for(DynamicObject userTypeEditObj : userTypeCol) {
            DynamicObject userTypeObj = userTypeEditObj.getDynamicObject("fbasedataid");
            if(userTypeObj != null) {
                userTypeIds.add(userTypeObj.getPkValue().toString());
            }
        }
        String userTypeId = userTypeIds.toString();
        getModel().setValue("usertype",userTypeId);

        //用户类型为"6"时，自动删除岗位和联系方式信息
        if("6".equals(userTypeId)){
            getModel().deleteEntryData("entryentity");
            getModel().deleteEntryData(PROP_USER_CONTACT_ENTITY);
        }
    }

    /**
     * 是否兼职变化事件，所改行设为主岗时，其余岗位行设为兼职
     */
    private void partJobChanged(PropertyChangedArgs e){
        Object newValue = e.getChangeSet()[0].getNewValue();
        if(!(newValue instanceof Boolean)){
            return;
        }
        boolean isPartJob = (boolean) newValue;
        //兼职时无需处理
        if(isPartJob){
            return;
        }

        //只有一行岗位时无需处理
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        int rowCount = entryEntity.size();
        if(rowCount == 1){
            return;
        }
        int curRowIndex = e.getChangeSet()[0].getRowIndex();
        // Every row except the changed one becomes part-time, leaving the changed row as the only
        // main position.
        for(int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            if(curRowIndex != rowIndex){
                getModel().setValue("ispartjob", true,rowIndex);
            }
        }
    }

    /**
     * Used only when a new record is opened with a preset department.
     */
    private void positionOrgChanged(int rowIndex) {
        if(rowIndex < 0) {
            return;
        }
        Set<Long> orgIds = new HashSet<>(1);
        DynamicObject posObj = this.getModel().getEntryRowEntity("entryentity", rowIndex);
        DynamicObject orgObj = posObj.getDynamicObject("dpt");
        // With no department, any stale org structure on the row is cleared.
        if(orgObj == null) {
            if(posObj.get(PROP_ORG_STRUCTURE) != null) {
                this.getModel().setValue(PROP_ORG_STRUCTURE, null,rowIndex);
            }
            return;
        }
        long orgId = orgObj.getLong("id");
        orgIds.add(orgId);
        if(orgIds.isEmpty()) {
            return;
        }
        Map<Long, DynamicObject> orgStructMap = UserOperationUtils.getOrgStructure(orgIds);
        // Writes the org structure found for this department. It writes null when the map has no
        // entry for the id.
        getModel().setValue(PROP_ORG_STRUCTURE, orgStructMap.get(orgId),rowIndex);
    }

    private void dptChanged(int rowIndex) {
        if(rowIndex < 0) {
            return;
        }
        //部门变化时，清空相应岗位信息
        this.getModel().setValue(POST, "",rowIndex);
    }

    /**
     * f7回写后根据选择的组织结构返回类型赋值组织结构
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent event) {
        if(event.getSource() instanceof OrgEdit) {
            OrgEdit edit = (OrgEdit)event.getSource();
            if("dpt".equals(edit.getFieldKey())) {
                fillBackOrgStructure(event);
            }
        }
    }
    
    /**
     * Collects department ids from both the lookup's selected rows and any typed input values.
     * When both are empty, the org structure of the current row is cleared. Selected keys are cast
     * to Long, while input values are parsed from their text form.
     */
    private void fillBackOrgStructure(AfterF7SelectEvent event) {   
        ListSelectedRowCollection selectedRows = event.getListSelectedRowCollection();
        final List<Object> inputValues = event.getInputValues();
        
        if(CollectionUtils.isEmpty(selectedRows) && CollectionUtils.isEmpty(inputValues)) {
            this.getModel().setValue(PROP_ORG_STRUCTURE, null,event.getCurrentRowIndex());
            return;
        }
        Set<Long> orgIds = new HashSet<>(CollectionUtils.isEmpty(selectedRows)?inputValues.size():selectedRows.size());
        
        if(!CollectionUtils.isEmpty(selectedRows)) {
            for (ListSelectedRow row : selectedRows) {
                orgIds.add((Long) row.getPrimaryKeyValue());
            }
        }
        if(!CollectionUtils.isEmpty(inputValues)) {
            for(Object dptId : inputValues) {
                orgIds.add(Long.parseLong(dptId.toString()));
            }
        }
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }
        DynamicObject userObj = this.getModel().getDataEntity();
        if(userObj == null)
        {
            return;
        }
        // The org structure type is derived from the user entity, and the lookup uses the
        // collected ids.
        Map<Long, DynamicObject> orgStructMap = UserOperationUtils.getOrgStructure(orgIds,
            UserOperationUtils.getOrgStructureDynamicObjectType(userObj));
        if(CollectionUtils.isEmpty(orgStructMap)) {
                return;
        }
        final DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        
        // The rows are written directly with set() between beginInit and endInit, not through
        // model setValue, so partJobChanged is not triggered. updateView then redraws the table.
        getModel().beginInit();

        //获取岗位表行的主岗部门编码，此编码作为兼职岗位的部门与之比较
        String jobNumber = "";
        // Takes the department number of the first main-position row that has a department.
        // Part-job rows are skipped. The result stays blank if no such row exists.
        for(DynamicObject positionObj : entryEntity){
            if(positionObj.getBoolean("ispartjob")){
                continue;
            }
            DynamicObject orgObj = positionObj.getDynamicObject("dpt");
            if(orgObj != null) {
                jobNumber = orgObj.getString("number");
                break;
            }
        }

        // Every row whose department appears in the lookup result gets its org structure. A row
        // whose department number differs from the main one is also marked part-job. For example,
        // with main department "D01", a row with "D02" becomes part-job, while another "D01" row
        // keeps its flag. When the main number is blank, no flags change.
        for (DynamicObject entityObj : entryEntity) {
            DynamicObject orgObj = entityObj.getDynamicObject("dpt");
            if(orgObj == null) {
                continue;
            }
            final DynamicObject object = orgStructMap.get(orgObj.getLong("id"));
            if(object == null) {
                continue;
            }
            entityObj.set(PROP_ORG_STRUCTURE, object);

            if(StringUtils.isNotBlank(jobNumber) && !jobNumber.equals(orgObj.getString("number"))){
                entityObj.set("ispartjob", Boolean.TRUE);
            }
        }
        getModel().endInit();
        this.getView().updateView("entryentity");
    }
    
    /**
     * 联系方式中是否默认
     */
    private void defaultContactChanged(final PropertyChangedArgs e) {
        ChangeData changeData = e.getChangeSet()[0];
        // A null new value, such as a cleared contact type, needs no action.
        final Object newValue = changeData.getNewValue();
        if (newValue == null) {
            return;
        }
        int currentIndex = changeData.getRowIndex();
        DynamicObject contactObj = this.getModel().getEntryRowEntity(UserEditPagePlugin.PROP_USER_CONTACT_ENTITY,
            currentIndex);
        // A DynamicObject value means the contact type changed, so the row matters only if it is
        // already the default. Otherwise the value is the default flag, and only a switch to true
        // matters.
        if(newValue instanceof DynamicObject) {
            if(!contactObj.getBoolean("isdefault")){
                return;
            }
        } else if(!Boolean.parseBoolean(newValue.toString())) {
            return;
        }
        DynamicObject contactTypeObj = contactObj.getDynamicObject(PROP_USER_CONTACT_TYPE);
        if(contactTypeObj == null) {
            return;
        }
        // Clears the default flag on every other row with the same contact type id, so each type
        // keeps at most one default. Rows with another type or no type are untouched.
        long contactTypeId = contactTypeObj.getLong("id");
        int rowCount = this.getModel().getEntryRowCount(UserEditPagePlugin.PROP_USER_CONTACT_ENTITY);
        for (int i = 0; i < rowCount; i++) {
            if(i == currentIndex) {
                continue;
            }
            contactObj =
                this.getModel().getEntryRowEntity(UserEditPagePlugin.PROP_USER_CONTACT_ENTITY, i);
            contactTypeObj = contactObj.getDynamicObject(PROP_USER_CONTACT_TYPE);
            if(contactTypeObj != null && contactTypeId == contactTypeObj.getLong("id")) {
                contactObj.set("isdefault", Boolean.FALSE);
                continue;
            }
        }
        // The flags were set directly on row objects, so the contact table must be redrawn
        // explicitly.
        this.getView().updateView(PROP_USER_CONTACT_ENTITY);
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Every EntityOperate started from this form carries option PARAM_FROM_USER_PAGE with
        // value "1".
        if (source instanceof EntityOperate) {
            final EntityOperate opService = (EntityOperate)source;
            final OperateOption op = opService.getOption();
            op.setVariableValue(UserOperationUtils.PARAM_FROM_USER_PAGE, "1");
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The whole view is refreshed after a save; the key is compared case-insensitively.
        if ("save".equalsIgnoreCase(args.getOperateKey())) {
                this.getView().updateView();
        }
    }


    @Override
    public void beforeF7Select(final BeforeF7SelectEvent event) {
        // Casts the lookup's show parameter to ListShowParameter for every branch.
        ListShowParameter listShowParameter = (ListShowParameter)event.getFormShowParameter();
        String name = event.getProperty().getName();
        if("dpt".equals(name)){
            //部门F7传入组织基础管理员标识
            listShowParameter.setCustomParam("isOrgBaseAdmin", Boolean.TRUE);
        }else if ("superior".equals(name)) {
            // The superior lookup allows one user and preselects the current superior by primary
            // key, if one is set.
            listShowParameter.setMultiSelect(false);
            Object originalValue = event.getOriginalValue();
            if(originalValue != null){
                DynamicObject superiorObj = (DynamicObject)originalValue;
                listShowParameter.setSelectedRows(new Object[]{superiorObj.getPkValue()});
            }
        }else if(POST.equals(name)){
            int rowIndex = event.getRow();
            DynamicObject posObj = this.getModel().getEntryRowEntity("entryentity", rowIndex);
            DynamicObject orgObj = posObj.getDynamicObject("dpt");
            // A post can only be picked once the row has a department. Otherwise a tip is shown
            // and the lookup is cancelled.
            if(orgObj == null){
                this.getView().showTipNotification(ResManager.loadKDString("请先选择部门。", "UserEditPagePlugin_1", "bos-sec-user", new Object[0]));
                event.setCancel(true);
                return;
            }

            // Restricts the post list to posts of the row's department and opens it in the
            // "bos_listf7" form.
            QFilter dptFilter = new QFilter("dpt", "=", orgObj.getLong("id"));
            listShowParameter.getListFilterParameter().getQFilters().add(dptFilter);

            //使用列表F7界面
            listShowParameter.setFormId("bos_listf7");
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String entityName = e.getEntryProp().getName();
        //岗位分录新增行事件
        if("entryentity".equals(entityName)){
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            if(rowDataEntities == null || rowDataEntities.length == 0){
                return;
            }
            int rowIndex = rowDataEntities[0].getRowIndex();
            autoSetPartJobForNewPosition(rowIndex);
        }
    }

    /**
     * The first row is left as created. Any later row becomes part-job as soon as another row is a
     * main position. For example, with row 0 as main, an added row 1 is set to part-job. If no
     * other row is main, the new row keeps its value. Setting true fires partJobChanged, which
     * returns immediately.
     */
    private void autoSetPartJobForNewPosition(int rowIndex) {
        if (rowIndex == 0) {
            return;
        }
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        int index = 0;
        for(DynamicObject positionObj : entryEntity){
            if(!positionObj.getBoolean("ispartjob") && index != rowIndex){
                this.getModel().setValue("ispartjob", Boolean.TRUE,rowIndex);
                return;
            }
            index++;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 关闭用户编辑页面前，清除父页面的用户列表过滤缓存
        refreshListFilterCache();
    }

    /**
     * Looks up the parent view by the parent page id and removes the admin user list filter entry
     * from its page cache. A missing parent view or cache means nothing is removed.
     */
    private void refreshListFilterCache() {
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView == null) {
            return;
        }
        IPageCache pageCache = parentView.getPageCache();
        if (pageCache == null) {
            return;
        }
        // 清空账号管理员用户列表页面过滤缓存
        pageCache.remove(UserOperationUtils.CACHE_ADMIN_CHARGE_USER);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        String key = e.getKey();
        // Reacts only to the "idcard" control's "cts_personal_identity" event. It opens a fixed
        // menu item of the "cts" app.
        if ("idcard".equals(key) && "cts_personal_identity".equals(e.getEventName())) {
            String appId = "cts";
            String menuItemId = "1270339492749807616";
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            // A missing app, a missing menu, or a blank home number or form id each show a tip and
            // stop before anything opens.
            if (app == null) {
                this.getView().showTipNotification(ResManager.loadKDString("查找公共设置应用失败。", "UserEditPagePlugin_2", "bos-sec-user", new Object[0]));
                return;
            }
            AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appId, menuItemId);
            if (menu == null) {
                this.getView().showTipNotification(ResManager.loadKDString("公共设置：查找个人证件号码格式菜单失败。", "UserEditPagePlugin_3", "bos-sec-user", new Object[0]));
                return;
            }
            String appHomeNum = app.getHomeNum();
            String menuFormId = menu.getFormId();
            if (StringUtils.isBlank(appHomeNum) || StringUtils.isBlank(menuFormId)) {
                this.getView().showTipNotification(ResManager.loadKDString("公共设置没有配置菜单。", "UserEditPagePlugin_4", "bos-sec-user", new Object[0]));
                return;
            }
            String appName = app.getName().getLocaleValue();
            // Bundles the current view with the app and menu details. The map is passed to
            // OpenPageUtils.openApp together with the app number and menu item id.
            Map<String, Object> map = new HashMap<>();
            map.put("view", this.getView());
            map.put("appname", appName);
            map.put("appmainnumber", appHomeNum);
            map.put("formnumber", menuFormId);
            map.put("parametertype", menu.getParamType());
            map.put("parameter", menu.getParams());
            map.put("menuname", menu.getName().getLocaleValue());
            OpenPageUtils.openApp(app.getNumber(), menuItemId, map, this.getView());
        }
    }
}
