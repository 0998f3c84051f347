/*
 * Load-tests one XCConnectionPool against a local PostgreSQL database built from a raw config,
 * with one maintenance thread and ten client threads. before() fills the raw config with
 * placeholder values, and test01 overrides the low.dbcp settings and builds them for database
 * C1000. The maintenance thread keeps creating connections and running pool processing, asserting
 * the pool never holds more than five. A read-write lock gates the clients: the test holds the
 * write lock between rounds, and in each of ten rounds releases it for ten seconds of load,
 * retakes it for three quiet seconds, then prints per-client counts, wait times and a five-bucket
 * wait histogram.
 */
package jp.co.sysarex.database;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.co.sysarex.database.exception.XCDBException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class TestXCConnectionPool02 {
    /**
     * Rebuilt before each test, so overrides made by one test do not carry into the next.
     */
    private XCConnectRawConfig rawConfig = null;
    /** スレッドの実行中フラグ */
    private volatile boolean running = true;
    /** スレッド内で発生したエラー */
    private volatile Throwable threadError = null;

    @BeforeAll static void init() {
        System.out.println("init");
    }

    @AfterEach void after() {
        System.out.println("after");
    }

    @BeforeEach void before() {
        rawConfig = new XCConnectRawConfig("CONFIG01");
        rawConfig.setValue("driver", "org.postgresql.Driver");
        rawConfig.setValue("url", "jdbc:postgresql://127.0.0.1:5432/{DB_NAME}");
        rawConfig.setValue("dbname", "{DB_NAME}");
        rawConfig.setValue("user", "{DB_NAME}");
        rawConfig.setValue("password", "{D_SHA256}");

        // These low.dbcp keys are the defaults; test01 overrides several of them before building.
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
     * toArray picks elements by index, for example toArray(0, 2) returns the first and third
     * elements cast to XCConnection; an element of any other type fails the cast.
     */
    public static class XCTestArrayList<E> extends ArrayList<E> {
        private static final long serialVersionUID = -6465603828888352167L;
        public XCConnection[] toArray(int ... args) {
            XCConnection[] result = new XCConnection[args.length];
            for(int i = 0; i < args.length; i++) {
                result[i] = (XCConnection)this.get(args[i]);
            }
            return result;
        }
    }

    /**
     * Parses the JSON produced by XCTestClientThread.toString; Jackson turns whole numbers that
     * fit in an int into Integer and arrays into lists, which the report's casts depend on.
     */
    private static Map<String, Object> convMap(String json) throws Exception {
        TypeReference<HashMap<String, Object>> reference = new TypeReference<HashMap<String, Object>>(){};
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> map = (Map<String, Object>)mapper.readValue(json, reference);
        return (Map<String, Object>)map;
    }

    /**
     * Client that repeatedly borrows and returns a connection and records each borrow's wait in
     * ms; the main thread reads and resets its counters only while holding the write lock, when no
     * client is inside the loop body.
     */
    private class XCTestClientThread extends Thread {
        public XCConnectionPool connectionPool = null;
        public ReentrantReadWriteLock rwLock = null;
        public long count = 0;
        public long maxWait = 0;
        public long minWait = 0;
        public long timeoutCnt = 0;
        public ArrayList<Long> waitArray = new ArrayList<Long>();

        public XCTestClientThread(XCConnectionPool connectionPool, ReentrantReadWriteLock lock) {
            this.connectionPool = connectionPool;
            rwLock = lock;
        }

        @Override
        public void run() {
            ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
            while(running) {
                try{
                    // Blocks while the main thread holds the write lock, which is how every client
                    // is paused between rounds.
                    readLock.lock();
                    long t1 = System.currentTimeMillis();
                    // Waits up to 5000 for a connection; the wait is measured in wall-clock ms
                    // around this call.
                    XCConnection conn1 = connectionPool.getXCConnection(5000);
                    long t2 = System.currentTimeMillis();
                    waitArray.add(t2 - t1);
                    // Zero stands for no sample yet, so the first wait seeds the minimum.
                    if( minWait == 0 ) {
                        minWait = t2-t1;
                    }
                    maxWait = Math.max(maxWait, t2-t1);
                    minWait = Math.min(minWait, t2-t1);
                    Thread.sleep(5);
                    this.count++;
                    connectionPool.releaseXCConnection(conn1);
                    Thread.sleep(5);
                }catch(XCDBException ex) {
                    // Any error code other than ERR-CPL-9999 is counted as a timeout; ERR-CPL-9999
                    // is not counted, and the loop carries on in both cases.
                    if( !"ERR-CPL-9999".equals(ex.getErrorCd()) ) {
                        this.timeoutCnt++;
                        continue;
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                    // Assertions.fail throws an Error out of run, where the uncaught-exception
                    // handler stores it in threadError.
                    Assertions.fail("予期せぬエラー");
                }finally {
                    // Runs on every path, including the continue above, so the main thread can
                    // always retake the write lock.
                    readLock.unlock();
                }
            }
        }

        public void reset() {
            count = 0;
            minWait = 0;
            maxWait = 0;
            timeoutCnt = 0;
            waitArray.clear();
        }

        @Override
        public String toString() {
            // Builds JSON such as {"cnt":3,"minWait":1,"maxWait":7,"timeoutCnt":0,"wait":[1,7,2]}
            // for convMap to parse.
            String n = new StringBuilder("{").append("\"cnt\":").append(count).
                    append(",\"minWait\":").append(minWait).
                    append(",\"maxWait\":").append(maxWait).
                    append(",\"timeoutCnt\":").append(timeoutCnt).
                    append(",\"wait\":[").toString();
            for(int i = 0; i < waitArray.size(); i++) {
                if( i != 0 ) {
                    n = new StringBuilder(n).append(",").toString();
                }
                n = new StringBuilder(n).append( waitArray.get(i) ).toString();
            }
            n = new StringBuilder(n).append( "]}" ).toString();
            return n;
        }
    }

        @Test
        @DisplayName("01.noReuse0のマルチスレッドテスト")
        void test01() throws Exception {
            // USER and PASSWORD are left unset; no value in the raw config uses their
            // placeholders.
            XCDBParameter buildParamMap = new XCDBParameter();
            buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
            buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
            // maxTotal 5 is the bound that both assertions in the maintenance thread check.
            rawConfig.setValue("low.dbcp.maxTotal", "5");
            rawConfig.setValue("low.dbcp.minIdle", "2");
            rawConfig.setValue("low.dbcp.maxIdle", "3");
            rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "1000");
            rawConfig.setValue("low.dbcp.maxAge", "2000");
            rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
            rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
            rawConfig.setValue("low.dbcp.noReuse", "0");
            XCConnectConfig config = rawConfig.build(buildParamMap);
            String pre = "low";

            // No factory is passed, the pool is named POOLTEST and receives pre "low" as its
            // prefix argument, the same prefix as the keys set above.
            XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
            ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
            // Maintenance thread: repeatedly creates a connection and runs threadProcess, checking
            // after each that the pool's array size and threadProcess's first result stay at 5 or
            // below.
            Thread t = new Thread() {
                XCConnectionPool connectionPool = null;
                ReentrantReadWriteLock rwLock = null;
                public Thread init(XCConnectionPool connectionPool, ReentrantReadWriteLock lock) {
                    this.connectionPool = connectionPool;
                    rwLock = lock;
                    return this;
                }

                @Override
                public void run() {
                    while(running) {
                        try{
                             this.connectionPool.createConnection();
                             // A failed assertion is an Error, so it passes the catch(Exception)
                             // below and ends this thread through the uncaught-exception handler.
                             Assertions.assertEquals(Boolean.valueOf(this.connectionPool.getConnectArraySize() <= 5), Boolean.valueOf(true),"配列に5件以上入っているエラー");
                             int[] result = this.connectionPool.threadProcess();
                             Assertions.assertEquals(Boolean.valueOf(result[0] <= 5), Boolean.valueOf(true),"配列に5件以上入っているエラー");
                             Thread.sleep(5);
                        }catch(Exception ex) {
                            ex.printStackTrace();
                            Assertions.fail("予期せぬエラー");
                        }
                    }
                }
            }.init(connectionPool, lock);
            // One handler serves all threads; the last error stored wins, and the final assertNull
            // fails if any was stored.
            Thread.UncaughtExceptionHandler handler = (th, e) -> threadError = e;
            t.setUncaughtExceptionHandler(handler);
            t.start();
            XCTestClientThread[] client = new XCTestClientThread[10];
            for(int i = 0; i < client.length; i++) {
                client[i] = new XCTestClientThread(connectionPool, lock);
                client[i].setUncaughtExceptionHandler(handler);
            }
            try{
                ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
                // The write lock is taken before the clients start, so all of them block on the
                // read lock until the first round begins.
                writeLock.lock();
                for(int i = 0; i < client.length; i++) {
                    client[i].start();
                }
                for(int i = 0; i < 10; i++) {
                    for(int j = 0; j < client.length; j++) {
                        // Resetting while the write lock is held means no client is changing its
                        // counters at the same time.
                        client[j].reset();
                    }
                    // Releasing the write lock lets all ten clients run for the next ten seconds.
                    writeLock.unlock();
                    System.out.println(new StringBuilder("process wait 10 second[").append(i).append("/10]").toString());
                    for(int tc = 0; tc < 10; tc++) {
                        Thread.sleep(1000);
                        // Hold count, queue length and wait queue length are printed once a second
                        // to follow the pool's locking under load.
                        int hc = connectionPool.getHoldCount();
                        int qc = connectionPool.getQueueLength();
                        int wc = connectionPool.getWaitQueueLength();
                        System.out.println(new StringBuilder( String.valueOf(tc) ).append(" >  HC:").append(hc).append("  QC:").append(qc).append("  WC:").append(wc).toString());
                    }
                    System.out.println(new StringBuilder("release wait 3 second[").append(i).append("/10]").toString());
                    // Retaking the write lock waits until every client has released its read lock,
                    // having returned its connection or given up, and then keeps them paused.
                    writeLock.lock();
                    for(int tc = 0; tc < 3; tc++) {
                        Thread.sleep(1000);
                        int hc = connectionPool.getHoldCount();
                        int qc = connectionPool.getQueueLength();
                        int wc = connectionPool.getWaitQueueLength();
                        System.out.println(new StringBuilder( String.valueOf(tc) ).append(" >  HC:").append(hc).append("  QC:").append(qc).append("  WC:").append(wc).toString());
                    }
                    System.out.println("result");
                    int avg = 0;
                    int minWait = 0;
                    int maxWait = 0;
                    System.out.println("TH   | CNT |MIN ms|MAX ms|TOUT| |FAST|    |MIDL|    |SLOW|");
                    System.out.println("----------------------------------------------------------");
                    for(int j = 0; j < client.length; j++) {
                        Map<String, Object> map = convMap( client[j].toString() );
                        int cnt = (Integer)map.get("cnt");
                        int w1 = (Integer)map.get("minWait");
                        int w2 = (Integer)map.get("maxWait");
                        int tc = (Integer)map.get("timeoutCnt");
                        List<Integer> waitList = (List)map.get("wait");
                        // minWait ends as the largest of the per-client minimums, maxWait as the
                        // largest maximum.
                        minWait = Math.max(minWait, w1);
                        maxWait = Math.max(maxWait, w2);
                        avg += cnt;
                        int[] waitNum = new int[10];
                        // The span max minus min, at least 5, is split into five buckets of width
                        // nn. With w1=3 and w2=28, nn is 5 and the bounds are 8, 13, 18, 23 and
                        // 28, so a wait of 28 or more lands in no bucket; waitNum slots 5 to 9 are
                        // never filled.
                        int len = w2 - w1;
                        if( len < 5 ) {
                            len = 5;
                        }
                        int nn = len /5;
                        for(int k = 0; k < waitList.size(); k++) {
                            int w = waitList.get(k);
                            for(int l = 0; l < 5; l++) {
                                int ll = w1 + (l+1)*nn;
                                if( w < ll) {
                                    waitNum[l]++;
                                    break;
                                }
                            }
                        }
                        String str = String.format("t[%2d]|%5d|%6d|%6d|%4d| |%4d|%4d|%4d|%4d|%4d|",j, cnt, w1, w2, tc
                                , waitNum[0], waitNum[1], waitNum[2], waitNum[3], waitNum[4]);
                        System.out.println(str);
                    }
                    // Integer division gives the average borrow count per client, dropping any
                    // remainder.
                    avg /= client.length;
                    System.out.println(new StringBuilder("avg:").append(avg).toString());
                    System.out.println(new StringBuilder("minWait:").append(minWait).append(" maxWait:").append(maxWait).toString());
                    System.out.println("大きく値ズレが無いかの確認を行う事");
                }
            }catch(Exception e) {
                e.printStackTrace();
                Assertions.fail("");
            }finally {
                // スレッドを止めてからプールを解放する
                running = false;
                // Clients blocked on the read lock can only return once the write lock is
                // released; without this the joins below would never finish.
                if( lock.isWriteLockedByCurrentThread() ) {
                    lock.writeLock().unlock();
                }
                // Both joins finish before releaseAll, so no thread is still using the pool when
                // it is released.
                t.join();
                for(int i = 0; i < client.length; i++) {
                    client[i].join();
                }
                connectionPool.releaseAll();
            }
            // Checked after cleanup so that an error stored by the maintenance thread or any
            // client fails the test.
            Assertions.assertNull(threadError, "スレッド内でエラーが発生しました");
        }
}
