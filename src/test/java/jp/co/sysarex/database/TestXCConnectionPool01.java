/*
 * Unit tests for the connection pool's ordering and selection rules, using connection objects
 * whose state the tests set directly instead of opening them. Each test builds a config from the
 * raw settings prepared in before(), constructs a pool with a null first argument, and fills lists
 * of XCConnection objects through setters for create date, last update, use count and the active,
 * remove and error flags. test01 and test02 sort those lists with the pool's validationComparator
 * and connectionComparator and compare the result with index orders worked out by hand. test10
 * drives isCreateConnection over a table of size limits. test30 feeds JSON-described rows into the
 * pool's list and checks which connections getXCConnection returns and in what order, or that it
 * throws when a row expects none.
 */
package jp.co.sysarex.database;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sysarex.database.exception.XCDBException;

import org.junit.Assert;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class TestXCConnectionPool01 {

	/** コネクション設定 */
	private XCConnectRawConfig rawConfig = null;

	/**
	 * Must be static because the class uses JUnit 5's default per-method lifecycle; it only logs.
	 */
	@BeforeAll
    static void init() {
        System.out.println("init");
    }

    @AfterEach
    void after() {
        System.out.println("after");
    }
	
    @BeforeEach
    void before() {

		// Recreated before every test, so setValue calls made inside one test, such as maxTotal
		// and minIdle, affect only that test's build.
		rawConfig = new XCConnectRawConfig("CONFIG01");
		
        rawConfig.setValue("driver", "org.postgresql.Driver");
        rawConfig.setValue("url", "jdbc:postgresql://127.0.0.1:5432/{DB_NAME}");
        rawConfig.setValue("dbname", "{DB_NAME}");
        rawConfig.setValue("user", "{DB_NAME}");
        rawConfig.setValue("password", "{D_SHA256}");

        // Every pool key starts with "low.", the same prefix each test passes to the
        // XCConnectionPool constructor as pre; the tests later restate maxTotal 5 and minIdle 2
        // before building.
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
        rawConfig.setValue("low.dbcp.destoryTimeMillis", "60000");
    }

    /**
     * テスト用に指定順で配列を取り出すメソッドを追加したクラス
     */
    public static class XCTestArrayList<E> extends ArrayList<E>{

		/** シリアルバージョンUID */
		private static final long serialVersionUID = -6465603828888352167L;
		
		/**
		 * Returns the elements at the given indexes in argument order, so toArray(4, 3, 2, 1, 0)
		 * on a five-element list gives it reversed. The tests call this before sorting to capture
		 * the expected order as references to the same objects. Each element is cast to
		 * XCConnection, so a list of another type throws ClassCastException, and an index outside
		 * the list throws IndexOutOfBoundsException.
		 */
		public XCConnection[] toArray(int ... args) {
			XCConnection[] result = new XCConnection[args.length];
			for (int i = 0; i < args.length; i++) {
				result[i]= (XCConnection)this.get(args[i]);
			}
    	
    		return result;
    	}
    	
    }
    

    /**
     * Expected orders show validationComparator ranking error-flagged connections first, then
     * remove-flagged ones, then unflagged ones, each group by ascending create date. In array7
     * (index 0 newest, remove on 2, 3 and 4, error on 1 and 3), that gives 3 (both flags), then 1
     * (error), then 4 before 2 (remove, older first), then 0.
     */
    @Test
    @DisplayName("01.validationComparatorの並び替えテスト")
    void test01() throws XCDBException {
    	System.out.println("validationComparator");
    	
    	// ビルドするパラメータを設定
    	XCDBParameter buildParamMap = new XCDBParameter();
    	buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
    	buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
    	rawConfig.setValue("low.dbcp.maxTotal", "5");
    	rawConfig.setValue("low.dbcp.minIdle", "2");    	
    	XCConnectConfig config = rawConfig.build(buildParamMap);

    	// インスタンス生成
    	String pre = "low";
    	// Only the pool's validationComparator field is read in this test.
    	XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
    	
    	// One empty map is shared by every connection built here.
    	HashMap<String, String> initMap = new HashMap<String, String>();
    	
       	XCTestArrayList<XCConnection> array1 = new XCTestArrayList<XCConnection>();
    	XCTestArrayList<XCConnection> array2 = new XCTestArrayList<XCConnection>();
	 	XCTestArrayList<XCConnection> array3 = new XCTestArrayList<XCConnection>();	 	
	 	XCTestArrayList<XCConnection> array4 = new XCTestArrayList<XCConnection>();	 	
	 	XCTestArrayList<XCConnection> array5 = new XCTestArrayList<XCConnection>();	 	
	 	XCTestArrayList<XCConnection> array6 = new XCTestArrayList<XCConnection>();
	 	XCTestArrayList<XCConnection> array7 = new XCTestArrayList<XCConnection>();
	 	XCTestArrayList<XCConnection> array8 = new XCTestArrayList<XCConnection>();
    	
    	// Every list gets five fresh connections built with three null arguments; the state the
    	// comparator reads is set through setters in the next loop.
    	for (int i = 0; i < 5; i = i + 1) {
    		XCConnection con1 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array1.add(con1);
    		XCConnection con2 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array2.add(con2);
    		XCConnection con3 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array3.add(con3);
    		XCConnection con4 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array4.add(con4);
    		XCConnection con5 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array5.add(con5);
    		XCConnection con6 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array6.add(con6);
    		XCConnection con7 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array7.add(con7);
    		XCConnection con8 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array8.add(con8);
    	}
    	    	  
    	// Create dates are whole-second offsets from one captured time, so no two entries in a
    	// list tie. In array1 index 0 gets n and index 4 gets n - 4000, making 4 the oldest;
    	// array2 uses n - (5 - i) * 1000, making index 0 the oldest at n - 5000.
    	long n = System.currentTimeMillis();
    	for (int i = 0; i < 5; i = i + 1) {
    		
    		// 作成日付だけを条件とした場合
    		XCConnection con1 = array1.get(i);
    		con1.setCreateDate(n - i * 1000);
    		// Clearing both flags leaves the create date as the only thing that decides the order
    		// of array1 and array2.
    		con1.clearError();
    		con1.clearRemove();
    		
    		XCConnection con2 = array2.get(i);
    		con2.setCreateDate(n - (5 - i) * 1000);
    		con2.clearError();
    		con2.clearRemove();
    		
    		// remove状態 - createdate
    		XCConnection con3 = array3.get(i);
    		con3.setCreateDate(n - i * 1000);
    		// Indices 0 and 1 are removed; list3 expects them first, with 1 before 0 because 1 is
    		// a second older, and then 4, 3, 2 by age.
    		if (i == 0 || i == 1) {
	    		con3.setRemove();
    		}
    		con3.clearError();
    		
    		XCConnection con4 = array4.get(i);
    		con4.setCreateDate(n - (5 - i) * 1000);
    		// Here index 0 is oldest, so the removed pair comes out as 2, 3, followed by 0, 1, 4.
    		if (i == 2 || i == 3) {
	    		con4.setRemove();
    		}
    		con4.clearError();
    		
    		// error状態 - createDate
    		XCConnection con5 = array5.get(i);
    		con5.setCreateDate(n - i * 1000);
    		con5.clearRemove();
    		// Error on 0 and 1 gives list5 the same order, 1, 0, 4, 3, 2, as the remove case, so
    		// an error alone also moves a connection ahead of unflagged ones.
    		if (i == 0 || i == 1) {
	    		con5.setError();
    		}
    		
    		XCConnection con6 = array6.get(i);
    		con6.setCreateDate(n - (5 - i) * 1000);
    		con6.clearRemove();
    		if (i == 2 || i == 3) {
	    		con6.setError();
    		}
    		
    		// remove状態 - error状態 - createDate
    		XCConnection con7= array7.get(i);
    		con7.setCreateDate(n - (i) * 1000);
    		// Indices 2, 3 and 4 are removed and 1 and 3 are in error, so 3 carries both flags.
    		if (i == 2 || i == 3 || i == 4) {
	    		con7.setRemove();
    		}
    		if (i == 1 || i == 3) {
	    		con7.setError();
    		}
    		
    		XCConnection con8 = array8.get(i);
    		con8.setCreateDate(n - (5 - i) * 1000);
    		// Same flags as array7, but index 0 is oldest. list8 expects 3 before 1 even though 1
    		// is older, so among errored connections the remove flag is compared before the create
    		// date.
    		if (i == 2 || i == 3 || i == 4) {
	    		con8.setRemove();
    		}
    		if (i == 1 || i == 3) {
	    		con8.setError();
    		}
    	}
    	
    	// テスト用の想定
    	XCConnection[] list1 = array1.toArray(4, 3, 2, 1, 0);
    	XCConnection[] list2 = array2.toArray(0, 1, 2, 3, 4);
    	
    	// 作成日付とremove状態を考慮した想定
    	XCConnection[] list3 = array3.toArray(1, 0, 4, 3, 2);
    	XCConnection[] list4 = array4.toArray(2, 3, 0, 1, 4);
    	
    	// 作成日付とerror状態を考慮した想定
    	XCConnection[] list5 = array5.toArray(1, 0, 4, 3, 2);
    	XCConnection[] list6 = array6.toArray(2, 3, 0, 1, 4);
    	
    	// remove状態とerror状態と作成日付を考慮した想定
    	XCConnection[] list7 = array7.toArray(3, 1, 4, 2, 0);
    	XCConnection[] list8 = array8.toArray(3, 1, 2, 4, 0);
    	
    	// テスト対象メソッドを実行
    	array1.sort(connectionPool.validationComparator);
    	array2.sort(connectionPool.validationComparator);
    	array3.sort(connectionPool.validationComparator);
    	array4.sort(connectionPool.validationComparator);
    	array5.sort(connectionPool.validationComparator);
    	array6.sort(connectionPool.validationComparator);
       	array7.sort(connectionPool.validationComparator);
    	array8.sort(connectionPool.validationComparator);
    	
    	// 結果確認
    	Assertions.assertArrayEquals(list1, array1.toArray(new XCConnection[0]), "配列並び順異常01");
    	Assertions.assertArrayEquals(list2, array2.toArray(new XCConnection[0]), "配列並び順異常02");
    	Assertions.assertArrayEquals(list3, array3.toArray(new XCConnection[0]), "配列並び順異常03");
    	Assertions.assertArrayEquals(list4, array4.toArray(new XCConnection[0]), "配列並び順異常04");
    	Assertions.assertArrayEquals(list5, array5.toArray(new XCConnection[0]), "配列並び順異常05");
    	Assertions.assertArrayEquals(list6, array6.toArray(new XCConnection[0]), "配列並び順異常06");
    	Assertions.assertArrayEquals(list7, array7.toArray(new XCConnection[0]), "配列並び順異常07");
    	Assertions.assertArrayEquals(list8, array8.toArray(new XCConnection[0]), "配列並び順異常08");
    }

    /**
     * Expected orders show connectionComparator putting lower use counts first and, among equal
     * counts, older last updates first. array7 pairs use counts 5 down to 1 with ascending last
     * updates and still expects 4, 3, 2, 1, 0, so the use count outranks age.
     */
    @Test
    @DisplayName("02.connectionComparatorの並び替えテスト")
    void test02() throws XCDBException {
    	System.out.println("connectionComparator");

    	// ビルドするパラメータを設定
    	XCDBParameter buildParamMap = new XCDBParameter();
    	buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
    	buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
    	rawConfig.setValue("low.dbcp.maxTotal", "5");
    	rawConfig.setValue("low.dbcp.minIdle", "2");    	
    	XCConnectConfig config = rawConfig.build(buildParamMap);

    	// インスタンス生成
    	String pre = "low";
    	XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
    	
    	HashMap<String, String> initMap = new HashMap<String, String>();
    	
       	XCTestArrayList<XCConnection> array1 = new XCTestArrayList<XCConnection>();
    	XCTestArrayList<XCConnection> array2 = new XCTestArrayList<XCConnection>();
	 	XCTestArrayList<XCConnection> array3 = new XCTestArrayList<XCConnection>();	 	
	 	XCTestArrayList<XCConnection> array4 = new XCTestArrayList<XCConnection>();	 	
	 	XCTestArrayList<XCConnection> array5 = new XCTestArrayList<XCConnection>();	 	
	 	XCTestArrayList<XCConnection> array6 = new XCTestArrayList<XCConnection>();
	 	XCTestArrayList<XCConnection> array7 = new XCTestArrayList<XCConnection>();
	 	XCTestArrayList<XCConnection> array8 = new XCTestArrayList<XCConnection>();
    	
    	for (int i = 0; i < 5; i = i + 1) {
    		XCConnection con1 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array1.add(con1);
    		XCConnection con2 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array2.add(con2);
    		XCConnection con3 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array3.add(con3);
    		XCConnection con4 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array4.add(con4);
    		XCConnection con5 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array5.add(con5);
    		XCConnection con6 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array6.add(con6);
    		XCConnection con7 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array7.add(con7);
    		XCConnection con8 = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		array8.add(con8);
    	}
    	    	  
    	long n = System.currentTimeMillis();
    	for (int i = 0; i < 5; i = i + 1) {
    		
    		// 最終更新日時と使用回数だけを条件とした場合
    		XCConnection con1 = array1.get(i);
    		// Index i gets n - i * 1000, so index 4 is oldest; with every count 0, list1 expects
    		// 4, 3, 2, 1, 0.
    		con1.setLastUpdate(n - i * 1000);
    		con1.setUseCount(0);
    		
    		XCConnection con2 = array2.get(i);
    		con2.setLastUpdate(n - (5 - i) * 1000);
    		con2.setUseCount(0);
    		
    		// 使用回数 - lastUpdate
    		XCConnection con3 = array3.get(i);
    		con3.setLastUpdate(n - i * 1000);
    		// Count 1 on indices 0 and 2 gives list3: first 4, 3, 1 (count 0, oldest first), then
    		// 2 before 0 (count 1, with 2 at n - 2000 older than 0 at n).
    		if (i == 0 || i == 2) {
	    		con3.setUseCount(1);
    		}
    		
    		XCConnection con4 = array4.get(i);
    		con4.setLastUpdate(n - (5 - i) * 1000);
    		// With last updates ascending by index, the count-0 entries 0, 1, 4 come first, then
    		// the count-1 pair 2, 3.
    		if (i == 2 || i == 3) {
    			con4.setUseCount(1);
    		}
    		
    		// 使用回数 - lastUpdate
    		XCConnection con5 = array5.get(i);
    		con5.setLastUpdate(n - i * 1000);
    		// Counts for indices 0 to 4 are 3, 3, 1, 0, 0, so list5 orders 4 and 3 (count 0), then
    		// 2 (count 1), then 1 before 0 within count 3 because 1 is older.
    		if (i == 0 || i == 1) {
	    		con5.setUseCount(3);
    		}
    		if (i == 2) {
    			con5.setUseCount(1);
    		}
    		
    		XCConnection con6 = array6.get(i);
    		con6.setLastUpdate(n - (5 - i) * 1000);
    		// Counts for indices 0 to 4 are 0, 1, 2, 3, 0; both count-0 entries lead as 0 then 4,
    		// followed by 1, 2, 3.
    		if (i == 1) {
	    		con6.setUseCount(1);
    		}
    		if (i == 2) {
    			con6.setUseCount(2);
    		}
    		if (i == 3) {
    			con6.setUseCount(3);
    		}
    		
    		// 使用回数 - lastUpdate
    		XCConnection con7= array7.get(i);
    		con7.setLastUpdate(n - (5 - i) * 1000);
    		if (i == 0) {
	    		con7.setUseCount(5);
    		}
    		if (i == 1) {
	    		con7.setUseCount(4);
    		}
    		if (i == 2) {
	    		con7.setUseCount(3);
    		}
    		if (i == 3) {
	    		con7.setUseCount(2);
    		}
    		if (i == 4) {
	    		con7.setUseCount(1);
    		}
    	}
    	
    	// テスト用の想定
    	XCConnection[] list1 = array1.toArray(4, 3, 2, 1, 0);
    	XCConnection[] list2 = array2.toArray(0, 1, 2, 3, 4);
    	
    	// 最終更新日時と使用回数を考慮した想定
    	XCConnection[] list3 = array3.toArray(4, 3, 1, 2, 0);
    	XCConnection[] list4 = array4.toArray(0, 1, 4, 2, 3);
    	
    	XCConnection[] list5 = array5.toArray(4, 3, 2, 1, 0);
    	XCConnection[] list6 = array6.toArray(0, 4, 1, 2, 3);
    	
    	XCConnection[] list7 = array7.toArray(4, 3, 2, 1, 0);
    	
    	// テスト対象メソッドを実行
    	array1.sort(connectionPool.connectionComparator);
    	array2.sort(connectionPool.connectionComparator);
    	array3.sort(connectionPool.connectionComparator);
    	array4.sort(connectionPool.connectionComparator);
    	array5.sort(connectionPool.connectionComparator);
    	array6.sort(connectionPool.connectionComparator);
       	array7.sort(connectionPool.connectionComparator);
    	
    	// 結果確認
    	Assertions.assertArrayEquals(list1, array1.toArray(new XCConnection[0]), "配列並び順異常01");
    	Assertions.assertArrayEquals(list2, array2.toArray(new XCConnection[0]), "配列並び順異常02");
    	Assertions.assertArrayEquals(list3, array3.toArray(new XCConnection[0]), "配列並び順異常03");
    	Assertions.assertArrayEquals(list4, array4.toArray(new XCConnection[0]), "配列並び順異常04");
    	Assertions.assertArrayEquals(list5, array5.toArray(new XCConnection[0]), "配列並び順異常05");
    	Assertions.assertArrayEquals(list6, array6.toArray(new XCConnection[0]), "配列並び順異常06");
    	Assertions.assertArrayEquals(list7, array7.toArray(new XCConnection[0]), "配列並び順異常07");

    }

    /**
     * コネクションリストの初期化メソッド
     * 
     * @param total(int) リストの長さ
     * @param idle(int) アイドル状態のコネクションの数
     * @return コネクションリスト
     * 
     * ※アイドル状態のコネクションは先頭からidle分で、ここにtotalのコネクションでリストを生成する
     */
    XCConnection[] createConnList(
    		int total, 
    		int idle ) {

    	// One empty map is shared by every connection in the returned array.
    	HashMap<String, String> initMap = new HashMap<String, String>();
    	
    	// インスタンス生成
    	XCConnection[] list = new XCConnection[total];

    	// 初期設定
    	int cnt = 0;
    	// cnt always equals i, so the first idle entries stay inactive and the rest get setActive.
    	// For example, createConnList(5, 2) leaves indices 0 and 1 idle and makes 2 to 4 active;
    	// an idle at or above total leaves every entry idle, and a total of 0 returns an empty
    	// array.
    	for (int i = 0; i < total; i = i + 1) {
    		list[i] = new XCConnection(null, null, null, initMap, XCEnumConnectionType.TYPE_HIGH);
    		// アクティブ設定
    		if (!(cnt < idle)) {
    			list[i].setActive();
    		}
    		cnt = cnt + 1;
    	}

    	return list;
    }
    
    
    /**
     * Every row of the table fits one rule: isCreateConnection is expected to be true exactly when
     * the connection count is below maxTotal and the idle count is below minIdle. So "5,2,3,1" is
     * T (3 < 5 and 1 < 2), "5,2,4,2" is F because idle already equals minIdle, and "5,6,5,0" is F
     * because the count has reached maxTotal.
     */
    @Test
    @DisplayName("10.isCreateConnectionの判定テスト")
    void test10() throws XCDBException {
    	System.out.println("connectionComparator");

    	// ビルドするパラメータを設定
    	XCDBParameter buildParamMap = new XCDBParameter();
    	buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
    	buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
    	rawConfig.setValue("low.dbcp.maxTotal", "5");
    	rawConfig.setValue("low.dbcp.minIdle", "2");    	
    	XCConnectConfig config = rawConfig.build(buildParamMap);

    	// インスタンス生成
    	String pre = "low";
    	XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);

    	// テストパターンを作成
    	// "最大登録数, 最小アイドル, 現在のコネクション数, アイドルの数, 結果(T=true, F=false)"
    	String[] pattern = {
    			"5,1,0,0,T",
    			"5,1,1,0,T",
    			"5,1,1,1,F",
    			"5,1,2,0,T",
    			"5,1,2,1,F",
    			"5,1,2,2,F",
        		"5,1,3,0,T",
    			"5,1,3,1,F",
    			"5,1,3,3,F",
    			"5,1,4,0,T",
    			"5,1,4,1,F",
    			"5,1,4,4,F",
    			"5,1,5,0,F",
    			"5,1,5,1,F",
    			"5,1,5,4,F",
    			"5,1,5,5,F",
    			"5,2,0,0,T",
    			"5,2,1,0,T",
    			"5,2,1,1,T",
        		"5,2,2,0,T",
    			"5,2,2,1,T",
    			"5,2,2,2,F",
    			"5,2,3,0,T",
    			"5,2,3,1,T",
    			"5,2,3,2,F",
    			"5,2,3,3,F",
    			"5,2,4,0,T",
    			"5,2,4,1,T",
    			"5,2,4,2,F",
    			"5,2,4,3,F",
    			"5,2,4,4,F",
    			"5,2,5,0,F",
    			"5,2,5,1,F",
    			"5,2,5,2,F",
    			"5,2,5,3,F",
    			"5,2,5,4,F",
    			"5,2,5,5,F",
    			"5,5,5,0,F",
    			"5,5,5,1,F",
    			"5,5,5,2,F",
    			"5,5,5,3,F",
    			"5,5,5,4,F",
    			"5,5,5,5,F",
    			"5,6,0,0,T",
    			"5,6,1,1,T",
    			"5,6,4,4,T",
    			"5,6,5,0,F",
    			"5,6,5,5,F",
    			"5,6,5,0,F",
    			"5,6,5,4,F",
    			"5,6,5,5,F",
    			"5,6,6,0,F",
    			"5,6,6,5,F",
    			"5,6,6,6,F",
    	};

    	// テスト実行
    	for (int i = 0; i < pattern.length; i = i + 1) {
    		String str = pattern[i];
    		// Columns are maxTotal, minIdle, list size, idle count and the expected answer; any
    		// last column other than "T" means false.
    		String[] cols = str.split(",");
    		
    		int maxTotal = Integer.parseInt(cols[0]);
    		int minIdle = Integer.parseInt(cols[1]);
    		int arraySize = Integer.parseInt(cols[2]);
    		int idleNum = Integer.parseInt(cols[3]);

    		boolean answer = false;
    		if (i == 20) {
    			System.currentTimeMillis();
    		}
    		if ("T".equals(cols[4])) {
        		answer = true;
    		}

        	// The first idleNum entries are idle and the rest active.
        	XCConnection[] list1 = createConnList(arraySize, idleNum);

        	// テスト準備
        	connectionPool.setMaxTotal(maxTotal);
        	connectionPool.setMinIdle(minIdle);
        	connectionPool.setConnectionList(list1);

        	// テスト実行
        	connectionPool.isCreateConnection();
        	
        	// 結果確認
        	Assertions.assertEquals(answer, connectionPool.isCreateConnection(), "isCreateConnection-結果異常[" + str + "]" + i);
    	}
    }

    
    /**
     * Passes when building the config and constructing the pool with maxTotal 5 and minIdle 2
     * throw nothing; the pool is not used afterwards.
     */
    @Test
    @DisplayName("20.createConnectionのテスト")
    void test20() throws XCDBException {
    	System.out.println("createConnection");
    	
    	// ビルドするパラメータを設定
    	XCDBParameter buildParamMap = new XCDBParameter();
    	buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
    	buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
    	rawConfig.setValue("low.dbcp.maxTotal", "5");
    	rawConfig.setValue("low.dbcp.minIdle", "2");    	
    	XCConnectConfig config = rawConfig.build(buildParamMap);

    	// インスタンス生成
    	String pre = "low";
    	@SuppressWarnings("unused")
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
    }
    
    /**
     * Each JSON row describes five connections: n is a last-update offset from one base time, act
     * and rmv set the active and remove flags with "t", cnt is the use count, and ans lists the
     * indices getXCConnection must return, in call order. The rows expect active and removed
     * entries to be skipped and the rest returned by lower use count, then older last update, none
     * twice. The row with counts 3, 1, 2, 2, 3 and index 0 newest expects 1, then 3 before 2, then
     * 4 before 0.
     */
    @Test
    @DisplayName("30.getXCConnectionのテスト")
    void test30() throws Exception {
    	System.out.println("getXCConnection");
    	
    	// ビルドするパラメータを設定
    	XCDBParameter buildParamMap = new XCDBParameter();
    	buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
    	buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
    	rawConfig.setValue("low.dbcp.maxTotal", "5");
    	rawConfig.setValue("low.dbcp.minIdle", "2");    	
    	XCConnectConfig config = rawConfig.build(buildParamMap);

    	// インスタンス生成
    	String pre = "low";
    	XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
    	    	
    	// パターン作成
    	String[] pattern = {
    			"{'n':[-500,-400,-300,-200,-100],'act':['f','f','f','f','f'],'rmv':['f','f','f','f','f'],'cnt':[0,0,0,0,0],'ans':[0,1,2,3,4]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['f','f','f','f','f'],'rmv':['f','f','f','f','f'],'cnt':[0,0,0,0,0],'ans':[4,3,2,1,0]}",
    			"{'n':[-500,-400,-300,-200,-100],'act':['t','t','f','f','f'],'rmv':['f','f','f','f','f'],'cnt':[0,0,0,0,0],'ans':[2,3,4]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['f','f','t','t','f'],'rmv':['f','f','f','f','f'],'cnt':[0,0,0,0,0],'ans':[4,1,0]}",
    			"{'n':[-500,-400,-300,-200,-100],'act':['f','f','f','f','f'],'rmv':['t','t','f','f','f'],'cnt':[0,0,0,0,0],'ans':[2,3,4]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['f','f','f','f','f'],'rmv':['f','f','t','t','f'],'cnt':[0,0,0,0,0],'ans':[4,1,0]}",
    			"{'n':[-500,-400,-300,-200,-100],'act':['t','f','f','f','f'],'rmv':['f','t','f','f','f'],'cnt':[0,0,0,0,0],'ans':[2,3,4]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['f','t','f','t','f'],'rmv':['f','f','t','f','f'],'cnt':[0,0,0,0,0],'ans':[4,0]}",
    			"{'n':[-500,-400,-300,-200,-100],'act':['f','f','t','f','f'],'rmv':['f','t','f','t','f'],'cnt':[0,0,0,0,0],'ans':[0,4]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['f','t','t','f','f'],'rmv':['f','f','f','f','f'],'cnt':[0,1,1,0,0],'ans':[4,3,0]}",
    			"{'n':[-500,-400,-300,-200,-100],'act':['f','f','f','f','f'],'rmv':['f','f','t','t','f'],'cnt':[0,1,1,0,0],'ans':[0,4,1]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['f','t','f','f','f'],'rmv':['f','f','t','f','f'],'cnt':[0,1,2,3,4],'ans':[0,3,4]}",
    			"{'n':[-500,-400,-300,-200,-100],'act':['f','f','t','f','f'],'rmv':['f','f','f','t','f'],'cnt':[0,1,2,3,4],'ans':[0,1,4]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['f','f','t','f','f'],'rmv':['f','t','f','f','f'],'cnt':[0,1,2,3,4],'ans':[0,3,4]}",
    			"{'n':[-500,-400,-300,-200,-100],'act':['t','f','f','f','f'],'rmv':['f','t','f','f','f'],'cnt':[0,1,2,3,4],'ans':[2,3,4]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['f','f','f','f','f'],'rmv':['f','f','f','f','f'],'cnt':[3,1,2,2,3],'ans':[1,3,2,4,0]}",
    			"{'n':[-500,-400,-300,-200,-100],'act':['f','t','f','f','f'],'rmv':['t','f','f','f','f'],'cnt':[1,2,3,4,5],'ans':[2,3,4]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['f','t','f','f','f'],'rmv':['t','f','t','f','f'],'cnt':[4,1,5,3,2],'ans':[4,3]}",
    			"{'n':[-500,-400,-300,-200,-100],'act':['f','f','f','t','f'],'rmv':['f','f','t','f','t'],'cnt':[4,2,5,3,3],'ans':[1,0]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['t','t','f','f','f'],'rmv':['f','f','f','f','f'],'cnt':[3,2,4,5,3],'ans':[4,2,3]}",
    			"{'n':[-500,-400,-300,-200,-100],'act':['t','t','t','t','t'],'rmv':['f','f','f','f','f'],'cnt':[5,4,3,2,1],'ans':[]}",
    			"{'n':[-100,-200,-300,-400,-500],'act':['f','f','f','f','f'],'rmv':['t','t','t','t','t'],'cnt':[5,4,3,2,1],'ans':[]}",
    	};

    	// テスト実行
    	long tm = System.currentTimeMillis();
    	// tm is taken once before the loop, so every row's offsets share one base and the time
    	// spent on earlier rows does not shift their relative order.
    	for (int i = 0; i < pattern.length; i = i + 1) {
    		String json = pattern[i];
    		// Jackson's default parser rejects single-quoted strings, so every single quote
    		// becomes a double quote before parsing.
    		json = json.replaceAll("'", "\"");
    		TypeReference<HashMap<String, Object>> reference = new TypeReference<HashMap<String, Object>>() {};

    		// JSONをマップにセット
    		ObjectMapper mapper = new ObjectMapper();
			// Parsed into untyped values: Jackson maps these small JSON integers to Integer and
			// arrays to List, which the unchecked casts below rely on.
			Map<String, Object> map = mapper.readValue(json, reference);    		
    		System.out.println(json);

    		// テスト用の変数作成
    		// リスト値
    		@SuppressWarnings("unchecked")
			List<Integer> nList = (List<Integer>)map.get("n");
    		@SuppressWarnings("unchecked")
			List<String> actList = (List<String>)map.get("act");
    		@SuppressWarnings("unchecked")
			List<String> rmvList = (List<String>)map.get("rmv");
    		@SuppressWarnings("unchecked")
			List<Integer> cntList = (List<Integer>)map.get("cnt");
    		@SuppressWarnings("unchecked")
			List<Integer> ansList = (List<Integer>)map.get("ans");
    		HashMap<String, String> initMap = new HashMap<String, String>();
    		
    		// コネクションリスト作成
    		XCConnection[] list = new XCConnection[nList.size()];
    		// One connection per entry of n; act, rmv and cnt need at least as many entries, or
    		// get throws IndexOutOfBoundsException.
    		for (int j = 0; j < nList.size(); j = j + 1) {
    			int n = nList.get(j);    		
    			String act = actList.get(j);
    			String rmv = rmvList.get(j);
    			int cnt = cntList.get(j);
    			
    			list[j] = new XCConnection(null, null, null,  initMap, XCEnumConnectionType.TYPE_HIGH);
    			// Offsets are negative, so -500 is the oldest last update in a row and -100 the
    			// newest.
    			list[j].setLastUpdate(tm + n);
    			list[j].setUseCount(cnt);
    			if ("t".equals(act)) {
    				list[j].setActive();
    			}
    			if ("t".equals(rmv)) {
    				list[j].setRemove();
    			}
    		}

    		// 結果用のコネクション作成
    		XCConnection[] ans = new XCConnection[ansList.size()];
    		XCConnection[] res = new XCConnection[ansList.size()];
    		for (int j = 0; j < ansList.size(); j = j + 1) {
    			// ans holds the expected objects themselves, picked from list by the row's
    			// indices.
    			ans[j] = list[ansList.get(j)];
    		}

    		// コネクションリストセット
    		connectionPool.setConnectionList(list);

    		// getXCConnectionを実行
    		// 結果が存在した場合はそのテスト、存在しない場合タイムアウトのテスト
        	if (ansList.size() != 0) {
        		for (int j = 0; j < ansList.size(); j = j + 1) {
        			try {
         				res[j] = connectionPool.getXCConnection(500);
        			} catch (Exception ex) {
        				ex.printStackTrace();        				
        			}
        		}
        		// 結果確認
        		Assertions.assertArrayEquals(res, ans, "配列並び順異常-" + i);
        	} else {
        		// An empty ans means the call must throw. Assert.fail raises AssertionError, an
        		// Error rather than an Exception, so the empty catch below does not swallow it,
        		// and the row fails if getXCConnection returns normally.
        		try {
            		connectionPool.getXCConnection(100);
            		Assert.fail("タイムアウト異常");

        		} catch (Exception e) {
        		}
        	}
    	}
    }
    
}
