// Stand-in for the platform's OpLogAppInfo (to be completed by issue 4).
package kd.bos.log.api;

import java.util.Date;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {
    public void setBizAppID(String v) {
        throw new UnsupportedOperationException("OpLogAppInfo: issue 4");
    }

    public void setBizObjID(String v) {
        throw new UnsupportedOperationException("OpLogAppInfo: issue 4");
    }

    public void setClientIP(String v) {
        throw new UnsupportedOperationException("OpLogAppInfo: issue 4");
    }

    public void setClientType(String v) {
        throw new UnsupportedOperationException("OpLogAppInfo: issue 4");
    }

    public void setKeyWord(String v) {
        throw new UnsupportedOperationException("OpLogAppInfo: issue 4");
    }

    public void setOpDesc(MultiLangEnumBridge bridge, String[] args) {
        throw new UnsupportedOperationException("OpLogAppInfo: issue 4");
    }

    public void setOpName(String opKey, MultiLangEnumBridge bridge) {
        throw new UnsupportedOperationException("OpLogAppInfo: issue 4");
    }

    public void setOpTime(Date v) {
        throw new UnsupportedOperationException("OpLogAppInfo: issue 4");
    }

    public void setOrgID(long v) {
        throw new UnsupportedOperationException("OpLogAppInfo: issue 4");
    }

    public void setUserID(long v) {
        throw new UnsupportedOperationException("OpLogAppInfo: issue 4");
    }
}
