// Stand-in for the platform's ImportBillData (to be completed by issue 4).
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    public JSONObject getData() {
        throw new UnsupportedOperationException("ImportBillData: issue 4");
    }

    public int getStartIndex() {
        throw new UnsupportedOperationException("ImportBillData: issue 4");
    }
}
