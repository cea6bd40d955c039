/*
 * Adds a validator to the operation. For each record that has an ID type, the validator strips
 * spaces from the ID card number and writes the cleaned value back. It then adds an error when the
 * i18n identity-number check for that type's number returns isSuccess as false.
 */
package kd.bos.sec.user;

import java.util.Map;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.i18n.mservice.I18nServiceHelper;

public class UserIdCardFormatValidatorPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new UserIdCardFormatValidator());
    }

    private static class UserIdCardFormatValidator extends AbstractValidator{

        @Override
        public void validate() {
            for (ExtendedDataEntity dataEntity : this.dataEntities) {
                DynamicObject userObj = dataEntity.getDataEntity();
                DynamicObject idType= userObj.getDynamicObject("idtype");
                // Records without an ID type are skipped entirely, so their ID card value is
                // neither cleaned nor checked.
                if(idType == null){
                    continue;
                }
                String idCard = userObj.getString("idcard");
                if(StringUtils.isNotBlank(idCard)){
                    idCard = idCard.replace(" ","");
                    // The cleaned value is stored before the check, so the record keeps the
                    // space-free form even when the check fails. The error text also starts with
                    // that cleaned value.
                    userObj.set("idcard",idCard);
                    Map<String, Object> msg = I18nServiceHelper.validIdentityCardNo(null,idType.getString("number"),idCard);
                    if(Boolean.FALSE.equals(msg.get("isSuccess"))){
                        this.addErrorMessage(dataEntity,idCard + BaseMessage.getMessage("M00067") + msg.get("msg"));
                    }
                }
            }
        }
    }
}
