/*
 * Integration tests for the database layer. A one-time setup initializes the application and
 * database managers and opens and closes one C1000 transaction. A nested-transaction test checks
 * the connection type seen at each level, then checks that the low connection pool reports no held
 * connection afterwards. An inner DAO builds selects against pg_stat_activity and pg_sleep and
 * runs them through the inherited executeSelectSQL, and apiSelect wraps one such select in a user
 * transaction.
 */
package jp.co.sysarex.database;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.database.dao.ReadOnlyRowSet;
import jp.co.sysarex.database.dao.SQLStringBuffer;
import jp.co.sysarex.database.dao.StatementParameters;
import jp.co.sysarex.database.exception.XCDBException;

import org.junit.Assert;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DBDatabaseManager {


    /**
     * Non-static inner class, so an instance needs an enclosing DBDatabaseManager, as apiSelect
     * has. Each method builds its SQL in a fresh SQLStringBuffer and StatementParameters and hands
     * both to executeSelectSQL.
     */
    public class PgStatDAO extends XCBaseDAO {

        /**
         * pg_stat_activity取得
         * @throws XCDBException
         */
        public ReadOnlyRowSet getPgStatActivity() throws XCDBException {
            SQLStringBuffer  sql = new SQLStringBuffer();
                StatementParameters   param = new StatementParameters();
                ReadOnlyRowSet        table = null;

                try {
                    // SQLの生成
                    sql.add("select\n");
                    sql.add(" a1.*\n");
                    sql.add("from\n");
                    sql.add(" pg_stat_activity  a1\n");

                    // パラメータの設定
                    param.setString("COMPANY_CD"       , "C1000");
                    param.setInt("INT"                 , 1000);
                    param.setLong("LONG"               , 1000L);
                    param.setBigDecimal("BigDecimal"   , new BigDecimal(100.123f));
                    param.setDate("DATE"               , new Date());
                    param.setStringLike("STR_LIKE"     , "ABCD");

                    // SQLの実行
                    table = executeSelectSQL(sql, param);
                } catch (XCDBException e) {
                    // XCDBException passes through unchanged, and any other Exception is wrapped
                    // as ERR_DB_SQL_GERNAL with its cause kept, so callers only have to handle
                    // XCDBException.
                    throw e;
                } catch (Exception ex) {
                    throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex);
                }
                return table;
        }

        /**
         * pg_stat_activity取得(例外発生用)
         * @throws XCDBException
         */
        public ReadOnlyRowSet errorPgStatActivity() throws XCDBException {
            // Same flow as getPgStatActivity, so the database's rejection of the select reaches
            // the caller as an XCDBException, either directly or through the wrapping below.
            SQLStringBuffer  sql = new SQLStringBuffer();
                StatementParameters   param = new StatementParameters();
                ReadOnlyRowSet        table = null;

                try {
                    // SQLの生成
                    sql.add("select\n");
                    // ★存在しない列asdfgでエラーを発生させる
                    sql.add(" a1.asdfg\n");
                    sql.add("from\n");
                    sql.add(" pg_stat_activity  a1\n");

                    // パラメータの設定
                    param.setString("COMPANY_CD"       , "C1000");
                    param.setInt("INT"                 , 1000);
                    param.setLong("LONG"               , 1000L);
                    param.setBigDecimal("BigDecimal"   , new BigDecimal("100.123"));
                    param.setDate("DATE"               , new Date());
                    param.setTimestamp("TIMESTAMP"     , new Timestamp(new Date().getTime()));
                    param.setStringLike("STR_LIKE"     , "ABCD");

                    // SQLの実行
                    table = executeSelectSQL(sql, param);
                } catch (XCDBException e) {
                    throw e;
                } catch (Exception ex) {
                    throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex);
                }
                return table;
        }

        /**
         * pg_sleep API
         * @param waitSec
         * @throws XCDBException
         */
        public void pgSleep(int waitSec) throws XCDBException {
            // The {:WAIT} marker names the WAIT parameter set below, so the server sleeps for
            // waitSec seconds. The result set is discarded.
            SQLStringBuffer  sql = new SQLStringBuffer();
            StatementParameters   param = new StatementParameters();

              try {
                // SQLの生成
                sql.add("select pg_sleep({:WAIT});");

                // パラメータの設定
                param.setInt("WAIT"    , waitSec);

                // SQLの実行
                executeSelectSQL(sql, param);
              } catch (XCDBException e) {
                throw e;
              } catch (Exception ex) {
                  throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex);
              }
        }
    }

    /**
     * Runs one pg_stat_activity select inside a user transaction opened with timeout 30000 and
     * prints the row count. With rollBackFlag true it throws before commit, so try-with-resources
     * closes the transaction uncommitted.
     */
    void apiSelect(XCDBParameter params, boolean rollBackFlag) throws XCDBException {
        try(XCTransaction trx1 = XCDatabaseManager.getUserTransaction(params, 30000)){
            trx1.begin();
            PgStatDAO dao = new PgStatDAO();
            ReadOnlyRowSet table = dao.getPgStatActivity();
            System.out.println("result1:" + trx1 + "=" + table.getMaxRows());
            if (rollBackFlag) {
                throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SELECT, "APISELECT_ERROR");
            }
            trx1.commit();
        } catch (Exception ex) {
            // 意図的に発生させた例外はスタックトレースを出力しない
            if (!"APISELECT_ERROR".equals(ex.getMessage())){
                ex.printStackTrace();
            }
            // Every failure, including the deliberate one, is rethrown as a new ERR_DB_SQL_GERNAL
            // without the original as cause.
            throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL);
        }
    }

    /**
     * Runs once before all tests. It initializes XCAppManager with the working directory's
     * absolute path, then XCDatabaseManager, then opens and closes one C1000 transaction. A
     * failure here is only printed, so the tests still run.
     */
    @BeforeAll
    static void before() {
        System.out.println("init");
        File file = new File(".");
        XCAppManager.init(file.getAbsolutePath(), "");
        XCDatabaseManager.init();
        String dbName = "C1000";
        XCDBParameter dbParams = XCDBParameter.getParameter(dbName);

        try (XCTransaction trx1 = XCDatabaseManager.getUserTransaction(dbParams, 1000)) {
            // コネクションを一度取得して解放する
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @AfterEach
    void after() {
        System.out.println("after");
    }

    /**
     * 入れ子トランザクション
     */
    @Test
    @DisplayName("13.トランザクション入り乱れテスト")
    void test13() {
        // Nests three transactions on C1000: a user one, an explicitly TYPE_HIGH one, then a user
        // one again. After each begin, the no-argument getUserTransaction() is expected to return
        // the transaction just begun, so each assertion checks the innermost level. Commits run
        // inner to outer.
        System.out.println("13.トランザクション入り乱れテスト");
        String dbName = "C1000";
        XCDBParameter dbParams = XCDBParameter.getParameter(dbName);
        try(XCTransaction trx1 = XCDatabaseManager.getUserTransaction(dbParams, 1000)) {
            // トランザクション内のコネクションの状態確認
            trx1.begin(2);
            XCTransaction tx1 = XCDatabaseManager.getUserTransaction();
            System.out.println("trx1:" + tx1);
            // Assertion failures are Errors, not Exceptions, so they pass through the catch blocks
            // here, and try-with-resources still closes every open level.
            Assertions.assertEquals(tx1.getConnectionType() == XCEnumConnectionType.TYPE_LOW, true,"");

            try(XCTransaction trx2 = XCDatabaseManager.getTransaction(dbParams, XCEnumConnectionType.TYPE_HIGH, 1000)) {
                trx2.begin(2);
                XCTransaction tx2 = XCDatabaseManager.getUserTransaction();
                System.out.println("trx2:" + tx2);
                Assertions.assertEquals(tx2.getConnectionType() == XCEnumConnectionType.TYPE_HIGH, true,"");

                try(XCTransaction trx3 = XCDatabaseManager.getUserTransaction(dbParams, 1000)){
                    trx3.begin(2);
                    XCTransaction tx3 = XCDatabaseManager.getUserTransaction();
                    System.out.println("trx3:" + tx3);
                    Assertions.assertEquals(tx3.getConnectionType() == XCEnumConnectionType.TYPE_LOW, true,"");

                    trx3.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Assert.fail("06-02.予期せぬEXCEPTIONが発生しました。");
                }
                trx2.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
                Assert.fail("06-02.予期せぬEXCEPTIONが発生しました。");
            }
            trx1.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            Assert.fail("06-02.予期せぬEXCEPTIONが発生しました。");
        }
        // 低コネクションプールの取得
        int[] results2 = XCDatabaseManager.getLowConnectionPool(dbName).getStateCount();
        // Runs after all three levels are closed. Per the failure message, a nonzero first count
        // in the low pool means a connection was not returned. The high pool is not checked.
        if (results2[0] != 0) {
            Assert.fail("06-01.コネクションが解放されていません。");
        }
    }

    /**
     * C1000/C2000混在
     */
    @Test
    @DisplayName("11.C1000/C2000混在")
    void test11() {
    }

    /**
     * C1000/C2000混在のランダムテスト
     */
    @Test
    @DisplayName("12.C1000/C2000混在のランダムテスト")
    void test12() {
    }

    @Test
    @DisplayName("09.DB停止後の復旧")
    void test09() {
    }

    @Test
    @DisplayName("10.ネットワーク切断後の復旧")
    void test10() {
    }

}
