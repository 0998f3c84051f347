/*
 * JUnit 5 tests that check how XCConnection tracks savepoints against a local PostgreSQL test
 * database. A one-time setup rebuilds table tst_xcconn_tbl with ten rows. Before each test a fresh
 * connection is opened with auto-commit off, and after each test it is committed and closed. Each
 * test inserts rows under savepoints, then checks the row count and getSavepointList after
 * rollback, rollback to a savepoint, clearSavepoint or commit. Every test has to leave exactly ten
 * rows, because the final commit persists whatever remains and later tests assume that baseline.
 */
package jp.co.sysarex.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DBConnection {

    /**
     * Replaced in every beforeXCConnection call and closed in afterXCConnection, so it is only
     * shared by the steps of a single test.
     */
    private XCConnection xcconn = null;

    @BeforeAll
    static void initXCConnection() {
        // This static setup cannot use the instance field, so it builds its own connection. If
        // opening it fails, Assertions.fail throws, so the null value is never used below.
        XCConnection connection = null;

        try {
            // テストDB用情報
            String driver = "org.postgresql.Driver";
            String url = "jdbc:postgresql://127.0.0.1:5432/C1000";
            String user ="C1000";
            String password = DigestUtils.sha256Hex("C1000");

            // JDBCドライバの登録
            Class.forName(driver);

            // データベース接続
            Connection conn = DriverManager.getConnection(url, user, password);

			HashMap<String,String> initMap = new HashMap<>();
			
            // XCconnectionの生成
			connection = new XCConnection(null,null,conn,initMap, XCEnumConnectionType.TYPE_HIGH);
			
        } catch (Exception ex) {
            Assertions.fail("JDBCが有効でありません。");
        }

        // テーブル削除
        try (Statement stmt = connection.createStatement()) {
            String sql = "drop table tst_xcconn_tbl;";
            stmt.executeQuery(sql);
            connection.commit();
        } catch (SQLException ignore) {
        }
        
        // テーブル作成
        try {
        	Statement stmt = connection.createStatement();
            String sql = "create table tst_xcconn_tbl(id integer,name varchar(100));";
            stmt.executeUpdate(sql);
            stmt.close();
            // データ登録
            for(int i=0; i<10; i++) {
                stmt = connection.createStatement();
                sql = new StringBuilder("insert into tst_xcconn_tbl values (")
                		.append(i)
                		.append(",'A")
                		.append(i)
                		.append("');")
                		.toString();
                stmt.executeUpdate(sql);
                stmt.close();
            }
            // The tests' baseline count relies on these rows being visible to the per-test
            // connections opened later.
            connection.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            Assertions.fail();
        }
    }
    
    @BeforeEach
    void beforeXCConnection() {

        try {
            // テストDB用情報
            String driver = "org.postgresql.Driver";
            String url = "jdbc:postgresql://127.0.0.1:5432/C1000";
            String user ="C1000";
            String password = DigestUtils.sha256Hex("C1000");

            // JDBCドライバの登録
            Class.forName(driver);

            // データベース接続
            Connection conn = DriverManager.getConnection(url, user, password);

			HashMap<String,String> initMap = new HashMap<>();
			
            // XCconnectionの生成
			this.xcconn = new XCConnection(null,null,conn,initMap, XCEnumConnectionType.TYPE_HIGH);
			// With auto-commit off, every insert and savepoint in a test belongs to one
			// transaction, so rollback and rollback(savepoint) can undo them.
			this.xcconn.setAutoCommit(false);
			
        } catch (Exception ex) {
            Assertions.fail("JDBCが有効でありません。");
        }
    }
    
    @AfterEach
    void afterXCConnection() {
        try {
        	// Commits whatever the test left. A test that ends above ten rows would therefore
        	// change the counts seen by later tests, whatever order they run in.
        	this.xcconn.commit();
            this.xcconn.close();
        } catch (Exception ex) {
            Assertions.fail("JDBCが有効でありません。");
        }
    }

    @Test
    @DisplayName("01.ROLLBACKテスト")
    void test01Rollback() {

    	Savepoint sp1 = null;
    	Savepoint sp2 = null;

        try {

        	sp1 = this.xcconn.setSavepoint();
        	insert(this.xcconn,100,"ZZZZ");
        	sp2 = this.xcconn.setSavepoint();
        	insert(this.xcconn,200,"ZZZZ");
        	// 10 baseline rows plus ids 100 and 200 gives 12.
        	Assertions.assertEquals(12,count(this.xcconn));
        	// Expects the list in creation order. assertArrayEquals compares each element with
        	// equals.
        	Assertions.assertArrayEquals(new Savepoint[]{sp1,sp2}, this.xcconn.getSavepointList());
        	this.xcconn.rollback();
        	Assertions.assertArrayEquals(new Savepoint[]{}, this.xcconn.getSavepointList());

		} catch (SQLException ex) {
			try {
				// Rolls back so the afterEach commit does not persist the partial inserts of a
				// failed test.
				this.xcconn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			Assertions.fail();
		}
    }

    @Test
    @DisplayName("02.SAVEPOINT指定の順次ROLLBACKテスト")
    void test02Rollback() {

    	Savepoint sp1 = null;
    	Savepoint sp2 = null;
    	Savepoint sp3 = null;

        try {

        	sp1 = this.xcconn.setSavepoint();
        	insert(this.xcconn,100,"ZZZZ");
        	sp2 = this.xcconn.setSavepoint();
        	insert(this.xcconn,200,"ZZZZ");
        	sp3 = this.xcconn.setSavepoint();
        	insert(this.xcconn,300,"ZZZZ");
        	Assertions.assertEquals(13,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{sp1,sp2,sp3}, this.xcconn.getSavepointList());
        	// Undoes only the insert of id 300 (13 to 12) and removes sp3, the top of the stack.
        	this.xcconn.rollback(sp3);
        	Assertions.assertEquals(12,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{sp1,sp2}, this.xcconn.getSavepointList());
        	this.xcconn.rollback(sp2);
        	Assertions.assertEquals(11,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{sp1}, this.xcconn.getSavepointList());
        	this.xcconn.rollback(sp1);
        	Assertions.assertEquals(10,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{}, this.xcconn.getSavepointList());

		} catch (SQLException ex) {
			try {
				this.xcconn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			Assertions.fail();
		}
    }
    
    @Test
    @DisplayName("03.SAVEPOINT指定のスタック飛ばしROLLBACKテスト([1,2,3] -> [rollback:2]2を指定した場合、正しく３が無くなっているか)")
    void test03Rollback() {

    	Savepoint sp1 = null;
    	Savepoint sp2 = null;
    	Savepoint sp3 = null;

        try {

        	sp1 = this.xcconn.setSavepoint();
        	insert(this.xcconn,100,"ZZZZ");
        	sp2 = this.xcconn.setSavepoint();
        	insert(this.xcconn,200,"ZZZZ");
        	sp3 = this.xcconn.setSavepoint();
        	insert(this.xcconn,300,"ZZZZ");
        	Assertions.assertArrayEquals(new Savepoint[]{sp1,sp2,sp3}, this.xcconn.getSavepointList());
        	// Rolling back to sp2 while sp3 sits above it undoes ids 200 and 300 (13 to 11). It
        	// must also drop sp3 from the list, leaving only sp1.
        	this.xcconn.rollback(sp2);
        	Assertions.assertEquals(11,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{sp1}, this.xcconn.getSavepointList());
        	this.xcconn.rollback(sp1);
        	Assertions.assertEquals(10,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{}, this.xcconn.getSavepointList());

		} catch (SQLException ex) {
			try {
				this.xcconn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			Assertions.fail();
		}
    }
    
    @Test
    @DisplayName("04.SAVEPOINT指定のスタック飛ばし後の無効SAVEPOINT指定時のEXCEPTIONテスト([1,2,3] -> [rollback:2]この後3を指定した場合、正しくEXCEPTIONが出力される)")
    void test04Rollback() {

    	Savepoint sp1 = null;
    	Savepoint sp2 = null;
    	Savepoint sp3 = null;

        try {

        	sp1 = this.xcconn.setSavepoint();
        	insert(this.xcconn,100,"ZZZZ");
        	sp2 = this.xcconn.setSavepoint();
        	insert(this.xcconn,200,"ZZZZ");
        	sp3 = this.xcconn.setSavepoint();
        	insert(this.xcconn,300,"ZZZZ");
        	Assertions.assertArrayEquals(new Savepoint[]{sp1,sp2,sp3}, this.xcconn.getSavepointList());
        	// Rolling back to the bottom savepoint undoes all three inserts and empties the list,
        	// which invalidates sp2 and sp3.
        	this.xcconn.rollback(sp1);
        	Assertions.assertEquals(10,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{}, this.xcconn.getSavepointList());
        	try {
            	this.xcconn.rollback(sp2);
            	// AssertionFailedError is not an SQLException, so this failure passes through both
            	// catch blocks.
            	Assertions.fail("ROLLBACKが存在しない場合に正常終了エラー");
        	} catch (SQLException ex) {
				// 3B001: 無効なセーブポイント指定
				if("3B001".equals(ex.getSQLState())) {
	            	this.xcconn.rollback();
				}else {
					Assertions.fail("ROLLBACK異常コードエラー");
				}
        	}
        	// The failed call must not leave anything in the savepoint list.
        	Assertions.assertArrayEquals(new Savepoint[]{}, this.xcconn.getSavepointList());

		} catch (SQLException ex) {
			try {
				this.xcconn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			Assertions.fail();
		}
    }
    
    @Test
    @DisplayName("05.SAVEPOINT指定のスタックがある状態でのrollbackメソッドテスト(一括ロールバックテスト)")
    void test05Rollback() {

    	Savepoint sp1 = null;
    	Savepoint sp2 = null;

        try {

        	sp1 = this.xcconn.setSavepoint();
        	insert(this.xcconn,100,"ZZZZ");
        	sp2 = this.xcconn.setSavepoint();
        	insert(this.xcconn,200,"ZZZZ");
        	Assertions.assertArrayEquals(new Savepoint[]{sp1,sp2}, this.xcconn.getSavepointList());
        	// rollback() with no argument undoes both inserts (12 to 10) even though savepoints
        	// are still stacked.
        	this.xcconn.rollback();
        	Assertions.assertEquals(10,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{}, this.xcconn.getSavepointList());

		} catch (SQLException ex) {
			try {
				this.xcconn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			Assertions.fail();
		}
    }

    @Test
    @DisplayName("06.SAVEPOINT指定のスタックがある状態でのclearSavepointメソッドテスト")
    void test06Rollback() {

    	Savepoint sp1 = null;
    	Savepoint sp2 = null;

        try {

        	sp1 = this.xcconn.setSavepoint();
        	insert(this.xcconn,100,"ZZZZ");
        	sp2 = this.xcconn.setSavepoint();
        	insert(this.xcconn,200,"ZZZZ");
        	Assertions.assertArrayEquals(new Savepoint[]{sp1,sp2}, this.xcconn.getSavepointList());
        	// The test expects clearSavepoint to undo the rows as well as empty the list, with the
        	// count back to 10.
        	this.xcconn.clearSavepoint();
    		Assertions.assertEquals(10,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{}, this.xcconn.getSavepointList());

		} catch (SQLException ex) {
			try {
				this.xcconn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			Assertions.fail();
		}
    }
    
    @Test
    @DisplayName("07.スタックがある状態でのcommitメソッドテスト")
    void test07() {

    	Savepoint sp1 = null;
    	Savepoint sp2 = null;

        try {

        	sp1 = this.xcconn.setSavepoint();
        	insert(this.xcconn,100,"ZZZZ");
        	sp2 = this.xcconn.setSavepoint();
        	insert(this.xcconn,200,"ZZZZ");
        	Assertions.assertArrayEquals(new Savepoint[]{sp1,sp2}, this.xcconn.getSavepointList());
        	// Commit persists ids 100 and 200 (count 12) and must also clear the savepoint list.
        	this.xcconn.commit();
    		Assertions.assertEquals(12,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{}, this.xcconn.getSavepointList());

        	// The committed rows are deleted and committed again to restore the ten-row baseline
        	// for the other tests.
        	delete(this.xcconn,100);
        	delete(this.xcconn,200);
        	this.xcconn.commit();
    		Assertions.assertEquals(10,count(this.xcconn));
        	Assertions.assertArrayEquals(new Savepoint[]{}, this.xcconn.getSavepointList());

		} catch (SQLException ex) {
			try {
				this.xcconn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			Assertions.fail();
		}
    }

    /**
     * Adds one row using bound parameters. Closing the statement right after means no statement is
     * left open on the connection.
     */
    private void insert(XCConnection xcconn,int id,String name) throws SQLException {
		// insert
		{
			String sql1 = "insert into tst_xcconn_tbl values (?,?);";
			PreparedStatement stmt1 = xcconn.prepareStatement(sql1);
			stmt1.setInt(1, id);
			stmt1.setString(2, name);
			stmt1.executeUpdate();
			stmt1.close();
		}
    }
    
    private void delete(XCConnection xcconn,int id1) throws SQLException {
		// delete
		{
			Statement stmt1 = xcconn.createStatement();
			// The integer id is appended into the SQL. Every row carrying that id is removed,
			// since the table has no key.
			String sql1 = new StringBuilder("delete from tst_xcconn_tbl where id=").append(id1).toString();
			stmt1.executeUpdate(sql1);
			stmt1.close();
		}
    }
    
    private int count(XCConnection xcconn) throws SQLException {
    	// Stays -1 if the query returns no row.
    	int result=-1;
		// 登録データの確認(件数)
			Statement stmt3 = xcconn.createStatement();
			// count(id) skips null ids. Every id inserted by these tests is non-null, so it equals
			// the number of rows.
			String sql3 = "select count(id) as count from tst_xcconn_tbl";
			ResultSet rset = stmt3.executeQuery(sql3);
			if(rset.next()) {
				result = rset.getInt("count");
			}
			stmt3.close();
			
		return result;
    }
}
