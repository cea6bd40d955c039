/*
 * Hooks the personal information page. Before a Save operation runs, it puts "ishasright" = "true"
 * into that operation's option variables. After the "viewpiuserecords" operation succeeds, it
 * opens the bos_personinforuserecords form as a modal dialog.
 */
package kd.bos.sec.user.portal;

import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PersonInformationFormPlugin extends AbstractFormPlugin
{
    public void initOperateOption(InitOperateOptionEventArgs e)
    {
        Object source = e.getSource();

        // Only Save operations get the variable; the cast to FormOperate gives access to
        // getOption.
        if ((source instanceof Save)) {
            FormOperate save = (FormOperate)source;

            save.getOption().setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs)
    {
        super.afterDoOperation(afterDoOperationEventArgs);

        FormOperate formOp = (FormOperate)afterDoOperationEventArgs.getSource();
        String operateKey = formOp.getOperateKey();

        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // The null check comes first because the result may be absent. The form opens only when
        // that operation succeeded.
        if ((operationResult != null) && ("viewpiuserecords".equals(operateKey)) && (operationResult.isSuccess())) {
            FormShowParameter formShowParameter = new FormShowParameter();

            formShowParameter.setFormId("bos_personinforuserecords");

            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

            getView().showForm(formShowParameter);
        }
    }
}
