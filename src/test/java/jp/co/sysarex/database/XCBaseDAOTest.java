/*
 * Runs an anonymous XCBaseDAO subclass against a dao_item table inside a user transaction from
 * XCDatabaseManager. init creates the table and sequence once for the class. Before each test,
 * begin opens a transaction and inserts three Items, apple, banana and cherry. After each test,
 * end rolls it back and closes it, so every test starts from those three rows. The helpers sql and
 * names build an SQLStringBuffer and collect the name column. The tests cover bean and row-mapper
 * selects, updates with returning, batch inserts, sequences, conditional SQL building, search
 * groups, order parameters and error codes.
 */
package jp.co.sysarex.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.database.dao.DataAccessBean;
import jp.co.sysarex.database.dao.FindDetailParams;
import jp.co.sysarex.database.dao.FindGroupManager;
import jp.co.sysarex.database.dao.FindMapParser;
import jp.co.sysarex.database.dao.FindParams;
import jp.co.sysarex.database.dao.ReadOnlyRowSet;
import jp.co.sysarex.database.dao.SQLStringBuffer;
import jp.co.sysarex.database.dao.StatementParameters;
import jp.co.sysarex.database.exception.XCDBException;
import jp.co.sysarex.database.exception.XCDBException.XCEnumDBError;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * XCBaseDAO をサブクラスから使う場合のテスト (XCDatabaseManager のユーザトランザクション内).
 */
class XCBaseDAOTest {

	/** テスト用 Bean */
	public static class Item extends DataAccessBean {
		private static final long serialVersionUID = 1L;
		/**
		 * These fields match the id, name, price and flag columns of dao_item; the d and t columns
		 * have no field or setter.
		 */
		private int id;
		private String name;
		private BigDecimal price;
		private boolean flag;
		public Item() {
		}
		/**
		 * Price is passed as a string so the BigDecimal keeps the written scale, for example
		 * "100.50" keeps scale 2.
		 */
		Item(int id, String name, String price, boolean flag) {
			this.id = id;
			this.name = name;
			this.price = new BigDecimal(price);
			this.flag = flag;
		}
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public BigDecimal getPrice() { return price; }
		public void setPrice(BigDecimal price) { this.price = price; }
		public boolean getFlag() { return flag; }
		public void setFlag(boolean flag) { this.flag = flag; }
	}

	/** 数値のラッパー型を持つ Bean */
	public static class WrapperItem extends DataAccessBean {
		private static final long serialVersionUID = 1L;
		/**
		 * Unlike Item's int, this Integer id can be null, and a null id makes insertSQL and
		 * updateSQL fail in beansWithWrapperTypes.
		 */
		private Integer id;
		private String name;
		public WrapperItem() {
		}
		WrapperItem(Integer id, String name) {
			this.id = id;
			this.name = name;
		}
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/** サブクラスとして使う DAO */
	private XCBaseDAO dao = new XCBaseDAO() {
	};

	/**
	 * Set in begin and rolled back and closed in end; the dao calls take no transaction, yet their
	 * outcome follows this one's begin and rollback, as the errors test shows.
	 */
	private XCTransaction trx = null;

	@BeforeAll
	static void init() throws Exception {
		XCAppManager.init(new File(".").getAbsolutePath(), "");
		// The DDL runs once for the class in its own transaction with no begin call; dropping the
		// table first makes every run start empty.
		try (XCTransaction trx = XCDatabaseManager.getUserTransaction(XCDBParameter.getParameter("C1000"), 3000);
				Statement stmt = trx.createStatement()) {
			stmt.execute("drop table if exists dao_item");
			stmt.execute("create table dao_item(id integer primary key, name varchar(50), price numeric(10,2), flag boolean, d date, t time)");
			// "if not exists" keeps the sequence between runs, so the sequence test checks only
			// relative values.
			stmt.execute("create sequence if not exists dao_seq");
		}
	}

	@AfterAll
	static void shutdown() {
		XCAppManager.shutdown();
	}

	@BeforeEach
	void begin() throws Exception {
		// 3000 is the wait limit; XCTransactionTest shows that a short limit on a full pool ends
		// in ERR_DB_TRX_TIMEOUT.
		trx = XCDatabaseManager.getUserTransaction(XCDBParameter.getParameter("C1000"), 3000);
		trx.begin();
		// Seeds ids 1 to 3 with flags true, false, true; the rollback in end removes them together
		// with whatever the test changed.
		dao.insertSQL(new Item[] { new Item(1, "apple", "100.50", true), new Item(2, "banana", "80", false), new Item(3, "cherry", "300", true) }, "dao_item");
	}

	@AfterEach
	void end() throws Exception {
		// Rollback comes before close so nothing a test wrote is kept.
		trx.rollback();
		trx.close();
	}

	/**
	 * Each argument becomes one add call, so a statement can be split over several strings.
	 */
	private SQLStringBuffer sql(String... lines) {
		SQLStringBuffer sql = new SQLStringBuffer();
		for (String line : lines) {
			sql.add(line);
		}
		return sql;
	}

	/**
	 * Starts before the first row and advances with next, so each row is read exactly once.
	 */
	private List<String> names(SQLStringBuffer sql, StatementParameters params) throws Exception {
		ArrayList<String> result = new ArrayList<String>();
		ReadOnlyRowSet rowSet = dao.executeSelectSQL(sql, params);
		while (rowSet.next()) {
			result.add(rowSet.getString("name"));
		}
		return result;
	}

	@Test
	void selectIntoBeansWithBooleanColumn() throws Exception {
		DataAccessBean[] beans = dao.executeSelectSQL(sql("select * from dao_item order by id"), new StatementParameters(), Item.class);
		assertEquals(3, beans.length);
		Item first = (Item)beans[0];
		assertEquals("apple", first.getName());
		assertEquals(new BigDecimal("100.50"), first.getPrice());
		assertTrue(first.getFlag());
		assertFalse(((Item)beans[1]).getFlag());
		// setter の無い列は文字列で保持する
		assertEquals(null, first.getStringValue("d"));
	}

	@Test
	void beansWithWrapperTypes() throws Exception {
		// insertSQL returns the number of rows written, 1 for one bean.
		assertEquals(1, dao.insertSQL(new WrapperItem[] { new WrapperItem(20, "fig") }, "dao_item"));
		WrapperItem item = (WrapperItem)dao.executeSelectSQL(sql("select * from dao_item where id = 20"), new StatementParameters(), WrapperItem.class)[0];
		assertEquals(Integer.valueOf(20), item.getId());
		assertEquals("fig", item.getName());
		// 値を組み立てられない Bean は 0 件の成功にせずエラーにする
		XCDBException ex = assertThrows(XCDBException.class, () -> dao.insertSQL(new WrapperItem[] { new WrapperItem(null, "none") }, "dao_item"));
		// The same bad bean gives a different error code for insert and for update, so callers can
		// tell the two apart.
		assertEquals(XCEnumDBError.ERR_DB_SQL_INSERT, ex.getErrorCode());
		ex = assertThrows(XCDBException.class, () -> dao.updateSQL(new WrapperItem[] { new WrapperItem(null, "none") }, "dao_item"));
		assertEquals(XCEnumDBError.ERR_DB_SQL_UPDATE, ex.getErrorCode());
	}

	@Test
	void selectWithRowMapper() throws Exception {
		// The mapper builds each bean itself: ids 2 and 3 become 20 and 30, and names are
		// upper-cased, so the second bean holds CHERRY.
		DataAccessBean[] beans = dao.executeSelectSQL(sql("select id, name from dao_item where id > {:ID} order by id"), params("ID", 1),
				rs -> new Item(rs.getInt("id") * 10, rs.getString("name").toUpperCase(), "0", false), Item.class);
		assertEquals(2, beans.length);
		assertEquals(20, ((Item)beans[0]).getId());
		assertEquals("CHERRY", ((Item)beans[1]).getName());
	}

	@Test
	void selectIntoRowSetVisitsEveryRowOnce() throws Exception {
		assertEquals(List.of("apple", "banana", "cherry"), names(sql("select name from dao_item order by id"), new StatementParameters()));
		ReadOnlyRowSet rowSet = dao.executeSelectSQL(sql("select id from dao_item order by id"), new StatementParameters());
		// first() works on a fresh row set without a prior next, and the id reads back as long 1.
		assertTrue(rowSet.first());
		assertEquals(1L, rowSet.getLong("id"));
	}

	@Test
	void updateAndReturnUpdate() throws Exception {
		StatementParameters params = params("ID", 2);
		params.setString("NAME", "blueberry");
		assertEquals(1, dao.executeUpdateSQL(sql("update dao_item set name = {:NAME} where id = {:ID}"), params));
		// returning * hands back the changed rows as beans; only rows 1 and 3 have flag true, so
		// there are 2 beans, and apple's 100.50 doubles to 201.00.
		DataAccessBean[] beans = dao.executeReturnUpdateSQL(sql("update dao_item set price = price * 2 where flag returning *"), new StatementParameters(), Item.class);
		assertEquals(2, beans.length);
		assertEquals(List.of("apple", "blueberry", "cherry"), names(sql("select name from dao_item order by id"), new StatementParameters()));
		assertEquals(new BigDecimal("201.00"), ((Item)dao.executeSelectSQL(sql("select * from dao_item where id = 1"), new StatementParameters(), Item.class)[0]).getPrice());
	}

	@Test
	void batchInsertAndBeanUpdate() throws Exception {
		StatementParameters p1 = params("ID", 10);
		p1.setString("NAME", "kiwi");
		StatementParameters p2 = params("ID", 11);
		p2.setString("NAME", "lemon");
		// One SQL statement with two parameter sets inserts both rows, and the returned count adds
		// up over the sets: 2.
		assertEquals(2, dao.insertSQL(sql("insert into dao_item(id, name) values ({:ID}, {:NAME})"), new StatementParameters[] { p1, p2 }));

		// The bean update turns row 2 into price 90 and flag true; the price reads back as 90.00
		// because the column is numeric(10,2).
		assertEquals(1, dao.updateSQL(new Item[] { new Item(2, "banana", "90", true) }, "dao_item"));
		Item item = (Item)dao.executeSelectSQL(sql("select * from dao_item where id = 2"), new StatementParameters(), Item.class)[0];
		assertTrue(item.getFlag());
		assertEquals(new BigDecimal("90.00"), item.getPrice());
		// 3 seeded rows plus 2 inserted give 5.
		assertEquals(5, dao.executeSelectSQL(sql("select * from dao_item"), new StatementParameters()).getMaxRows());
	}

	@Test
	void sequence() throws Exception {
		// The single call returns one value and the counted call returns the next three in order,
		// so if first is n the array is n+1, n+2, n+3.
		long first = dao.execueSequence("dao_seq");
		long[] next = dao.execueSequence("dao_seq", 3);
		assertArrayEquals(new long[] { first + 1, first + 2, first + 3 }, next);
	}

	@Test
	void sqlBuilding() throws Exception {
		// addIf の行は値がある時だけ残り、{and} は前に条件がある時だけ and になる。キャスト付きの名前も値で判定する
		SQLStringBuffer sql = new SQLStringBuffer();
		sql.add("select name from dao_item where ");
		sql.addIf("{and} name = {:NAME}");
		sql.addIf("{and} {:D::DATE} > date '2000-01-01'");
		sql.addIf("{and} id in ({:IDS})");
		// The PGSQL-tagged part is kept on this database, as the descending order cherry, apple
		// shows.
		sql.add("{PGSQL: order by id desc}");
		StatementParameters params = new StatementParameters();
		// NAME is never set, so its addIf line is dropped and the D line's {and} stays empty;
		// 2022/03/27 is after 2000-01-01, so only IDS 1 and 3 filter the rows.
		params.setString("D", "2022/03/27");
		params.setIntList("IDS", new int[] { 1, 3 });
		assertEquals(List.of("cherry", "apple"), names(sql, params));
		// getParam lists the buffer's parameter names in SQL order, including NAME even though its
		// line had no value.
		assertArrayEquals(new String[] { "NAME", "D::DATE", "IDS" }, sql.getParam(params));

		// 空のリストの後の値も正しい ? に入る
		StatementParameters empty = new StatementParameters();
		empty.setString("NAME", "apple");
		empty.setStringList("NAMES", new String[0]);
		// The empty NAMES list must not shift the placeholder positions; if it did, the value
		// apple would bind to the wrong place.
		assertEquals(List.of("apple"), names(sql("select name from dao_item where name in ({:NAMES}) or name = {:NAME}"), empty));
		// 空の数値リストも integer の列と比べられ、行を選ばない
		empty.setIntList("IDS", new int[0]);
		assertEquals(List.of("apple"), names(sql("select name from dao_item where id in ({:IDS}) or name = {:NAME}"), empty));

		// ::TIME は 24 時間制、BigDecimal の null は 0 になる。::TEXT と ::NUMBER の null は NULL になる
		StatementParameters times = new StatementParameters();
		times.setString("T", "12:30:00");
		times.setBigDecimal("P", null);
		times.setString("S", null);
		times.setNull("N");
		ReadOnlyRowSet rowSet = dao.executeSelectSQL(sql("select cast({:T::TIME} as time)::text as t, {:P}::numeric = 0 as p,",
				" cast({:S::TEXT} as text) is null as s, cast({:N::NUMBER} as numeric) is null as n, null::text as z, 100.5 as d"), times);
		// 行の前と NULL の列は null、スケール指定の数値は値を保ったまま桁を揃える
		assertEquals(null, rowSet.getString("z"));
		assertTrue(rowSet.next());
		assertEquals("12:30:00", rowSet.getString("t"));
		assertEquals("t", rowSet.getString("p"));
		assertEquals("t", rowSet.getString("s"));
		assertEquals("t", rowSet.getString("n"));
		assertEquals(null, rowSet.getString("z"));
		// The scale argument pads 100.5 to 100.50 without changing its value.
		assertEquals(new BigDecimal("100.50"), rowSet.getBigDecimal("d", 2));
	}

	@Test
	void searchConditions() throws Exception {
		SQLStringBuffer sql = new SQLStringBuffer();
		sql.add("select name from dao_item where ");
		// The GRP placeholder is replaced by the conditions of the group set under that name.
		sql.addIf("{:GRP}");
		sql.add(" order by id");
		// Each template covers one field, and {:id.OP} takes its operator from the group entry for
		// id.
		sql.addGroupParamIf("GRP", "id {:id.OP} {:id}");
		sql.addGroupParamIf("GRP", "name {:name.OP} {:name}");
		sql.addGroupParamIf("GRP", "price {:price.OP} {:price}");

		StatementParameters params = new StatementParameters();
		// An OR group of id = 1 and name = cherry selects apple and cherry; price has no entry, so
		// its template adds nothing.
		params.setGroup("GRP", FindGroupManager.getFindOrManager().addFindEqual("id", Integer.valueOf(1)).addFindEqual("name", "cherry"));
		assertEquals(List.of("apple", "cherry"), names(sql, params));

		// 画面などから受け取った Map の条件
		Map<String, Object> cond1 = new HashMap<String, Object>();
		cond1.put("key", "price");
		cond1.put("operator", ">=");
		cond1.put("value", new BigDecimal("100"));
		Map<String, Object> cond2 = new HashMap<String, Object>();
		cond2.put("key", "name");
		cond2.put("operator", "ne");
		cond2.put("value", "cherry");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logicOperator", "AND");
		map.put("statement", List.of(cond1, cond2));
		FindMapParser parser = new FindMapParser();
		// setDefault is called before parsing so the parser reads keys such as key, operator and
		// value.
		parser.setDefault();
		StatementParameters mapParams = new StatementParameters();
		// This is an AND of price >= 100 and name ne cherry: apple at 100.50 passes both, cherry
		// fails the name test and banana at 80 fails the price test.
		mapParams.setGroup("GRP", parser.createFindGroupParam(map));
		assertEquals(List.of("apple"), names(sql, mapParams));
	}

	@Test
	void orderParams() {
		FindParams params = new FindParams();
		// Order follows the number given, not the call order, so id with 1 comes first even though
		// it was set second.
		params.setOrderParam(2, "name", FindParams.EnumOrderType.TYPE_DESC);
		params.setOrderParam(1, "id", FindParams.EnumOrderType.TYPE_ASC);
		assertEquals("id", params.getOrderParam()[0].getValueName());
		assertTrue(params.hasOrderParam("name"));

		FindDetailParams detail = new FindDetailParams();
		detail.setOrderParam(2, "name", "NAME", FindDetailParams.EnumOrderType.TYPE_DESC);
		// hasOrderParam matches only the first field of a multi-field entry: price is found, id is
		// not.
		detail.setOrderParam(1, new String[] { "price", "id" }, "PRICE", FindDetailParams.EnumOrderType.TYPE_ASC);
		assertEquals("price", detail.getOrderParam()[0].fieldList[0]);
		assertTrue(detail.hasOrderParam("price"));
		assertFalse(detail.hasOrderParam("id"));
	}

	@Test
	void errors() throws Exception {
		// Bean を生成できないクラスは空の結果にせずエラーにする
		XCDBException ex = assertThrows(XCDBException.class, () -> dao.executeSelectSQL(sql("select * from dao_item"), new StatementParameters(), DataAccessBean.class));
		assertEquals(XCEnumDBError.ERR_DB_SQL_SELECT, ex.getErrorCode());

		// Id 1 already exists, so the insert breaks the primary key.
		ex = assertThrows(XCDBException.class, () -> dao.insertSQL(new Item[] { new Item(1, "again", "1", false) }, "dao_item"));
		assertEquals(XCEnumDBError.ERR_DB_SQL_CONSTRAINT, ex.getErrorCode());
		// On PostgreSQL the failed insert aborts the transaction; rollback then begin gives a
		// usable block again.
		trx.rollback();
		trx.begin();

		ex = assertThrows(XCDBException.class, () -> dao.executeSelectSQL(sql("select nothing from dao_item"), new StatementParameters()));
		assertEquals(XCEnumDBError.ERR_DB_SQL_SELECT, ex.getErrorCode());
		// 原因の例外と SQL 文を持つ
		assertTrue(ex.getCause() instanceof SQLException);
		assertTrue(ex.getMessage().contains("SQL:select nothing from dao_item"), ex.getMessage());
		// After this rollback no block is open, so the next select fails with ERR_DB_TRX_BEGINTRX,
		// and the begin after it leaves a block for end to roll back.
		trx.rollback();

		ex = assertThrows(XCDBException.class, () -> dao.executeSelectSQL(sql("select 1"), new StatementParameters()));
		assertEquals(XCEnumDBError.ERR_DB_TRX_BEGINTRX, ex.getErrorCode());
		trx.begin();
	}

	/**
	 * Builds a parameter set that holds one int value.
	 */
	private static StatementParameters params(String name, int value) {
		StatementParameters params = new StatementParameters();
		params.setInt(name, value);
		return params;
	}
}
