// Stand-in for the platform's OpLogAppInfo: an operation log entry being filled in.
package kd.bos.log.api;

import java.util.Date;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {
    public void setBizAppID(String v) {
        bizAppID = v;
    }

    public void setBizObjID(String v) {
        bizObjID = v;
    }

    public void setClientIP(String v) {
        clientIP = v;
    }

    public void setClientType(String v) {
        clientType = v;
    }

    public void setKeyWord(String v) {
        keyWord = v;
    }

    public void setOpDesc(MultiLangEnumBridge bridge, String[] args) {
        opDescription = String.format(bridge.loadKDString(), (Object[]) args);
    }

    public void setOpName(String opKey, MultiLangEnumBridge bridge) {
        this.opKey = opKey;
        opName = bridge.loadKDString();
    }

    public void setOpTime(Date v) {
        opTime = v;
    }

    public void setOrgID(long v) {
        orgID = v;
    }

    public void setUserID(long v) {
        userID = v;
    }
}
