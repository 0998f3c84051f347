/*
 * Holds database connection parameters as strings in a concurrent map, keyed by each
 * XCDBEnumParamKey's getValue() result. It also mirrors the database and pool names into fields so
 * their getters skip the map. The static factory builds an instance and seeds several keys from
 * one name.
 */
package jp.co.sysarex.database;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * データベースユーザ情報の設定.
 *
 */
public class XCDBParameter implements XCDBParameterInterface,Serializable{
	private static final long serialVersionUID = -8152474810473002323L;

	/** Map that contains database parameter. */
	private ConcurrentHashMap<String, String> paramMap = new ConcurrentHashMap<String, String>();

	private String dbName = null;
	private String poolName = null;


	/**
	 *
	 * {@link XCDBParameter}のインスタンスを取得する.
	 *
	 * @param dbName
	 *            データベース名称
	 * @return {@link XCDBParameter}のインスタンス
	 */
	public static XCDBParameter getParameter(String dbName) {
		// Example: getParameter("sales") stores "sales" under DB_NAME, USER, COMPANY_CD and
		// POOL_NAME; a null name leaves the map empty, and both name getters return null.
		XCDBParameter result = new XCDBParameter();
		if (dbName != null) {
			result.set(XCDBEnumParamKey.DB_NAME, dbName);
		}
		if (dbName != null) {
			result.set(XCDBEnumParamKey.USER, dbName);
		}
		if (dbName != null) {
			result.set(XCDBEnumParamKey.COMPANY_CD, dbName);
		}
		if (dbName != null) {
			result.set(XCDBEnumParamKey.POOL_NAME, dbName);
		}
		return result;
	}

	/**
	 *
	 * {@link XCDBParameter}のインスタンスを初期化する.
	 *
	 */
	protected XCDBParameter() {
	}

	@Override
	public void set(XCDBEnumParamKey key, String value) {
		// A null value makes ConcurrentHashMap throw NullPointerException here, so neither cached
		// name field changes.
		paramMap.put(key.getValue(), value);
		if (key == XCDBEnumParamKey.DB_NAME) {
			dbName = value;
		}
		if (key == XCDBEnumParamKey.POOL_NAME) {
			poolName = value;
		}
	}

	@Override
	public String get(XCDBEnumParamKey key) {
		return paramMap.get(key.getValue());
	}

	@Override
	public String getDBName() {
		return dbName;
	}

	/**
	 * プール名を取得する.
	 *
	 * @return プール名
	 */
	public String getPoolName() {
		return poolName;
	}
}
