// Stand-in for the platform's AbstractValidator: validates the data entities of an operation; a
// message refuses the entity it is given for.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public void addErrorMessage(ExtendedDataEntity dataEntity, String msg) {
        dataEntity.getMessages().add(msg);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String msg) {
        dataEntity.getMessages().add(msg);
    }
}
