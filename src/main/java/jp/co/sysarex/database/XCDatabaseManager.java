/*
 * Reads application properties of the form database.<name>.<key> into one raw config per name, and
 * hands out database transactions that are kept on a per-thread stack. The first getTransaction
 * for a database name builds its connection factory, from the "default" config combined with that
 * name's config. The factory map, the config map and the scheduler are static and shared; lookups
 * and changes to the factory map run under lockObject. init must run before shutdown, getInstance
 * or setSchedule. Each get of a transaction is matched by releaseTransaction, which returns the
 * connection to its factory once the use count reaches zero.
 */
package jp.co.sysarex.database;

import java.sql.DriverManager;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.database.exception.XCDBException;

/**
 * コネクション管理クラス(SINGLETON).
 * <p>
 * システムで管理しているコネクションを取得する。
 *
 */
public class XCDatabaseManager {

	/** class name */
	private static String CLASSNAME = XCDatabaseManager.class.getName();

	/** ロックオブジェクト. */
	private static Object lockObject = new Object();

	/** インスタンス. */
	private static XCDatabaseManager instance = null;

	/** configuration map. */
	private static HashMap<String, XCConnectRawConfig> configMap = new HashMap<String, XCConnectRawConfig>();

	/** スレッドローカルな<code>XCTransactionStack</code>リスト. */
	private static XCTransactionThreadLocal thlocal = new XCTransactionThreadLocal();

	/** ファクトリマップ. */
	private static HashMap<String, XCConnectionFactory> factoryMap = new HashMap<String, XCConnectionFactory>();

	/** 定期実行用のスケジュール実行オブジェクト */
	private static ScheduledExecutorService schedule = null;

	/** The number of threads. */
	private static int scheduleThreadNum = 5;

	/** スレッドファクトリ. */
	private static ThreadFactory factory = new ThreadFactory() {

		/** THREAD COUNT. */
		private long threadCount = 0;

		public Thread newThread(Runnable r) {
			// The counter gives each pool thread a sequence number, so the first thread is named
			// XC-CONN-P-TH-1.
			threadCount++;
			return new Thread(r, "XC-CONN-P-TH-" + threadCount);
		}
	};

	/**
	 * 初期化.
	 */
	public static void init() {
		// Each call builds a new manager, whose constructor adds settings to the static configMap
		// and replaces the static scheduler.
		instance = new XCDatabaseManager();
	}

	/**
	 * コンストラクタ.
	 * <p>
	 * 「database.」で始まるアプリケーション設定から接続設定を読み込み、スケジュール実行オブジェクトを生成する。
	 */
	private XCDatabaseManager() {
		String METHODNAME = "XCDatabaseManager";
		XCAppManager appMng = XCAppManager.getInstance();
		XCDBLog.info(CLASSNAME, METHODNAME, "****************************************************");
		XCDBLog.info(CLASSNAME, METHODNAME, "DATABASE CONNECTION SETTINGS");
		Properties properties = appMng.getAppProperties();
		for (Map.Entry<Object, Object> e : properties.entrySet()) {
			String key = e.getKey().toString();
			// Only keys that begin with "database." are read.
			if (key.indexOf("database.") != 0) {
				continue;
			}
			String[] keys = key.split("\\.");
			// "database.default.url" splits into three parts and is kept; "database.main" has only
			// two and is skipped.
			if (keys.length < 3) {
				continue;
			}
			// database.<設定名>.<接続キー> : 設定名以降を接続キーとして連結する
			String configName = keys[1];
			String connectKey = keys[2];
			// Lengths 4, 5 and 6 join the extra segments back into the key, so
			// "database.main.pool.low.max" gives the config "main" and the key "pool.low.max".
			if (keys.length == 4) {
				connectKey = connectKey + "." + keys[3];
			}
			if (keys.length == 5) {
				connectKey = connectKey + "." + keys[3] + "." + keys[4];
			}
			if (keys.length == 6) {
				connectKey = connectKey + "." + keys[3] + "." + keys[4] + "." + keys[5];
			}
			String connectValue = e.getValue().toString();
			// The first setting seen for a name creates its raw config, and later settings for the
			// same name are added to it.
			XCConnectRawConfig config = configMap.get(configName);
			if (config == null) {
				config = new XCConnectRawConfig(configName);
				configMap.put(keys[1], config);
			}
			XCDBLog.info(CLASSNAME, METHODNAME, "{0}.{1}={2}", keys[1], connectKey, connectValue);
			config.setValue(connectKey, connectValue);
		}
		// Pool of five threads built by the named thread factory; setSchedule uses it for
		// recurring tasks.
		schedule = Executors.newScheduledThreadPool(scheduleThreadNum, factory);
	}

	/**
	 * @return 自身のインスタンス
	 */
	static XCDatabaseManager getInstance() {
		return instance;
	}

	/**
	 * データベースマネージャのシャットダウン.
	 * <p>
	 * システムアンロード時の処理
	 */
	public static void shutdown() {
		instance._shutdown();
	}

	/**
	 * シャットダウン処理.
	 */
	private void _shutdown() {
		String METHODNAME = "_shutdown";
		synchronized (lockObject) {
			// Shutdown ScheduleThreadPoolExecutor.
			try {
				schedule.shutdown();
				// Shuts down in two stages: up to 10 seconds for running tasks to finish, then a
				// forced stop with another 10-second wait, logging an error if threads still
				// remain.
				if (!schedule.awaitTermination(10, TimeUnit.SECONDS)) {
					schedule.shutdownNow();
					if (!schedule.awaitTermination(10, TimeUnit.SECONDS)) {
						XCDBLog.error(CLASSNAME, METHODNAME, "EXECUTER did not terminate");
					}
				}
			} catch (InterruptedException ie) {
				// Restores the interrupt flag after the forced stop, so callers further up can see
				// the interruption.
				schedule.shutdownNow();
				Thread.currentThread().interrupt();
			}

			// Shutdown all connection factories
			for (String key : factoryMap.keySet()) {
				XCConnectionFactory factory = factoryMap.get(key);
				factory.shutdown();
			}
			// With the map cleared, a later getTransaction would build a new factory for each
			// name.
			factoryMap.clear();
			schedule = null;
		}
		// Deregister JDBC drivers.
		Collections.list(DriverManager.getDrivers()).forEach(driver -> {
			try {
				DriverManager.deregisterDriver(driver);
			} catch (Exception e) {
			}
		});
	}

	/**
	 * newしてDRVを設定 Datasourceから取得
	 *
	 * @param dbParams
	 *            データベースパラメータ
	 * @param timeout
	 *            タイムアウト時間
	 * @return {@link XCTransaction}
	 * @exception XCDBException
	 *                frameworkの例外
	 */
	public static XCTransaction getUserTransaction(XCDBParameterInterface dbParams, int timeout) throws XCDBException {
		// User transactions use the low connection type; getSystemTransaction uses the high type.
		return getTransaction(dbParams, XCEnumConnectionType.TYPE_LOW, timeout);
	}

	/**
	 * newしてDRVを設定 Datasourceから取得.
	 *
	 * @param dbParams
	 *            データベースパラメータ
	 * @param timeout
	 *            タイムアウト時間
	 * @return {@link XCTransaction}
	 * @exception XCDBException
	 *                frameworkの例外
	 */
	public static XCTransaction getSystemTransaction(XCDBParameter dbParams, int timeout) throws XCDBException {
		return getTransaction(dbParams, XCEnumConnectionType.TYPE_HIGH, timeout);
	}

	/**
	 * コネクション設定を取得する.
	 *
	 * @param dbParams
	 *            DBパラメータ
	 * @return コネクション設定
	 */
	public static XCConnectConfig getConnectConfig(XCDBParameterInterface dbParams) {
		XCConnectRawConfig rawConfig = null;
		synchronized (lockObject) {
			// The "default" config is the base, and the named config is passed to clone; build
			// runs outside the lock on the cloned result.
			XCConnectRawConfig rawDefaultConfig = configMap.get("default");
			rawConfig = rawDefaultConfig.clone(configMap.get(dbParams.getDBName()));
		}
		return rawConfig.build(dbParams);
	}

	/**
	 * データベースからコネクションを取得し、トランザクションオブジェクトを生成する
	 *
	 * @param dbParams
	 *            DBパラメタ
	 * @param type
	 *            コネクションタイプ
	 * @param timeout
	 *            コネクション待ち時間
	 * @return {@link XCTransaction}
	 * @exception XCDBException
	 *                frameworkの例外
	 */
	protected static XCTransaction getTransaction(XCDBParameterInterface dbParams, XCEnumConnectionType type,
			int timeout) throws XCDBException {
		String METHODNAME = "getTransaction";
		XCTransaction trx = null;
		XCConnectionFactory factory = null;

		// A missing database name is rejected before the thread's stack is touched.
		if (dbParams.getDBName() == null) {
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_TRX_PARAMETER, "[DB_NAME]が設定されていません。");
		}

		// The stack is created the first time a thread asks for a transaction and is kept in the
		// thread local.
		XCTransactionStack stack = thlocal.get();
		if (stack == null) {
			stack = new XCTransactionStack();
			thlocal.set(stack);
		}
		trx = stack.peek();
		// The top of the stack is reused only when it has the same connection type and database
		// name; a LOW transaction on "main" with a request for HIGH on "main" pushes a new
		// transaction.
		if (trx == null || (trx != null && trx.getConnectionType() != type) || !dbParams.getDBName().equals(trx.getDBName())) {
			// 取得
			synchronized (lockObject) {
				// The factory is created under the lock, so two threads that ask for the same new
				// name share a single factory.
				factory = factoryMap.get(dbParams.getDBName());
				if (factory == null) {
					XCConnectRawConfig rawDefaultConfig = configMap.get("default");
					XCConnectRawConfig rawConfig = rawDefaultConfig.clone(configMap.get(dbParams.getDBName()));
					XCConnectConfig config = rawConfig.build(dbParams);
					factory = new XCConnectionFactory(config);
					factoryMap.put(dbParams.getDBName(), factory);
				}
			}
			try {
				// The connection is taken outside the lock, so waiting up to timeout does not
				// block other threads' factory lookups.
				XCConnection connection = factory.getConnection(type, timeout);
				trx = new XCTransaction(connection, dbParams);
				// Copies the pool's SQL error codes onto the transaction.
				trx.setSqlTimeoutErrorCd(connection.getConnectionPool().getSqlTimeoutErrorCd());
				trx.setSqlLockNotAvailableCode(connection.getConnectionPool().getSqlLockNotAvailableCode());
				trx.setSqlUniqueErrorCode(connection.getConnectionPool().getSqlUniqueErrorCode());
				stack.push(trx);
			} catch (XCDBException e) {
				XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);
				throw e;
			}
		}
		if (trx != null) {
			// Runs for reused and new transactions alike.
			trx.beginTransaction();
		}
		return trx;
	}

	/**
	 * スレッドにバインドされたUserTransactionを取得する.
	 *
	 * @return {@link XCTransaction}
	 * @exception XCDBException
	 *                frameworkの例外
	 */
	public static XCTransaction getUserTransaction() throws XCDBException {
		// Only looks at the top of the thread's stack; it never creates a transaction.
		XCTransactionStack stack = thlocal.get();
		if (stack == null) {
			stack = new XCTransactionStack();
			thlocal.set(stack);
		}
		XCTransaction trx = stack.peek();

		if (trx == null) {
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_TRX_BEGINTRX, "該当スレッドでトランザクションが見つかりません。");
		}
		return trx;
	}

	/**
	 * データベースとの接続リソースを解放する.
	 *
	 * @return 現在ストックされているトランザクション数
	 * @exception XCDBException
	 *                frameworkの例外
	 */
	public static int releaseTransaction() throws XCDBException {
		XCTransactionStack stack = thlocal.get();
		// The stack may be null here; the private overload replaces it with an empty one.
		return releaseTransaction(stack, null);
	}

	/**
	 * データベースとの接続リソースを解放する.
	 *
	 * @param trx
	 *            トランザクション
	 * @return 現在ストックされているトランザクション数
	 * @exception XCDBException
	 *                frameworkの例外
	 */
	public static int releaseTransaction(XCTransaction trx) throws XCDBException {
		XCTransactionStack stack = thlocal.get();
		if (stack == null) {
			// This empty stack is not stored in the thread local, so the release only reports 0.
			stack = new XCTransactionStack();
		}
		return releaseTransaction(stack, trx);
	}

	/**
	 * データベースとの接続リソースを解放する.
	 *
	 * @param stack
	 *            スタック
	 * @param trx
	 *            解放するトランザクション（nullの場合はスタックの先頭）
	 * @return 現在ストックされているトランザクション数
	 * @exception XCDBException
	 *                frameworkの例外
	 */
	private static int releaseTransaction(XCTransactionStack stack, XCTransaction trx) throws XCDBException {
		String METHODNAME = "releaseTransaction";
		if (stack == null) {
			stack = new XCTransactionStack();
		}
		if (trx == null) {
			trx = stack.peek();
		}
		// Only a transaction with a positive use count is released; when getUseNum drops to zero
		// or below, it leaves the stack and its connection goes back to the factory that issued
		// it.
		if (trx != null && trx.getUseNum() > 0) {
			trx.releaseTransaction();
			if (trx.getUseNum() <= 0) {
				XCDBLog.debug(CLASSNAME, METHODNAME, "RELEASE TRX:{0}", trx);
				stack.remove(trx);
				XCConnection connection = trx.getConnection();
				XCConnectionFactory factory = connection.getFactory();
				if (factory != null) {
					try {
						factory.releaseConnection(connection);
					} catch (Exception ex) {
						// The cause is dropped and reported as ERR_DB_TRX_RELEASETRX.
						throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_TRX_RELEASETRX);
					}
				}
			}
		}
		// The number of transactions still bound to the thread; 0 means none remain.
		return stack.size();
	}

	/**
	 * データベースのローコネクションプールを取得する.
	 *
	 * @param dbName
	 *            DB名
	 * @return コネクションプール
	 */
	protected static XCConnectionPool getLowConnectionPool(String dbName) {
		synchronized (lockObject) {
			// Returns null until the first getTransaction for that name has built a factory.
			if (factoryMap.get(dbName) == null) {
				return null;
			}
			return factoryMap.get(dbName).getLowConnectionPool();
		}
	}

	/**
	 * データベースのハイコネクションプールを取得する.
	 *
	 * @param dbName
	 *            DB名
	 * @return コネクションプール
	 */
	protected static XCConnectionPool getHighConnectionPool(String dbName) {
		synchronized (lockObject) {
			if (factoryMap.get(dbName) == null) {
				return null;
			}
			return factoryMap.get(dbName).getHighConnectionPool();
		}
	}

	/**
	 * データベースのコネクションプールを解放する.
	 *
	 * @param dbName
	 *            DB名
	 */
	protected static void releaseConnectionPool(String dbName) {
		String METHODNAME = "releaseConnectionPool";
		synchronized (lockObject) {
			XCDBLog.info(CLASSNAME, METHODNAME, "RELEASE DATABASE POOL[" + dbName + "]");
			// Only the map entry is removed, without calling shutdown on the factory; the next
			// getTransaction for the name builds a new factory.
			factoryMap.remove(dbName);
		}
	}

	/**
	 * スケジュールの設定をする.
	 *
	 * @param execute
	 *            アクション(リサイクル実行メッソド)
	 * @return スケジュール
	 */
	protected ScheduledFuture<?> setSchedule(Runnable execute) {
		// Runs the task for the first time after 500 ms and then every 500 ms on the shared pool.
		return schedule.scheduleAtFixedRate(execute, 500, 500, TimeUnit.MILLISECONDS);
	}
}
