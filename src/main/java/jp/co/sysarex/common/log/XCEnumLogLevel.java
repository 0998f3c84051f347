package jp.co.sysarex.common.log;

/**
 * Logレベル
 */
public enum XCEnumLogLevel {

    /** DEBUG */
    LV_DEBUG("debug", 1),

    /** INFO */
    LV_INFO("info", 2),

    /** WARN */
    LV_WARN("warn",3),

    /** RSLT */
    LV_RSLT("rslt", 4),

    /** ERROR */
    LV_ERROR("err", 5),

    /** FATAL */
    LV_FATAL("fatal", 6),

    ;

    /** value */
    private String value = "";

    /** レベル */
    private int    level = 0;

    /**
     * コンストラクタ
     * @param value
     * @param level
     */
    private XCEnumLogLevel(String value, int level) {
        this.value = value;
        this.level = level;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public int getLevel() {
        return level;
    }

}
