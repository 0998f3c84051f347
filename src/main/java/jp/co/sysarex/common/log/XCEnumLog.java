/*
 * Log categories. Each constant carries a short lowercase code, returned by both toString and
 * getCategoryCd. XCLog writes that code into message headers and upper-cases it for thread-context
 * keys.
 */
package jp.co.sysarex.common.log;

/**
 * Log カテゴリ
 */
public enum XCEnumLog implements XCLogCategory {

    /** FW */
    LOG_FW("fw"),

    /** DBM */
    LOG_DBM("dbm"),

    /** WKM */
    LOG_WKM("wkm"),

    /** DAO */
    LOG_DAO("dao"),

    ;

    /** value */
    private String value = "";

    /**
     * コンストラクタ
     * @param value
     */
    private XCEnumLog(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

   @Override
    public String getCategoryCd() {
        return this.value;
    }


}
