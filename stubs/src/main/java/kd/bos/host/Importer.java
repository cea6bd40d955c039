// Part of the platform stand-in: the host's part of an import. It hands the rows of an import file
// ({"entity": ..., "rows": [...]}) to the import plug-ins that the entity's metadata registers
// ("importPlugins"), each with the import context, and answers the rows that go on to be saved.
package kd.bos.host;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.i18n.mservice.BatchImportNameCtlPlugin;

public final class Importer {
    private Importer() {
    }

    /** Runs beforeSave of every import plug-in of the file's entity; row i of the file starts at index i (from 1). */
    public static List<ImportBillData> beforeSave(JSONObject file, ImportLogger logger, ImportContext ctx) throws Exception {
        List<ImportBillData> rows = new ArrayList<>();
        JSONArray data = file.getJSONArray("rows");
        for (int i = 0; i < data.size(); i++) {
            rows.add(new ImportBillData(data.getJSONObject(i), i + 1));
        }
        JSONArray plugins = Host.metadata(file.getString("entity")).getJSONArray("importPlugins");
        Field ctxField = BatchImportNameCtlPlugin.class.getDeclaredField("ctx");
        Method beforeSave = BatchImportNameCtlPlugin.class.getDeclaredMethod("beforeSave", List.class, ImportLogger.class);
        ctxField.setAccessible(true);
        beforeSave.setAccessible(true);
        for (Object name : plugins == null ? new JSONArray() : plugins) {
            Object plugin = Host.create(name);
            ctxField.set(plugin, ctx);
            try {
                beforeSave.invoke(plugin, rows, logger);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
        return rows;
    }
}
