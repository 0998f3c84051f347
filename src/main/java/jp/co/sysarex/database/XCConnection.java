/*
 * Pooled JDBC connection wrapper: each java.sql.Connection call is forwarded to the wrapped
 * connection, while this object keeps the bookkeeping that the pool reads and sets, namely the
 * transaction id, timestamps, expiry, use count and the active, remove, error and RLS flags. It
 * also mirrors, in creation order, the savepoints made through it, and trims that list on
 * rollback, release and commit. This lets clearSavepoint undo transaction work that is left
 * behind. close closes the wrapped connection and then reports to the pool.
 */
package jp.co.sysarex.database;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * プールで管理するコネクションクラス.
 * <p>
 * java.sql.Connection の呼び出しはラップしたコネクションに委譲し、
 * プールでの状態（アクティブ、削除、エラー、使用回数、有効期限）とセーブポイントの一覧を管理する。
 *
 */
public class XCConnection implements Connection {

	/** クラス名 */
	private static String CLASSNAME = XCConnection.class.getName();

	/** ファクトリクラス */
	private XCConnectionFactory factory = null;

	/** コネクションプール */
	private XCConnectionPool connectionPool = null;

	/** ラップしたコネクション */
	private Connection connection = null;

	/** 初期化SQLの結果 */
	private HashMap<String, String> initResult = null;

	/** コネクションタイプ */
	private XCEnumConnectionType connectionType = null;

	/** トランザクションID */
	private String txId = null;

	/** 作成日時ミリ秒 */
	private long createDate = 0;

	/** 最終更新日時ミリ秒 */
	private long lastUpdate = 0;

	/** 有効期限ミリ秒 */
	private long expire = 0;

	/** 使用回数 */
	private int useCount = 0;

	/** アクティブフラグ */
	private boolean active = false;

	/** 削除フラグ */
	private boolean remove = false;

	/** エラーフラグ */
	private boolean error = false;

	/** RLS利用フラグ */
	private boolean rls = false;

	/** セーブポイント一覧（作成順） */
	private ArrayList<Savepoint> savepointList = new ArrayList<Savepoint>();

	/**
	 * コンストラクタ.
	 *
	 * @param factory ファクトリ
	 * @param connectionPool コネクションプール
	 * @param connection ラップするコネクション
	 * @param initResult 初期化SQLの結果
	 * @param connectionType コネクションタイプ
	 */
	XCConnection(XCConnectionFactory factory, XCConnectionPool connectionPool, Connection connection, HashMap<String, String> initResult,
			XCEnumConnectionType connectionType) {
		this.factory = factory;
		this.connectionPool = connectionPool;
		this.connection = connection;
		this.initResult = initResult;
		this.connectionType = connectionType;
		if (connectionPool != null) {
			// The transaction id comes from the pool at creation and is also the text returned by
			// toString; with no pool it stays null until setTxId is called.
			this.txId = connectionPool.getConnectionId();
		}
		this.createDate = System.currentTimeMillis();
		// A new connection starts with its last-update time equal to its creation time, while
		// expire, useCount and all flags start at zero or false.
		this.lastUpdate = this.createDate;
	}

	/** ファクトリ取得 **/
	public XCConnectionFactory getFactory() {
		return factory;
	}

	/** コネクションプール取得 **/
	public XCConnectionPool getConnectionPool() {
		return connectionPool;
	}

	/** コネクションタイプ取得 **/
	public XCEnumConnectionType getConnectionType() {
		return connectionType;
	}

	/** トランザクションID取得 **/
	public String getTxId() {
		return txId;
	}

	/** トランザクションID設定 **/
	public void setTxId(String txId) {
		this.txId = txId;
	}

	/** 作成日時ミリ秒取得 **/
	public long getCreateDate() {
		return createDate;
	}

	/** 作成日時ミリ秒設定 **/
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	/** 最終更新日時ミリ秒取得 **/
	public long getLastUpdate() {
		return lastUpdate;
	}

	/** 最終更新日時ミリ秒設定 **/
	public void setLastUpdate(long lastUpdate) {
		// After construction lastUpdate changes only through this setter; forwarded calls do not
		// refresh it.
		this.lastUpdate = lastUpdate;
	}

	/** 有効期限ミリ秒取得 **/
	public long getExpire() {
		return expire;
	}

	/** 有効期限ミリ秒設定 **/
	public void setExpire(long expire) {
		// expire is stored as given; comparing it with the timestamps is left to the caller.
		this.expire = expire;
	}

	/** 使用回数取得 **/
	public int getUseCount() {
		return useCount;
	}

	/** 使用回数設定 **/
	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	/** 使用回数加算 **/
	public void incUseCount() {
		this.useCount++;
	}

	/** アクティブ判定 **/
	public boolean isActive() {
		// The active, remove and error flags only record state; nothing in this class checks them
		// before forwarding a call, so a flagged connection still works.
		return active;
	}

	/** アクティブフラグ設定 **/
	public void setActive() {
		this.active = true;
	}

	/** アクティブフラグ解除 **/
	public void resetActive() {
		this.active = false;
	}

	/** 削除フラグ判定 **/
	public boolean isRemove() {
		return remove;
	}

	/** 削除フラグ設定 **/
	public void setRemove() {
		this.remove = true;
	}

	/** 削除フラグ解除 **/
	public void clearRemove() {
		this.remove = false;
	}

	/** エラーフラグ判定 **/
	public boolean isError() {
		return error;
	}

	/** エラーフラグ設定 **/
	public void setError() {
		this.error = true;
	}

	/** エラーフラグ解除 **/
	public void clearError() {
		this.error = false;
	}

	/** RLS利用判定 **/
	public boolean isRls() {
		return rls;
	}

	/** RLS利用設定 **/
	public void setRls(boolean rls) {
		this.rls = rls;
	}

	/**
	 * セーブポイント一覧を作成順に取得する.
	 *
	 * @return セーブポイント一覧
	 */
	public Savepoint[] getSavepointList() {
		// Returns a new array in creation order, so callers cannot change the tracked list through
		// it.
		return savepointList.toArray(new Savepoint[savepointList.size()]);
	}

	/**
	 * 残っているセーブポイントを解放する.
	 * <p>
	 * 最も古いセーブポイントまでロールバックし、一覧を空にする。
	 *
	 * @return セーブポイントが残っていた場合true
	 */
	public boolean clearSavepoint() {
		final String METHODNAME = "clearSavepoint";
		// With nothing tracked, no rollback is attempted, and false tells the caller that no
		// savepoint was left.
		if (savepointList.isEmpty()) {
			return false;
		}
		try {
			// Rolling back to the oldest savepoint undoes everything done after it, which covers
			// the later savepoints too: with [sp1, sp2, sp3], rolling back to sp1 discards all
			// work done since sp1.
			connection.rollback(savepointList.get(0));
		} catch (SQLException e) {
			// A failed rollback is only logged; the list is still cleared and true returned, so
			// the result does not show whether the rollback succeeded.
			XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);
		}
		savepointList.clear();
		return true;
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		Savepoint sp = connection.setSavepoint();
		// The savepoint is recorded only after the driver created it, so a failing setSavepoint
		// leaves the list unchanged.
		savepointList.add(sp);
		return sp;
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		Savepoint sp = connection.setSavepoint(name);
		savepointList.add(sp);
		return sp;
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		// The driver rollback runs first; if it throws, the list is kept as it was.
		connection.rollback(savepoint);
		int index = savepointList.indexOf(savepoint);
		if (index != -1) {
			// The list is cut from the savepoint's index to the end: with [sp1, sp2, sp3], rolling
			// back to sp2 leaves [sp1]. A savepoint that was not made through this wrapper leaves
			// the list untouched.
			savepointList.subList(index, savepointList.size()).clear();
		}
	}

	@Override
	public void rollback() throws SQLException {
		connection.rollback();
		// A full rollback ends the transaction, so no tracked savepoint survives it.
		savepointList.clear();
	}

	@Override
	public void commit() throws SQLException {
		connection.commit();
		// The list is emptied only after the driver commit succeeds; a failed commit keeps it.
		savepointList.clear();
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		connection.releaseSavepoint(savepoint);
		// Only the released entry is dropped; savepoints made after it stay in the list.
		savepointList.remove(savepoint);
	}

	@Override
	public void close() throws SQLException {
		// An already closed or missing wrapped connection is left alone, so repeated close calls
		// notify the pool at most once.
		if (connection != null && !connection.isClosed()) {
			connection.close();
			if (connectionPool != null) {
				// The pool is told only after the wrapped connection closed without error; if
				// close throws, onCloseConnection is not called.
				connectionPool.onCloseConnection(this);
			}
		}
	}

	@Override
	public String toString() {
		// The transaction id, which may be null, serves as the string form.
		return txId;
	}

	// 以下、ラップしたコネクションへの委譲

	@Override
	public boolean isClosed() throws SQLException { return connection.isClosed(); }
	/**
	 * Savepoints, commits or rollbacks issued as SQL text through these statements bypass the
	 * tracked savepoint list.
	 */
	@Override
	public Statement createStatement() throws SQLException { return connection.createStatement(); }
	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException { return connection.prepareStatement(sql); }
	@Override
	public CallableStatement prepareCall(String sql) throws SQLException { return connection.prepareCall(sql); }
	@Override
	public String nativeSQL(String sql) throws SQLException { return connection.nativeSQL(sql); }
	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException { connection.setAutoCommit(autoCommit); }
	@Override
	public boolean getAutoCommit() throws SQLException { return connection.getAutoCommit(); }
	@Override
	public DatabaseMetaData getMetaData() throws SQLException { return connection.getMetaData(); }
	@Override
	public void setReadOnly(boolean readOnly) throws SQLException { connection.setReadOnly(readOnly); }
	@Override
	public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
	@Override
	public void setCatalog(String catalog) throws SQLException { connection.setCatalog(catalog); }
	@Override
	public String getCatalog() throws SQLException { return connection.getCatalog(); }
	@Override
	public void setTransactionIsolation(int level) throws SQLException { connection.setTransactionIsolation(level); }
	@Override
	public int getTransactionIsolation() throws SQLException { return connection.getTransactionIsolation(); }
	@Override
	public SQLWarning getWarnings() throws SQLException { return connection.getWarnings(); }
	@Override
	public void clearWarnings() throws SQLException { connection.clearWarnings(); }
	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.createStatement(resultSetType, resultSetConcurrency);
	}
	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}
	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
	}
	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException { return connection.getTypeMap(); }
	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { connection.setTypeMap(map); }
	@Override
	public void setHoldability(int holdability) throws SQLException { connection.setHoldability(holdability); }
	@Override
	public int getHoldability() throws SQLException { return connection.getHoldability(); }
	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return connection.prepareStatement(sql, autoGeneratedKeys);
	}
	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return connection.prepareStatement(sql, columnIndexes);
	}
	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return connection.prepareStatement(sql, columnNames);
	}
	@Override
	public Clob createClob() throws SQLException { return connection.createClob(); }
	@Override
	public Blob createBlob() throws SQLException { return connection.createBlob(); }
	@Override
	public NClob createNClob() throws SQLException { return connection.createNClob(); }
	@Override
	public SQLXML createSQLXML() throws SQLException { return connection.createSQLXML(); }
	@Override
	public boolean isValid(int timeout) throws SQLException { return connection.isValid(timeout); }
	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException { connection.setClientInfo(name, value); }
	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException { connection.setClientInfo(properties); }
	@Override
	public String getClientInfo(String name) throws SQLException { return connection.getClientInfo(name); }
	@Override
	public Properties getClientInfo() throws SQLException { return connection.getClientInfo(); }
	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return connection.createArrayOf(typeName, elements); }
	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return connection.createStruct(typeName, attributes); }
	@Override
	public void setSchema(String schema) throws SQLException { connection.setSchema(schema); }
	@Override
	public String getSchema() throws SQLException { return connection.getSchema(); }
	/**
	 * abort does not go through close, so the pool's onCloseConnection is not called for an
	 * aborted connection.
	 */
	@Override
	public void abort(Executor executor) throws SQLException { connection.abort(executor); }
	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { connection.setNetworkTimeout(executor, milliseconds); }
	@Override
	public int getNetworkTimeout() throws SQLException { return connection.getNetworkTimeout(); }
	/**
	 * unwrap is answered by the wrapped connection alone, so this wrapper is never what it
	 * returns.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException { return connection.unwrap(iface); }
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return connection.isWrapperFor(iface); }
}
