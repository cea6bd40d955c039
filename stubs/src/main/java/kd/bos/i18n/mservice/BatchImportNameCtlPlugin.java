// Stand-in for the platform's BatchImportNameCtlPlugin (to be completed by issue 4).
package kd.bos.i18n.mservice;

import java.util.List;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;

public class BatchImportNameCtlPlugin {
    protected ImportContext ctx;

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        throw new UnsupportedOperationException("BatchImportNameCtlPlugin: issue 4");
    }
}
