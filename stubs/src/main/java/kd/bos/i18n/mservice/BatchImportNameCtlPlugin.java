// Stand-in for the platform's BatchImportNameCtlPlugin: the base of import plug-ins; by default
// every row goes on to be saved.
package kd.bos.i18n.mservice;

import java.util.List;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;

public class BatchImportNameCtlPlugin {
    protected ImportContext ctx;

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }
}
