package jp.co.sysarex.database;

import jp.co.sysarex.database.exception.XCDBException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * XCConnectionPoolのテストクラス.
 **/
class DBConnectionPool {

	/** 設定値DTO. */
	private XCConnectRawConfig rawConfig = null;

	/**
	 * DBセットアップ.
	 */
	@BeforeEach
	void before() {

		rawConfig = new XCConnectRawConfig("CONFIG01");
		rawConfig.setValue("driver", "org.postgresql.Driver");
		rawConfig.setValue("url", "jdbc:postgresql://127.0.0.1:5432/{DB_NAME}");
		rawConfig.setValue("dbname", "{DB_NAME}");
		rawConfig.setValue("user", "{DB_NAME}");
		rawConfig.setValue("password", "{D_SHA256}");

		// コネクションプール設定
		rawConfig.setValue("low.dbcp.initialSize", "2");
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");
		rawConfig.setValue("low.dbcp.maxIdle", "2");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		rawConfig.setValue("low.dbcp.destoryTimeMillis", "60000");  // 接続を開放させる待ち時間（ミリ秒）
	}

	@AfterEach
	void after() {
		// 処理なし
	}

	/**
	 * 01.isCreateConnectionメソッドのテスト.
	 *
	 * @throws XCDBException 処理例外
	 */
	@Test
	@DisplayName("01.isCreateConnectionメソッドのテスト<maxTotal:5 minIdle:2>(IDLE数がminIdle以下になった場合、trueを返す)")
	void test01() throws XCDBException {

		XCConnectConfig config;
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");

		config = rawConfig.build(buildParamMap);
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/2の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が1/2の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "IDLE数が2/2の状態でfalseでないエラー");
		try {
			connectionPool.getXCConnection(10000);
			connectionPool.getXCConnection(10000);
		} catch (XCDBException e) {
			e.printStackTrace();
			Assertions.fail("getXCConnectionでのエラー");
		}
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/2の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が1/2の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "IDLE数が2/2の状態でfalseでないエラー");
		try {
			connectionPool.getXCConnection(10000);
			connectionPool.getXCConnection(10000);
		} catch (XCDBException e) {
			e.printStackTrace();
			Assertions.fail("getXCConnectionでのエラー");
		}
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/2の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "使用可能枠に空き無し状態でfalseでないエラー");

		// テスト完了後の後始末
		connectionPool.releaseAll();
		System.out.println("XXXX");
	}

	/**
	 * 02.isCreateConnectionメソッドのテスト.
	 *
	 * @throws XCDBException 処理例外
	 */
	@Test
	@DisplayName("02.isCreateConnectionメソッドのテスト<maxTotal:3 minIdle:1>(IDLE数がminIdle以下になった場合、trueを返す)")
	void test02() throws XCDBException {

		XCConnectConfig config;
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		rawConfig.setValue("low.dbcp.maxTotal", "3");
		rawConfig.setValue("low.dbcp.minIdle", "1");

		config = rawConfig.build(buildParamMap);
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/1の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "IDLE数が1/1の状態でfalseでないエラー");
		try {
			connectionPool.getXCConnection(10000);
		} catch (XCDBException e) {
			e.printStackTrace();
			Assertions.fail("getXCConnectionでのエラー");
		}
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/1の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "IDLE数が1/1の状態でfalseでないエラー");
		try {
			connectionPool.getXCConnection(10000);
		} catch (XCDBException e) {
			e.printStackTrace();
			Assertions.fail("getXCConnectionでのエラー");
		}
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/1の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "使用可能枠に空き無し状態でfalseでないエラー");
		try {
			connectionPool.getXCConnection(10000);
		} catch (XCDBException e) {
			e.printStackTrace();
			Assertions.fail("getXCConnectionでのエラー");
		}
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "使用可能枠に空き無し状態でfalseでないエラー");

		// テスト完了後の後始末
		connectionPool.releaseAll();
		System.out.println("XXXX");
	}

	/**
	 * 03.isCreateConnectionメソッドのテスト.
	 *
	 * @throws XCDBException 処理例外
	 */
	@Test
	@DisplayName("03.isCreateConnectionメソッドのテスト<maxTotal:2 minIdle:2>(IDLE数がminIdle以下になった場合、trueを返す)")
	void test03() throws XCDBException {

		XCConnectConfig config;
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		rawConfig.setValue("low.dbcp.maxTotal", "2");
		rawConfig.setValue("low.dbcp.minIdle", "2");

		config = rawConfig.build(buildParamMap);
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/2の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が1/2の状態でfalseでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "使用可能枠に空き無し状態でfalseでないエラー");
		try {
			connectionPool.getXCConnection(10000);
			connectionPool.getXCConnection(10000);
		} catch (XCDBException e) {
			e.printStackTrace();
			Assertions.fail("getXCConnectionでのエラー");
		}
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "使用可能枠に空き無し状態でfalseでないエラー");

		// テスト完了後の後始末
		connectionPool.releaseAll();
		System.out.println("XXXX");
	}

	/**
	 * 04.isCreateConnectionメソッドのテスト.
	 *
	 * @throws XCDBException 処理例外
	 */
	@Test
	@DisplayName("04.isCreateConnectionメソッドのテスト<maxTotal:2 minIdle:3>(枠サイズよりminIdleが大きい場合)")
	void test04() throws XCDBException {

		XCConnectConfig config;
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		// ================================================================
		// 枠サイズよりminIdleが大きい場合
		// ================================================================
		rawConfig.setValue("low.dbcp.maxTotal", "2");
		rawConfig.setValue("low.dbcp.minIdle", "3");

		config = rawConfig.build(buildParamMap);
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/3の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が1/3の状態でfalseでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "使用可能枠に空き無し状態でfalseでないエラー");
		try {
			connectionPool.getXCConnection(10000);
			connectionPool.getXCConnection(10000);
		} catch (XCDBException e) {
			e.printStackTrace();
			Assertions.fail("getXCConnectionでのエラー");
		}
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "使用可能枠に空き無し状態でfalseでないエラー");

		// テスト完了後の後始末
		connectionPool.releaseAll();
		System.out.println("XXXX");
	}

	/**
	 * 05.createConnectionメソッドのテスト.
	 *
	 * @throws XCDBException 処理例外
	 */
	@Test
	@DisplayName("05.TODO:createConnectionメソッドのテスト")
	void test05() throws XCDBException {

		XCConnectConfig config;
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		rawConfig.setValue("low.dbcp.maxTotal", "3");
		rawConfig.setValue("low.dbcp.minIdle", "3");

		config = rawConfig.build(buildParamMap);
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		try {
			connectionPool.createConnection();
			connectionPool.createConnection();
			connectionPool.createConnection();
		} catch (Exception ex) {
			Assertions.fail("コネクションが作成できない。");
			ex.printStackTrace();
		}

		// テスト完了後の後始末
		connectionPool.releaseAll();
		System.out.println("XXXX");
	}

	/**
	 * 06.createConnectionメソッドの異常時テスト.
	 *
	 * @throws XCDBException 処理例外
	 */
	@Test
	@DisplayName("06.TODO:createConnectionメソッドの異常時テスト")
	void test06() throws XCDBException {

		XCConnectConfig config;
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		// ユーザー未設定で接続不可にする
		rawConfig.setValue("user", "");
		rawConfig.setValue("low.dbcp.maxTotal", "3");
		rawConfig.setValue("low.dbcp.minIdle", "3");

		config = rawConfig.build(buildParamMap);
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		try {
			connectionPool.createConnection();
			Assertions.fail("DBに接続できない状態でXCTrxCreateConnectionExceptionがExceptionを返さない");
		} catch (XCDBException e) {
		}

		Assertions.assertEquals(connectionPool.getConnectArraySize(), 0, "createConnectionでのエラー時にConnectionArrayに値が入っているエラー");
		// テスト完了後の後始末
		connectionPool.releaseAll();
		System.out.println("XXXX");
	}
}
