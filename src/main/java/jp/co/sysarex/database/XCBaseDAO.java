/*
 * Runs parameterised SQL for subclasses inside a transaction and turns every failure into an
 * XCDBException. Each executing method first gets an XCTransaction from getTransaction, which
 * needs an open transaction block. StatementParser then produces the SQL text handed to
 * prepareStatement and binds the StatementParameters, and the transaction's timeout is applied
 * before execution. Results come back as DataAccessBean arrays, a ReadOnlyRowSet or row counts,
 * with timings logged at each stage. SQL errors are classified by exception type and SQLState,
 * using codes the transaction supplies. The only shared state is the optional transaction field;
 * the batch insert and update methods prepare one statement and add one batch entry per parameter
 * set, and execueSequence reuses the row-set select.
 */
package jp.co.sysarex.database;

import java.lang.reflect.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;

import jp.co.sysarex.database.dao.DataAccessBean;
import jp.co.sysarex.database.dao.DataBeanParser;
import jp.co.sysarex.database.dao.ReadOnlyRowSet;
import jp.co.sysarex.database.dao.ResultSetRowMapper;
import jp.co.sysarex.database.dao.SQLStringBuffer;
import jp.co.sysarex.database.dao.StatementParameters;
import jp.co.sysarex.database.dao.StatementParser;
import jp.co.sysarex.database.exception.XCDBException;

/**
 * データベースを操作するSQL文を実行するメソッドを持ったスーパークラスです。
 * このクラスには、データベースを操作するSQL文のメソッドが存在して、種
 * 別ごとに用意されています。種別は以下の5種類です。
 * <ol><li>SELECT(SQLのSELECT文を実行する)</li>
 * <li>UPDATE(SQLのINSERT,DELETE,UPDATE文を実行する)</li>
 * <li>INSERT(テーブルへデータを登録する)</li>
 * <li>UPDATE(テーブルのデータを修正する)</li>
 * <li>SEQUENCE(シーケンスの値を取得する)</li></ol>
 *
 * */
public abstract class XCBaseDAO {

	/** クラス名 */
	private String CLASSNAME = this.getClass().getName();

	/** トランザクション */
	private XCTransaction trx = null;

	/**
	 * コンストラクタ
	 */
	public XCBaseDAO(){
	}

	/**
	 * コンストラクタ
	 * @param trx トランザクション
	 */
	public XCBaseDAO(XCTransaction trx){
		// Keeps the injected transaction. When it stays null, as with the no-argument constructor,
		// getTransaction looks up the user transaction from XCDatabaseManager on every call
		// instead.
		this.trx = trx;
	}

	/**
	 * コンテキストに保存されていたトランザクションを返します。
	 * @return transaction トランザクション
	 */
	protected XCTransaction getTransaction() throws XCDBException{
		final String METHODNAME = "getTransaction";
		XCDBLog.debug(CLASSNAME, METHODNAME, "START");

		// A transaction passed to the constructor takes priority; only when none was given is the
		// manager's user transaction used.
		XCTransaction trx = this.trx;
		if(trx == null){
			trx = XCDatabaseManager.getUserTransaction();
		}

		// Every executing method calls this first, so any of them fails with ERR_DB_TRX_BEGINTRX
		// when the transaction has no open block. Callers must start a block before using this
		// DAO.
		if(!trx.hasTransactionBlock()){
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_TRX_BEGINTRX,
					"トランザクションブロックが存在していません。beginが見つかりません。");
		}
		XCDBLog.debug(CLASSNAME, METHODNAME, "END");
		return trx;
	}

	/**
	 * DBから直接SQLを呼び出す場合に使用します。
	 * このメソッドは、パラメータとクラスを指定することで簡易的にSELECTを実行します。
	 * パラメータのtypeには、SQLのtypesに定義されているものを使用します。（DateクラスからTimestamp型を扱うなど）
	 * dbクラスには、java.sql.ResultSetの各種、getXXXメソッドに指定されるpropertyクラスを入れ子にして定義します。
	 * エラーが発生すると、XCDBExceptionが投げられます。
	 * <pre>stmt = new SQLStringBuffer();
	 * stmt.add("select * from sample where id=:id");
	 * stmt.addOrderBy("id");
	 *
	 * params = new StatementParameters();
	 * params.set("id", "100", Types.VARCHAR);
	 * records = (Sample[]) this.executeSelectSQL(stmt,params,Sample.class);
	 * 
	 * // Sample.class として、DBを定義（クライアント側で定義）
	 * public class Sample extends DataAccessBean{
	 * 	public Id id = new Id();
	 * 	public Name name = new Name();
	 * 
	 * 	// ID
	 * 	@DBTYPE(Size=5,type=Id.TYPE_INTEGER)
	 * 	public static class Id extends DBMember_Integer.INTEGER {
	 * 		public Id() {super();}
	 * 		public Id(Integer value) {super(value);}
	 * 		public Id(String value) {super(value);}
	 * 	}
	 * 	// NAME
	 * 	@DBTYPE(Size=5,type=Name.TYPE_STRING)
	 * 	public static class Name extends DBMember_String.STRING{
	 * 		public Name() { super(); }
	 * 		public Name(String value) {super(value);	}
	 * 		public Name(StringBuilder value) {super(value);	}
	 * 	}
	 * }</pre>
	 * @param sql SQL文
	 * @param parameters パラメータ
	 * @param parseClass dbクラス
	 * @return records 検索結果
	 * @throws XCDBException
	 */
	@SuppressWarnings("resource")
	protected DataAccessBean[] executeSelectSQL(
			SQLStringBuffer sql,
			StatementParameters parameters,
			Class<?> parseClass
			)throws XCDBException{

		final String METHODNAME = "executeSelectSQL";
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "START");

		// Starts empty but is replaced by whatever createDataBean returns; its size later fixes
		// the length of the returned array.
		ArrayList<DataAccessBean> arrayList = new ArrayList<DataAccessBean>();

		XCTransaction trx = null;
		String parseSql = null;
		PreparedStatement preStmt = null;
		ResultSet resultSet = null;
		// Stays 0 until just before execution. Because 0 is never later than the current time, a
		// SQLException raised before that point also passes the deadline part of the timeout test
		// in the SQLException handler.
		long queryTimeout = 0;

		try{

			// Inside the try, so a missing transaction block arrives in the XCDBException handler
			// below and is rethrown there with its original error code.
			trx = this.getTransaction();

			// Taken before parsing, so the logged SQL time covers parsing, binding, execution and
			// bean mapping, not only the database call.
			final long tm1 = System.currentTimeMillis();

			// StatementParser gives the SQL text to prepare. The same parser and parameters are
			// then used to bind values onto that statement, so preparing must come before binding.
			StatementParser parser = new StatementParser(sql, parameters);
			parseSql = parser.getSql();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "SQL:{0}", parseSql);
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "PARAMS:{0}", parameters);

			preStmt = trx.prepareStatement(parseSql);
			parser.setParameters(preStmt, parameters);

			// JDBC setQueryTimeout takes seconds, while the deadline below is in milliseconds. For
			// example, a timeout of 30 lets the driver cancel after 30 s and sets the deadline to
			// now + 30000 ms.
			preStmt.setQueryTimeout(trx.getSqlTimeout());
			// The deadline is kept so a driver error without the timeout exception type can still
			// be recognised as a timeout later, by comparing the failure time against it.
			queryTimeout = System.currentTimeMillis() + (trx.getSqlTimeout() * 1000);

			resultSet = preStmt.executeQuery();

			final long tm3 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "executeQuery実行時間:" + (tm3 - tm1) + "ms");

			// DataBeanParser builds one bean of parseClass per row from the open result set. It
			// must run before the finally block closes the result set.
			arrayList = DataBeanParser.createDataBean(parseClass, resultSet);

			int resultCount = 0;
			// Guards only the logged count; the array built after the try still relies on the
			// list.
			if(arrayList != null){
				resultCount = arrayList.size();
			}
			final long tm4 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "createDataBean実行時間:" + (tm4 - tm3) + "ms");
			XCDBLog.sqlrslt(CLASSNAME, METHODNAME, "SQL実行時間:" + (tm4 - tm1) + "ms 取得:"+resultCount+"件");

			// 警告出力時間を超えた場合に警告を発生させます。
			try{
				// Asks the log helper to warn when the total time exceeds its threshold. Any
				// failure while warning is only logged, so it cannot discard a result that was
				// already fetched.
				XCDBLog.sqlDurationWarn(CLASSNAME, METHODNAME, (tm4 - tm1),
						"SQL Execution Too Long 処理完了："+(tm4 - tm1) + "ms (SQL実行："+(tm3 - tm1) + "ms)",
						parseSql,parameters);
			} catch (Exception ex) {
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}

		} catch (SQLTimeoutException ex) {
			// SQL実行時間の超過
			this.sqlerror(METHODNAME, ex);
			// SQLTimeoutException is a subclass of SQLException, so this handler must stay above
			// the SQLException one or the more general handler would take the exception first.
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(
					XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
					"SQL実行中にタイムアウトが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} catch (SQLException ex) {
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// SQLState decides the error code. Example with a 30 s timeout started at time T: an
			// error at T+31 s whose state equals getSqlTimeoutErrorCd becomes ERR_DB_SQL_TIMEOUT.
			// The same state at T+5 s falls through to the lock check and then to
			// ERR_DB_SQL_SELECT.
			String  sqlState = ex.getSQLState();
			//PostgreSQLのクエリタイムアウトは SQLExceptionが飛ぶ
			//例外をセットして、エラーコードが一致すればSQLTimeoutExceptionと同じタイムアウト例外を発生する
			if (queryTimeout <= System.currentTimeMillis()
					&& trx.getSqlTimeoutErrorCd() != null
					&& trx.getSqlTimeoutErrorCd().equals(sqlState)
					) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
						"SQL実行中にタイムアウトが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			//LockNotAvailableの場合
			} else if(trx.getSqlLockNotAvailableCode() != null
					&& trx.getSqlLockNotAvailableCode().equals(sqlState)) {
				// Reached only when the transaction defines a lock-not-available state and it
				// matches, which lets callers tell lock contention from other select failures.
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_LOCKNOTAVAILABLE, ex,
						"SQL実行中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			// 他のエラー
			} else {
				// Any other SQL failure in this select, including errors while preparing or
				// binding, becomes ERR_DB_SQL_SELECT.
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_SELECT, ex,
						"SQL実行中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			}


		 // XCDBExceptionの場合は、予期せぬエラーでは無いのでエラーコードをそのまま引き継ぐ
		} catch (XCDBException ex) {
			// Covers a missing transaction block and parser or binding errors raised as
			// XCDBException. The error code is kept and the SQL text is added; parseSql is still
			// null if the failure came before parsing finished.
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(ex.getErrorCode(), ex,
					"SQLパラメータ解析中にエラーが発生しました。" +
					"\nMSG{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} catch (Exception ex) {
			// Runtime failures such as those thrown while building beans end up as
			// ERR_DB_SQL_GERNAL, with the cause attached.
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex,
					"予期せぬエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} finally {
			// The result set is closed before its statement. A close failure is only logged, so it
			// never replaces the exception already being thrown or the result about to be
			// returned.
			try{
				if(resultSet != null){
					resultSet.close();
				}
				if(preStmt != null){
					preStmt.close();
				}
			} catch(SQLException ex){
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}
		}

		// Array.newInstance gives the array the runtime component type parseClass, so a caller can
		// cast the result to, for example, Sample[]. Three rows with Sample.class give a
		// Sample[3]; parseClass must be a DataAccessBean type or this cast fails.
		DataAccessBean[] result = (DataAccessBean[]) Array.newInstance(parseClass, arrayList.size());
		for(int i=0; i < arrayList.size(); i++){
			result[i] = arrayList.get(i);
		}
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "END");

		return result;
	}


	/**
	 * DBから直接SQLを呼び出す場合に使用します。
	 * このメソッドは、パラメータとクラスを指定することで簡易的にSELECTを実行します。
	 * パラメータのtypeには、SQLのtypesに定義されているものを使用します。（DateクラスからTimestamp型を扱うなど）
	 * 各行はrowMapperによって結果オブジェクトに変換されます。
	 * エラーが発生すると、XCDBExceptionが投げられます。<br>
	 *
	 * 下記はSQL実行時の大まかな手順を示しています。
	 * <pre>SQLStringBuffer stmt = new SQLStringBuffer();
	 *		stmt.add("select * from sample where id=:id");
	 *		stmt.add("order by id");
	 *
	 *		StatementParameters params = new StatementParameters();
	 *		params.set("id","1");
	 *		User[] records = (User[])executeSelectSQL(stmt,params,rowMapper,User.class);</pre>
	 * <br>
	 * 下記のようにdbオブジェクトを定義しておく必要があります。
	 * <pre>public class User extends DataAccessBean {
	 *		public UserID userID = new UserID();
	 *		public UserName userName = new UserName();
	 *
	 *		@DBTYPE(size=10,type=UserID.TYPE_STRING)
	 *		public static class UserID extends DBMember_String.STRING {
	 *			public UserID(String value) {
	 *				super(value);
	 *			}
	 *		}
	 *		@DBTYPE(size=100,type=UserID.TYPE_STRING)
	 *		public static class UserName extends DBMember_String.STRING {
	 *			public UserName(String value) {
	 *				super(value);
	 *			}
	 *		}
	 *	}</pre>
	 *
	 * 各フィールドには@DBTYPEアノテーションを付けて、そこにsize、typeを定義します。
	 * @param sql SQL文
	 * @param parameters パラメータ
	 * @param rowMapper 結果型へのマッパー
	 * @param parseClass dbクラス
	 * @return records 検索結果
	 * @throws XCDBException
	 */
	@SuppressWarnings("resource")
	protected DataAccessBean[] executeSelectSQL(
			SQLStringBuffer sql,
			StatementParameters parameters,
			ResultSetRowMapper rowMapper,
			Class<?> parseClass
			)throws XCDBException{

		final String METHODNAME = "executeSelectSQL";
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "START");

		// Filled one bean per row by the row mapper below; it stays empty when the query returns
		// no rows, which gives a zero-length array.
		ArrayList<DataAccessBean> arrayList = new ArrayList<DataAccessBean>();

		XCTransaction trx = null;
		String parseSql = null;
		PreparedStatement preStmt = null;
		ResultSet resultSet = null;
		// As in the other variants, 0 until the deadline is set, so early SQL errors are compared
		// against time zero.
		long queryTimeout = 0;

		try{

			trx = this.getTransaction();

			final long tm1 = System.currentTimeMillis();

			StatementParser parser = new StatementParser(sql, parameters);
			parseSql = parser.getSql();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "SQL:{0}", parseSql);
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "PARAMS:{0}", parameters);

			// Prepared through the transaction so the statement runs on that transaction's
			// connection and sees its uncommitted work.
			preStmt = trx.prepareStatement(parseSql);
			parser.setParameters(preStmt, parameters);

			// Same seconds-to-milliseconds pairing as the other selects: the driver limit is in
			// seconds, the deadline in milliseconds.
			preStmt.setQueryTimeout(trx.getSqlTimeout());
			queryTimeout = System.currentTimeMillis() + (trx.getSqlTimeout() * 1000);

			resultSet = preStmt.executeQuery();

			final long tm3 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "executeQuery実行時間:" + (tm3 - tm1) + "ms");

			// The mapper is called once per row while the cursor is on that row. If it returns
			// something that is not a DataAccessBean, the cast throws ClassCastException, which is
			// reported as ERR_DB_SQL_GERNAL.
			while (resultSet.next()) {
				final DataAccessBean bean = (DataAccessBean)rowMapper.createObject(resultSet);
				arrayList.add(bean);
			}
			// Counts the mapped objects, not database rows read by the driver, though here the two
			// are equal.
			long resultCount = arrayList.size();

			final long tm4 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "createDataBean実行時間:" + (tm4 - tm3) + "ms");
			XCDBLog.sqlrslt(CLASSNAME, METHODNAME, "SQL実行時間:" + (tm4 - tm1) + "ms 取得:"+resultCount+"件");

			// 警告出力時間を超えた場合に警告を発生させます。
			try{
				// Warning failures are swallowed so slow-query logging can never fail the select.
				XCDBLog.sqlDurationWarn(CLASSNAME, METHODNAME, (tm4 - tm1),
						"SQL Execution Too Long 処理完了："+(tm4 - tm1) + "ms (SQL実行："+(tm3 - tm1) + "ms)",
						parseSql,parameters);
			} catch (Exception ex) {
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}

		} catch (SQLTimeoutException ex) {
			// SQL実行時間の超過
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(
					XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
					"SQL実行中にタイムアウトが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} catch (SQLException ex) {
			// Each SQL error first has its SQLState chain logged by sqlerror, then is classified
			// with the same timeout, lock and default order as the bean-class select.
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			String  sqlState = ex.getSQLState();
			//PostgreSQLのクエリタイムアウトは SQLExceptionが飛ぶ
			//例外をセットして、エラーコードが一致すればSQLTimeoutExceptionと同じタイムアウト例外を発生する
			if (queryTimeout <= System.currentTimeMillis()
					&& trx.getSqlTimeoutErrorCd() != null
					&& trx.getSqlTimeoutErrorCd().equals(sqlState)
					) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
						"SQL実行中にタイムアウトが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			//LockNotAvailableの場合
			} else if(trx.getSqlLockNotAvailableCode() != null
					&& trx.getSqlLockNotAvailableCode().equals(sqlState)) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_LOCKNOTAVAILABLE, ex,
						"SQL実行中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			// 他のエラー
			} else {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_SELECT, ex,
						"SQL実行中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			}

		 // XCDBExceptionの場合は、予期せぬエラーでは無いのでエラーコードをそのまま引き継ぐ
		} catch (XCDBException ex) {
			// Keeps the incoming error code, so a missing transaction block still reports
			// ERR_DB_TRX_BEGINTRX to the caller.
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(ex.getErrorCode(), ex,
					"SQLパラメータ解析中にエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} catch (Exception ex) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex,
					"予期せぬエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} finally {
			// Runs on success and failure alike, so the statement never outlives the call even
			// when the mapper throws.
			try{
				if(resultSet != null){
					resultSet.close();
				}
				if(preStmt != null){
					preStmt.close();
				}
			} catch(SQLException ex){
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}
		}

		// Built after the try, so each mapped object must be an instance of parseClass. Otherwise
		// storing it throws ArrayStoreException, which is not wrapped in XCDBException.
		DataAccessBean[] result = (DataAccessBean[]) Array.newInstance(parseClass, arrayList.size());
		for(int i=0; i < arrayList.size(); i++){
			result[i] = arrayList.get(i);
		}
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "END");

		return result;
	}


	/**
	 * DBから直接SQLを呼び出す場合に使用します。
	 * このメソッドは、パラメータを指定することで簡易的にSELECTを実行し、結果をReadOnlyRowSetで返します。
	 * パラメータのtypeには、SQLのtypesに定義されているものを使用します。（DateクラスからTimestamp型を扱うなど）
	 * エラーが発生すると、XCDBExceptionが投げられます。<br>
	 *
	 * 下記はSQL実行時の大まかな手順を示しています。
	 * <pre>SQLStringBuffer stmt = new SQLStringBuffer();
	 *		stmt.add("select * from sample where id=:id");
	 *		stmt.addOrderBy("id");
	 *
	 *		StatementParameters params = new StatementParameters();
	 *		params.set("id","1");
	 *		ReadOnlyRowSet rowSet = executeSelectSQL(stmt,params);
	 *
	 * 		while(rowSet.next()) {
	 * 			String id = rowSet.getString("id");
	 * 			String name = rowSet.getString("name");
	 * 		}</pre>
	 * 
	 * @param sql SQL文
	 * @param parameters パラメータ
	 * @return rowSet 検索結果
	 * @throws XCDBException
	 */
	@SuppressWarnings("resource")
	protected ReadOnlyRowSet executeSelectSQL(
			SQLStringBuffer sql,
			StatementParameters parameters
			)throws XCDBException{

		final String METHODNAME = "executeSelectSQL";
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "START");

		XCTransaction trx = null;
		String parseSql = null;
		PreparedStatement preStmt = null;
		ResultSet resultSet = null;
		// Created outside the try so the same instance can be returned after the finally block has
		// closed the JDBC objects.
		final ReadOnlyRowSet rowSet = new ReadOnlyRowSet();
		long queryTimeout = 0;

		try{

			trx = this.getTransaction();

			final long tm1 = System.currentTimeMillis();

			StatementParser parser = new StatementParser(sql, parameters);
			parseSql = parser.getSql();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "SQL:{0}", parseSql);
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "PARAMS:{0}", parameters);

			preStmt = trx.prepareStatement(parseSql);
			parser.setParameters(preStmt, parameters);

			preStmt.setQueryTimeout(trx.getSqlTimeout());
			// The deadline is measured from here, after parsing and binding, so the timeout test
			// ignores time spent before execution.
			queryTimeout = System.currentTimeMillis() + (trx.getSqlTimeout() * 1000);

			resultSet = preStmt.executeQuery();

			final long tm3 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "executeQuery実行時間:" + (tm3 - tm1) + "ms");

			// Copies the rows out of the open result set into the row set, which is why callers
			// such as execueSequence can still read them after the result set and statement are
			// closed.
			rowSet.populate(resultSet, 0, 0);

			// getMaxRows is used as the fetched row count here, and execueSequence relies on it to
			// size its array.
			long resultCount = rowSet.getMaxRows();

			// Closed early once copied. The finally block closes it again, which JDBC treats as a
			// no-op for an already closed result set.
			resultSet.close();

			final long tm4 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "createDataBean実行時間:" + (tm4 - tm3) + "ms");
			XCDBLog.sqlrslt(CLASSNAME, METHODNAME, "SQL実行時間:" + (tm4 - tm1) + "ms 取得:"+resultCount+"件");

			// 警告出力時間を超えた場合に警告を発生させます。
			try{
				// Only a warning: the populated row set is returned even if this logging fails.
				XCDBLog.sqlDurationWarn(CLASSNAME, METHODNAME, (tm4 - tm1),
						"SQL Execution Too Long 処理完了："+(tm4 - tm1) + "ms (SQL実行："+(tm3 - tm1) + "ms)",
						parseSql,parameters);
			} catch (Exception ex) {
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}

		} catch (SQLTimeoutException ex) {
			// SQL実行時間の超過
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(
					XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
					"SQL実行中にタイムアウトが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} catch (SQLException ex) {
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// SQLState drives the error code. The timeout branch needs both the elapsed deadline
			// and a matching configured code; a null code in the transaction disables it.
			String  sqlState = ex.getSQLState();
			//PostgreSQLのクエリタイムアウトは SQLExceptionが飛ぶ
			//例外をセットして、エラーコードが一致すればSQLTimeoutExceptionと同じタイムアウト例外を発生する
			if (queryTimeout <= System.currentTimeMillis()
					&& trx.getSqlTimeoutErrorCd() != null
					&& trx.getSqlTimeoutErrorCd().equals(sqlState)
					) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
						"SQL実行中にタイムアウトが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			//LockNotAvailableの場合
			} else if(trx.getSqlLockNotAvailableCode() != null
					&& trx.getSqlLockNotAvailableCode().equals(sqlState)) {
				// Lock-not-available is reported separately so callers can retry or report
				// contention without parsing messages.
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_LOCKNOTAVAILABLE, ex,
						"SQL実行中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			// 他のエラー
			} else {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_SELECT, ex,
						"SQL実行中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			}

		 // XCDBExceptionの場合は、予期せぬエラーでは無いのでエラーコードをそのまま引き継ぐ
		} catch (XCDBException ex) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// Rewraps with the SQL text while keeping the code. Because execueSequence calls this
			// method, its callers also see these codes.
			throw new XCDBException(ex.getErrorCode(), ex,
					"SQLパラメータ解析中にエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} catch (Exception ex) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex,
					"予期せぬエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} finally {
			// Closes whatever was opened, even when populate fails halfway.
			try{
				if(resultSet != null){
					resultSet.close();
				}
				if(preStmt != null){
					preStmt.close();
				}
			} catch(SQLException ex){
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}
		}

		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "END");

		return rowSet;
	}

	/**
	 * DBへSQLを実行します。このメソッドは、実行が成功すると変更行数を返します。<br>
	 * <pre>
	 * stmt = new SQLStringBuffer();
	 * stmt.add("update sample");
	 * stmt.add("set id = :oldId");
	 *
	 * params = new StatementParameters();
	 * params.set("id","100",Types.VARCHAR);
	 * params.set("oldId","500",Types.VARCHAR);
	 * executeUpdateSQL(stmt, params);</pre>
	 *
	 * パラメータのtypeには、SQLのtypesに定義されているものを使用します。
	 * （DateクラスからTimestamp型を扱うなど）
	 * エラーが発生すると、XCDBExceptionが投げられます。
	 * Insert/Updateに特化したい場合は、各専用メソッドの使用を推奨します。
	 * 
	 * @param sql SQL文
	 * @param parameters パラメータ
	 * @return 変更行数
	 * @throws XCDBException
	 */
	protected int executeUpdateSQL(
			SQLStringBuffer sql,
			StatementParameters parameters
			) throws XCDBException{

		final String METHODNAME = "executeUpdateSQL";
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "START");

		XCTransaction trx = null;
		String parseSql = null;
		PreparedStatement preStmt = null;
		// Holds the driver's affected-row count; stays 0 if execution never happens.
		int updateCount=0;
		long queryTimeout = 0;

		try{
			trx = this.getTransaction();

			final long tm1 = System.currentTimeMillis();

			StatementParser parser = new StatementParser(sql, parameters);
			parseSql = parser.getSql();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "SQL:{0}", parseSql);
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "PARAMS:{0}", parameters);

			preStmt = trx.prepareStatement(parseSql);
			parser.setParameters(preStmt, parameters);

			// Measured after parsing and binding, so the debug line shows only executeUpdate time
			// while the warning below uses the full time since tm1.
			final long tm2 = System.currentTimeMillis();
			queryTimeout = System.currentTimeMillis() + (trx.getSqlTimeout() * 1000);

			preStmt.setQueryTimeout(trx.getSqlTimeout());
			// Returns the number of rows inserted, updated or deleted, as reported by the driver;
			// statements that return nothing give 0.
			updateCount = preStmt.executeUpdate();

			final long tm3 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "executeUpdate実行時間:" + (tm3 - tm2) + "ms");

			try{
				// The warning text uses the statement's toString, whose contents depend on the
				// JDBC driver.
				XCDBLog.sqlwarnDelayTime(CLASSNAME, METHODNAME, (tm3 - tm1),
						"SQL Execution Too Long 処理完了："+(tm3 - tm1)+ "ms",preStmt.toString());

			} catch (Exception ex) {
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}

		} catch (SQLTimeoutException ex) {
			// SQL実行時間の超過
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(
					XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
					"SQL実行中にタイムアウトが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} catch (SQLException ex) {
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// Unlike the selects there is no lock-not-available branch here. Every non-timeout SQL
			// error becomes ERR_DB_SQL_INSERT, whatever kind of statement ran.
			String  sqlState = ex.getSQLState();
			//PostgreSQLのクエリタイムアウトは SQLExceptionが飛ぶ
			//例外をセットして、エラーコードが一致すればSQLTimeoutExceptionと同じタイムアウト例外を発生する
			if (queryTimeout <= System.currentTimeMillis()
					&& trx.getSqlTimeoutErrorCd() != null
					&& trx.getSqlTimeoutErrorCd().equals(sqlState)
					) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
						"SQL実行中にタイムアウトが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			// 他のエラー
			} else {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_INSERT, ex,
						"SQLデータ更新中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			}

		} catch (XCDBException ex) {
			// Rethrown unchanged, unlike the select methods, so a transaction or parser error
			// keeps its original message without the SQL text.
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw ex;
		} catch (Exception ex) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// Passes the parameters object itself rather than its toString result into the message
			// arguments.
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex,
					"データ更新中に予期せぬエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters);

		} finally {
			try{
				if(preStmt != null){
					preStmt.close();
				}
			} catch(SQLException ex){
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}
		}
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "END");

		return updateCount;

	}

	/**
	 * DBへSQLを実行し、返却された行をdbクラスの配列として返します。<br>
	 * <pre>
	 * stmt = new SQLStringBuffer();
	 * stmt.add("update sample");
	 * stmt.add("set id = :oldId");
	 * stmt.add("returning id,name");
	 *
	 * params = new StatementParameters();
	 * params.set("id","100",Types.VARCHAR);
	 * params.set("oldId","500",Types.VARCHAR);
	 * executeReturnUpdateSQL(stmt, params, Sample.class);</pre>
	 *
	 * パラメータのtypeには、SQLのtypesに定義されているものを使用します。
	 * （DateクラスからTimestamp型を扱うなど）
	 * エラーが発生すると、XCDBExceptionが投げられます。
	 * Insert/Updateに特化したい場合は、各専用メソッドの使用を推奨します。
	 * 
	 * @param sql SQL文
	 * @param parameters パラメータ
	 * @param parseClass dbクラス
	 * @return 返却された行
	 * @throws XCDBException
	 */
	protected DataAccessBean[] executeReturnUpdateSQL(
			SQLStringBuffer sql,
			StatementParameters parameters,
			Class<?> parseClass
			) throws XCDBException{

		final String METHODNAME = "executeReturnUpdateSQL";
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "START");

		// Replaced by the list DataBeanParser builds from the returned rows.
		ArrayList<DataAccessBean> arrayList = new ArrayList<DataAccessBean>();

		XCTransaction trx = null;
		String parseSql = null;
		PreparedStatement preStmt = null;
		long queryTimeout = 0;

		try{
			trx = this.getTransaction();

			final long tm1 = System.currentTimeMillis();

			StatementParser parser = new StatementParser(sql, parameters);
			parseSql = parser.getSql();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "SQL:{0}", parseSql);
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "PARAMS:{0}", parameters);

			// Prepared like any update, but run below with executeQuery, so the statement itself
			// must produce rows, for example through a RETURNING clause.
			preStmt = trx.prepareStatement(parseSql);
			parser.setParameters(preStmt, parameters);

			final long tm2 = System.currentTimeMillis();
			queryTimeout = System.currentTimeMillis() + (trx.getSqlTimeout() * 1000);

			preStmt.setQueryTimeout(trx.getSqlTimeout());
			// Under JDBC, executeQuery throws SQLException when the statement yields no result
			// set. That case lands in the SQLException handler as ERR_DB_SQL_INSERT. The result
			// set is local to the try.
			ResultSet resultSet = preStmt.executeQuery();

			arrayList = DataBeanParser.createDataBean(parseClass, resultSet);
			// Closed right after mapping. On failures between execute and here, closing the
			// statement in finally also closes its current result set under JDBC rules.
			resultSet.close();

			final long tm3 = System.currentTimeMillis();
			// tm3 includes bean mapping, so this debug time covers executing and reading the
			// returned rows.
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "executeUpdate実行時間:" + (tm3 - tm2) + "ms");

			try{
				XCDBLog.sqlwarnDelayTime(CLASSNAME, METHODNAME, (tm3 - tm1),
						"SQL Execution Too Long 処理完了："+(tm3 - tm1)+ "ms",preStmt.toString());

			} catch (Exception ex) {
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}

		} catch (SQLTimeoutException ex) {
			// SQL実行時間の超過
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(
					XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
					"SQL実行中にタイムアウトが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters.toString());

		} catch (SQLException ex) {
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// Same classification as executeUpdateSQL: timeout when past the deadline with the
			// configured state, otherwise ERR_DB_SQL_INSERT.
			String  sqlState = ex.getSQLState();
			//PostgreSQLのクエリタイムアウトは SQLExceptionが飛ぶ
			//例外をセットして、エラーコードが一致すればSQLTimeoutExceptionと同じタイムアウト例外を発生する
			if (queryTimeout <= System.currentTimeMillis()
					&& trx.getSqlTimeoutErrorCd() != null
					&& trx.getSqlTimeoutErrorCd().equals(sqlState)
					) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
						"SQL実行中にタイムアウトが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			// 他のエラー
			} else {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_INSERT, ex,
						"SQLデータ更新中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						parameters.toString());
			}

		} catch (XCDBException ex) {
			// XCDBException from getTransaction or the parser passes through unchanged.
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw ex;
		} catch (Exception ex) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex,
					"データ更新中に予期せぬエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					parameters);

		} finally {
			try{
				if(preStmt != null){
					preStmt.close();
				}
			} catch(SQLException ex){
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}
		}

		// Converts the list into an array whose component type is parseClass; no returned rows
		// give a zero-length array of that type.
		DataAccessBean[] result = (DataAccessBean[]) Array.newInstance(parseClass, arrayList.size());
		for(int i=0; i < arrayList.size(); i++){
			result[i] = arrayList.get(i);
		}

		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "END");

		return result;

	}


	/**
	 * 1つのSQL文に対してパラメータの配列を設定し、バッチ実行します。<br>
	 * パラメータにGROUP型を含めることはできません。
	 * @param sql SQL文
	 * @param stmtList パラメータの配列
	 * @return 更新件数
	 * @throws XCDBException
	 */
	@SuppressWarnings("resource")
	protected int insertSQL(SQLStringBuffer sql, StatementParameters[] stmtList)
	throws XCDBException
	{
		// Every entry in stmtList is bound against one prepared statement and sent as one JDBC
		// batch.
		final String METHODNAME = "insertSQL";
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "START");

		XCTransaction trx = null;
		String parseSql = null;
		PreparedStatement preStmt = null;
		int insertCount=0;
		long queryTimeout = 0;

		try{
			trx = this.getTransaction();

			final long tm1 = System.currentTimeMillis();

			// Parsed without parameters, so one SQL text is shared by all batch entries, and every
			// parameter set must fit that same statement shape.
			StatementParser parser = new StatementParser(sql, null);
			parseSql = parser.getSql();
			preStmt = trx.prepareStatement(parseSql);

			// An empty stmtList adds no entries; the sum below then adds nothing and the method
			// returns 0.
			for(int i=0; i < stmtList.length; i++){
				StatementParameters stmt = stmtList[i];

				// BATCH実行の場合はTYPE_GROUPは使用不可
				ArrayList<StatementParameters.StatementParameter> paramArray = stmt.getParameters();
				for(int j=0; j < paramArray.size(); j++){
					StatementParameters.StatementParameter param = paramArray.get(j);
					// Checked before binding each set. The first GROUP parameter aborts the whole
					// call with ERR_DB_SQL_SYNTAX before anything is sent.
					if(param.type == StatementParameters.EnumType.TYPE_GROUP){
						throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX,
								"insertSQLメソッドではGROUPは使用できません。");
					}
				}

				// Bind and addBatch must alternate, because addBatch captures the values currently
				// bound on the statement.
				parser.setParameters(preStmt, stmt);
				preStmt.addBatch();
			}
			// Logs only the shared SQL; the per-entry values are not logged.
			XCDBLog.sqldebug(CLASSNAME, METHODNAME,  "SQL:"+parseSql);

			final long tm2 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "addBatch実行時間:" + (tm2 - tm1) + "ms");

			// The deadline starts after all entries are bound, so binding time does not count
			// toward the timeout test.
			queryTimeout = System.currentTimeMillis() + (trx.getSqlTimeout() * 1000);

			preStmt.setQueryTimeout(trx.getSqlTimeout());
			// A failing entry normally surfaces as BatchUpdateException, a SQLException subclass,
			// so it is handled by the SQLException branch below.
			int[] result = preStmt.executeBatch();
			// Sums the driver's per-entry counts. For example, {1, 1, 1} gives 3. JDBC also allows
			// SUCCESS_NO_INFO (-2) in this array, and the sum adds it as it is.
			for(int i=0; i < stmtList.length; i++){
				insertCount += result[i];
			}

			final long tm3 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "executeBatch実行時間:" + (tm3 - tm2) + "ms");

			try{
				XCDBLog.sqlwarnDelayTime(CLASSNAME, METHODNAME, (tm3 - tm1),
						"SQL Execution Too Long 処理完了："+(tm3 - tm1)+ "ms",preStmt.toString());

			} catch (Exception ex) {
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}

		} catch (SQLTimeoutException ex) {
			// SQL実行時間の超過
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// The PARAM part is empty in these messages because there are many parameter sets
			// rather than one.
			throw new XCDBException(
					XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
					"SQL実行中にタイムアウトが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					"");

		} catch (SQLException ex) {
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// Same timeout test as the other methods; any other SQL error, including a constraint
			// failure, becomes ERR_DB_SQL_INSERT.
			String  sqlState = ex.getSQLState();
			//PostgreSQLのクエリタイムアウトは SQLExceptionが飛ぶ
			//例外をセットして、エラーコードが一致すればSQLTimeoutExceptionと同じタイムアウト例外を発生する
			if (queryTimeout <= System.currentTimeMillis()
					&& trx.getSqlTimeoutErrorCd() != null
					&& trx.getSqlTimeoutErrorCd().equals(sqlState)
					) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
						"SQL実行中にタイムアウトが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						"");
			// 他のエラー
			} else {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_INSERT, ex,
						"SQLデータ更新中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						"");
			}

		} catch (XCDBException ex) {
			// Includes the GROUP rejection above, which reaches the caller with ERR_DB_SQL_SYNTAX
			// and its own message.
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw ex;
		} catch (Exception ex) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex,
					"データ更新中に予期せぬエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					"");

		} finally {
			try{
				if(preStmt != null){
					preStmt.close();
				}
			} catch(SQLException ex){
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}
		}
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "END");

		return insertCount;
	}

	/**
	 * パラメータをDataBeanクラスから設定してSQLを実行します。<br>
	 * <pre>テーブル定義
	 * CREATE TABLE sample
	 * (
	 * 		id varchar(5),
	 * 		name varchar(7)
	 * );</pre>
	 *<pre>
	 * SampleDAO dao = new SampleDAO();
	 * long newId = dao.execueSequence("sample_seq");
	 *
	 * Sample s = new Sample();
	 * s.id = newId;
	 * s.name = "SAMPLE";
	 *
	 * insertSQL(s, "sample");
	 *	排他チェックなしにINSERTする場合は、そのように遷移します。
	 * update文生成		insert into sample(id,name)values(:id,:name);</pre>
	 * DataBeanクラスに:id,:nameと設定している項目のみSQL文に置き換えられます。<br>
	 * recordsを指定すると、バルクinsertとなるので大量データの登録に際しては処理が短くなります。<br><br>
	 * ※JDBCのPreparedStatementを使用するので限界があります。
	 * 1000件程度（項目が多ければこれ以下）で分割するのがセオリーです。<br><br>
	 *下記は排他チェックを行う場合に使用します。ただし、createTimestampとlastModifyTimeのフィールドが必要です。<br><br>
	 * now()			…　DB時刻を取得します。<br>
	 * seq_[table名]	…　テーブルに対応するシーケンス<br>
	 * <pre>s = new Sample();
	 * s.createTimestamp = new Timestamp(0);
	 * s.id = newId;
	 * s.name = "SAMPLE";
	 *
	 * insertSQL(s, "sample");
	 * update文生成<br>
	 * insert into sample<br>
	 * (id,name,create_timestamp,last_modify_timestamp)<br>
	 * values(:id,:name,now(),now());</pre>
	 * DataBeanクラスに:id,:nameと設定している項目のみSQL文に置き換えられます。	<br>
	 * 			<br>
	 *<pre>s = new Sample();
	 * s.createTimestamp = new Timestamp(0);
	 * s.id = newId;
	 * s.name = "SAMPLE";
	 *
	 * insertSQL(s, "sample");
	 * update文後生成<br>
	 * insert into sample<br>
	 * (id,name,create_timestamp,last_modify_timestamp)<br>
	 * values(:id,:name,:create_timestamp,now());</pre>
	 * @param dataBeanList パラメータ
	 * @param tableName テーブル名
	 * @return 更新件数
	 * @throws XCDBException
	 */
	protected int insertSQL(DataAccessBean[] dataBeanList,String tableName)
	throws XCDBException{

		// Passes an empty exclusion array to the three-argument insertSQL, which does all the
		// work.
		return insertSQL(dataBeanList,tableName,new String[] {});

	}



	/**
	 * パラメータをDataBeanクラスから設定してSQLを実行します。<br>
	 * <pre>テーブル定義
	 * CREATE TABLE sample
	 * (
	 * 		id varchar(5),
	 * 		name varchar(7)
	 * );</pre>
	 *<pre>
	 * public class Sample extends DataAccessBean
	 * {
	 * 		public int id = 0;
	 * 		public String name = "";
	 * }
	 *
	 * SampleDAO dao = new SampleDAO();
	 * long newId = dao.execueSequence("sample_seq");
	 *
	 * Sample s = new Sample();
	 * s.id = newId;
	 * s.name = "SAMPLE";
	 *
	 * insertSQL(s, "sample");
	 *	排他チェックなしにINSERTする場合は、そのように遷移します。
	 * update文生成		insert into sample(id,name)values(:id,:name);</pre>
	 * DataBeanクラスに:id,:nameと設定している項目のみSQL文に置き換えられます。<br>
	 * recordsを指定すると、バルクinsertとなるので大量データの登録に際しては処理が短くなります。<br><br>
	 * ※JDBCのPreparedStatementを使用するので限界があります。1000件程度（項目が多ければこれ以下）で分割するのがセオリーです。<br><br>
	 *下記は排他チェックを行う場合に使用します。ただし、createTimestampとlastModifyTimeのフィールドが必要です。<br><br>
	 * now()			…　DB時刻を取得します。<br>
	 * seq_[table名]	…　テーブルに対応するシーケンス<br>
	 * <pre>public class Sample extends DataAccessBean
	 * {
	 * 		public int id = 0;
	 * 		public String name = "";
	 * 		public Timestamp createTimestamp = null;
	 * 		public Timestamp lastModifyTimestamp = null;
	 * }</pre>
	 *createTimestamp,lastModifyTimestamp両項目に初期値を設定しないとDB時刻がセットされません。<br>
	 * カラム名が「create_timestamp」と「last_modify_timestamp」の場合も、カメルケースとして認識します。 <br>
	 *	<pre>s = new Sample();
	 * s.id = newId;
	 * s.name = "SAMPLE";
	 *
	 * insertSQL(s, "sample");
	 * update文生成		insert into sample(id,name,create_timestamp,last_modify_timestamp)values(:id,:name,now(),now());</pre>
	 * DataBeanクラスに:id,:nameと設定している項目のみSQL文に置き換えられます。			<br>
	 *<br>
	 *<pre>s = new Sample();
	 * s.createTimestamp = new Timestamp(0);
	 * s.id = newId;
	 * s.name = "SAMPLE";
	 *
	 * insertSQL(s, "sample");
	 * update文生成		insert into sample(id,name,create_timestamp,last_modify_timestamp)values(:id,:name,:create_timestamp,now());</pre>
	 * @param dataBeanList パラメータ
	 * @param tableName テーブル名
	 * @param excludeColumn 除外カラム
	 * @return 更新件数
	 * @throws XCDBException
	 */
	@SuppressWarnings("resource")
	protected int insertSQL(DataAccessBean[] dataBeanList, String tableName,String[] excludeColumn)
	throws XCDBException
	{
		final String METHODNAME = "insertSQL";
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "START");

		XCTransaction trx = null;
		String parseSql = null;
		PreparedStatement preStmt = null;
		// Stays null until createInsertSQL returns. The error messages use String.valueOf so a
		// failure before that point prints null instead of throwing inside the handler.
		DataBeanParser.ExecuteContext exeCtx = null;
		int insertCount=0;
		long queryTimeout = 0;

		try{
			trx = this.getTransaction();

			final long tm1 = System.currentTimeMillis();

			// DataBeanParser builds the INSERT text and the list of parameter sets from the beans,
			// the table name and the excluded columns, using the transaction's connection.
			exeCtx = DataBeanParser.createInsertSQL(dataBeanList, tableName, excludeColumn,trx.getConnection());
			ArrayList<StatementParameters> stmtArray = exeCtx.stmtArray;
			XCDBLog.sqldebug(CLASSNAME, METHODNAME,  "SQL:"+exeCtx.sql);

			// The generated SQL is parsed once without values, so each parameter set in stmtArray
			// binds onto the same prepared statement as one batch entry.
			StatementParser parser = new StatementParser(exeCtx.sql, null);
			parseSql = parser.getSql();
			preStmt = trx.prepareStatement(parseSql);

			for(int i=0; i < stmtArray.size(); i++){
				StatementParameters parameters = stmtArray.get(i);
				parser.setParameters(preStmt, parameters);
				preStmt.addBatch();
			}

			final long tm2 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "addBatch実行時間:" + (tm2 - tm1) + "ms");
			// The deadline starts after batching, so the time spent building SQL and binding every
			// entry is excluded from the timeout test.
			queryTimeout = System.currentTimeMillis() + (trx.getSqlTimeout() * 1000);

			preStmt.setQueryTimeout(trx.getSqlTimeout());
			int[] result = preStmt.executeBatch();
			// The loop runs over stmtArray's size, so the result holds one count per parameter
			// set. Each count is added as the driver reports it.
			for(int i=0; i < stmtArray.size(); i++){
				insertCount += result[i];
			}
			final long tm3 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "executeBatch実行時間:" + (tm3 - tm2) + "ms");

			try{
				XCDBLog.sqlwarnDelayTime(CLASSNAME, METHODNAME, (tm3 - tm1),
						"SQL Execution Too Long 処理完了："+(tm3 - tm1)+ "ms",preStmt.toString());

			} catch (Exception ex) {
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}

		} catch (SQLTimeoutException ex) {
			// SQL実行時間の超過
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// The message includes the whole execute context so the generated SQL and parameter
			// sets can be inspected.
			throw new XCDBException(
					XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
					"SQL実行中にタイムアウトが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					String.valueOf(exeCtx));

		} catch (SQLException ex) {
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// Checked in order: timeout, then the transaction's unique-violation state, then
			// everything else. This is the only method here that reports unique violations
			// separately.
			String  sqlState = ex.getSQLState();
			//PostgreSQLのクエリタイムアウトは SQLExceptionが飛ぶ
			//例外をセットして、エラーコードが一致すればSQLTimeoutExceptionと同じタイムアウト例外を発生する
			if (queryTimeout <= System.currentTimeMillis()
					&& trx.getSqlTimeoutErrorCd() != null
					&& trx.getSqlTimeoutErrorCd().equals(sqlState)
					) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
						"SQL実行中にタイムアウトが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						String.valueOf(exeCtx));
			//一意制約違反エラーの場合
			} else if(trx.getSqlUniqueErrorCode().equals(sqlState)) {
				// ERR_DB_SQL_CONSTRAINT lets callers treat duplicate keys apart from other insert
				// failures.
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_CONSTRAINT, ex,
						"SQLデータ更新中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						String.valueOf(exeCtx));
			// 他のエラー
			} else {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_INSERT, ex,
						"SQLデータ更新中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						String.valueOf(exeCtx));
			}

		} catch (XCDBException ex) {
			// XCDBException from getTransaction or DataBeanParser keeps its code and message.
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw ex;
		} catch (Exception ex) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex,
					"データ更新中に予期せぬエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					String.valueOf(exeCtx));

		} finally {
			try{
				if(preStmt != null){
					preStmt.close();
				}
			} catch(SQLException ex){
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}
		}
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "END");

		return insertCount;

	}

	/**
	 * パラメータをDataBeanクラスから設定してSQLを実行します。<br>
	 *<pre>テーブル定義
	 * CREATE TABLE sample
	 * (
	 * 		id integer,
	 * 		name varchar(100)
	 * );</pre>
	 *<pre>
	 * sample s = new sample();
	 * s.id = 1;
	 * s.name = "SAMPLE";
	 * updateSQL(s, "sample");</pre>
	 * 生成されるUPDATE文にはKEYと呼ばれる項目が含まれません。<br>
	 * 	*</pre>update文		update sample set name=:name where id=:id;
	 *  *</pre>
	 * id項目のように排他チェック/INSERT時にinit=trueを設定した場合PERMANENTとして認識されます。<br>
	 * UPDATE文にPERMANENTは含まれず、whereの判定項目に渡されます。 <br><br>
	 * ※JDBCのPreparedStatementを使用するので限界があります。1000件程度（項目が多ければこれ以下）で分割するのがセオリーです。 <br>
	 *<br>
	 * now()			…　DB時刻を取得します。<br>
	 * seq_[table名]	…　テーブルに対応するシーケンス</pre>
	 * 	<pre>public class Sample extends DataAccessBean
	 * {
	 * 		public int id = 0;
	 * 		public String name = "";
	 * 		public Timestamp createTimestamp = null;
	 * 		public Timestamp lastModifyTimestamp = null;
	 * }
	 *
	 * // INSERT
	 * s = new Sample();
	 *
	 * s.id = execueSequence("sample_seq");
	 * s.name = "NEW";
	 * updateSQL(s,"sample");
	 *
	 * // UPDATE
	 * Sample newSample[] = (Sample[])selectSQL("select * from sample where id = 1",new Sample());
	 * newSample[0].name = "UPDATE";
	 *
	 * updateSQL(newSample[0],"sample");</pre>
	 *update文		update sample set name=:name, last_modify_timestamp=now() where id=:id and last_modify_timestamp=:last_modify_timestamp;
	 *update文		update sample set name=:name, last_modify_timestamp=:last_modify_timestamp where id=:id and last_modify_timestamp=:last_modify_timestamp;
	 * DataBeanクラスに:id,:nameと設定している項目のみSQL文に置き換えられますが、
	 * init=trueとしたフィールドがある場合は自動的にwhereの判定項目に渡されます。<br>
	 *<br>
	 * SQL EXECUTEでエラーが出た場合(機嫌補償ヴァイオレーションの場合など)、XCDBEXCEPTIONが送出されます。
	 * @param dataBeanList パラメータ
	 * @param tableName テーブル名
	 * @return 更新件数
	 * @throws XCDBException
	 */
	protected int updateSQL(DataAccessBean[] dataBeanList,String tableName)
	throws XCDBException{

		// Delegates with an empty exclusion array.
		return updateSQL(dataBeanList,tableName,new String[] {});

	}


	/**
	 * パラメータをDataBeanクラスから設定してSQLを実行します。<br>
	 *<pre>テーブル定義
	 * CREATE TABLE sample
	 * (
	 * 		id integer,
	 * 		name varchar(100)
	 * );</pre>
	 *<pre>
	 * sample s = new sample();
	 * s.id = 1;
	 * s.name = "SAMPLE";
	 * updateSQL(s, "sample", new String[]{"name"});</pre>
	 * 生成されるUPDATE文には指定されたKEY項目が含まれます。<br>
	 * 	*</pre>update文		update sample set name=:name, last_modify_timestamp=now() where id=:id and last_modify_timestamp=:last_modify_timestamp;
	 *  *</pre>
	 * id項目のように排他チェック/INSERT時にinit=trueを設定した場合PERMANENTとして認識されますが、指定したKEY項目はSET文に設定されます。<br>
	 *<br>
	 * now()			…　DB時刻を取得します。<br>
	 * seq_[table名]	…　テーブルに対応するシーケンス</pre>
	 * 	<pre>public class Sample extends DataAccessBean
	 * {
	 *      @DBKEY(Id.class)
	 *   	public int id = 0;
	 * 		public String name = "";
	 * 		public Timestamp createTimestamp = null;
	 * 		public Timestamp lastModifyTimestamp = null;
	 * }
	 *
	 * // INSERT
	 * s = new Sample();
	 *
	 * s.id = execueSequence("sample_seq");
	 * s.name = "NEW";
	 * updateSQL(s,"sample");
	 *
	 * // UPDATE
	 * Sample newSample[] = (Sample[])selectSQL("select * from sample where id = 1",new Sample());
	 * newSample[0].name = "UPDATE";
	 *
	 * updateSQL(newSample[0],"sample");</pre>
	 *update文		update sample set name=:name, last_modify_timestamp=now() where id=:id and last_modify_timestamp=:last_modify_timestamp;
	 *update文		update sample set name=:name, last_modify_timestamp=:last_modify_timestamp where id=:id and last_modify_timestamp=:last_modify_timestamp;
	 * DataBeanクラスに:id,:nameと設定している項目のみSQL文に置き換えられますが、
	 * init=trueとしたフィールドがある場合は自動的にwhereの判定項目に渡されます。<br>
	 *<br>
	 * SQL EXECUTEでエラーが出た場合(機嫌補償ヴァイオレーションの場合など)、XCDBEXCEPTIONが送出されます。
	 * @param dataBeanList パラメータ
	 * @param tableName テーブル名
	 * @param excludeColumn 除外カラム
	 * @return 更新件数
	 * @throws XCDBException
	 */
	@SuppressWarnings("resource")
	protected int updateSQL(DataAccessBean[] dataBeanList, String tableName,String[] excludeColumn)
	throws XCDBException
	{
		final String METHODNAME = "updateSQL";
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "START");

		XCTransaction trx = null;
		String parseSql = null;
		PreparedStatement preStmt = null;
		DataBeanParser.ExecuteContext exeCtx = null;
		int updateCount=0;
		long queryTimeout = 0;

		try{
			trx = this.getTransaction();

			final long tm1 = System.currentTimeMillis();

			// DataBeanParser builds the UPDATE text and one parameter set per batch entry from the
			// beans; which fields go into SET and which into WHERE is decided there.
			exeCtx = DataBeanParser.createUpdateSQL(dataBeanList, tableName, excludeColumn, trx.getConnection());
			ArrayList<StatementParameters> stmtArray = exeCtx.stmtArray;
			XCDBLog.sqldebug(CLASSNAME, METHODNAME,  "SQL:"+exeCtx.sql);

			// Parsed once without values, so all entries share one prepared UPDATE and only their
			// bound values differ.
			StatementParser parser = new StatementParser(exeCtx.sql, null);
			parseSql = parser.getSql();
			preStmt = trx.prepareStatement(parseSql);

			for(int i=0; i < stmtArray.size(); i++){
				StatementParameters parameters = stmtArray.get(i);
				parser.setParameters(preStmt, parameters);
				preStmt.addBatch();
			}

			final long tm2 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "addBatch実行時間:" + (tm2 - tm1) + "ms");
			// As in insertSQL, the deadline is set after all entries are batched.
			queryTimeout = System.currentTimeMillis() + (trx.getSqlTimeout() * 1000);

			preStmt.setQueryTimeout(trx.getSqlTimeout());
			// An entry whose WHERE clause matches no row contributes 0 and raises no error. A
			// total below the number of beans is the only sign of that here; the caller has to
			// compare the two.
			int[] result = preStmt.executeBatch();
			for(int i=0; i < stmtArray.size(); i++){
				updateCount += result[i];
			}
			final long tm3 = System.currentTimeMillis();
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "executeBatch実行時間:" + (tm3 - tm2) + "ms");

			try{
				XCDBLog.sqlwarnDelayTime(CLASSNAME, METHODNAME, (tm3 - tm1),
						"SQL Execution Too Long 処理完了："+(tm3 - tm1)+ "ms",preStmt.toString());

			} catch (Exception ex) {
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}

		} catch (SQLTimeoutException ex) {
			// SQL実行時間の超過
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(
					XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
					"SQL実行中にタイムアウトが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					String.valueOf(exeCtx));

		} catch (SQLException ex) {
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// Only the timeout test and a default apply; unique or lock states are not separated
			// for updates.
			String  sqlState = ex.getSQLState();
			//PostgreSQLのクエリタイムアウトは SQLExceptionが飛ぶ
			//例外をセットして、エラーコードが一致すればSQLTimeoutExceptionと同じタイムアウト例外を発生する
			if (queryTimeout <= System.currentTimeMillis()
					&& trx.getSqlTimeoutErrorCd() != null
					&& trx.getSqlTimeoutErrorCd().equals(sqlState)
					) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_TIMEOUT, ex,
						"SQL実行中にタイムアウトが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						String.valueOf(exeCtx));
			// 他のエラー
			} else {
				// Every non-timeout SQL failure in the batch is reported as ERR_DB_SQL_UPDATE.
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_UPDATE, ex,
						"SQLデータ更新中にエラーが発生しました。" +
						"\nMSG:{0}" +
						"\nSQL:{1}" +
						"\nPARAM:{2}\n",
						ex.getMessage(),
						parseSql,
						String.valueOf(exeCtx));
			}

		} catch (XCDBException ex) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			// Passes transaction and SQL-building errors through unchanged.
			throw ex;
		} catch (Exception ex) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_GERNAL, ex,
					"データ更新中に予期せぬエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					parseSql,
					String.valueOf(exeCtx));

		} finally {
			try{
				if(preStmt != null){
					preStmt.close();
				}
			} catch(SQLException ex){
				XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			}
		}
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "END");

		return updateCount;

	}

	/**
	 * 指定されたシーケンスから次の値を取得します。
	 * @param sequenceName シーケンス名
	 * @return 取得した値
	 * @throws XCDBException
	 */
	protected long execueSequence(String sequenceName)
	throws XCDBException{

		// Asks for exactly one value and returns the first element of the array.
		long[] resultList =execueSequence(sequenceName,1);
		return resultList[0];
	}

	/**
	 * 指定されたシーケンスから次の値を指定件数分取得します。
	 * @param sequenceName シーケンス名
	 * @param count 取得件数
	 * @return 取得した値の配列
	 * @throws XCDBException
	 */
	protected long[] execueSequence(String sequenceName, int count)
	throws XCDBException{

		final String METHODNAME = "execueSequence";
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "START");

		long[] result = new long[] {};
		// A count of 0 returns the empty array at once, without running SQL or logging the end of
		// the method.
		if(count==0){
			return result;
		}

		// The parameters object stays empty; the sequence name and count are written straight into
		// the SQL text. For example, sequence name seq_a with count 3 gives one query whose three
		// rows each carry a fresh nextval result.
		SQLStringBuffer sql = new SQLStringBuffer();
		StatementParameters parameters = new StatementParameters();

		//select nextval('SEQ_A_ERROR') as new_id from generate_series(1,5);
		sql.add("select nextval('"+sequenceName+"') as new_id from GENERATE_SERIES(1,"+count+")");

		try{
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "SQL:"+sql);
			// Reuses the row-set select, so the transaction requirement, timeout and error
			// classification of that method apply. Its XCDBException is rethrown unchanged below.
			ReadOnlyRowSet rowSet = executeSelectSQL(sql,parameters);

			int n=0;
			// The array is sized from the row set's row count, which matches the count of series
			// rows the query produced.
			result = new long[rowSet.getMaxRows()];

			// Values are stored in the order the rows are read, so result[0] holds the first value
			// fetched.
			while(rowSet.next()){

				long newId = rowSet.getLong("new_id");
				result[n] = newId;
				n++;
			}

			// Logs only the first and last value as a range, not every fetched value.
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "newId:{0}-{1}", result[0], result[result.length-1]);

		} catch (XCDBException ex) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw ex;
		} catch (SQLException ex) {
			this.sqlerror(METHODNAME, ex);
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}",ex);
			throw new XCDBException(
					XCDBException.XCEnumDBError.ERR_DB_SQL_SEQUENCE, ex,
					"シーケンス取得中にエラーが発生しました。" +
					"\nMSG:{0}" +
					"\nSQL:{1}" +
					"\nPARAM:{2}\n",
					ex.getMessage(),
					sql,
					parameters);

		}
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "END");

		return result;
	}

	/**
	 * SQL例外とその後続例外（最大3件）のSQLStateとメッセージをログに出力します。
	 * @param methodName メソッド名
	 * @param ex SQLEXCEPTION
	 */
	private void sqlerror(String methodName, SQLException ex) {
		// Logs the state and message of an exception and of the exceptions chained after it,
		// numbering each entry from 0.
		int i=0;
		SQLException e = ex;
		while(true){
			StringBuilder sb = new StringBuilder();
			sb.append("("+i+")ERROR:" + e.getSQLState() + "\n");
			sb.append("("+i+")MESSAGE:" + e.getMessage() + "\n");
			XCDBLog.sqlerror(CLASSNAME, methodName, sb.toString());
			e = e.getNextException();
			// Stops at the end of the chain or after index 2, so at most three entries are logged.
			// For example, a chain of five logs entries 0, 1 and 2 only.
			if (e==null||i==2) {
				break;
			}
			i++;
		}
	}
}
