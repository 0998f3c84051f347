package jp.co.sysarex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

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

    //　環境設定クラス

    /**
     * 07.getXCConnection&lt;noReuse:0&gt;メソッド(再利用時)のテスト
     * @throws XCDBException
     */
    @Test
    @DisplayName("07.getXCConnection<noReuse:0>メソッド(再利用時)のテスト")
    void test07() throws XCDBException {

        // ビルドパラメータの設定
        XCDBParameter buildParamMap = new XCDBParameter();
        buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
        buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

        // コネクションプール環境生成
        rawConfig.setValue("low.dbcp.noReuse", "0");
        rawConfig.setValue("low.dbcp.maxTotal", "3");
        rawConfig.setValue("low.dbcp.minIdle", "3");
        XCConnectConfig config = rawConfig.build(buildParamMap);
        String pre = "low";

        XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);

        // コネクションプールの作成
        try {
            connectionPool.createConnection();
            connectionPool.createConnection();
            connectionPool.createConnection();

        } catch (Exception ex) {
            Assertions.fail("コネクションが作成できない。");
            ex.printStackTrace();
        }

        Assertions.assertEquals(connectionPool.getConnectArraySize(), 3, "createConnectionで3件データ作成時に3件以外が配列に入っているエラー");
        Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが3件以外のエラー");
        Assertions.assertEquals(connectionPool.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");


        XCConnection conn1 = null;
        XCConnection conn2 = null;
        XCConnection conn3 = null;
        int timeout = 1000;

        try {

            conn1 = connectionPool.getXCConnection(timeout);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 1, "ACTIVEコネクションが1件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

            conn2 = connectionPool.getXCConnection(timeout);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");

            conn3 = connectionPool.getXCConnection(timeout);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");


        } catch (XCDBException e) {
            Assertions.fail("コネクションが取得できない。");
            e.printStackTrace();
        }


        try {

            connectionPool.releaseXCConnection(conn1);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");

            connectionPool.releaseXCConnection(conn2);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 1, "ACTIVEコネクションが1件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

            connectionPool.releaseXCConnection(conn3);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");

        } catch (XCDBException e) {
            Assertions.fail("コネクションがリリースできない。");
            e.printStackTrace();
        }

        connectionPool.releaseAll();
        System.out.println("XXXX");
    }


    /**
     * 08.getXCConnection&lt;noReuse:0&gt;タイムアウト(再利用時)のテスト
     * @throws XCDBException
     */
    @Test
    @DisplayName("08.getXCConnection<noReuse:0>タイムアウト(再利用時)のテスト")
    void test08() throws XCDBException {

        // ビルドパラメータの設定
        XCDBParameter buildParamMap = new XCDBParameter();
        buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
        buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

        // コネクションプール環境生成
        rawConfig.setValue("low.dbcp.noReuse", "0");
        rawConfig.setValue("low.dbcp.maxTotal", "3");
        rawConfig.setValue("low.dbcp.minIdle", "3");
        XCConnectConfig config = rawConfig.build(buildParamMap);
        String pre = "low";

        XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);

        // コネクションプールの作成
        try {
            connectionPool.createConnection();
            connectionPool.createConnection();
            connectionPool.createConnection();

        } catch (Exception ex) {
            Assertions.fail("コネクションが作成できない。");
            ex.printStackTrace();
        }

        Assertions.assertEquals(connectionPool.getConnectArraySize(), 3, "createConnectionで3件データ作成時に3件以外が配列に入っているエラー");
        Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが3件以外のエラー");
        Assertions.assertEquals(connectionPool.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");


        XCConnection conn1 = null;
        XCConnection conn2 = null;
        XCConnection conn3 = null;

        try {

            conn1 = connectionPool.getXCConnection(1000);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 1, "ACTIVEコネクションが1件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

            conn2 = connectionPool.getXCConnection(1000);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");

            conn3 = connectionPool.getXCConnection(1000);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

        } catch (XCDBException e) {

            Assertions.fail("コネクションが取得できない。");
            e.printStackTrace();
        }

        // タイムアウト時の処理
        long dtm1 = System.currentTimeMillis();
        long dtm2 = System.currentTimeMillis();
        int timeout = 1000;

        try {

            connectionPool.getXCConnection(timeout);
            Assertions.fail("maxTotalを超えてコネクションが取得できたエラー");

        } catch (XCDBException e) { // タイムアウト

            dtm2 = System.currentTimeMillis();

        } catch (Exception e) {

            e.printStackTrace();
            Assertions.fail("予期せぬエラー");
        }

        if((dtm2 - dtm1) <= timeout) {
            Assertions.fail("タイムアウト時間以下でタイムアウトが発生");
        }


        // 割り込み時の処理
        dtm1 = System.currentTimeMillis();
        dtm2 = System.currentTimeMillis();


        try {
            Thread t = new Thread() {

                private Thread current = null;

                public Thread init(Thread current) {
                    this.current = current;
                    return this;
                }

                @Override
                public void run() {

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {}

                    current.interrupt();
                }


            }.init(Thread.currentThread());


            t.run();
            connectionPool.getXCConnection(0);
            Assertions.fail("maxTotalを超えてコネクションが取得できたエラー");

        } catch (XCDBException e) { // タイムアウト

            dtm2 = System.currentTimeMillis();

        } catch (Exception e) {

            e.printStackTrace();
            Assertions.fail("予期せぬエラー");
        }

        if((dtm2 - dtm1) <= 1000L) {
            Assertions.fail("タイムアウト時間以下でタイムアウトが発生");
        }

        connectionPool.releaseAll();
        System.out.println("XXXX");
    }

    /**
     * 09.getXCConnection&lt;noReuse:1&gt;メソッド(再利用しない)のテスト
     * @throws XCDBException
     */
    @Test
    @DisplayName("09.getXCConnection<noReuse:1>メソッド(再利用しない)のテスト")
    void test09() throws XCDBException {

        // ビルドパラメータの設定
        XCDBParameter buildParamMap = new XCDBParameter();
        buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
        buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

        // コネクションプール環境生成
        rawConfig.setValue("low.dbcp.noReuse", "1");
        rawConfig.setValue("low.dbcp.maxTotal", "3");
        rawConfig.setValue("low.dbcp.minIdle", "3");
        XCConnectConfig config = rawConfig.build(buildParamMap);
        String pre = "low";

        XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);

        // コネクションプールの作成
        try {
            connectionPool.createConnection();
            connectionPool.createConnection();
            connectionPool.createConnection();

        } catch (Exception ex) {
            Assertions.fail("コネクションが作成できない。");
            ex.printStackTrace();
        }

        Assertions.assertEquals(connectionPool.getConnectArraySize(), 3, "createConnectionで3件データ作成時に3件以外が配列に入っているエラー");
        Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが3件以外のエラー");
        Assertions.assertEquals(connectionPool.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");


        XCConnection conn1 = null;
        XCConnection conn2 = null;
        XCConnection conn3 = null;
        int timeout = 1000;

        try {

            conn1 = connectionPool.getXCConnection(timeout);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 1, "ACTIVEコネクションが1件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

            conn2 = connectionPool.getXCConnection(timeout);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");

            conn3 = connectionPool.getXCConnection(timeout);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");


        } catch (XCDBException e) {
            Assertions.fail("コネクションが取得できない。");
            e.printStackTrace();
        }


        try {

            // 再利用しないため、リリースしたコネクションはREMOVEとして数えられる
            connectionPool.releaseXCConnection(conn1);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[2], 1, "REMOVEコネクションが1件以外のエラー");

            connectionPool.releaseXCConnection(conn2);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[2], 2, "REMOVEコネクションが2件以外のエラー");

            connectionPool.releaseXCConnection(conn3);
            Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[2], 3, "REMOVEコネクションが3件以外のエラー");

        } catch (XCDBException e) {
            Assertions.fail("コネクションがリリースできない。");
            e.printStackTrace();
        }

        // コネクションを追加できないIDLE,ACTIVEのコネクションで容量がいっぱいなので作成なし。
        try {
            Assertions.assertEquals(Boolean.valueOf(connectionPool.isCreateConnection()), Boolean.valueOf(false), "使用可能枠に空き無し状態でfalseでないエラー");
            connectionPool.createConnection();
            Assertions.assertEquals(connectionPool.getConnectArraySize(), 3, "createConnectionで3件データ作成時に3件以外が配列に入っているエラー");
        } catch (Exception ex) {
            Assertions.fail("コネクションが作成できない。");
            ex.printStackTrace();
        }

        connectionPool.releaseAll();
        System.out.println("XXXX");
    }



	@Test
	@DisplayName("10.validationConnectionメソッドのテスト")
	void test10() throws XCDBException{


		XCDBParameter paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		rawConfig.setValue("low.dbcp.maxTotal", "3");
		rawConfig.setValue("low.dbcp.minIdle", "3");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		XCConnectConfig config = rawConfig.build(paramMap);
		XCConnectionPool cp = new XCConnectionPool(null, config, "POOLTEST", "low", XCEnumConnectionType.TYPE_HIGH);

		config.getIntValue("low" + ".dbcp.minEvictableIdleTimeMillis");

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}
		Assertions.assertEquals(cp.getConnectArraySize(), 3,
				"createConnectionで3件データ作成時に3件以外が配列に入っているエラー");

		Assertions.assertEquals(cp.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー"); //ACTIVE
		Assertions.assertEquals(cp.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー"); //IDLE

		XCConnection co1 = null;
		XCConnection co2 = null;
		XCConnection co3 = null;
		try {
			co1 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 1, "ACTIVEコネクションが1件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー"); //IDLE
			co2 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー"); //IDLE
			co3 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー"); //IDLE
		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}

		//有効期限が更新されるかテスト
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		long expr = co1.getExpire();
		cp.validationConnection(co1);
		long expre1 = co1.getExpire();
		if(expr >= expre1) {
			Assertions.fail("validationConnection後に有効期限の更新が異常");
		}

		//isRemove時のisError accessTime確認
		co1.setRemove();
		long lupd1 = co1.getLastUpdate();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		cp.validationConnection(co1);
		long lupd2 = co1.getLastUpdate();
		if(lupd1 != lupd2) {
			Assertions.fail("isRemove時のvalidationConnection後に最終更新日が更新されている");
		}
		Assertions.assertEquals(co1.isError(), false, "isRemove時にvalidationConnectionした場合isErrorがfalseでないエラー");

		//クローズ済みコネクションの確認
		try {
			co2.close();
			cp.validationConnection(co2);
			Assertions.assertEquals(co2.isError(), true, "CLOSE時にvalidationConnectionした場合isErrorがtrueでないエラー");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		//異常SQLでコネクションをエラー状態にする
		try {
			co3.setAutoCommit(false);
			Statement st = co3.createStatement();
			st.executeUpdate("insert into asdsadasasdas values('')");
			Assertions.fail("異常発生SQLで異常が発生しない。");
		} catch (SQLException e) {
		}
		try {
			Statement st = co3.createStatement();
			st.executeQuery("select now()");
			Assertions.fail("異常発生SQLで異常が発生しない。");
		} catch (SQLException e) {
		}

		//エラーコネクションの確認
		cp.validationConnection(co3);
		Assertions.assertEquals(co3.isError(), true, "エラー状態のコネクションでisErrorがtrueでないエラー");

		cp.releaseAll();

		//-------------------------------------
		//validationQueryエラーの場合
		//-------------------------------------
		rawConfig.setValue("low.dbcp.validationQuery", "select 123456789 from sdjaskldjklasjdklasjl");
		config = rawConfig.build(paramMap);
		cp = new XCConnectionPool(null, config, "POOLTEST", "low", XCEnumConnectionType.TYPE_HIGH);

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}
		try {
			co1 = cp.getXCConnection(1000);
			co2 = cp.getXCConnection(1000);
			co3 = cp.getXCConnection(1000);
		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		cp.validationConnection(co1);
		Assertions.assertEquals(co1.isError(), true, "無効なvalidationQueryの場合isErrorがtrueでないエラー");
		cp.releaseAll();

		System.out.println("XXXX");
	}

	@Test
	@DisplayName("11.threadProcessメソッドの事前テスト<maxTotal:5 maxIdle:3>(IDLE数がmaxIdle以上になった場合、maxIdleまでコネクションを削減させる)")
	void test11() throws XCDBException{

		XCDBParameter paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");
		rawConfig.setValue("low.dbcp.maxIdle", "3");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		XCConnectConfig config = rawConfig.build(paramMap);
		XCConnectionPool cp = new XCConnectionPool(null, config, "POOLTEST", "low", XCEnumConnectionType.TYPE_HIGH);

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
			Assertions.assertEquals(cp.getConnectArraySize(), 2,
					"minIdle:2の場合createConnectionを3回実行で配列に2件以外がに入っているエラー");

			Assertions.assertEquals(cp.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー"); //IDLE
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}

		//Activeを複数にして各コネクションの取得に失敗するが、最大プール数までコネクションが作成されるか確認
		XCConnection co1 = null;
		XCConnection co2 = null;
		XCConnection co3 = null;
		XCConnection co4 = null;
		XCConnection co5 = null;
		XCConnection co6 = null;

		try {
			co1 = cp.getXCConnection(1000);
			co2 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー"); //IDLE

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		try {
			co3 = cp.getXCConnection(100);
			Assertions.fail("IDLEコネクションが無い状態でgetXCConnectionがタイムアウトしない。");
		} catch (XCDBException e) {
		}

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
			Assertions.assertEquals(cp.getConnectArraySize(), 4,
					"Activeが2件ある状態でminIdle:2の場合createConnectionを3回実行で配列に4件以外がに入っているエラー");

			Assertions.assertEquals(cp.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー"); //IDLE
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}

		try {
			co3 = cp.getXCConnection(1000);
			co4 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー"); //IDLE
		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}

		try {
			co3 = cp.getXCConnection(100);
			Assertions.fail("IDLEコネクションが無い状態でgetXCConnectionがタイムアウトしない。");
		} catch (XCDBException e) {
		}

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
			Assertions.assertEquals(cp.getConnectArraySize(), 5,
					"Activeが4件ある状態でminIdle:2の場合createConnectionを3回実行で配列に4件以外がに入っているエラー");

			Assertions.assertEquals(cp.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー"); //IDLE
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}
		cp.releaseAll();

		System.out.println("XXXX");
	}



	
	/**
	 * サブJUnitテスト１２「threadProcessメソッド」<br>
	 * @throws XCDBException 設定の構築に失敗した場合
	 */
	@Test
	@DisplayName("12.threadProcessメソッドのテスト<maxTotal:5 maxIdle:3>(IDLE数がmaxIdle以上になった場合、maxIdleまでコネクションを削減させる)")
	void test12() throws XCDBException {


		//---------------------------------------
		// 共通事前処理
		//---------------------------------------
		
		// XCDBParameterの取得
		XCDBParameter buildParamMap = null;
		buildParamMap = new XCDBParameter();
		
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		
		
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");
		rawConfig.setValue("low.dbcp.maxIdle", "3");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
				
		
		XCConnectConfig config = rawConfig.build(buildParamMap);
		String pre="low";
		
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		int maxAge=config.getIntValue(pre+".dbcp.maxAge");
		
		XCConnection conn1=null;
		XCConnection conn2=null;
		XCConnection conn3=null;
		XCConnection conn4=null;
		XCConnection conn5=null;
		XCConnection conn6=null;//最大コネクションを超える場合
		try {
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn1=connectionPool.getXCConnection(1000);
			conn2=connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn3=connectionPool.getXCConnection(1000);
			conn4=connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn5=connectionPool.getXCConnection(1000);
		} catch (XCDBException e) {
			fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		// getStateCount()の添字 0:ACTIVE 1:IDLE
		assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
		assertEquals(connectionPool.getStateCount()[0],5,"ACTIVEコネクションが5件以外のエラー");
		assertEquals(connectionPool.getStateCount()[1],0,"IDLEコネクションが0件以外のエラー");
		//コネクションのうち3個をリリース(release)してIDLEに移す
		
		try {
			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],2,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");	
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],2,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");	
		} catch (Exception e) {
			fail("threadProcess実行エラー。");
		}
		//リリースして、idle4つにして、threadProcessを動かし、4番のコネクションをEXPIRE→IDLEを3つにする(maxidle3)
		try {
			connectionPool.releaseXCConnection(conn4);
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが1件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが4件以外のエラー");
			
			connectionPool.threadProcess();
		
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが1件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが4件以外のエラー");	
			conn4.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),4,"有効期限切れのidleが1つ削除されてないエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
			
			conn3.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),4,"有効期限切れのidleが1つ削除されてないエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
		
		} catch (Exception e) {
			fail("threadProcess実行エラー。");
		}
		//ACTIVE一個のコネクションをリリースしてIDLEを3から4に移し、IDLEを3まで減らす
		try {
			connectionPool.releaseXCConnection(conn5);
			assertEquals(connectionPool.getConnectArraySize(),4,"配列に4件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが3件以外のエラー");
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),4,"配列に4件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが3件以外のエラー");
			conn1.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),3,"配列に3件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
		} catch (Exception e) {
			fail("threadProcess実行エラー。");
		}
		
		//ACTIVE0、IDLE3の状態で、conn2・conn4・conn5をEXPIREにしてthreadProcess→3件のまま
		try {
			assertEquals(connectionPool.getConnectArraySize(),3,"配列に3件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
			conn2.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),3,"配列に3件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
			
		} catch (Exception e) {
			fail("threadProcess実行エラー。");
		}
		
		connectionPool.releaseAll();

		System.out.println("XXXX");
	}


	/**
	 * 13.threadProcessメソッドのテスト<maxTotal:1
	 * maxIdle:1>(IDLE数がmaxIdle以上になった場合、maxIdleまでコネクションを削減させる)
	 * @throws XCDBException
	 */
	@Test
	@DisplayName("13.threadProcessメソッドのテスト<maxTotal:1 maxIdle:1>(IDLE数がmaxIdle以上になった場合、maxIdleまでコネクションを削減させる)")
	void test13() throws XCDBException {

		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "1");
		rawConfig.setValue("low.dbcp.maxIdle", "1");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");


		XCConnectConfig config = rawConfig.build(buildParamMap);

		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);

		int maxAge = config.getIntValue(pre+".dbcp.maxAge");

		// テスト用変数
		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		
		try {
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn2 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn4 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);
		} catch(XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}


		Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
		Assertions.assertEquals(connectionPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
		Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");


		try {
			connectionPool.releaseXCConnection(conn1);
			connectionPool.threadProcess();

			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			
			conn1.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			
			connectionPool.threadProcess();
			
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			
		} catch(Exception e) {
			e.printStackTrace();
			Assertions.fail("threadProcess実行エラー。");
		}

		try {
			connectionPool.releaseXCConnection(conn2);
			connectionPool.threadProcess();

			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");
			
			conn2.setExpire(System.currentTimeMillis());
			Thread.sleep(100);

			connectionPool.threadProcess();
			
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 4, "配列に4件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
		
		} catch(Exception e) {
			e.printStackTrace();
			Assertions.fail("threadProcess実行エラー。");
		}
		
		try {
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);
			connectionPool.threadProcess();

			Assertions.assertEquals(connectionPool.getConnectArraySize(), 4, "配列に4件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 4, "IDLEコネクションが4件以外のエラー");
			
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);

			connectionPool.threadProcess();
			
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
		
		} catch(Exception e) {
			e.printStackTrace();
			Assertions.fail("threadProcess実行エラー。");
		}
		
		connectionPool.releaseAll();

		System.out.println("XXXX");
	}


	/**
	 * 14.threadProcessメソッドのテスト<maxTotal:5
	 * maxIdle:3>(release時に接続からmaxAge経過しているコネクションを削減させる)
	 * @throws XCDBException
	 */
	@Test
	@DisplayName("14.threadProcessメソッドのテスト<maxTotal:5 maxIdle:3>(release時に接続からmaxAge経過しているコネクションを削減させる)")
	void test14() throws XCDBException {
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");
		rawConfig.setValue("low.dbcp.maxIdle", "3");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		
		
		XCConnectConfig config = rawConfig.build(buildParamMap);
		
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		
		int maxAge = config.getIntValue(pre+".dbcp.maxAge");
		
		// テスト用変数
		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		
		try {
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			conn2 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			conn4 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);
		} catch(XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		
		
		try {
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// 接続日をmaxAge経過しているように設定
			conn1.setCreateDate(System.currentTimeMillis() - maxAge);
			conn2.setCreateDate(System.currentTimeMillis() - maxAge);
			conn3.setCreateDate(System.currentTimeMillis() - maxAge);
			conn4.setCreateDate(System.currentTimeMillis() - maxAge);
			conn5.setCreateDate(System.currentTimeMillis() - maxAge);
			
			// すべて expire 経過
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			
			Thread.sleep(100);
			
			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			connectionPool.threadProcess();
			
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
		} catch(Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		
		connectionPool.releaseAll();
		
		System.out.println("XXXX");
	}
	
	@Test
	@DisplayName("15.threadProcessメソッドのテスト(isRemove時にコネクションを削減させる)")
	void test15() throws XCDBException {
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "5");
		rawConfig.setValue("low.dbcp.maxIdle", "5");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		
		
		XCConnectConfig config = rawConfig.build(buildParamMap);
		
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		
		@SuppressWarnings("unused")
		int maxAge = config.getIntValue(pre+".dbcp.maxAge");
		
		// テスト用変数
		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		
		try {
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn2 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn4 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);
		
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			
			// 接続日を現在時刻に設定
			conn1.setCreateDate(System.currentTimeMillis());
			conn2.setCreateDate(System.currentTimeMillis());
			conn3.setCreateDate(System.currentTimeMillis());
			conn4.setCreateDate(System.currentTimeMillis());
			conn5.setCreateDate(System.currentTimeMillis());
			
			conn1.setRemove();
			conn5.setRemove();
			
			Thread.sleep(100);
			
			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);
			
			// すべて expire 経過
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
		
			Thread.sleep(100);
		
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, "定義エラー");
			connectionPool.threadProcess();
			
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 3, "配列に3件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");
			
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn2, conn3, conn4}, "");
			
			
		} catch(Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		
		connectionPool.releaseAll();
		
		System.out.println("XXXX");
	}
	


	@Test
	@DisplayName("16.threadProcessメソッドのテスト(release時に接続からmaxAge経過しているコネクションを削減させる)")
	void test16() throws XCDBException {
		XCDBParameter  paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "5");
		rawConfig.setValue("low.dbcp.maxIdle", "5");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		XCConnectConfig  config = rawConfig.build(paramMap);
		String           pre    = "low";

		// 接続プールオブジェクト作成
		XCConnectionPool  instance = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		int               maxAge   = config.getIntValue(pre + ".dbcp.maxAge");

		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		try {
			instance.createConnection();
			conn1   = instance.getXCConnection(1000);
			instance.createConnection();
			conn2   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn3   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn4   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn5   = instance.getXCConnection(1000);
			Assertions.assertEquals(instance.getConnectArraySize(), 5, "配列に5件以外がに"
							+ "入っているエラー");
				
			Assertions.assertEquals(instance.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(instance.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			conn1.setCreateDate(System.currentTimeMillis() - maxAge);
			conn2.setCreateDate(System.currentTimeMillis());
			conn3.setCreateDate(System.currentTimeMillis());
			conn4.setCreateDate(System.currentTimeMillis());
			conn5.setCreateDate(System.currentTimeMillis() - maxAge);

			Thread.sleep(100);
			instance.releaseXCConnection(conn1);
			instance.releaseXCConnection(conn2);
			instance.releaseXCConnection(conn3);
			instance.releaseXCConnection(conn4);
			instance.releaseXCConnection(conn5);
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());

			Thread.sleep(100);
			Assertions.assertArrayEquals(instance.getConnectionList(), 
						new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, "定義エラー");
			instance.threadProcess();
			Assertions.assertEquals(instance.getConnectArraySize(), 3, "配列に3件以外がに"
							+ "入っているエラー");
				
			Assertions.assertEquals(instance.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(instance.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");
			Assertions.assertArrayEquals(instance.getConnectionList(), 
						new XCConnection[] {conn2, conn3, conn4}, "");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		// releaseAll実行(未解放のcoonenctionを解放
		instance.releaseAll();

		System.out.println("XXXX");
	}

	@Test
	@DisplayName("17.threadProcessメソッドのテスト(isError時にコネクションを削減させる)")
	void test17() throws XCDBException {
		XCDBParameter  paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "5");
		rawConfig.setValue("low.dbcp.maxIdle", "5");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		XCConnectConfig  config = rawConfig.build(paramMap);
		String           pre    = "low";

		// 接続プールオブジェクト作成
		XCConnectionPool  instance = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		config.getIntValue(pre + ".dbcp.maxAge");

		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		try {
			instance.createConnection();
			conn1   = instance.getXCConnection(1000);
			instance.createConnection();
			conn2   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn3   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn4   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn5   = instance.getXCConnection(1000);
			Assertions.assertEquals(instance.getConnectArraySize(), 5, "配列に5件以外がに"
							+ "入っているエラー");
				
			Assertions.assertEquals(instance.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(instance.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			conn1.setCreateDate(System.currentTimeMillis());
			conn2.setCreateDate(System.currentTimeMillis());
			conn3.setCreateDate(System.currentTimeMillis());
			conn4.setCreateDate(System.currentTimeMillis());
			conn5.setCreateDate(System.currentTimeMillis());
			conn1.setError();
			conn5.setError();

			Thread.sleep(100);
			instance.releaseXCConnection(conn1);
			instance.releaseXCConnection(conn2);
			instance.releaseXCConnection(conn3);
			instance.releaseXCConnection(conn4);
			instance.releaseXCConnection(conn5);
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());

			Thread.sleep(100);
			Assertions.assertArrayEquals(instance.getConnectionList(), 
						new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, "定義エラー");
			instance.threadProcess();
			Assertions.assertEquals(instance.getConnectArraySize(), 3, "配列に3件以外がに"
							+ "入っているエラー");
				
			Assertions.assertEquals(instance.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(instance.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");
			Assertions.assertArrayEquals(instance.getConnectionList(), 
						new XCConnection[] {conn2, conn3, conn4}, "");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		// releaseAll実行(未解放のcoonenctionを解放
		instance.releaseAll();

		System.out.println("XXXX");
	}
	
	/**
	 * 作成日時(maxAge)とエラー状態の組み合わせを変え、threadProcessで1件だけ残ることを確認する。<br>
	 */
	@Test
	@DisplayName("18.threadProcessメソッドのテスト(maxAge/isError組み合わせでの削除テスト)")
	void test18() throws XCDBException {
		String wkDBName = "C1000";
		XCDBParameter paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, wkDBName);
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, wkDBName);

		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "5");
		rawConfig.setValue("low.dbcp.maxIdle", "5");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");

		XCConnectConfig config = rawConfig.build(paramMap);

		String loPrefix = "low";
		XCConnectionPool pool = new XCConnectionPool(null, config, "POOLTEST", loPrefix, XCEnumConnectionType.TYPE_HIGH);
		int maxAge = config.getIntValue(loPrefix + ".dbcp.maxAge");
		XCConnection con1 = null;
		XCConnection con2 = null;
		XCConnection con3 = null;
		XCConnection con4 = null;
		XCConnection con5 = null;
		XCConnection con6 = null;
		
		try {
			pool.createConnection();
			con1 = pool.getXCConnection(1000);
			
			pool.createConnection();
			con2 = pool.getXCConnection(1000);

			pool.createConnection();
			con3 = pool.getXCConnection(1000);

			pool.createConnection();
			con4 = pool.getXCConnection(1000);

			pool.createConnection();
			con5 = pool.getXCConnection(1000);

			
			Assertions.assertEquals(pool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// A 未削除
			con1.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con2.setCreateDate(System.currentTimeMillis());
			// B maxAge削除される。
			con3.setCreateDate(System.currentTimeMillis() - maxAge);
			// B maxAge削除される。
			con4.setCreateDate(System.currentTimeMillis() - maxAge);
			// B maxAge削除される。
			con5.setCreateDate(System.currentTimeMillis() - maxAge);

			// B IsError削除される。
			con1.setError();
			// B IsError削除される。
			con5.setError();
			Thread.sleep(100);

			
			pool.releaseXCConnection(con1);
			pool.releaseXCConnection(con2);
			pool.releaseXCConnection(con3);
			pool.releaseXCConnection(con4);
			pool.releaseXCConnection(con5);
			
			con1.setExpire(System.currentTimeMillis());
			con2.setExpire(System.currentTimeMillis());
			con3.setExpire(System.currentTimeMillis());
			con4.setExpire(System.currentTimeMillis());
			con5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con1, con2, con3, con4, con5}, "定義エラー");

			pool.threadProcess();

			Assertions.assertEquals(pool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con2}, "");
			
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		try {
			pool.createConnection();
			con1 = pool.getXCConnection(1000);
			
			pool.createConnection();
			con2 = pool.getXCConnection(1000);

			pool.createConnection();
			con3 = pool.getXCConnection(1000);

			pool.createConnection();
			con4 = pool.getXCConnection(1000);

			pool.createConnection();
			con5 = pool.getXCConnection(1000);

			
			Assertions.assertEquals(pool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// B maxAge削除される。
			con1.setCreateDate(System.currentTimeMillis() - maxAge);
			// A 未削除
			con2.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con3.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con4.setCreateDate(System.currentTimeMillis());
			// B maxAge削除される。
			con5.setCreateDate(System.currentTimeMillis() - maxAge);

			// B IsError削除される。
			con2.setError();
			// B IsError削除される。
			con3.setError();
			Thread.sleep(100);

			
			pool.releaseXCConnection(con1);
			pool.releaseXCConnection(con2);
			pool.releaseXCConnection(con3);
			pool.releaseXCConnection(con4);
			pool.releaseXCConnection(con5);
			
			con1.setExpire(System.currentTimeMillis());
			con2.setExpire(System.currentTimeMillis());
			con3.setExpire(System.currentTimeMillis());
			con4.setExpire(System.currentTimeMillis());
			con5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con1, con2, con3, con4, con5}, "定義エラー");

			pool.threadProcess();

			Assertions.assertEquals(pool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con4}, "");
			
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		try {
			pool.createConnection();
			con1 = pool.getXCConnection(1000);
			
			pool.createConnection();
			con2 = pool.getXCConnection(1000);

			pool.createConnection();
			con3 = pool.getXCConnection(1000);

			pool.createConnection();
			con4 = pool.getXCConnection(1000);

			pool.createConnection();
			con5 = pool.getXCConnection(1000);

			
			Assertions.assertEquals(pool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// B maxAge削除される。
			con1.setCreateDate(System.currentTimeMillis() - maxAge);
			// A 未削除
			con2.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con3.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con4.setCreateDate(System.currentTimeMillis());
			// B maxAge削除される。
			con5.setCreateDate(System.currentTimeMillis() - maxAge);

			// B IsError削除される。
			con2.setError();
			// B IsError削除される。
			con3.setError();
			Thread.sleep(100);

			
			pool.releaseXCConnection(con1);
			pool.releaseXCConnection(con2);
			pool.releaseXCConnection(con3);
			pool.releaseXCConnection(con4);
			pool.releaseXCConnection(con5);
			
			con1.setExpire(System.currentTimeMillis());
			con2.setExpire(System.currentTimeMillis());
			con3.setExpire(System.currentTimeMillis());
			con4.setExpire(System.currentTimeMillis());
			con5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con1, con2, con3, con4, con5}, "定義エラー");

			pool.threadProcess();

			Assertions.assertEquals(pool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con4}, "");
			
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		try {
			pool.createConnection();
			con1 = pool.getXCConnection(1000);
			
			pool.createConnection();
			con2 = pool.getXCConnection(1000);

			pool.createConnection();
			con3 = pool.getXCConnection(1000);

			pool.createConnection();
			con4 = pool.getXCConnection(1000);

			pool.createConnection();
			con5 = pool.getXCConnection(1000);

			
			Assertions.assertEquals(pool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// B maxAge削除される。
			con1.setCreateDate(System.currentTimeMillis() - maxAge);
			// B maxAge削除される。
			con2.setCreateDate(System.currentTimeMillis() - maxAge);
			// B maxAge削除される。
			con3.setCreateDate(System.currentTimeMillis() - maxAge);
			// A 未削除
			con4.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con5.setCreateDate(System.currentTimeMillis());

			// B IsError削除される。
			con2.setError();
			// B IsError削除される。
			con3.setError();
			// B IsError削除される。
			con4.setError();
			Thread.sleep(100);

			
			pool.releaseXCConnection(con1);
			pool.releaseXCConnection(con2);
			pool.releaseXCConnection(con3);
			pool.releaseXCConnection(con4);
			pool.releaseXCConnection(con5);
			
			con1.setExpire(System.currentTimeMillis());
			con2.setExpire(System.currentTimeMillis());
			con3.setExpire(System.currentTimeMillis());
			con4.setExpire(System.currentTimeMillis());
			con5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con1, con2, con3, con4, con5}, "定義エラー");

			pool.threadProcess();

			Assertions.assertEquals(pool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con5}, "");
			
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		System.out.println("XXXX");
	}
	
	@Test
	@DisplayName("19.threadProcessメソッドのテスト(maxIdle(2)/maxAge/isError組み合わせでの削除テスト)")
	void test19() throws XCDBException
	{
		XCDBParameter param = new XCDBParameter();
		param.set(XCDBEnumParamKey.DB_NAME, "C1000");
		param.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "1");
		rawConfig.setValue("low.dbcp.maxIdle", "2");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		
		XCConnectConfig connectConfig = rawConfig.build(param);
		String strKey = "low";
		XCConnectionPool xcConnPool = new XCConnectionPool(null, connectConfig, "POOLTEST", strKey, XCEnumConnectionType.TYPE_HIGH);
		
		int nAge = connectConfig.getIntValue(strKey + ".dbcp.maxAge");
		
		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		
		try
		{
			xcConnPool.createConnection();
			conn1 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn2 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn3 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn4 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn5 = xcConnPool.getXCConnection(1000);
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			conn1.setCreateDate(System.currentTimeMillis() - 100);
			conn2.setCreateDate(System.currentTimeMillis() - 200);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 400);
			conn5.setCreateDate(System.currentTimeMillis() - nAge);
						
			conn1.setError();
			
			Thread.sleep(100);
			
			xcConnPool.releaseXCConnection(conn1);
			xcConnPool.releaseXCConnection(conn2);
			xcConnPool.releaseXCConnection(conn3);
			xcConnPool.releaseXCConnection(conn4);
			xcConnPool.releaseXCConnection(conn5);
			
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn1,conn2,conn3,conn4,conn5 }, "定義エラー");
			
			xcConnPool.threadProcess();
			
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn2,conn3 }, "");
			
			xcConnPool.releaseAll();
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			
		}
		catch (Exception e)
		{
			Assertions.fail("threadProcess実行エラー。");
		}
	
		try
		{
			xcConnPool.createConnection();
			conn1 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn2 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn3 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn4 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn5 = xcConnPool.getXCConnection(1000);
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			conn1.setCreateDate(System.currentTimeMillis() - nAge);
			conn2.setCreateDate(System.currentTimeMillis() - 200);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 400);
			conn5.setCreateDate(System.currentTimeMillis() - 500);
						
			conn2.setError();
			
			Thread.sleep(100);
			
			xcConnPool.releaseXCConnection(conn1);
			xcConnPool.releaseXCConnection(conn2);
			xcConnPool.releaseXCConnection(conn3);
			xcConnPool.releaseXCConnection(conn4);
			xcConnPool.releaseXCConnection(conn5);
			
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn1,conn2,conn3,conn4,conn5 }, "定義エラー");
			
			xcConnPool.threadProcess();
			
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn3,conn4 }, "");
			
			xcConnPool.releaseAll();
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			
		}
		catch (Exception e)
		{
			Assertions.fail("threadProcess実行エラー。");
		}
		
		try
		{
			xcConnPool.createConnection();
			conn1 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn2 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn3 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn4 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn5 = xcConnPool.getXCConnection(1000);
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			conn1.setCreateDate(System.currentTimeMillis() - 500);
			conn2.setCreateDate(System.currentTimeMillis() - 400);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 200);
			conn5.setCreateDate(System.currentTimeMillis() - 100);
						
			conn4.setError();
			
			Thread.sleep(100);
			
			xcConnPool.releaseXCConnection(conn1);
			xcConnPool.releaseXCConnection(conn2);
			xcConnPool.releaseXCConnection(conn3);
			xcConnPool.releaseXCConnection(conn4);
			xcConnPool.releaseXCConnection(conn5);
			
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn1,conn2,conn3,conn4,conn5 }, "定義エラー");
			
			xcConnPool.threadProcess();
			
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn3,conn5 }, "");
			
			xcConnPool.releaseAll();
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			
		}
		catch (Exception e)
		{
			Assertions.fail("threadProcess実行エラー。");
		}
		
		try
		{
			xcConnPool.createConnection();
			conn1 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn2 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn3 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn4 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn5 = xcConnPool.getXCConnection(1000);
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			conn1.setCreateDate(System.currentTimeMillis() - 500);
			conn2.setCreateDate(System.currentTimeMillis() - 400);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 200);
			conn5.setCreateDate(System.currentTimeMillis() - 100);
						
			conn1.setError();
			conn2.setError();
			conn3.setError();
			conn4.setError();
			
			Thread.sleep(100);
			
			xcConnPool.releaseXCConnection(conn1);
			xcConnPool.releaseXCConnection(conn2);
			xcConnPool.releaseXCConnection(conn3);
			xcConnPool.releaseXCConnection(conn4);
			xcConnPool.releaseXCConnection(conn5);
			
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn1,conn2,conn3,conn4,conn5 }, "定義エラー");
			
			xcConnPool.threadProcess();
			
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn5 }, "");
			
			xcConnPool.releaseAll();
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			
		}
		catch (Exception e)
		{
			Assertions.fail("threadProcess実行エラー。");
		}
		
		xcConnPool.releaseAll();
		
		System.out.println("XXXX");
	}

	
	
	
	@Test
	@DisplayName("20.getConnectionメソッドのテスト()")
	void test20() throws XCDBException {
		
	    String funcIdSrch = "low";

    	XCDBParameter paramMap = new XCDBParameter();
    	paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

    	rawConfig.setValue(funcIdSrch + ".dbcp.maxTotal", "5");
    	rawConfig.setValue(funcIdSrch + ".dbcp.minIdle", "5");
    	rawConfig.setValue(funcIdSrch + ".dbcp.maxIdle", "5");
    	rawConfig.setValue(funcIdSrch + ".dbcp.timeBetweenEvictionRunsMillis", "30000");
    	rawConfig.setValue(funcIdSrch + ".dbcp.minEvictableIdleTimeMillis", "30000");
    	rawConfig.setValue(funcIdSrch + ".dbcp.maxAge", "100000");
    	rawConfig.setValue(funcIdSrch + ".dbcp.validationQuery", "select current_timestamp");
    	rawConfig.setValue(funcIdSrch + ".dbcp.initSQL", "select pg_backend_pid() as pid");
    	rawConfig.setValue(funcIdSrch + ".dbcp.noReuse", "0");

		XCConnectConfig configAdp = rawConfig.build(paramMap);

    	//接続プール生成
		XCConnectionPool pool = new XCConnectionPool(null, configAdp, "POOLTEST", funcIdSrch, XCEnumConnectionType.TYPE_HIGH);

		configAdp.getIntValue(funcIdSrch + ".dbcp.maxAge");

		XCConnection[] list        = null;
		XCConnection conn1   = null;
		XCConnection conn2   = null;
		XCConnection conn3   = null;
		XCConnection conn4   = null;
		XCConnection conn5   = null;

		//最終更新時刻が新しい順
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 100);
			list[1].setLastUpdate(nowWrapper - 200);
			list[2].setLastUpdate(nowWrapper - 300);
			list[3].setLastUpdate(nowWrapper - 400);
			list[4].setLastUpdate(nowWrapper - 500);
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//逆取り
			Assertions.assertArrayEquals(new XCConnection[] {conn5, conn4, conn3, conn2, conn1}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//最終更新時刻が古い順
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 500);
			list[1].setLastUpdate(nowWrapper - 400);
			list[2].setLastUpdate(nowWrapper - 300);
			list[3].setLastUpdate(nowWrapper - 200);
			list[4].setLastUpdate(nowWrapper - 100);
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//正取り
			Assertions.assertArrayEquals(new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//最終更新時刻がすべて同じ
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 100);
			list[1].setLastUpdate(nowWrapper - 100);
			list[2].setLastUpdate(nowWrapper - 100);
			list[3].setLastUpdate(nowWrapper - 100);
			list[4].setLastUpdate(nowWrapper - 100);
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//配列順取り
			Assertions.assertArrayEquals(new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//同じ時刻で使用回数が昇順
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 100);
			list[1].setLastUpdate(nowWrapper - 100);
			list[2].setLastUpdate(nowWrapper - 100);
			list[3].setLastUpdate(nowWrapper - 100);
			list[4].setLastUpdate(nowWrapper - 100);
	
			//それぞれ反映
			list[0].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[2].incUseCount();
			list[2].incUseCount();
			list[2].incUseCount();
			list[3].incUseCount();
			list[3].incUseCount();
			list[3].incUseCount();
			list[3].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//配列順取り
			Assertions.assertArrayEquals(new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//新しい時刻ほど使用回数が多い
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 100);
			list[1].setLastUpdate(nowWrapper - 200);
			list[2].setLastUpdate(nowWrapper - 300);
			list[3].setLastUpdate(nowWrapper - 400);
			list[4].setLastUpdate(nowWrapper - 500);
	
			//それぞれ反映
			list[0].incUseCount();
			list[0].incUseCount();
			list[0].incUseCount();
			list[0].incUseCount();
			list[0].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[2].incUseCount();
			list[2].incUseCount();
			list[2].incUseCount();
			list[3].incUseCount();
			list[3].incUseCount();
			list[4].incUseCount();
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//逆取り
			Assertions.assertArrayEquals(new XCConnection[] {conn5, conn4, conn3, conn2, conn1}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//同じ時刻で同じ使用回数
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			//同い時間
			list[0].setLastUpdate(nowWrapper);
			list[1].setLastUpdate(nowWrapper);
			list[2].setLastUpdate(nowWrapper);
			list[3].setLastUpdate(nowWrapper);
			list[4].setLastUpdate(nowWrapper);
	
			//それぞれ反映
			list[0].incUseCount();
			list[1].incUseCount();
			list[2].incUseCount();
			list[3].incUseCount();
			list[4].incUseCount();
	
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//正取り
			Assertions.assertArrayEquals(new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//時刻差が大きく使用回数がばらばら
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 1000);
			list[1].setLastUpdate(nowWrapper - 2000);
			list[2].setLastUpdate(nowWrapper - 3000);
			list[3].setLastUpdate(nowWrapper - 4000);
			list[4].setLastUpdate(nowWrapper - 5000);
	
			//それぞれ反映
			list[0].incUseCount();
			list[0].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[2].incUseCount();
			list[3].incUseCount();
			list[4].incUseCount();
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			Assertions.assertArrayEquals(new XCConnection[] {conn4, conn5, conn3, conn2, conn1}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//時刻差が大きく使用回数が別の並び
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 1000);
			list[1].setLastUpdate(nowWrapper - 2000);
			list[2].setLastUpdate(nowWrapper - 3000);
			list[3].setLastUpdate(nowWrapper - 4000);
			list[4].setLastUpdate(nowWrapper - 5000);
	
			//それぞれ反映
			list[0].incUseCount();
			list[0].incUseCount();
			list[1].incUseCount();
			list[2].incUseCount();
			list[2].incUseCount();
			list[3].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			Assertions.assertArrayEquals(new XCConnection[] {conn4, conn2, conn3, conn1, conn5}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		System.out.println("XXXX");
	}


	@Test
	@DisplayName("15.threadProcessメソッドのテスト<maxTotal:5 maxIdle:3>(release時に接続からmaxAge経過しているコネクションを削減させる)")
	void test195() throws XCDBException {
		var buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");
		rawConfig.setValue("low.dbcp.maxIdle", "2");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL",
				"select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		
		var config = rawConfig.build(buildParamMap);
		var pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST",pre, XCEnumConnectionType.TYPE_HIGH);

		// テスト用に同じ設定値を取得する。
		config.getIntValue(pre + ".dbcp.maxAge");

		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;

		//-----------------------------------------------
		// 接続を５件生成し全て貸出状態にする。
		//-----------------------------------------------
		try {
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			conn2 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			conn4 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		//---------------------------------------------------
		// 接続を5件生成しthreadProcess()を実行し状態をチェックする。
		//---------------------------------------------------
		try {
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5,
					"ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// 作成日を操作する。
			conn1.setCreateDate(System.currentTimeMillis() - 500);
			conn2.setCreateDate(System.currentTimeMillis() - 400);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 200);
			conn5.setCreateDate(System.currentTimeMillis() - 100);
			Thread.sleep(100);

			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			conn5.setError();
			conn4.setError();
			Thread.sleep(100);
			
			
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] { conn1, conn2, conn3, conn4, conn5 }, "定義エラー");
			
			connectionPool.threadProcess();
			
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0,
					"ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn2,conn3}, "");

		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		connectionPool.releaseAll();

		//-----------------------------------------------
		// 接続を５件生成し全て貸出状態にする。
		//-----------------------------------------------
		try {
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			conn2 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			conn4 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		//---------------------------------------------------
		// 接続を5件生成しthreadProcess()を実行し状態をチェックする。
		//---------------------------------------------------
		try {
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5,
					"ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// 作成日を操作する。
			conn1.setCreateDate(System.currentTimeMillis() - 100);
			conn2.setCreateDate(System.currentTimeMillis() - 200);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 400);
			conn5.setCreateDate(System.currentTimeMillis() - 500);

			Thread.sleep(100);

			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			conn5.setError();
			conn4.setError();
			Thread.sleep(100);
			
			
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] { conn1, conn2, conn3, conn4, conn5 }, "定義エラー");
			
			connectionPool.threadProcess();
			
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0,
					"ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn1,conn2}, "");

		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		connectionPool.releaseAll();

		//-----------------------------------------------
		// 接続を５件生成し全て貸出状態にする。
		//-----------------------------------------------
		try {
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			conn2 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			conn4 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		//---------------------------------------------------
		// 接続を5件生成しthreadProcess()を実行し状態をチェックする。
		//---------------------------------------------------
		try {
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5,
					"ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// 作成日を操作する。
			conn1.setCreateDate(System.currentTimeMillis() - 400);
			conn2.setCreateDate(System.currentTimeMillis() - 200);
			conn3.setCreateDate(System.currentTimeMillis() - 100);
			conn4.setCreateDate(System.currentTimeMillis() - 300);
			conn5.setCreateDate(System.currentTimeMillis() - 500);

			Thread.sleep(100);

			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			conn3.setError();
			conn1.setError();
			Thread.sleep(100);
			
			connectionPool.threadProcess();
			
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0,
					"ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn2,conn4}, "");

		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		connectionPool.releaseAll();

		//-----------------------------------------------
		// 接続を５件生成し全て貸出状態にする。
		//-----------------------------------------------
		try {
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn2 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn4 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		//---------------------------------------------------
		// 接続を5件生成しthreadProcess()を実行し状態をチェックする。
		//---------------------------------------------------
		try {
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5,
					"ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// 作成日を操作する。
			conn1.setCreateDate(System.currentTimeMillis() - 500);
			conn2.setCreateDate(System.currentTimeMillis() - 400);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 200);
			conn5.setCreateDate(System.currentTimeMillis() - 100);

			Thread.sleep(100);

			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			conn3.setRemove();
			conn4.setRemove();
			conn5.setError();

			Thread.sleep(100);
			
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] { conn1, conn2, conn3, conn4, conn5 }, "");
			
			connectionPool.threadProcess();
			
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0,
					"ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn1,conn2}, "");

		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		connectionPool.releaseAll();

		//-----------------------------------------------
		// 接続を５件生成し全て貸出状態にする。
		//-----------------------------------------------
		try {
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn2 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn4 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		//---------------------------------------------------
		// 接続を5件生成しthreadProcess()を実行し状態をチェックする。
		//---------------------------------------------------
		try {
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5,
					"ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// 作成日を操作する。
			conn1.setCreateDate(System.currentTimeMillis() - 500);
			conn2.setCreateDate(System.currentTimeMillis() - 400);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 200);
			conn5.setCreateDate(System.currentTimeMillis() - 100);

			Thread.sleep(100);

			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			conn1.setRemove();
			conn2.setError();
			conn3.setRemove();
			conn4.setError();
			conn5.setError();

			Thread.sleep(100);
			
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] { conn1, conn2, conn3, conn4, conn5 }, "");
			
			connectionPool.threadProcess();
			
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0,
					"ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {}, "");

		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		connectionPool.releaseAll();

		System.out.println("XXXX");

		
	}


  @Test
  @DisplayName("30.マルチスレッドで再利用しない場合のデータ破壊が起きないかのテスト(threadProcess&createConnection)/getConnection")
  void test30() throws XCDBException {
    final XCDBParameter buildParamMap = new XCDBParameter();
    buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
    buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
    this.rawConfig.setValue("low.dbcp.maxTotal", "5");
    this.rawConfig.setValue("low.dbcp.minIdle", "2");
    this.rawConfig.setValue("low.dbcp.maxIdle", "3");
    this.rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "1000");
    this.rawConfig.setValue("low.dbcp.maxAge", "2000");
    this.rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
    this.rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
    this.rawConfig.setValue("low.dbcp.noReuse", "0");
    final XCConnectConfig config = this.rawConfig.build(buildParamMap);

    final String pre = "low";
    final XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    final Thread t = new Thread() {
      XCConnectionPool connectionPool = null;
      ReentrantReadWriteLock rwLock = null;

      public Thread init(final XCConnectionPool connectionPool, final ReentrantReadWriteLock lock) {
        this.connectionPool = connectionPool;
        this.rwLock = lock;
        return this;
      }

      @Override
      public void run() {
        while (true) {
          try {
            this.connectionPool.createConnection();
            Assertions.assertEquals(this.connectionPool.getConnectArraySize() <= 5, true, "配列に5件以上入っているエラー");
            final int[] result = this.connectionPool.threadProcess();
            Assertions.assertEquals(result[0] <= 5, true, "配列に5件以上入っているエラー");
            Thread.sleep(5);
          } catch (final Exception ex) {
            ex.printStackTrace();
            Assertions.fail("予期せぬエラー");
          }
        }
      }
    }.init(connectionPool, lock);
    t.start();

    Thread t1 = null;
    Thread t2 = null;
    Thread t3 = null;
    Thread t4 = null;
    Thread t5 = null;
    Thread t6 = null;
    Thread t7 = null;
    Thread t8 = null;

    for (int i = 0; i < 8; i++) {
      final Thread th = new Thread() {
        XCConnectionPool connectionPool = null;
        ReentrantReadWriteLock rwLock = null;
        public long count = 0;
        public long maxWait = 0;
        public long minWait = 0;

        public Thread init(final XCConnectionPool connectionPool, final ReentrantReadWriteLock lock) {
          this.connectionPool = connectionPool;
          this.rwLock = lock;
          return this;
        }

        @Override
        public void run() {
          // Workers can only proceed while the test body has released the write lock
          final ReentrantReadWriteLock.ReadLock readLock = this.rwLock.readLock();
          while (true) {
            try {
              readLock.lock();
              final long t1 = System.currentTimeMillis();
              final XCConnection conn1 = this.connectionPool.getXCConnection(3000);
              final long t2 = System.currentTimeMillis();
              if (this.minWait == 0) {
                this.minWait = t2 - t1;
              }
              this.maxWait = Math.max(this.maxWait, t2 - t1);
              this.minWait = Math.min(this.minWait, t2 - t1);
              Thread.sleep(5);
              this.count++;
              this.connectionPool.releaseXCConnection(conn1);
              Thread.sleep(5);
            } catch (final XCDBException ex) {
              if (!"ERR-CPL-9999".equals(ex.getErrorCd())) {
                ex.printStackTrace();
                Assertions.fail("予期せぬエラー");
              }
            } catch (final Exception ex) {
              ex.printStackTrace();
              Assertions.fail("予期せぬエラー");
            } finally {
              readLock.unlock();
            }
          }
        }

        @Override
        public String toString() {
          return new StringBuilder("{\"cnt\":").append(this.count).append(",\"minWait\":").append(this.minWait).append(",\"maxWait\":").append(this.maxWait)
              .append("}").toString();
        }
      }.init(connectionPool, lock);
      if (i == 0) {
        t1 = th;
      }
      if (i == 1) {
        t2 = th;
      }
      if (i == 2) {
        t3 = th;
      }
      if (i == 3) {
        t4 = th;
      }
      if (i == 4) {
        t5 = th;
      }
      if (i == 5) {
        t6 = th;
      }
      if (i == 6) {
        t7 = th;
      }
      if (i == 7) {
        t8 = th;
      }
    }

    try {
      final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
      writeLock.lock();
      t1.start();
      t2.start();
      t3.start();
      t4.start();
      t5.start();
      t6.start();
      t7.start();
      t8.start();

      for (int i = 0; i < 10; i++) {
        writeLock.unlock();
        System.out.println(new StringBuilder("process wait 10 second[").append(i).append("/10]").toString());
        for (int tc = 0; tc < 10; tc++) {
          Thread.sleep(1000);
          final int hc = connectionPool.getHoldCount();
          final int qc = connectionPool.getQueueLength();
          final int wc = connectionPool.getWaitQueueLength();
          System.out.println(new StringBuilder(String.valueOf(tc)).append(" >  HC:").append(hc).append("  QC:").append(qc).append("  WC:").append(wc).toString());
        }
        System.out.println(new StringBuilder("release wait 3 second[").append(i).append("/10]").toString());
        writeLock.lock();
        for (int tc = 0; tc < 3; tc++) {
          Thread.sleep(1000);
          final int hc = connectionPool.getHoldCount();
          final int qc = connectionPool.getQueueLength();
          final int wc = connectionPool.getWaitQueueLength();
          System.out.println(new StringBuilder(String.valueOf(tc)).append(" >  HC:").append(hc).append("  QC:").append(qc).append("  WC:").append(wc).toString());
        }
        System.out.println("result");
        final Map<String, Object> map1 = convMap(t1.toString());
        final Map<String, Object> map2 = convMap(t2.toString());
        final Map<String, Object> map3 = convMap(t3.toString());
        final Map<String, Object> map4 = convMap(t4.toString());
        final Map<String, Object> map5 = convMap(t5.toString());
        final Map<String, Object> map6 = convMap(t6.toString());
        final Map<String, Object> map7 = convMap(t7.toString());
        final Map<String, Object> map8 = convMap(t8.toString());

        final int cntT1 = (Integer) map1.get("cnt");
        final int cntT2 = (Integer) map2.get("cnt");
        final int cntT3 = (Integer) map3.get("cnt");
        final int cntT4 = (Integer) map4.get("cnt");
        final int cntT5 = (Integer) map5.get("cnt");
        final int cntT6 = (Integer) map6.get("cnt");
        final int cntT7 = (Integer) map7.get("cnt");
        final int cntT8 = (Integer) map8.get("cnt");

        final int minWait1 = (Integer) map1.get("minWait");
        final int minWait2 = (Integer) map2.get("minWait");
        final int minWait3 = (Integer) map3.get("minWait");
        final int minWait4 = (Integer) map4.get("minWait");
        final int minWait5 = (Integer) map5.get("minWait");
        final int minWait6 = (Integer) map6.get("minWait");
        final int minWait7 = (Integer) map7.get("minWait");
        final int minWait8 = (Integer) map8.get("minWait");

        final int maxWait1 = (Integer) map1.get("maxWait");
        final int maxWait2 = (Integer) map2.get("maxWait");
        final int maxWait3 = (Integer) map3.get("maxWait");
        final int maxWait4 = (Integer) map4.get("maxWait");
        final int maxWait5 = (Integer) map5.get("maxWait");
        final int maxWait6 = (Integer) map6.get("maxWait");
        final int maxWait7 = (Integer) map7.get("maxWait");
        final int maxWait8 = (Integer) map8.get("maxWait");

        final int[] minWaits = { minWait1, minWait2, minWait3, minWait4, minWait5, minWait6, minWait7, minWait8 };
        final int[] maxWaits = { maxWait1, maxWait2, maxWait3, maxWait4, maxWait5, maxWait6, maxWait7, maxWait8 };
        int minWait = 0;
        int maxWait = 0;
        for (int j = 0; j < minWaits.length; j++) {
          minWait = Math.max(minWait, minWaits[j]);
        }
        for (int j = 0; j < maxWaits.length; j++) {
          maxWait = Math.max(maxWait, maxWaits[j]);
        }

        int max = Math.max(cntT1, cntT2);
        max = Math.max(max, cntT3);
        max = Math.max(max, cntT4);
        max = Math.max(max, cntT5);
        max = Math.max(max, cntT6);
        max = Math.max(max, cntT7);
        max = Math.max(max, cntT8);

        final int avg = (cntT1 + cntT2 + cntT3 + cntT4 + cntT5 + cntT6 + cntT7 + cntT8) / 8;
        final int limit = (int) (avg * 0.8f);

        System.out.println(new StringBuilder("avg:").append(avg).toString());
        System.out.println(new StringBuilder("minWait:").append(minWait).append(" maxWait:").append(maxWait).toString());
        System.out.println(new StringBuilder("t1:").append(t1).toString());
        System.out.println(new StringBuilder("t2:").append(t2).toString());
        System.out.println(new StringBuilder("t3:").append(t3).toString());
        System.out.println(new StringBuilder("t4:").append(t4).toString());
        System.out.println(new StringBuilder("t5:").append(t5).toString());
        System.out.println(new StringBuilder("t6:").append(t6).toString());
        System.out.println(new StringBuilder("t7:").append(t7).toString());
        System.out.println(new StringBuilder("t8:").append(t8).toString());

        Assertions.assertEquals((avg + limit) >= cntT1 && (avg - limit) <= cntT1, true, new StringBuilder("t1:").append(t1).toString());
        Assertions.assertEquals((avg + limit) >= cntT2 && (avg - limit) <= cntT2, true, new StringBuilder("t2:").append(t2).toString());
        Assertions.assertEquals((avg + limit) >= cntT3 && (avg - limit) <= cntT3, true, new StringBuilder("t3:").append(t3).toString());
        Assertions.assertEquals((avg + limit) >= cntT4 && (avg - limit) <= cntT4, true, new StringBuilder("t4:").append(t4).toString());
        Assertions.assertEquals((avg + limit) >= cntT5 && (avg - limit) <= cntT5, true, new StringBuilder("t5:").append(t5).toString());
        Assertions.assertEquals((avg + limit) >= cntT6 && (avg - limit) <= cntT6, true, new StringBuilder("t6:").append(t6).toString());
        Assertions.assertEquals((avg + limit) >= cntT7 && (avg - limit) <= cntT7, true, new StringBuilder("t7:").append(t7).toString());
        Assertions.assertEquals((avg + limit) >= cntT8 && (avg - limit) <= cntT8, true, new StringBuilder("t8:").append(t8).toString());
      }

    } catch (final Exception e) {
      e.printStackTrace();
      Assertions.fail("");
    }

    connectionPool.releaseAll();
  }


	
	@Test
	@DisplayName("31.マルチスレッドで再利用しない場合のデータ破壊が起きないかのテスト(threadProcess&createConnection)/getConnection")
	/**
	 * 31.マルチスレッドで再利用しない場合のデータ破壊が起きないかのテスト(threadProcess&createConnection)
	 * １．マルチスレッドで共通のコネクションプールを使ってみる
	 * 　　８本のスレッドで、全て同じコネクションプールを使用するようにします
	 * 　　各スレッドでは、リードロックを掛けて、コネクションの取得と開放を繰り返します
	 * ２．コネクションプールでの処理もマルチスレッドで動作させてみる
	 * 　　もう一つ別のスレッドを用意して、createConnection,threadProcessを定期的に呼んでもらう
	 * 　　ライトロックで８本のスレッドを止めた状態で、各スレッドの取得件数と待ち時間を確認する
	 */
	void test31() throws XCDBException {
		//-- パラメータの準備 --//
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		// put params
		{
			// 共通設定
			rawConfig.setValue("low.dbcp.maxTotal"					, "5");		// 最大コネクション数
			rawConfig.setValue("low.dbcp.minIdle"					, "2");		// アイドルコネクションの最小数
			rawConfig.setValue("low.dbcp.maxIdle"					, "3");		// アイドルコネクションの最大数
			rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "1000");	// アイドル状態で削除される時間
			rawConfig.setValue("low.dbcp.maxAge"					, "2000");	// lifetime
			rawConfig.setValue("low.dbcp.validationQuery"			, "select current_timestamp");
			rawConfig.setValue("low.dbcp.initSQL"					, "select pg_backend_pid() as pid");
			rawConfig.setValue("low.dbcp.noReuse"					, "1");
		}
		// ３．DB接続の設定生成
		XCConnectConfig config = rawConfig.build(buildParamMap);
		// ４．コネクションプールの設定生成
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		Thread t = new Thread() {
			XCConnectionPool	connectionPool	= null;
			ReentrantReadWriteLock	rwLock		= null;
			public Thread init(XCConnectionPool connectionPool, ReentrantReadWriteLock _lock) {
				this.connectionPool = connectionPool;
				this.rwLock			= _lock;
				return this;
			}
			@Override
			public void run() {
				XCConnectionPool	connectionPool	= this.connectionPool;
				while(true) {
					try {
						connectionPool.createConnection();
						// コネクション配列の件数確認
						Assertions.assertEquals(connectionPool.getConnectArraySize() <= 5, true, "配列に5件以上入っているエラー");
						int[]	totalReleaseCount = connectionPool.threadProcess();
						Assertions.assertEquals(totalReleaseCount[0] <= 5, true, "配列に5件以上入っているエラー");
						Thread.sleep(5L);
					} catch (Exception ex) {
						ex.printStackTrace();
						Assertions.fail("予期せぬエラー");
					}
				}
			}
		}.init(connectionPool, lock);
		t.start();
		Thread t1 = null;
		Thread t2 = null;
		Thread t3 = null;
		Thread t4 = null;
		Thread t5 = null;
		Thread t6 = null;
		Thread t7 = null;
		Thread t8 = null;
		for (int i = 0; i < 8; i++) {
			Thread th = new Thread() {
				XCConnectionPool	connectionPool	= null;
				ReentrantReadWriteLock	rwLock		= null;
				public long			count			= 0;
				public long			maxWait			= 0;
				public long			minWait			= 0;
				public Thread init(XCConnectionPool connectionPool, ReentrantReadWriteLock _lock) {
					this.connectionPool = connectionPool;
					this.rwLock			= _lock;
					return this;
				}
				@Override
				public void run() {
					XCConnectionPool	connectionPool	= this.connectionPool;
					ReentrantReadWriteLock.ReadLock		readLock		= rwLock.readLock();
					while(true) {
						try {
							readLock.lock();
							long t1 = System.currentTimeMillis();
							XCConnection conn1 = connectionPool.getXCConnection(5000);
							long t2 = System.currentTimeMillis();
							if ( this.minWait == 0L)
								this.minWait = t2 - t1;
							this.maxWait = Math.max(this.maxWait, t2 - t1);
							this.minWait = Math.min(this.minWait, t2 - t1);
							Thread.sleep(5L); // コネクション使用中の処理時間の代わり
							count++;
							connectionPool.releaseXCConnection(conn1);
							Thread.sleep(5L);
						} catch (XCDBException ex) {
							if (!"ERR-CPL-9999".equals(ex.getErrorCode())) {
								ex.printStackTrace();
								Assertions.fail("予期せぬエラー");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Assertions.fail("予期せぬエラー");
						} finally {
							readLock.unlock();
						}
					}
				}
				@Override
				public String toString() {
					StringBuilder sb = new StringBuilder();
					sb.append("{\"cnt\":").append(this.count);
					sb.append(",\"minWait\":").append(this.minWait);
					sb.append(",\"maxWait\":").append(this.maxWait);
					sb.append("}");
					return sb.toString();
				}
			}.init(connectionPool, lock);
			if(i == 0) {
				t1 = th;
			}
			if(i == 1) {
				t2 = th;
			}
			if(i == 2) {
				t3 = th;
			}
			if(i == 3) {
				t4 = th;
			}
			if(i == 4) {
				t5 = th;
			}
			if(i == 5) {
				t6 = th;
			}
			if(i == 6) {
				t7 = th;
			}
			if(i == 7) {
				t8 = th;
			}
		}
		// ６．８本の動作を同時に開始する
		try {
			ReentrantReadWriteLock.WriteLock	writeLock		= lock.writeLock();
			writeLock.lock();
			t1.start();
			t2.start();
			t3.start();
			t4.start();
			t5.start();
			t6.start();
			t7.start();
			t8.start();
			for(int i = 0; i < 10; i++) {
				// ７．確認 １０秒
				writeLock.unlock();
				System.out.println("process wait 10 second[" + i + "/10]");
				for(int tc = 0; tc < 10; tc++) {
					Thread.sleep(1000L);
					int hc = connectionPool.getHoldCount();
					int qc = connectionPool.getQueueLength();
					int wc = connectionPool.getWaitQueueLength();
					System.out.println(tc + " >  HC:" + hc + "  QC:" + qc + "  WC:" + wc);
				}
				// ８．確認 3秒
				System.out.println("release wait 3 second[" + i + "/10]");
				writeLock.lock();
				for(int tc = 0; tc < 3; tc++) {
					Thread.sleep(1000L);
					int hc = connectionPool.getHoldCount();
					int qc = connectionPool.getQueueLength();
					int wc = connectionPool.getWaitQueueLength();
					System.out.println(tc + " >  HC:" + hc + "  QC:" + qc + "  WC:" + wc);
				}
				System.out.println("result");
				Map<String, Object> map1 = convMap(t1.toString());
				Map<String, Object> map2 = convMap(t2.toString());
				Map<String, Object> map3 = convMap(t3.toString());
				Map<String, Object> map4 = convMap(t4.toString());
				Map<String, Object> map5 = convMap(t5.toString());
				Map<String, Object> map6 = convMap(t6.toString());
				Map<String, Object> map7 = convMap(t7.toString());
				Map<String, Object> map8 = convMap(t8.toString());
				int cntT1 = (int) map1.get("cnt");
				int cntT2 = (int) map2.get("cnt");
				int cntT3 = (int) map3.get("cnt");
				int cntT4 = (int) map4.get("cnt");
				int cntT5 = (int) map5.get("cnt");
				int cntT6 = (int) map6.get("cnt");
				int cntT7 = (int) map7.get("cnt");
				int cntT8 = (int) map8.get("cnt");
				// min max
				int minWait1	= (int) map1.get("minWait");
				int minWait2	= (int) map2.get("minWait");
				int minWait3	= (int) map3.get("minWait");
				int minWait4	= (int) map4.get("minWait");
				int minWait5	= (int) map5.get("minWait");
				int minWait6	= (int) map6.get("minWait");
				int minWait7	= (int) map7.get("minWait");
				int minWait8	= (int) map8.get("minWait");
				int maxWait1	= (int) map1.get("maxWait");
				int maxWait2	= (int) map2.get("maxWait");
				int maxWait3	= (int) map3.get("maxWait");
				int maxWait4	= (int) map4.get("maxWait");
				int maxWait5	= (int) map5.get("maxWait");
				int maxWait6	= (int) map6.get("maxWait");
				int maxWait7	= (int) map7.get("maxWait");
				int maxWait8	= (int) map8.get("maxWait");
				int[] minWaits = new int[] {minWait1, minWait2, minWait3, minWait4, minWait5, minWait6, minWait7, minWait8};
				int[] maxWaits = new int[] {maxWait1, maxWait2, maxWait3, maxWait4, maxWait5, maxWait6, maxWait7, maxWait8};
				int minWait = 0;
				int maxWait = 0;
				for(int j = 0; j < minWaits.length; j++) {
					minWait = Math.max(minWait, minWaits[j]);
				}
				for(int j = 0; j < maxWaits.length; j++) {
					maxWait = Math.max(maxWait, maxWaits[j]);
				}
				int max = Math.max(cntT1, cntT2);
				max = Math.max(max, cntT3);
				max = Math.max(max, cntT4);
				max = Math.max(max, cntT5);
				max = Math.max(max, cntT6);
				max = Math.max(max, cntT7);
				max = Math.max(max, cntT8);
				int avg = (cntT1 + cntT2 + cntT3 + cntT4 + cntT5 + cntT6 + cntT7 + cntT8) / 8;
				int limit = (int)(avg * 0.8f);
				System.out.println("avg:" + avg);
				System.out.println("minWait:" + minWait + " maxWait:" + maxWait);
				System.out.println("t1:" + t1);
				System.out.println("t2:" + t2);
				System.out.println("t3:" + t3);
				System.out.println("t4:" + t4);
				System.out.println("t5:" + t5);
				System.out.println("t6:" + t6);
				System.out.println("t7:" + t7);
				System.out.println("t8:" + t8);
				Assertions.assertEquals((avg + limit >= cntT1) && (avg - limit <= cntT1), true, "t1:" + t1);
				Assertions.assertEquals((avg + limit >= cntT2) && (avg - limit <= cntT2), true, "t2:" + t2);
				Assertions.assertEquals((avg + limit >= cntT3) && (avg - limit <= cntT3), true, "t3:" + t3);
				Assertions.assertEquals((avg + limit >= cntT4) && (avg - limit <= cntT4), true, "t4:" + t4);
				Assertions.assertEquals((avg + limit >= cntT5) && (avg - limit <= cntT5), true, "t5:" + t5);
				Assertions.assertEquals((avg + limit >= cntT6) && (avg - limit <= cntT6), true, "t6:" + t6);
				Assertions.assertEquals((avg + limit >= cntT7) && (avg - limit <= cntT7), true, "t7:" + t7);
				Assertions.assertEquals((avg + limit >= cntT8) && (avg - limit <= cntT8), true, "t8:" + t8);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			Assertions.fail("");
		}
		connectionPool.releaseAll();
	}


	private static Map<String, Object> convMap(String str) throws Exception {
		TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {};
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> map = mapper.readValue(str, typeRef);
		return map;
	}
}
