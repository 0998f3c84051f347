/*
 * Exercises the connection pool against a database: each test sets dbcp values under the prefix
 * low in rawConfig, which comes from the parent class, builds a config, creates a pool and drives
 * createConnection, getXCConnection, releaseXCConnection and validationConnection while reading
 * the state counters. Indexes 0, 1 and 2 of getStateCount hold the ACTIVE, IDLE and REMOVE counts,
 * as the assertion messages show. The tests expect isCreateConnection to be true while idle
 * connections are below minIdle and the pool is below maxTotal. Each test ends with releaseAll,
 * and the SQL used is PostgreSQL's.
 */
package jp.co.sysarex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.sql.SQLException;
import java.sql.Statement;

import jp.co.sysarex.database.exception.XCDBException;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * XCConnectionPoolのテストクラス.
 **/
class DBConnectionPool extends DBConnectionPoolSetup {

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
		// Every test builds its config with the same database name and company code, so only the
		// dbcp values differ between tests.
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		// These keys carry the prefix low, matching the pre argument later given to the pool.
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");

		// build applies the parameters to rawConfig, so the maxTotal and minIdle just set take
		// effect in this config.
		config = rawConfig.build(buildParamMap);
		String pre = "low";
		// null is passed as the first argument, POOLTEST as the label and low as the prefix that
		// selects the dbcp settings above; TYPE_HIGH is the connection type used in every test.
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		// Nothing created yet: 0 idle is below minIdle 2, so another connection is wanted.
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/2の状態でtrueでないエラー");
		// createConnection adds an idle connection, so the next check sees 1 idle.
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が1/2の状態でtrueでないエラー");
		connectionPool.createConnection();
		// Two idle connections reach minIdle 2, so no more are wanted even though maxTotal 5 still
		// has room.
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "IDLE数が2/2の状態でfalseでないエラー");
		try {
			// Taking both idle connections moves them to active, dropping idle back to 0.
			connectionPool.getXCConnection(10000);
			connectionPool.getXCConnection(10000);
		} catch (XCDBException e) {
			e.printStackTrace();
			Assertions.fail("getXCConnectionでのエラー");
		}
		// Now 2 active and 0 idle: the total of 2 is below 5 and idle is below 2, so true again.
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
		// After this create the pool holds 4 active and 1 idle, 5 in all, which equals maxTotal,
		// so false although idle is still under minIdle.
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

		// maxTotal 3 and minIdle 1: each cycle creates one idle connection, which alone meets
		// minIdle.
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/1の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), false, "IDLE数が1/1の状態でfalseでないエラー");
		try {
			// Each take turns the single idle connection active.
			connectionPool.getXCConnection(10000);
		} catch (XCDBException e) {
			e.printStackTrace();
			Assertions.fail("getXCConnectionでのエラー");
		}
		// The take leaves 1 active and 0 idle; room remains under 3, so true.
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
		// All three connections are active and the pool is full, so false although idle is 0.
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

		// maxTotal 2 and minIdle 2: both limits are reached by the same second connection.
		rawConfig.setValue("low.dbcp.maxTotal", "2");
		rawConfig.setValue("low.dbcp.minIdle", "2");

		config = rawConfig.build(buildParamMap);
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/2の状態でtrueでないエラー");
		connectionPool.createConnection();
		// After one create there is still 1 idle, below 2, and room for one more, so true.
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
		// Both connections are active; idle is 0 but the pool is at maxTotal, so false.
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
		// minIdle 3 is above maxTotal 2, so the pool cap wins and the minIdle target is never
		// reached.
		rawConfig.setValue("low.dbcp.minIdle", "3");

		config = rawConfig.build(buildParamMap);
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		// 0 idle is below 3 and the pool is empty, so a connection is wanted.
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が0/3の状態でtrueでないエラー");
		connectionPool.createConnection();
		Assertions.assertEquals(connectionPool.isCreateConnection(), true, "IDLE数が1/3の状態でfalseでないエラー");
		connectionPool.createConnection();
		// Idle is 2, still below 3, yet false because the two connections already fill maxTotal.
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
		// minIdle equal to maxTotal asks for a full pool of three idle connections.
		rawConfig.setValue("low.dbcp.minIdle", "3");

		config = rawConfig.build(buildParamMap);
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		try {
			// All three calls should create a connection; any exception fails the test.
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
		// The pool is built without error; the failure only appears at createConnection.
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre,
				XCEnumConnectionType.TYPE_HIGH);

		try {
			// The failure must surface as XCDBException; reaching the next line means a connection
			// was made.
			connectionPool.createConnection();
			Assertions.fail("DBに接続できない状態でXCTrxCreateConnectionExceptionがExceptionを返さない");
		} catch (XCDBException e) {
		}

		// A failed create must not leave an entry behind, so the array stays at 0.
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
        // noReuse 0 lets released connections go back to idle, and maxTotal and minIdle of 3 give
        // three idle connections up front.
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

        // All three created connections are held by the pool and all start idle.
        Assertions.assertEquals(connectionPool.getConnectArraySize(), 3, "createConnectionで3件データ作成時に3件以外が配列に入っているエラー");
        Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが3件以外のエラー");
        Assertions.assertEquals(connectionPool.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");


        XCConnection conn1 = null;
        XCConnection conn2 = null;
        XCConnection conn3 = null;
        int timeout = 1000;

        try {

            // Each take moves one connection from idle to active: active/idle go 1/2, then 2/1,
            // then 3/0.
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

            // Releasing reverses the counts step by step until all three are idle again, the state
            // the pool started in.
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
        // Same three-connection setup as test07; here all three are taken so a fourth request has
        // to wait.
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

            // The three takes use up the pool, leaving ACTIVE 3 and IDLE 0 for the timeout check
            // below.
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

            // No idle connection and no room to grow, so this call waits out the 1000 ms and then
            // throws XCDBException.
            connectionPool.getXCConnection(timeout);
            Assertions.fail("maxTotalを超えてコネクションが取得できたエラー");

        } catch (XCDBException e) { // タイムアウト

            dtm2 = System.currentTimeMillis();

        } catch (Exception e) {

            e.printStackTrace();
            Assertions.fail("予期せぬエラー");
        }

        // The elapsed time must be strictly above the timeout, so an early failure does not pass
        // as a timeout.
        if((dtm2 - dtm1) <= timeout) {
            Assertions.fail("タイムアウト時間以下でタイムアウトが発生");
        }


        // 割り込み時の処理
        dtm1 = System.currentTimeMillis();
        dtm2 = System.currentTimeMillis();


        try {
            // The anonymous thread keeps the thread to interrupt; init returns the same object so
            // it can be chained on the constructor expression.
            Thread t = new Thread() {

                private Thread current = null;

                public Thread init(Thread current) {
                    this.current = current;
                    return this;
                }

                @Override
                public void run() {

                    try {
                        // Waits one second before interrupting, which is why the elapsed-time
                        // check below expects more than 1000 ms.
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

        // Same bound as above: the one-second delay must have passed before the exception.
        if((dtm2 - dtm1) <= 1000L) {
            Assertions.fail("タイムアウト時間以下でタイムアウトが発生");
        }

        // Ends with three connections still active.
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
        // noReuse 1: released connections are not returned to idle but counted under REMOVE.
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

        // The pool starts with three idle connections as in test07.
        Assertions.assertEquals(connectionPool.getConnectArraySize(), 3, "createConnectionで3件データ作成時に3件以外が配列に入っているエラー");
        Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが3件以外のエラー");
        Assertions.assertEquals(connectionPool.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");


        XCConnection conn1 = null;
        XCConnection conn2 = null;
        XCConnection conn3 = null;
        int timeout = 1000;

        try {

            // Taking works the same as with reuse; the difference appears only on release.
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
            // ACTIVE stays at 3 after the release while REMOVE rises by one, so the released
            // connection is not counted as idle.
            Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
            Assertions.assertEquals(connectionPool.getStateCount()[2], 1, "REMOVEコネクションが1件以外のエラー");

            // Each further release adds one to REMOVE while ACTIVE and IDLE stay at 3 and 0.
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
            // ACTIVE 3 fills maxTotal 3 even though every connection has been released, so
            // isCreateConnection is false and createConnection adds nothing, leaving the size at
            // 3.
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
		// The same three-connection pool as test07, now with a validation query.
		rawConfig.setValue("low.dbcp.minIdle", "3");
		// The query validationConnection relies on, as the last part of this test shows by
		// replacing it with one on a non-existent table.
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

		// Right after creation all three connections are idle.
		Assertions.assertEquals(cp.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー"); //ACTIVE
		Assertions.assertEquals(cp.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー"); //IDLE

		XCConnection co1 = null;
		XCConnection co2 = null;
		XCConnection co3 = null;
		try {
			// All three are taken so each can be put into a different state below.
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
			// Waits 100 ms so the expire value read after validation must be strictly larger than
			// the one read before.
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		long expr = co1.getExpire();
		// Validation of a healthy active connection must push its expire time forward.
		cp.validationConnection(co1);
		long expre1 = co1.getExpire();
		if(expr >= expre1) {
			Assertions.fail("validationConnection後に有効期限の更新が異常");
		}

		//isRemove時のisError accessTime確認
		co1.setRemove();
		// After setRemove, validationConnection must leave lastUpdate as it was and must not flag
		// an error; the 100 ms pause would make any update visible.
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
			// Closing the connection first makes validation flag it as an error.
			co2.close();
			cp.validationConnection(co2);
			Assertions.assertEquals(co2.isError(), true, "CLOSE時にvalidationConnectionした場合isErrorがtrueでないエラー");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		//異常SQLでコネクションをエラー状態にする
		try {
			// Autocommit off keeps the failed insert's transaction open; PostgreSQL then rejects
			// every further statement in it until rollback, so the select below must fail too.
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
		// validationConnection must mark the connection stuck in the aborted transaction as an
		// error.
		Assertions.assertEquals(co3.isError(), true, "エラー状態のコネクションでisErrorがtrueでないエラー");

		// Releases this pool before a new one is built from the changed query.
		cp.releaseAll();

		//-------------------------------------
		//validationQueryエラーの場合
		//-------------------------------------
		rawConfig.setValue("low.dbcp.validationQuery", "select 123456789 from sdjaskldjklasjdklasjl");
		// Only the validation query changes; rawConfig still holds the sizes set above, so three
		// connections are created again.
		config = rawConfig.build(paramMap);
		cp = new XCConnectionPool(null, config, "POOLTEST", "low", XCEnumConnectionType.TYPE_HIGH);

		try {
			// Creating and taking connections still succeed with the bad query; only validation
			// fails.
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}
		try {
			// All three are taken so co1 is active when validated.
			co1 = cp.getXCConnection(1000);
			co2 = cp.getXCConnection(1000);
			co3 = cp.getXCConnection(1000);
		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		// With a query against a missing table, validation flags even a healthy connection as an
		// error.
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
		// maxIdle 3 allows more idle connections than minIdle asks for; no check here reaches it.
		rawConfig.setValue("low.dbcp.maxIdle", "3");
		// Eviction interval, idle age, maxAge and initSQL are set, but the assertions here only
		// follow minIdle 2 and maxTotal 5.
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		XCConnectConfig config = rawConfig.build(paramMap);
		// A fresh pool starts empty, so the counts below start from zero.
		XCConnectionPool cp = new XCConnectionPool(null, config, "POOLTEST", "low", XCEnumConnectionType.TYPE_HIGH);

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
			// createConnection only adds while idle is below minIdle, so three calls leave 2: the
			// third finds 2 idle and does nothing.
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
			// Taking the two idle connections leaves 2 active and 0 idle.
			co1 = cp.getXCConnection(1000);
			co2 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー"); //IDLE

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		try {
			// With nothing idle, this request times out after 100 ms even though the pool is under
			// maxTotal, so getXCConnection does not grow the pool itself; co3 stays null.
			co3 = cp.getXCConnection(100);
			Assertions.fail("IDLEコネクションが無い状態でgetXCConnectionがタイムアウトしない。");
		} catch (XCDBException e) {
		}

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
			// With 2 active and 0 idle, the calls add two idle connections, reaching 4 in total;
			// the third call already sees minIdle met.
			Assertions.assertEquals(cp.getConnectArraySize(), 4,
					"Activeが2件ある状態でminIdle:2の場合createConnectionを3回実行で配列に4件以外がに入っているエラー");

			Assertions.assertEquals(cp.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー"); //IDLE
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}

		try {
			// The two connections just created are taken, so all four are active.
			co3 = cp.getXCConnection(1000);
			co4 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー"); //IDLE
		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}

		try {
			// Same as before: 4 active and 0 idle, so the short request times out.
			co3 = cp.getXCConnection(100);
			Assertions.fail("IDLEコネクションが無い状態でgetXCConnectionがタイムアウトしない。");
		} catch (XCDBException e) {
		}

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
			// Only one more connection fits under maxTotal 5, so the calls end with 4 active and 1
			// idle even though idle stays below minIdle.
			Assertions.assertEquals(cp.getConnectArraySize(), 5,
					"Activeが4件ある状態でminIdle:2の場合createConnectionを3回実行で配列に4件以外がに入っているエラー");

			Assertions.assertEquals(cp.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー"); //IDLE
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}
		// releaseAll ends the test with four connections still active and one idle in the pool.
		cp.releaseAll();

		System.out.println("XXXX");
	}
}
