package jp.co.sysarex.database;

/**
 * データベース情報のインタフェース.
 *
 */
public interface XCDBParameterInterface {

	/**
	 * {@link XCDBEnumParamKey}に対応する値を設定する.
	 *
	 * @param key
	 *            キー
	 * @param value
	 *            値
	 */
	void set(XCDBEnumParamKey key, String value);

	/**
	 * {@link XCDBEnumParamKey}に対応する値を取得する.
	 *
	 * @param key
	 *            キー
	 * @return 値
	 */
	String get(XCDBEnumParamKey key);

	/**
	 * データベース名称を取得する.
	 *
	 * @return データベース名称
	 */
	String getDBName();
}
