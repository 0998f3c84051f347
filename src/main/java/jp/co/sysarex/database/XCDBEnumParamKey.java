package jp.co.sysarex.database;

/**
 * BulildParamの情報を設定するEnumです<br>
 *
 */
public enum XCDBEnumParamKey {
    /** データベース名 */
    DB_NAME("db_name"),
	/** ログインユーザー */
    USER("user"),
	/** 企業コード */
    COMPANY_CD("company_cd"),
	/** ログインパスワード */
    PASSWORD("password"),
	/** プール名 */
    POOL_NAME("pool_name");
	/** キー文字列 */
    private String value = null;
    /**
     * Constructor.<br>
     *
     * @param key データベース接続情報のキー
     */
    XCDBEnumParamKey(String key) { value = key; }
    /**
     * 文字列を取得します<br>
     *
     * @return 設定文字列
     */
    public String getValue() { return value; }
}
