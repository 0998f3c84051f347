/*
 * Manages a bounded list of XCConnection wrappers around JDBC connections, guarded by one fair
 * ReentrantLock whose Condition wakes threads waiting to borrow. The constructor reads limits and
 * timings from the config, using an optional key prefix. createConnection opens a driver
 * connection, runs the init query and adds it while the list is below maxTotal and the idle count
 * is below minIdle. getXCConnection hands out the least-used idle entry without a removal flag,
 * waiting in 100 ms slices. releaseXCConnection either returns the entry to idle or flags it for
 * removal, and threadProcess validates candidates and closes them by flag, idle surplus or age.
 */
package jp.co.sysarex.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import jp.co.sysarex.database.exception.XCDBException;
import jp.co.sysarex.database.exception.XCDBException.XCEnumDBError;

/**
 * データベースコネクションプールクラス
 * 
 */
class XCConnectionPool {

	private static String CLASSNAME = XCConnectionPool.class.getName();

	/** コネクション配列 */
	private ArrayList<XCConnection> connectionArray = new ArrayList<XCConnection>();

	/** ファクトリクラス */
	private XCConnectionFactory factory = null;
	/** 設定クラス */
	private XCConnectConfig config = null;

	/** ロックオブジェクト */
	private ReentrantLock lockObject = new ReentrantLock(true);

	/** 待機オブジェクト */
	private Condition condition = lockObject.newCondition();

	/** プール名 **/
	private String poolName = null;

	/** コネクションID **/
	private long connectionCount = 0;

	/** DB名 **/
	private String dbName = null;

	/** シャットダウンフラグ **/
	private boolean isShutdown = false;

	/** Destroyタイムアウトフラグ **/
	private boolean isDestoryTimeout = false;

	/** Destroyタイムアウト待ち時間 **/
	private int destoryTimeMillis = 0;

	/** 最終更新日時ミリ秒 **/
	private long lastUpdateTime = 0;

	/** コネクション初期化数 */
	private int initSize = 0;

	/** コネクション最大数 */
	private int maxTotal = 0;

	/** コネクション最小アイドル数 */
	private int minIdle = 0;

	/** コネクション最大アイドル数 */
	private int maxIdle = 0;

	/** コネクション最大存続ミリ秒数 */
	private int maxAge = 0;

	/** コネクション最小アイドル維持ミリ秒数 */
	private int minEvictableIdleTimeMillis = 0;

	/** コネクション再使用不可フラグ */
	private boolean isNoReuse = false;

	/** 初期化クエリ */
	private String initQuery = null;

	/** チェッククエリ */
	private String validationQuery = null;

	/** チェック時ソート エラー、削除フラグ、登録日時順 */
	protected Comparator<XCConnection> validationComparator = Comparator.comparing(XCConnection::isError, Comparator.reverseOrder())
			.thenComparing(XCConnection::isRemove, Comparator.reverseOrder()).thenComparing(XCConnection::getCreateDate);

	/** コネクション使用待ちソート 使用回数コネクションの最終使用時間順 **/
	protected Comparator<XCConnection> connectionComparator = Comparator.comparing(XCConnection::getUseCount)
			.thenComparing(XCConnection::getLastUpdate);

	/** SQLタイムアウトSQLに返却させるエラーコード **/
	private String sqlTimeoutErrorCd = null;

	/** SQLロックエラーコード **/
	private String sqlLockNotAvailableCode = null;

	/** SQL一意制約エラーコード **/
	private String sqlUniqueErrorCode = null;

	/** SQLログインエラーコード **/
	private String sqlLoginErrorCode = null;

	/** コネクションタイプ **/
	private XCEnumConnectionType type = null;

	/********************
	 * コンストラクタ ********************/
	XCConnectionPool(XCConnectionFactory factory, XCConnectConfig config, String poolName, String prefix, XCEnumConnectionType type) throws XCDBException {

		String METHODNAME = "XCConnectionPool";

		this.poolName = poolName;
		this.factory = factory;
		this.config = config;
		this.type = type;

		// A prefix such as "read" turns keys into "read.dbcp.maxTotal"; a null prefix gives plain
		// "dbcp.maxTotal". The dbname key and the connection settings in createConnection are read
		// without the prefix.
		String pre = prefix == null ? "" : prefix + ".";

		dbName = config.getValue("dbname");

		// 開始ログ
		XCDBLog.info(CLASSNAME, METHODNAME, "START");

		// Any exception thrown by the reads or logging below is replaced by ERR_DB_TRX_PARAMETER,
		// and the original exception is not attached.
		try {
			// コネクションプールクラスのパラメータ設定
			initSize = config.getIntValue(pre + "dbcp.initialSize");
			// maxTotal caps the list size in isCreateConnection, minIdle is the idle floor that
			// triggers creation, and maxIdle is the ceiling above which threadProcess closes idle
			// candidates.
			maxTotal = config.getIntValue(pre + "dbcp.maxTotal");
			minIdle = config.getIntValue(pre + "dbcp.minIdle");
			maxIdle = config.getIntValue(pre + "dbcp.maxIdle");
			// maxAge is counted in milliseconds from each connection's creation date and is
			// checked in both releaseXCConnection and threadProcess.
			maxAge = config.getIntValue(pre + "dbcp.maxAge");
			// This value is added to the current time to set each connection's expiry; once the
			// expiry has passed, an inactive connection becomes a validation candidate in
			// threadProcess.
			minEvictableIdleTimeMillis = config.getIntValue(pre + "dbcp.minEvictableIdleTimeMillis");
			sqlTimeoutErrorCd = config.getValue(pre + "dbcp.sqlTimeoutCode");
			sqlLockNotAvailableCode = config.getValue(pre + "dbcp.sqlLockNotAvailableCode");
			// Unlike the keys above, these two keys have no "dbcp." segment.
			sqlUniqueErrorCode = config.getValue(pre + "sqlUniqueErrorCode");
			sqlLoginErrorCode = config.getValue(pre + "sqlLoginErrorCode");
			// threadProcess sets isDestoryTimeout once this many milliseconds pass after the last
			// successful borrow while no connection is active.
			destoryTimeMillis = config.getIntValue(pre + "dbcp.destoryTimeMillis");

			// Only the exact string "1" enables no-reuse; null or any other value leaves it false.
			if ("1".equals(config.getValue(pre + "dbcp.noReuse")))
				isNoReuse = true;

			initQuery = config.getValue(pre + "dbcp.initSQL");
			validationQuery = config.getValue(pre + "dbcp.validationQuery");

			// The destroy-timeout clock starts at construction, so it counts from here until the
			// first borrow.
			lastUpdateTime = System.currentTimeMillis();

			// プールクラスパラメーター情報
			XCDBLog.info(CLASSNAME, METHODNAME, "========= XCConnectionPool[" + this.poolName + "] =========");

			// factory may be null; the pool checks for null before every threadNotify call as
			// well.
			if (factory != null)
				XCDBLog.info(CLASSNAME, METHODNAME, "factory:{0}", this.factory.toString());
			XCDBLog.info(CLASSNAME, METHODNAME, "config:{0}", this.config.toString());
			XCDBLog.info(CLASSNAME, METHODNAME, "initSize:{0}", initSize);
			XCDBLog.info(CLASSNAME, METHODNAME, "maxTotal:{0}", maxTotal);
			XCDBLog.info(CLASSNAME, METHODNAME, "minIdle:{0}", minIdle);
			XCDBLog.info(CLASSNAME, METHODNAME, "maxIdle:{0}", maxIdle);
			XCDBLog.info(CLASSNAME, METHODNAME, "maxAge:{0}", maxAge);

		} catch (Exception ex) {
			throw new XCDBException(XCEnumDBError.ERR_DB_TRX_PARAMETER, "ConnectionPool作成時にパラメータ異常があります。");
		}
		// 終了ログ
		XCDBLog.info(CLASSNAME, METHODNAME, "END");
	}

	/** プール名取得 **/
	public String getPoolName() {
		return poolName;
	}

	/** DB名取得 **/
	public String getDBName() {
		return dbName;
	}

	/** SQLタイムアウトエラーコード取得 **/
	public String getSqlTimeoutErrorCd() {
		return sqlTimeoutErrorCd;
	}

	/** SQLロックエラーコード取得 **/
	public String getSqlLockNotAvailableCode() {
		return sqlLockNotAvailableCode;
	}

	/** SQL一意制約エラーコード取得 **/
	public String getSqlUniqueErrorCode() {
		return sqlUniqueErrorCode;
	}

	/** Destroyタイムアウト有無取得 **/
	public boolean isDestoryTimeout() {
		return isDestoryTimeout;
	}

	/*************************
	 * インスタンスをシャットダウン **************************/
	public synchronized void shutdown() {

		// The flag is set first and never reset, so a second call does nothing and later borrows
		// fail with ERR_DB_TRX_SHUTDOWN.
		try {
			// 未シャットダウンの場合
			if (!isShutdown) {
				isShutdown = true;

				lockObject.lock();
				// Iterating over a copy lets entries be removed from connectionArray without a
				// ConcurrentModificationException.
				List<XCConnection> removeList = connectionArray.stream().collect(Collectors.toList());

				// 全コネクション破棄
				removeList.stream().forEach(e -> {
					connectionArray.remove(e);
					releaseConnection(e);
				});

				// Wakes every thread waiting in getXCConnection at once, so each sees isShutdown
				// and throws instead of waiting out its 100 ms slice.
				condition.signalAll();
			}

		} catch (Exception e) {
			// 未処理例外を外部に出さない
		} finally {
			// ロック解除(ロック取得済みの場合のみ)
			if (lockObject.isHeldByCurrentThread())
				lockObject.unlock();
		}
	}

	/********************************
	 * コネクションクラス作成クラス 例外はDBが落ちている場合などに発生 ********************************/
	public synchronized void createConnection() throws XCDBException {

		String METHODNAME = "createConnection";
		Connection connection = null;

		// Only SQLException is caught here, so XCDBException and runtime exceptions propagate. The
		// method is synchronized, so the capacity check and the later add cannot interleave with
		// another createConnection on this pool, although they run in separate lock sections.
		try {
			// コネクション作成が不要な場合
			if (!isCreateConnection()) {
				return;
			}

			String url = config.getValue("url");
			String loginUser = config.getValue("user");
			String password = config.getValue("password");
			String isSsl = config.getValue("ssl");
			String sslMode = config.getValue("sslmode");
			String rls = config.getValue("rls");

			XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:CONN OPEN:{1},{2}", poolName, url, loginUser);

			Properties info = new Properties();
			// Only non-null values are put, because Properties rejects null values with a
			// NullPointerException.
			if (loginUser != null) {
				info.put("user", loginUser);
			}

			if (password != null) {
				info.put("password", password);
			}

			// ssl is sent only when set to "1", and sslmode is passed through as given; rls is
			// never sent to the driver and only sets a flag on the wrapper.
			if (isSsl != null && "1".equals(isSsl)) {
				info.put("ssl", "true");
			}

			if (sslMode != null) {
				info.put("sslmode", sslMode);
			}

			// If this throws, connection stays null, so the catch block only logs and throws
			// ERR_DB_TRX_CONNECTION.
			connection = DriverManager.getConnection(url, info);

			// 初期化SQL実行
			HashMap<String, String> initResultMap = new HashMap<String, String>();

			Statement stmt = null;
			ResultSet rs = null;

			// A failing init query is logged and swallowed; the connection is still pooled, with
			// an empty result map. Only the first row is read, each column keyed by its reported
			// name, and a repeated name overwrites the earlier value.
			try {
				stmt = connection.createStatement();
				rs = stmt.executeQuery(initQuery);

				if (rs.next()) {
					ResultSetMetaData rsmeta = rs.getMetaData();

					// JDBC column indexes start at 1.
					for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
						String columnName = rsmeta.getColumnName(i);
						String value = rs.getString(i);
						initResultMap.put(columnName, value);
					}
				}

				XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:CONN INITSQL OK:[{1}]", poolName, connection);

			} catch (Exception e) {
				XCDBLog.error(CLASSNAME, METHODNAME, "[{0}]:CONN INITSQL ERR:[{1}]", poolName, connection);
				XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);

			} finally {
				// rs and stmt are closed in separate try blocks, so a failure closing one does not
				// skip closing the other.
				try {
					if (rs != null)
						rs.close();
				} catch (Exception e) {
					XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);
				}

				try {
					if (stmt != null)
						stmt.close();
				} catch (Exception e) {
					XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);
				}
			}

			// A "pid" column from the init query, if present, is appended to the tx id, so id
			// "P_D_a" with pid "1234" becomes "P_D_a_1234".
			String pid = initResultMap.get("pid");
			long now = System.currentTimeMillis();

			// コネクションクラス設定
			XCConnection txConn = new XCConnection(factory, this, connection, initResultMap, type);

			if (pid != null)
				txConn.setTxId(txConn.getTxId() + "_" + pid);
			// 有効期限ミリ秒を設定
			txConn.setExpire(now + minEvictableIdleTimeMillis);

			// Rls設定
			if (rls != null && "1".equals(rls))
				txConn.setRls(true);
			else
				txConn.setRls(false);

			// A failure here is an SQLException, so the outer catch closes the raw connection
			// before it is ever added to the list.
			connection.setClientInfo("ApplicationName", txConn.getTxId());

			int size = 0;

			try {
				// After the add, signal wakes one borrower blocked in getXCConnection so it can
				// take the new entry.
				lockObject.lock();
				connectionArray.add(txConn);
				size = connectionArray.size();

				condition.signal();

			} catch (Exception e) {
				// 未処理例外を外部に出さない
			} finally {
				// ロック解除
				lockObject.unlock();
			}

			// size was captured under the lock, so it reflects the list right after this add.
			XCDBLog.info(CLASSNAME, METHODNAME, "[{0}]:CONN CREATE:[{1}] PoolSize:{2}", poolName, txConn.toString(), size);

		} catch (SQLException e) {
			// コネクション接続異常エラー
			XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);
			// 接続後の設定に失敗した場合はプールに入れないのでクローズする
			if (connection != null) {
				// The connection is not in the list on this path, so it must be closed here or it
				// would stay open.
				try {
					connection.close();
				} catch (SQLException e2) {
					XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e2);
				}
			}
			throw new XCDBException(XCEnumDBError.ERR_DB_TRX_CONNECTION);
		}
	}

	/********************************
	 * コネクションクラスクローズ ********************************/
	private void releaseConnection(XCConnection connection) {

		String METHODNAME = "releaseConnection";

		// Close failures are only logged, so callers looping over several connections carry on
		// with the rest.
		try {
			connection.close();
		} catch (SQLException e) {
			XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);
		}
	}

	/********************************
	 * コネクションクラスクローズ後 ********************************/
	protected void onCloseConnection(XCConnection connection) {

		String METHODNAME = "onCloseConnection";

		// Only logs; it does not touch connectionArray.
		XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:CONN CLOSE:[{1}]", poolName, connection.toString());
	}

	/********************************
	 * コネクションクラス作成の必要が在るかチェック
	 *
	 * @return 作成が必要な場合true 満杯か、アイドル数が最小アイドル数以上の場合false
	 ********************************/
	public boolean isCreateConnection() {

		String METHODNAME = "isCreateConnection";
		boolean result = false;
		int idleNum = 0;
		int arraySize = 0;

		// Example: with maxTotal 10, minIdle 2 and 5 entries of which 4 are active, idle is 1 < 2
		// and 5 < 10, so the result is true. Idle means isActive is false, which includes inactive
		// entries flagged for removal.
		try {
			// ロック
			lockObject.lock();

			arraySize = connectionArray.size();
			// アイドル状態のオブジェクトを取得
			idleNum = (int) connectionArray.stream().filter(e -> !e.isActive()).count();

			// コネクションが満杯になっていない かつ アイドルコネクションが最低アイドル数未満の場合
			if (arraySize < maxTotal && idleNum < minIdle) {
				result = true;
			}

		} catch (Exception e) {
			// 未処理例外を外部に投げない

		} finally {
			// ロック解除
			lockObject.unlock();
		}

		// Logs only when creation is needed.
		if (result)
			XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:POOL IS CREATE CONN:[{1}] SIZE:{2}/{3} IDLE:{4}<{5}", poolName, result, arraySize, maxTotal, idleNum,
					minIdle);

		return result;
	}

	/********************************
	 * Connectionクラス確認用 例外発生時は異常なクラスとみなしエラーフラグを立てる
	 *
	 * @return 常にtrue
	 ********************************/
	protected boolean validationConnection(XCConnection connection) {

		String METHODNAME = "validationConnection";
		Statement stmt = null;
		ResultSet rs = null;

		// The method always returns true, so threadProcess can use it as a stream filter without
		// dropping entries. Its real effect is a side effect: either the error flag is set or the
		// expiry and last-update time are refreshed.
		try {
			long now = System.currentTimeMillis();

			// 削除フラグ設定済みの場合
			if (connection.isRemove()) {
				return true;
			}

			// 既にクローズドの場合
			if (connection.isClosed()) {
				// A closed connection is thrown into the catch below so that it receives the error
				// flag.
				throw new XCDBException(XCEnumDBError.ERR_DB_TRX_CLOSECONNECTION);
			}

			connection.clearWarnings();

			stmt = connection.createStatement();
			// Rows are never read; success only means the query ran without an exception.
			rs = stmt.executeQuery(validationQuery);

			// 有効期限ミリ秒を設定
			connection.setExpire(now + minEvictableIdleTimeMillis);
			connection.setLastUpdate(now);

			XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:CONN VALIDATE OK:[{1}]", poolName, connection);

		} catch (Exception e) {
			XCDBLog.warn(CLASSNAME, METHODNAME, "[{0}]:CONN VALIDATE ERR:[{1}]", poolName, connection);
			XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);

			// エラーフラグセット
			connection.setError();

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);
			}

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);
			}
		}

		return true;
	}

	/*****************************
	 * 監視スレッド処理 削除フラグが立っている、または非アクティブかつ有効期限が過ぎているオブジェクトを有効チェックし、
	 * 削除フラグ・エラーフラグのオブジェクト、アイドル数が最大アイドル数を超える場合、最大存続期間を超えたオブジェクトを破棄
	 *
	 * @return [コネクション数,アクティブ数,アイドル数,削除フラグ数]
	 *****************************/
	protected int[] threadProcess() throws Exception {

		// オブジェクト数
		int[] result = new int[0];

		String METHODNAME = "threadProcess";
		long now = System.currentTimeMillis();

		// The whole pass, including validation queries, runs under the lock, so borrowers block
		// until it ends. Candidates are entries flagged for removal or inactive entries past their
		// expiry. They are sorted errors first, then removal flags, then oldest creation date, so
		// idle trimming removes the oldest first.
		try {
			// ロック
			lockObject.lock();

			// 有効チェックを行う場合配列を取得
			List<XCConnection> removeList = connectionArray.stream()
					.filter(e -> e.isRemove() || (!e.isActive() && now > e.getExpire())).filter(e -> validationConnection(e))
					.sorted(validationComparator).collect(Collectors.toList());

			// 削除フラグ設定済みのコネクション破棄
			// アイドル数がアイドルMAXの場合廃止
			removeList.stream().forEach(e -> {

				// The count includes the candidate itself. Example: with maxIdle 3 and 5 healthy
				// idle candidates, the first sees 5 > 3 and the second sees 4 > 3, so both are
				// removed. The third sees 3, which is not over the limit, and falls through to the
				// age check.
				int idleNum = (int) connectionArray.stream().filter(c -> !c.isActive()).count();

				// リムーブフラグが立っている場合
				if (e.isRemove()) {
					connectionArray.remove(e);
					releaseConnection(e);
					// アイドル数再取得
					idleNum = (int) connectionArray.stream().filter(c -> !c.isActive()).count();

					XCDBLog.info(CLASSNAME, METHODNAME, "[{0}]:REMOVE CONN(remove flag):[{1}] SIZE:{2}/{3} IDLE:{4}>{5}", poolName, e, connectionArray.size(),
							maxTotal, idleNum, maxIdle);
					// エラーフラグが立っている場合
				} else if (e.isError()) {
					connectionArray.remove(e);
					releaseConnection(e);
					// アイドル数再取得
					idleNum = (int) connectionArray.stream().filter(c -> !c.isActive()).count();

					XCDBLog.info(CLASSNAME, METHODNAME, "[{0}]:REMOVE CONN(error flag):[{1}] SIZE:{2}/{3} IDLE:{4}>{5}", poolName, e, connectionArray.size(),
							maxTotal, idleNum, maxIdle);
					// アイドル数が最大アイドル数を超える場合
				} else if (idleNum > maxIdle) {
					connectionArray.remove(e);
					releaseConnection(e);
					// アイドル数再取得
					idleNum = (int) connectionArray.stream().filter(c -> !c.isActive()).count();

					XCDBLog.info(CLASSNAME, METHODNAME, "[{0}]:REMOVE CONN(over maxIdle or error):[{1}] SIZE:{2}/{3} IDLE:{4}>{5}", poolName, e,
							connectionArray.size(), maxTotal, idleNum, maxIdle);

					// 最大存続期間を超えている場合
				} else if (now - e.getCreateDate() > maxAge) {
					// Only candidates reach this check, so a connection that is still active and
					// over maxAge is handled when it is released instead.
					connectionArray.remove(e);
					releaseConnection(e);
					// アイドル数再取得
					idleNum = (int) connectionArray.stream().filter(c -> !c.isActive()).count();

					XCDBLog.info(CLASSNAME, METHODNAME, "[{0}]:REMOVE CONN(timeout maxAge):[{1}] SIZE:{2}/{3} IDLE:{4}>{5}", poolName, e,
							connectionArray.size(), maxTotal, idleNum, maxIdle);
				}

			});

			int idleNum = (int) connectionArray.stream().filter(e -> !e.isActive()).count();
			int activeNum = (int) connectionArray.stream().filter(e -> e.isActive()).count();
			int removeNum = (int) connectionArray.stream().filter(e -> e.isRemove()).count();

			// 最終更新日時ミリ秒が経過時間ミリ秒を超えている場合
			if (System.currentTimeMillis() >= lastUpdateTime + destoryTimeMillis) {
				// アクティブコネクションが0件の場合
				if (activeNum == 0)
					isDestoryTimeout = true;

			} else {
				// Example: with destoryTimeMillis 60000, once 60000 ms pass after the last borrow
				// and no connection is active, the flag becomes true. If some connection is still
				// active, the flag keeps its previous value; a recent borrow clears it.
				isDestoryTimeout = false;
			}

			// コネクション数、アクティブ数、アイドル数、削除フラグ数
			result = new int[] { connectionArray.size(), activeNum, idleNum, removeNum };

		} catch (Exception e) {
			// 未処理例外を外部に投げない

		} finally {
			// ロック解除
			lockObject.unlock();
		}

		// If anything inside throws, the exception is swallowed and an empty array is returned, so
		// callers must check the length before indexing.
		return result;
	}

	/***********************
	 * コネクション返却時に呼び出されるメソッド アクティブフラグの解除 *********************/
	public void releaseXCConnection(XCConnection connection) throws XCDBException {

		String METHODNAME = "releaseXCConnection";
		long now = System.currentTimeMillis();
		boolean isError = false;

		// The savepoint error is held and thrown only at the end, after the entry has been
		// returned or flagged, so the caller gets the error without the slot staying active.
		try {
			// 全セーブポイントリリース、ウォーニングのクリア
			isError = connection.clearSavepoint();
			connection.clearWarnings();

		} catch (SQLException e) {
			// エラーログ
			XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);
		}

		XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:CONN REL:[{1}]", poolName, connection.toString());

		// 再利用不可でなく最大存続期間内の場合
		if (!isNoReuse && now - connection.getCreateDate() <= maxAge) {
			try {
				// ロック
				lockObject.lock();

				// アクティブフラグを解除し即時プール配下に戻す
				// 有効期限ミリ秒を設定
				connection.setExpire(now + minEvictableIdleTimeMillis);
				connection.setLastUpdate(now);

				connection.resetActive();

				// Wakes one waiting borrower, which can now take this entry.
				condition.signal();

			} catch (Exception e) {
				// 未処理例外を外部に投げない

			} finally {
				// ロック解除
				lockObject.unlock();
			}

			XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:CONN REUSE:[{1}]", poolName, connection.toString());
			// 再利用不可、または最大存続期間を超えている場合
		} else {
			try {
				// ロック
				lockObject.lock();

				// 有効期限ミリ秒を設定
				connection.setExpire(now + minEvictableIdleTimeMillis);
				connection.setLastUpdate(now);

				// 削除フラグをセット
				connection.setRemove();

				// A borrower woken here rescans the list; it skips this entry because of its
				// removal flag.
				condition.signal();

			} catch (Exception e) {
				// 未処理例外を外部に投げない

			} finally {
				// ロック解除
				lockObject.unlock();
			}

			if (isNoReuse)
				XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:CONN NO REUSE:[{1}]", poolName, connection.toString());
			else
				XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:CONN MAX AGE:[{1}] maxAge:{2}/{3}", poolName, connection.toString(), now - connection.getCreateDate(),
						maxAge);

		}

		if (factory != null)
			factory.threadNotify();

		if (isError)
			throw new XCDBException(XCEnumDBError.ERR_DB_TRX_RELEASESAVEPOINT);
	}

	/***********************
	 * コネクションクラスの取得 コネクションの全コネクション内で非アクティブかつ削除フラグのない物をリターン
	 *
	 * @param timeout
	 *            タイムアウトミリ秒
	 * @return コネクション
	 ************************/
	public XCConnection getXCConnection(int timeout) throws XCDBException {

		String METHODNAME = "getXCConnection";

		// The factory is notified before borrowing, and again on every release.
		if (factory != null)
			factory.threadNotify();

		XCConnection txConn = null;
		long startms = System.currentTimeMillis();
		long waitms = 0;

		try {
			// ロック
			lockObject.lock();

			while (true) {

				// シャットダウン済みの場合
				if (isShutdown) {
					XCDBLog.info(CLASSNAME, METHODNAME, "[{0}]:SHUTDOWN GET CONN", poolName);
					throw new XCDBException(XCEnumDBError.ERR_DB_TRX_SHUTDOWN);
				}

				// The list is sorted again on every pass by use count and then last update.
				// Example: counts 3, 1, 1 with last updates 500 and 200 for the two 1s; the entry
				// with count 1 and last update 200 is chosen.
				txConn = connectionArray.stream().sorted(connectionComparator).filter(e -> !e.isActive() && !e.isRemove()).findFirst().orElse(null);

				if (txConn != null)
					break;

				// コネクション使用可能待ち
				waitms = System.currentTimeMillis() - startms;

				// タイムアウト判定
				if (timeout > 0 && waitms > timeout) {

					// Example: with timeout 1000, the first check after more than 1000 ms of
					// waiting throws, which can be up to about one 100 ms slice late.
					XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:CONN GET TIMEOUT", poolName);
					throw new XCDBException(XCEnumDBError.ERR_DB_TRX_TIMEOUT, "TIMEOUT:" + poolName + " wait:" + timeout + "ms");
				}

				// await releases the lock while waiting and returns on a signal from
				// createConnection, releaseXCConnection or shutdown, or after 100 ms. A timeout of
				// zero or less waits without limit.
				condition.await(100, TimeUnit.MILLISECONDS);
			}

			// アクティブフラグを立てる
			txConn.setActive();

			long now = System.currentTimeMillis();

			// 使用回数を加算
			txConn.incUseCount();

			// セーブポイントクリア
			txConn.clearSavepoint();

			// 有効期限ミリ秒を設定
			txConn.setExpire(now + minEvictableIdleTimeMillis);
			// 最終更新ミリ秒を設定
			txConn.setLastUpdate(now);

		} catch (XCDBException ex) {
			throw ex;

		} catch (InterruptedException ex) {
			// An interrupted wait is reported as ERR_DB_TRX_TIMEOUT with an "Interrupted" message.
			throw new XCDBException(XCEnumDBError.ERR_DB_TRX_TIMEOUT, "Interrupted:" + poolName + " wait:" + timeout + "ms");

		} finally {
			// ロック解除
			lockObject.unlock();
		}

		// This is the timestamp that threadProcess compares against destoryTimeMillis.
		lastUpdateTime = System.currentTimeMillis();

		XCDBLog.debug(CLASSNAME, METHODNAME, "[{0}]:CONN GET:[{1}] wait:{2}", poolName, txConn.toString(), waitms);

		return txConn;
	}

	/********************************
	 * 待ちスレッド数取得 ********************************/
	protected int getWaitQueueLength() {
		try {
			// ReentrantLock.getWaitQueueLength throws IllegalMonitorStateException unless the lock
			// is held, hence the lock first; any failure returns -1.
			lockObject.lock();
			return lockObject.getWaitQueueLength(condition);
		} catch (Exception e) {
			return -1;
		} finally {
			lockObject.unlock();
		}
	}

	/********************************
	 * キューレングス取得 ********************************/
	protected int getQueueLength() {
		try {
			lockObject.lock();
			// Returns an estimate of the threads waiting to acquire the lock, not those waiting on
			// the condition.
			return lockObject.getQueueLength();
		} catch (Exception e) {
			return -1;
		} finally {
			lockObject.unlock();
		}
	}

	/********************************
	 * ホールドカウント取得 ********************************/
	protected int getHoldCount() {
		try {
			lockObject.lock();
			// The lock is taken first, so the result is always at least 1: any holds the caller
			// already has, plus this one.
			return lockObject.getHoldCount();
		} catch (Exception e) {
			return -1;
		} finally {
			lockObject.unlock();
		}
	}

	/*****************************************
	 * 全コネクション削除
	 *****************************************/
	protected void releaseAll() {

		// Each entry in a copy of the list is passed through releaseXCConnection and then closed.
		// An exception is printed and the loop continues, and the list is emptied at the end.
		List<XCConnection> removeList = connectionArray.stream().collect(Collectors.toList());

		removeList.forEach(e -> {
			try {
				releaseXCConnection(e);
				e.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		});

		connectionArray.clear();
	}

	/*****************************************
	 * プール内コネクション数取得
	 * 
	 * @return コネクション数
	 *****************************************/
	protected int getConnectArraySize() {

		// Stays -1 only if reading the size throws.
		int size = -1;

		try {
			// ロック
			lockObject.lock();

			size = connectionArray.size();
		} catch (Exception e) {
			return size;

		} finally {
			// ロック解除
			lockObject.unlock();
		}

		return size;
	}

	/*****************************************
	 * コネクション状態数取得
	 * 
	 * @return 0:アクティブ数 1:アイドル数 2:削除フラグ数
	 *****************************************/
	protected int[] getStateCount() {

		// The order here is active, idle, removal, which differs from threadProcess's [size,
		// active, idle, removal]. Any count not reached because of an exception stays -1.
		int idleNum = -1;
		int activeNum = -1;
		int removeNum = -1;

		try {
			// ロック
			lockObject.lock();

			idleNum = (int) connectionArray.stream().filter(e -> !e.isActive()).count();
			activeNum = (int) connectionArray.stream().filter(e -> e.isActive()).count();
			removeNum = (int) connectionArray.stream().filter(e -> e.isRemove()).count();

		} catch (Exception e) {
			// 未処理例外を外部に投げない

		} finally {
			// ロック解除
			lockObject.unlock();
		}

		return new int[] { activeNum, idleNum, removeNum };
	}

	/*****************************************
	 * コネクションリスト取得
	 * 
	 * @return コネクションリスト
	 *****************************************/
	protected XCConnection[] getConnectionList() {

		List<XCConnection> connectionList = null;

		try {
			// ロック
			lockObject.lock();

			// A copy is taken, so the returned array does not follow later changes to the pool.
			connectionList = connectionArray.stream().collect(Collectors.toList());
		} catch (Exception e) {
			// 未処理例外を外部に投げない
		} finally {
			// ロック解除
			lockObject.unlock();
		}

		return connectionList.toArray(new XCConnection[connectionList.size()]);
	}

	/*****************************************
	 * コネクションリスト設定
	 * 
	 * @param list
	 *            コネクション配列
	 *****************************************/
	protected void setConnectionList(XCConnection[] list) {

		// Replaces the contents in place, keeping the same list object.
		connectionArray.clear();
		for (int i = 0; i < list.length; i++) {
			connectionArray.add(list[i]);
		}
	}

	/** コネクション初期化数設定 **/
	protected void setInitSize(int initSize) {
		this.initSize = initSize;
	}

	/** コネクション最大数設定 **/
	protected void setMaxTotal(int maxTotal) {
		this.maxTotal = maxTotal;
	}

	/** コネクション最小アイドル数設定 **/
	protected void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	/** コネクション最大アイドル数設定 **/
	protected void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	/** コネクション最大存続ミリ秒設定 **/
	protected void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	/** コネクション最小アイドル時間設定 **/
	protected void setMinEvictableIdleTimeMillis(int minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}

	/** コネクション再使用不可フラグ設定 **/
	protected void setNoReuse(boolean isNoReuse) {
		this.isNoReuse = isNoReuse;
	}

	/** 初期化クエリ設定 **/
	protected void setInitQuery(String initQuery) {
		this.initQuery = initQuery;
	}

	/** チェッククエリ設定 **/
	protected void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	/** コネクション初期化数取得 **/
	protected int getInitSize() {
		return initSize;
	}

	/** コネクション最大数取得 **/
	protected int getMaxTotal() {
		return maxTotal;
	}

	/** コネクション最小アイドル数取得 **/
	protected int getMinIdle() {
		return minIdle;
	}

	/** コネクション最大アイドル数取得 **/
	protected int getMaxIdle() {
		return maxIdle;
	}

	/** コネクション最大存続ミリ秒取得 **/
	protected int getMaxAge() {
		return maxAge;
	}

	/** コネクション最小アイドル時間取得 **/
	protected int getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis;
	}

	/** コネクション再使用不可フラグ取得 **/
	protected boolean isNoReuse() {
		return isNoReuse;
	}

	/** 初期化クエリ取得 **/
	protected String getInitQuery() {
		return initQuery;
	}

	/** チェッククエリ取得 **/
	protected String getValidationQuery() {
		return validationQuery;
	}

	/*****************************************
	 * コネクションID取得
	 * 
	 * @return コネクションID
	 *****************************************/
	protected String getConnectionId() {
		// The counter wraps from 99999 back to 1, so IDs repeat. The number is written in hex:
		// count 10 in pool "P" with db "D" gives "P_D_a", and 99999 gives "1869f".
		connectionCount++;
		if (connectionCount > 99999)
			connectionCount = 1;
		return poolName + "_" + dbName + "_" + Long.toHexString(connectionCount);
	}
}
