/*
 * Opens the current user's information form (bos_user_information) as a modal in edit mode when
 * the labeluserinfo control is clicked. The show parameter carries the signed-in user's id as the
 * primary key and marks the form as having rights.
 */
package kd.bos.sec.user.portal;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PersonInformationPlugin extends AbstractFormPlugin implements ClickListener
{
    private static final String LABEL_USERINFO = "labeluserinfo";

    public void registerListener(EventObject e)
    {
        super.registerListener(e);
        addClickListeners(new String[] { LABEL_USERINFO });
    }

    public void click(EventObject evt)
    {
        super.click(evt);

        Object source = evt.getSource();
        // Sources that are not Button instances are ignored.
        if ((source instanceof Button)) {
            Button button = (Button)source;
            String key = button.getKey();

            if (LABEL_USERINFO.equals(key))
                showForm();
        }
    }

    private void showForm()
    {
        BaseShowParameter fsp = new BaseShowParameter();

        fsp.setFormId("bos_user_information");

        fsp.getOpenStyle().setShowType(ShowType.Modal);

        // The primary key is the current user's id from the request context, so the form opens
        // that user's own record.
        fsp.setPkId(RequestContext.get().getCurrUserId());

        fsp.setStatus(OperationStatus.EDIT);

        fsp.setHasRight(true);

        getView().showForm(fsp);
    }
}
