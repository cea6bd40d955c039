/*
 * Two directory kinds, each holding the fixed long code that getValue returns: 1 for WXQYH and 2
 * for DINGDING.
 */
package kd.bos.sec.user.task;

/**
 * 第三方通讯录类型，即用户映射（bas_immapping）的 imtype。
 */
public enum SynUserTypeEnum {
    WXQYH(1L),
    DINGDING(2L);

    private final long value;

    SynUserTypeEnum(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
