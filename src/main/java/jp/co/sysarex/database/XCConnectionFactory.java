/*
 * Keeps a pair of connection pools, low and high, for one database and runs a scheduled
 * maintenance task over them. The constructor loads the JDBC driver named by the "driver" value,
 * builds both pools from the same config and hands the inner FactoryProcessThread to the database
 * manager's scheduler, keeping the returned future. Each run takes the fair lock, lets both pools
 * do their own thread processing, then tries five times to add a connection to each. Requests go
 * to a pool chosen by connection type, and releases go back to the pool the connection records as
 * its own. When the task stops, both pools are shut down, the pool is released from the manager by
 * database name and the schedule is cancelled.
 */
package jp.co.sysarex.database;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.sysarex.common.log.XCLog;
import jp.co.sysarex.database.exception.XCDBException;

/**
 * DB Connection factroy class.<br>
 */
class XCConnectionFactory {
    /**
     * Log tag for the outer class's own methods; the inner class declares its own CLASSNAME, which
     * hides this one inside its methods.
     */
    private static String CLASSNAME = XCConnectionFactory.class.getName();
    private String dbName = null;
    private FactoryProcessThread factoryProcessThread = null;
    private ScheduledFuture<?> scheduledFuture = null;
    /**
     * Both pools are built from the same config and differ only in name suffix, prefix argument
     * and connection type.
     */
    private XCConnectionPool lowConnectionPool = null;
    private XCConnectionPool highConnectionPool = null;
    /**
     * Fair lock, so waiting threads acquire it in arrival order; it guards each maintenance run
     * and is the lock that condition belongs to.
     */
    private ReentrantLock lockObject = new ReentrantLock(true);
    private Condition condition = lockObject.newCondition();

    /**
     * Inner class for Factory process thread.<br>
     *
     */
    private class FactoryProcessThread implements Runnable {
        /**
         * getClass() here yields the inner class's runtime name, so log lines from the task carry
         * it rather than the outer class name.
         */
        public String CLASSNAME = this.getClass().getName();
        /**
         * volatile because shutdown() clears it from another thread while a scheduled run reads
         * it.
         */
        public volatile boolean isProcess = true;
        /**
         * Set by a run in which both pools failed to create a connection; that same run then takes
         * the stop branch.
         */
        public boolean isConnectError = false;
        public boolean isDestoryTimeout = false;
        public String name = null;

        public FactoryProcessThread(String name) {
            this.name = name;
        }

        /**
         * The method run.<br>
         */
        @Override
        public void run() {
            // Tags this thread's log output with the name given by the constructor, which is the
            // database name.
            XCLog.setLogGroup(name);
            // Catching every Throwable keeps an error from escaping the run into the scheduler; it
            // is only printed.
            try{
                process();
            }catch(Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * metho(process).<br>
         * @throws Throwable The exception.
         */
        private void process() throws Throwable {
            final String METHODNAME = "process";
            // Pool work is skipped once a stop was requested or a connection error was recorded,
            // but the stop checks below still run.
            if( isProcess && !isConnectError ) {
                try {
                    lockObject.lock();

                    // Each pool's own maintenance runs under the factory lock before any new
                    // connections are attempted.
                    lowConnectionPool.threadProcess();
                    highConnectionPool.threadProcess();

                    boolean isLowConnectionError = false;
                    boolean isHighConnectionError = false;
                    // Five rounds, each asking both pools for one more connection. A failure in
                    // any round marks that pool: low failing only in round 3 and high only in
                    // round 5 still sets both flags.
                    for(int i = 0; i < 5; i++) {
                        try{
                            lowConnectionPool.createConnection();
                        }catch(XCDBException ex) {
                            isLowConnectionError = true;
                        }
                        try{
                            highConnectionPool.createConnection();
                        }catch(XCDBException ex) {
                            isHighConnectionError = true;
                        }
                    }
                    // Only when both pools saw a failure is the task marked as in error; one
                    // failing pool alone keeps the task running.
                    if( isLowConnectionError && isHighConnectionError ) {
                        isConnectError = true;
                    }
                } catch (InterruptedException ex) {
                    XCDBLog.error(CLASSNAME, METHODNAME, "{0}", ex);
                } catch (Exception ex) {
                    XCDBLog.error(CLASSNAME, METHODNAME, "{0}", ex);
                } finally {
                    // Released on every path so threadNotify and the next run are not blocked by
                    // an exception here.
                    lockObject.unlock();
                }
            }

            // The destroy timeout counts only when both pools report it.
            if( lowConnectionPool.isDestoryTimeout() && highConnectionPool.isDestoryTimeout() ) {
                isDestoryTimeout = true;
            }
            // Any of the three conditions ends the task for good: isProcess is cleared, so later
            // runs skip the pool work.
            if( !isProcess || isConnectError || isDestoryTimeout ) {
                isProcess = false;
                lowConnectionPool.shutdown();
                highConnectionPool.shutdown();
                try{
                    // A failure to release from the manager is logged and does not prevent the
                    // cancel below.
                    XCDatabaseManager.releaseConnectionPool(dbName);
                }catch(Exception ex) {
                    XCDBLog.error(CLASSNAME, METHODNAME, "releaseConnectionPool:{0}", ex);
                }
                // cancel(false) does not interrupt the run in progress, which is this one, so it
                // finishes normally.
                scheduledFuture.cancel(false);
            }
        }

        /**
         * This method thraed current thread notify.<br>
         */
        public void threadNotify() {
            final String METHODNAME = "threadNotify";
            try {
                // Condition.signalAll requires the owning lock to be held, hence the lock before
                // signalling and the unlock in finally.
                lockObject.lock();
                condition.signalAll();
            } catch (Exception e) {
                XCDBLog.error(CLASSNAME, METHODNAME, "{0}", e);
            } finally {
                lockObject.unlock();
            }
        }

        /**
         * This method shutdown.<br>
         */
        public void shutdown() {
            // Clearing the flag before signalling lets the next run take the stop branch.
            isProcess = false;
            threadNotify();
        }
    }

    /**
     * Constructor.<br>
     * @param config The connection config.
     * @throws XCDBException The DB manager exception.
     */
    XCConnectionFactory(XCConnectConfig config) throws XCDBException {
        final String METHODNAME = "XCConnectionFactory";
        this.dbName = config.getDBName();

        XCDBLog.info(CLASSNAME, METHODNAME, "START");
        XCDBLog.info(CLASSNAME, METHODNAME, "config:{0}", config.toString());
        // A driver class that fails to load is only logged as fatal; construction goes on and the
        // pools are still created.
        String driver = config.getValue("driver");
        try{
            XCDBLog.info(CLASSNAME, METHODNAME, "Class.forName({0})",  driver);
            Class.forName(driver);
        }catch(Exception ex) {
            XCDBLog.fatal(CLASSNAME, METHODNAME, "{0}", ex);
            XCDBLog.fatal(CLASSNAME, METHODNAME, "Class.forName({0})",  driver);
        }

        try {
            XCDBLog.info(CLASSNAME, METHODNAME, "CREATE CONNECTION POOL MANAGER");
            // Pool names are the config name plus _L or _H, for example CONFIG01_L; "low" or
            // "high" is passed as the prefix argument.
            lowConnectionPool = new XCConnectionPool(this,
                    config,
                    config.getConfigName() + "_L",
                    "low",
                    XCEnumConnectionType.TYPE_LOW);
            highConnectionPool = new XCConnectionPool(this,
                    config,
                    config.getConfigName() + "_H",
                    "high",
                    XCEnumConnectionType.TYPE_HIGH);

            XCDBLog.info(CLASSNAME, METHODNAME, "CREATE FACTORY PROCESS THREAD");
            factoryProcessThread = new FactoryProcessThread(dbName);
            XCDatabaseManager dbm = XCDatabaseManager.getInstance();
            // The returned future is kept so that both the task itself and shutdown() can cancel
            // the schedule.
            scheduledFuture = dbm.setSchedule(factoryProcessThread);
        }catch(XCDBException ex ) {
            // Database exceptions pass through unchanged; any other exception is replaced by an
            // ERR_DB_TRX_DBCONNECT error.
            throw ex;
        }catch(Exception ex ) {
            throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_TRX_DBCONNECT);
        }
        XCDBLog.info(CLASSNAME, METHODNAME, "END");
    }

    /**
     * This method shuntdown.<br>
     */
    public void shutdown() {
        // Stops the task first, then cancels and polls the future every 100 ms until it reports
        // done, so the pools are shut down only after no run is still in progress; exceptions
        // during the wait are ignored.
        factoryProcessThread.shutdown();
        try{
            scheduledFuture.cancel(false);
            while( !scheduledFuture.isDone() ) {
                Thread.sleep(100);
                scheduledFuture.cancel(false);
            }
        }catch(Exception e) {}
        lowConnectionPool.shutdown();
        highConnectionPool.shutdown();
    }

    /**
     * This method release connection.<br>
     * に確保されたコネクションを解放するための情報を設定する.<br>
     * @param con This param is the prepared connection
     * @throws XCDBException The DB manager exception.
     */
    public void releaseConnection(XCConnection con) throws XCDBException {
        // The connection carries its owning pool, so this one method serves both low and high
        // connections.
        XCConnectionPool connectionPool = con.getConnectionPool();
        connectionPool.releaseXCConnection(con);
    }

    /**
     * This method get connection.<br>
     * @param type connection type.
     * @param timeout acquisition timeout.
     * @throws XCDBException The DB manager exception.
     * @return The proxy connection object.
     */
    public XCConnection getConnection(XCEnumConnectionType type, int timeout) throws XCDBException {
        // Any type other than TYPE_LOW or TYPE_HIGH, including null, yields null rather than an
        // exception.
        if( type == XCEnumConnectionType.TYPE_LOW ) {
            return lowConnectionPool.getXCConnection(timeout);
        }else if( type == XCEnumConnectionType.TYPE_HIGH ) {
            return highConnectionPool.getXCConnection(timeout);
        }
        return null;
    }

    /**
     * This method threadNotify.<br>
     */
    protected void threadNotify() {
        // Delegates to the inner task so code holding the factory can signal the task's condition.
        factoryProcessThread.threadNotify();
    }

    /**
     * This method get the low connection pool.<br>
     * @return low connection pool
     */
    protected XCConnectionPool getLowConnectionPool() {
        return lowConnectionPool;
    }

    /**
     * This method get the high connection pool.<br>
     * @return high connection pool
     */
    protected XCConnectionPool getHighConnectionPool() {
        return highConnectionPool;
    }
}
