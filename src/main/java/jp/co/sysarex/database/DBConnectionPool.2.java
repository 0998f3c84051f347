package jp.co.sysarex.database;

import jp.co.sysarex.database.exception.XCDBException;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Tests for the database connection pool.
 * Checks connection creation, acquisition, release and timeout behaviour
 * when the pool reuses or does not reuse connections.
 */
class DBConnectionPool {

    //　環境設定クラス
    private XCConnectRawConfig rawConfig = null;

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

}
