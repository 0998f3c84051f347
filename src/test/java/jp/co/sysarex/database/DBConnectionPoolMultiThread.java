/*
 * Stress-tests XCConnectionPool with concurrent access, once with reuse flag "0" (test30) and once
 * with "1" (test31). In each test a maintenance thread calls createConnection and threadProcess in
 * a loop, while eight workers repeatedly borrow a connection, hold it briefly and return it. A
 * shared ReentrantReadWriteLock gates the workers. Each worker takes the read lock for one
 * iteration, and the test thread holds the write lock to pause them all. Over ten rounds the test
 * lets the workers run for 10 s, pauses them for 3 s, parses each worker's JSON toString through
 * convMap, and asserts that every worker's cumulative borrow count stays within 80% of the
 * average.
 */
package jp.co.sysarex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jp.co.sysarex.database.exception.XCDBException;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * XCConnectionPoolのテストクラス（マルチスレッド）.
 **/
class DBConnectionPoolMultiThread extends DBConnectionPoolSetup {

  /**
   * Reuse flag "0" with a 3000 ms borrow timeout. Tolerated errors are read through getErrorCd.
   */
  @Test
  @DisplayName("30.マルチスレッドで再利用しない場合のデータ破壊が起きないかのテスト(threadProcess&createConnection)/getConnection")
  void test30() throws XCDBException {
    final XCDBParameter buildParamMap = new XCDBParameter();
    buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
    buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
    // Allows at most five connections for the eight workers, so some getXCConnection calls have to
    // wait or time out. The 1000 ms idle and 2000 ms age values are short next to the 13 s rounds.
    this.rawConfig.setValue("low.dbcp.maxTotal", "5");
    this.rawConfig.setValue("low.dbcp.minIdle", "2");
    this.rawConfig.setValue("low.dbcp.maxIdle", "3");
    this.rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "1000");
    this.rawConfig.setValue("low.dbcp.maxAge", "2000");
    this.rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
    this.rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
    this.rawConfig.setValue("low.dbcp.noReuse", "0");
    final XCConnectConfig config = this.rawConfig.build(buildParamMap);

    final String pre = "low";
    final XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
    // A single lock shared by the test thread, which writes, and the eight workers, which read.
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    // The anonymous subclass gets its pool through init, which returns this so construction and
    // start can be chained. The loop has no exit condition.
    final Thread t = new Thread() {
      XCConnectionPool connectionPool = null;
      ReentrantReadWriteLock rwLock = null;

      public Thread init(final XCConnectionPool connectionPool, final ReentrantReadWriteLock lock) {
        this.connectionPool = connectionPool;
        this.rwLock = lock;
        return this;
      }

      @Override
      public void run() {
        while (true) {
          try {
            this.connectionPool.createConnection();
            // Checks that the array holds no more than 5 entries after each creation. A failed
            // assertion is an Error, so it skips the catch (Exception) below and ends only this
            // thread.
            Assertions.assertEquals(this.connectionPool.getConnectArraySize() <= 5, true, "配列に5件以上入っているエラー");
            // The first element of threadProcess's result must also stay at or below 5.
            final int[] result = this.connectionPool.threadProcess();
            Assertions.assertEquals(result[0] <= 5, true, "配列に5件以上入っているエラー");
            // The 5 ms pause sets the pace of the create/process cycle.
            Thread.sleep(5);
          } catch (final Exception ex) {
            ex.printStackTrace();
            Assertions.fail("予期せぬエラー");
          }
        }
      }
    }.init(connectionPool, lock);
    t.start();

    Thread t1 = null;
    Thread t2 = null;
    Thread t3 = null;
    Thread t4 = null;
    Thread t5 = null;
    Thread t6 = null;
    Thread t7 = null;
    Thread t8 = null;

    // Builds eight identical workers. The if-chain below stores each one in t1..t8 by loop index,
    // so the results can be read per thread later.
    for (int i = 0; i < 8; i++) {
      final Thread th = new Thread() {
        XCConnectionPool connectionPool = null;
        ReentrantReadWriteLock rwLock = null;
        // Only the worker itself writes these. The test thread reads them through toString after
        // taking the write lock. A read-lock unlock happens-before a later write-lock acquire, so
        // the reads see every finished iteration.
        public long count = 0;
        public long maxWait = 0;
        public long minWait = 0;

        public Thread init(final XCConnectionPool connectionPool, final ReentrantReadWriteLock lock) {
          this.connectionPool = connectionPool;
          this.rwLock = lock;
          return this;
        }

        @Override
        public void run() {
          // Workers can only proceed while the test body has released the write lock
          final ReentrantReadWriteLock.ReadLock readLock = this.rwLock.readLock();
          while (true) {
            try {
              // Taken fresh on every iteration, so the test thread's writeLock.lock() can get in
              // between iterations. While the write lock is held, this call blocks.
              readLock.lock();
              final long t1 = System.currentTimeMillis();
              // The wait is measured in milliseconds around a borrow with a 3000 ms timeout.
              final XCConnection conn1 = this.connectionPool.getXCConnection(3000);
              final long t2 = System.currentTimeMillis();
              // A minWait of 0 is treated as "not yet set". A wait of 0 ms followed by one of 4 ms
              // leaves minWait at 4, because the second iteration sees 0 and seeds it again.
              if (this.minWait == 0) {
                this.minWait = t2 - t1;
              }
              this.maxWait = Math.max(this.maxWait, t2 - t1);
              this.minWait = Math.min(this.minWait, t2 - t1);
              // Holds the connection for 5 ms, counts the borrow only after it succeeded, returns
              // the connection, then pauses again. All of this happens under the read lock.
              Thread.sleep(5);
              this.count++;
              this.connectionPool.releaseXCConnection(conn1);
              Thread.sleep(5);
            } catch (final XCDBException ex) {
              // XCDBException carrying this one code is allowed and the loop goes round again
              // without counting. Any other code, or any other exception, fails.
              if (!"ERR-CPL-9999".equals(ex.getErrorCd())) {
                ex.printStackTrace();
                Assertions.fail("予期せぬエラー");
              }
            } catch (final Exception ex) {
              ex.printStackTrace();
              Assertions.fail("予期せぬエラー");
            } finally {
              // Must run on every path. A read lock that is never released would block the test
              // thread's writeLock.lock() forever.
              readLock.unlock();
            }
          }
        }

        @Override
        public String toString() {
          // Produces JSON such as {"cnt":12,"minWait":0,"maxWait":3}, which convMap turns back
          // into a map.
          return new StringBuilder("{\"cnt\":").append(this.count).append(",\"minWait\":").append(this.minWait).append(",\"maxWait\":").append(this.maxWait)
              .append("}").toString();
        }
      }.init(connectionPool, lock);
      if (i == 0) {
        t1 = th;
      }
      if (i == 1) {
        t2 = th;
      }
      if (i == 2) {
        t3 = th;
      }
      if (i == 3) {
        t4 = th;
      }
      if (i == 4) {
        t5 = th;
      }
      if (i == 5) {
        t6 = th;
      }
      if (i == 6) {
        t7 = th;
      }
      if (i == 7) {
        t8 = th;
      }
    }

    try {
      final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
      // Holding the write lock before starting the workers makes each of them block on its first
      // readLock.lock(), so all eight begin together at the first unlock.
      writeLock.lock();
      t1.start();
      t2.start();
      t3.start();
      t4.start();
      t5.start();
      t6.start();
      t7.start();
      t8.start();

      // Each of the ten rounds unlocks and samples once a second for 10 s, then relocks and
      // samples for 3 s before checking the counts.
      for (int i = 0; i < 10; i++) {
        writeLock.unlock();
        System.out.println(new StringBuilder("process wait 10 second[").append(i).append("/10]").toString());
        for (int tc = 0; tc < 10; tc++) {
          Thread.sleep(1000);
          // These three values are only printed, never asserted.
          final int hc = connectionPool.getHoldCount();
          final int qc = connectionPool.getQueueLength();
          final int wc = connectionPool.getWaitQueueLength();
          System.out.println(new StringBuilder(String.valueOf(tc)).append(" >  HC:").append(hc).append("  QC:").append(qc).append("  WC:").append(wc).toString());
        }
        System.out.println(new StringBuilder("release wait 3 second[").append(i).append("/10]").toString());
        // Blocks until every worker has finished its current iteration and released its read lock.
        // That keeps the counters still while they are read.
        writeLock.lock();
        for (int tc = 0; tc < 3; tc++) {
          Thread.sleep(1000);
          final int hc = connectionPool.getHoldCount();
          final int qc = connectionPool.getQueueLength();
          final int wc = connectionPool.getWaitQueueLength();
          System.out.println(new StringBuilder(String.valueOf(tc)).append(" >  HC:").append(hc).append("  QC:").append(qc).append("  WC:").append(wc).toString());
        }
        System.out.println("result");
        // Counts are cumulative and never reset, so each round compares larger totals than the one
        // before.
        final Map<String, Object> map1 = convMap(t1.toString());
        final Map<String, Object> map2 = convMap(t2.toString());
        final Map<String, Object> map3 = convMap(t3.toString());
        final Map<String, Object> map4 = convMap(t4.toString());
        final Map<String, Object> map5 = convMap(t5.toString());
        final Map<String, Object> map6 = convMap(t6.toString());
        final Map<String, Object> map7 = convMap(t7.toString());
        final Map<String, Object> map8 = convMap(t8.toString());

        // Jackson maps a JSON number that fits in an int to Integer, which makes this cast work. A
        // value past the int range would come back as Long and the cast would throw
        // ClassCastException.
        final int cntT1 = (Integer) map1.get("cnt");
        final int cntT2 = (Integer) map2.get("cnt");
        final int cntT3 = (Integer) map3.get("cnt");
        final int cntT4 = (Integer) map4.get("cnt");
        final int cntT5 = (Integer) map5.get("cnt");
        final int cntT6 = (Integer) map6.get("cnt");
        final int cntT7 = (Integer) map7.get("cnt");
        final int cntT8 = (Integer) map8.get("cnt");

        final int minWait1 = (Integer) map1.get("minWait");
        final int minWait2 = (Integer) map2.get("minWait");
        final int minWait3 = (Integer) map3.get("minWait");
        final int minWait4 = (Integer) map4.get("minWait");
        final int minWait5 = (Integer) map5.get("minWait");
        final int minWait6 = (Integer) map6.get("minWait");
        final int minWait7 = (Integer) map7.get("minWait");
        final int minWait8 = (Integer) map8.get("minWait");

        final int maxWait1 = (Integer) map1.get("maxWait");
        final int maxWait2 = (Integer) map2.get("maxWait");
        final int maxWait3 = (Integer) map3.get("maxWait");
        final int maxWait4 = (Integer) map4.get("maxWait");
        final int maxWait5 = (Integer) map5.get("maxWait");
        final int maxWait6 = (Integer) map6.get("maxWait");
        final int maxWait7 = (Integer) map7.get("maxWait");
        final int maxWait8 = (Integer) map8.get("maxWait");

        final int[] minWaits = { minWait1, minWait2, minWait3, minWait4, minWait5, minWait6, minWait7, minWait8 };
        final int[] maxWaits = { maxWait1, maxWait2, maxWait3, maxWait4, maxWait5, maxWait6, maxWait7, maxWait8 };
        // This minWait is the largest of the per-thread minimums. Like maxWait it is only printed.
        int minWait = 0;
        int maxWait = 0;
        for (int j = 0; j < minWaits.length; j++) {
          minWait = Math.max(minWait, minWaits[j]);
        }
        for (int j = 0; j < maxWaits.length; j++) {
          maxWait = Math.max(maxWait, maxWaits[j]);
        }

        int max = Math.max(cntT1, cntT2);
        max = Math.max(max, cntT3);
        max = Math.max(max, cntT4);
        max = Math.max(max, cntT5);
        max = Math.max(max, cntT6);
        max = Math.max(max, cntT7);
        max = Math.max(max, cntT8);

        // Integer division. For a sum of 800, avg is 100 and limit is (int)(100 × 0.8) = 80, so
        // each count must fall between 20 and 180.
        final int avg = (cntT1 + cntT2 + cntT3 + cntT4 + cntT5 + cntT6 + cntT7 + cntT8) / 8;
        final int limit = (int) (avg * 0.8f);

        System.out.println(new StringBuilder("avg:").append(avg).toString());
        System.out.println(new StringBuilder("minWait:").append(minWait).append(" maxWait:").append(maxWait).toString());
        System.out.println(new StringBuilder("t1:").append(t1).toString());
        System.out.println(new StringBuilder("t2:").append(t2).toString());
        System.out.println(new StringBuilder("t3:").append(t3).toString());
        System.out.println(new StringBuilder("t4:").append(t4).toString());
        System.out.println(new StringBuilder("t5:").append(t5).toString());
        System.out.println(new StringBuilder("t6:").append(t6).toString());
        System.out.println(new StringBuilder("t7:").append(t7).toString());
        System.out.println(new StringBuilder("t8:").append(t8).toString());

        // The failure message is the thread's JSON string, which shows its count and waits.
        Assertions.assertEquals((avg + limit) >= cntT1 && (avg - limit) <= cntT1, true, new StringBuilder("t1:").append(t1).toString());
        Assertions.assertEquals((avg + limit) >= cntT2 && (avg - limit) <= cntT2, true, new StringBuilder("t2:").append(t2).toString());
        Assertions.assertEquals((avg + limit) >= cntT3 && (avg - limit) <= cntT3, true, new StringBuilder("t3:").append(t3).toString());
        Assertions.assertEquals((avg + limit) >= cntT4 && (avg - limit) <= cntT4, true, new StringBuilder("t4:").append(t4).toString());
        Assertions.assertEquals((avg + limit) >= cntT5 && (avg - limit) <= cntT5, true, new StringBuilder("t5:").append(t5).toString());
        Assertions.assertEquals((avg + limit) >= cntT6 && (avg - limit) <= cntT6, true, new StringBuilder("t6:").append(t6).toString());
        Assertions.assertEquals((avg + limit) >= cntT7 && (avg - limit) <= cntT7, true, new StringBuilder("t7:").append(t7).toString());
        Assertions.assertEquals((avg + limit) >= cntT8 && (avg - limit) <= cntT8, true, new StringBuilder("t8:").append(t8).toString());
      }

    } catch (final Exception e) {
      e.printStackTrace();
      Assertions.fail("");
    }

    connectionPool.releaseAll();
  }


	
	/**
	 * Same structure as test30, but with reuse flag "1", a 5000 ms borrow timeout, and tolerated
	 * errors read through getErrorCode.
	 */
	@Test
	@DisplayName("31.マルチスレッドで再利用しない場合のデータ破壊が起きないかのテスト(threadProcess&createConnection)/getConnection")
	/**
	 * 31.マルチスレッドで再利用しない場合のデータ破壊が起きないかのテスト(threadProcess&createConnection)
	 * １．マルチスレッドで共通のコネクションプールを使ってみる
	 * 　　８本のスレッドで、全て同じコネクションプールを使用するようにします
	 * 　　各スレッドでは、リードロックを掛けて、コネクションの取得と開放を繰り返します
	 * ２．コネクションプールでの処理もマルチスレッドで動作させてみる
	 * 　　もう一つ別のスレッドを用意して、createConnection,threadProcessを定期的に呼んでもらう
	 * 　　ライトロックで８本のスレッドを止めた状態で、各スレッドの取得件数と待ち時間を確認する
	 */
	void test31() throws XCDBException {
		//-- パラメータの準備 --//
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		// put params
		{
			// 共通設定
			rawConfig.setValue("low.dbcp.maxTotal"					, "5");		// 最大コネクション数
			rawConfig.setValue("low.dbcp.minIdle"					, "2");		// アイドルコネクションの最小数
			rawConfig.setValue("low.dbcp.maxIdle"					, "3");		// アイドルコネクションの最大数
			rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "1000");	// アイドル状態で削除される時間
			rawConfig.setValue("low.dbcp.maxAge"					, "2000");	// lifetime
			rawConfig.setValue("low.dbcp.validationQuery"			, "select current_timestamp");
			rawConfig.setValue("low.dbcp.initSQL"					, "select pg_backend_pid() as pid");
			// The only setting that differs from test30.
			rawConfig.setValue("low.dbcp.noReuse"					, "1");
		}
		// ３．DB接続の設定生成
		XCConnectConfig config = rawConfig.build(buildParamMap);
		// ４．コネクションプールの設定生成
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		// Same maintenance loop as test30. It copies the pool field into a local before looping.
		Thread t = new Thread() {
			XCConnectionPool	connectionPool	= null;
			ReentrantReadWriteLock	rwLock		= null;
			public Thread init(XCConnectionPool connectionPool, ReentrantReadWriteLock _lock) {
				this.connectionPool = connectionPool;
				this.rwLock			= _lock;
				return this;
			}
			@Override
			public void run() {
				XCConnectionPool	connectionPool	= this.connectionPool;
				while(true) {
					try {
						connectionPool.createConnection();
						// コネクション配列の件数確認
						Assertions.assertEquals(connectionPool.getConnectArraySize() <= 5, true, "配列に5件以上入っているエラー");
						// The first element of the returned array must stay at or below 5.
						int[]	totalReleaseCount = connectionPool.threadProcess();
						Assertions.assertEquals(totalReleaseCount[0] <= 5, true, "配列に5件以上入っているエラー");
						Thread.sleep(5L);
					} catch (Exception ex) {
						ex.printStackTrace();
						Assertions.fail("予期せぬエラー");
					}
				}
			}
		}.init(connectionPool, lock);
		t.start();
		Thread t1 = null;
		Thread t2 = null;
		Thread t3 = null;
		Thread t4 = null;
		Thread t5 = null;
		Thread t6 = null;
		Thread t7 = null;
		Thread t8 = null;
		for (int i = 0; i < 8; i++) {
			Thread th = new Thread() {
				XCConnectionPool	connectionPool	= null;
				ReentrantReadWriteLock	rwLock		= null;
				public long			count			= 0;
				public long			maxWait			= 0;
				public long			minWait			= 0;
				public Thread init(XCConnectionPool connectionPool, ReentrantReadWriteLock _lock) {
					this.connectionPool = connectionPool;
					this.rwLock			= _lock;
					return this;
				}
				@Override
				public void run() {
					XCConnectionPool	connectionPool	= this.connectionPool;
					ReentrantReadWriteLock.ReadLock		readLock		= rwLock.readLock();
					while(true) {
						try {
							readLock.lock();
							long t1 = System.currentTimeMillis();
							// Waits up to 5000 ms, against 3000 ms in test30.
							XCConnection conn1 = connectionPool.getXCConnection(5000);
							long t2 = System.currentTimeMillis();
							if ( this.minWait == 0L)
								this.minWait = t2 - t1;
							this.maxWait = Math.max(this.maxWait, t2 - t1);
							this.minWait = Math.min(this.minWait, t2 - t1);
							Thread.sleep(5L); // コネクション使用中の処理時間の代わり
							count++;
							connectionPool.releaseXCConnection(conn1);
							Thread.sleep(5L);
						} catch (XCDBException ex) {
							// Compares the same code as test30 but reads it through getErrorCode.
							if (!"ERR-CPL-9999".equals(ex.getErrorCode())) {
								ex.printStackTrace();
								Assertions.fail("予期せぬエラー");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Assertions.fail("予期せぬエラー");
						} finally {
							readLock.unlock();
						}
					}
				}
				@Override
				public String toString() {
					// Same JSON shape as test30, and convMap parses it.
					StringBuilder sb = new StringBuilder();
					sb.append("{\"cnt\":").append(this.count);
					sb.append(",\"minWait\":").append(this.minWait);
					sb.append(",\"maxWait\":").append(this.maxWait);
					sb.append("}");
					return sb.toString();
				}
			}.init(connectionPool, lock);
			if(i == 0) {
				t1 = th;
			}
			if(i == 1) {
				t2 = th;
			}
			if(i == 2) {
				t3 = th;
			}
			if(i == 3) {
				t4 = th;
			}
			if(i == 4) {
				t5 = th;
			}
			if(i == 5) {
				t6 = th;
			}
			if(i == 6) {
				t7 = th;
			}
			if(i == 7) {
				t8 = th;
			}
		}
		// ６．８本の動作を同時に開始する
		try {
			ReentrantReadWriteLock.WriteLock	writeLock		= lock.writeLock();
			// Taken before any worker starts, so all eight are held at their first read lock.
			writeLock.lock();
			t1.start();
			t2.start();
			t3.start();
			t4.start();
			t5.start();
			t6.start();
			t7.start();
			t8.start();
			for(int i = 0; i < 10; i++) {
				// ７．確認 １０秒
				writeLock.unlock();
				System.out.println("process wait 10 second[" + i + "/10]");
				for(int tc = 0; tc < 10; tc++) {
					Thread.sleep(1000L);
					int hc = connectionPool.getHoldCount();
					int qc = connectionPool.getQueueLength();
					int wc = connectionPool.getWaitQueueLength();
					System.out.println(tc + " >  HC:" + hc + "  QC:" + qc + "  WC:" + wc);
				}
				// ８．確認 3秒
				System.out.println("release wait 3 second[" + i + "/10]");
				// Waits for all eight workers to leave their iterations, then samples for 3 s
				// while they are paused.
				writeLock.lock();
				for(int tc = 0; tc < 3; tc++) {
					Thread.sleep(1000L);
					int hc = connectionPool.getHoldCount();
					int qc = connectionPool.getQueueLength();
					int wc = connectionPool.getWaitQueueLength();
					System.out.println(tc + " >  HC:" + hc + "  QC:" + qc + "  WC:" + wc);
				}
				System.out.println("result");
				Map<String, Object> map1 = convMap(t1.toString());
				Map<String, Object> map2 = convMap(t2.toString());
				Map<String, Object> map3 = convMap(t3.toString());
				Map<String, Object> map4 = convMap(t4.toString());
				Map<String, Object> map5 = convMap(t5.toString());
				Map<String, Object> map6 = convMap(t6.toString());
				Map<String, Object> map7 = convMap(t7.toString());
				Map<String, Object> map8 = convMap(t8.toString());
				// Casting Object to int unboxes through Integer, which works for Jackson's
				// small-number case.
				int cntT1 = (int) map1.get("cnt");
				int cntT2 = (int) map2.get("cnt");
				int cntT3 = (int) map3.get("cnt");
				int cntT4 = (int) map4.get("cnt");
				int cntT5 = (int) map5.get("cnt");
				int cntT6 = (int) map6.get("cnt");
				int cntT7 = (int) map7.get("cnt");
				int cntT8 = (int) map8.get("cnt");
				// min max
				int minWait1	= (int) map1.get("minWait");
				int minWait2	= (int) map2.get("minWait");
				int minWait3	= (int) map3.get("minWait");
				int minWait4	= (int) map4.get("minWait");
				int minWait5	= (int) map5.get("minWait");
				int minWait6	= (int) map6.get("minWait");
				int minWait7	= (int) map7.get("minWait");
				int minWait8	= (int) map8.get("minWait");
				int maxWait1	= (int) map1.get("maxWait");
				int maxWait2	= (int) map2.get("maxWait");
				int maxWait3	= (int) map3.get("maxWait");
				int maxWait4	= (int) map4.get("maxWait");
				int maxWait5	= (int) map5.get("maxWait");
				int maxWait6	= (int) map6.get("maxWait");
				int maxWait7	= (int) map7.get("maxWait");
				int maxWait8	= (int) map8.get("maxWait");
				int[] minWaits = new int[] {minWait1, minWait2, minWait3, minWait4, minWait5, minWait6, minWait7, minWait8};
				int[] maxWaits = new int[] {maxWait1, maxWait2, maxWait3, maxWait4, maxWait5, maxWait6, maxWait7, maxWait8};
				int minWait = 0;
				int maxWait = 0;
				for(int j = 0; j < minWaits.length; j++) {
					minWait = Math.max(minWait, minWaits[j]);
				}
				for(int j = 0; j < maxWaits.length; j++) {
					maxWait = Math.max(maxWait, maxWaits[j]);
				}
				int max = Math.max(cntT1, cntT2);
				max = Math.max(max, cntT3);
				max = Math.max(max, cntT4);
				max = Math.max(max, cntT5);
				max = Math.max(max, cntT6);
				max = Math.max(max, cntT7);
				max = Math.max(max, cntT8);
				// Same band as test30. An average of 50 gives a limit of 40, so each count must
				// lie within 10..90.
				int avg = (cntT1 + cntT2 + cntT3 + cntT4 + cntT5 + cntT6 + cntT7 + cntT8) / 8;
				int limit = (int)(avg * 0.8f);
				System.out.println("avg:" + avg);
				System.out.println("minWait:" + minWait + " maxWait:" + maxWait);
				System.out.println("t1:" + t1);
				System.out.println("t2:" + t2);
				System.out.println("t3:" + t3);
				System.out.println("t4:" + t4);
				System.out.println("t5:" + t5);
				System.out.println("t6:" + t6);
				System.out.println("t7:" + t7);
				System.out.println("t8:" + t8);
				// Each thread must land inside avg ± limit. The message is that thread's JSON.
				Assertions.assertEquals((avg + limit >= cntT1) && (avg - limit <= cntT1), true, "t1:" + t1);
				Assertions.assertEquals((avg + limit >= cntT2) && (avg - limit <= cntT2), true, "t2:" + t2);
				Assertions.assertEquals((avg + limit >= cntT3) && (avg - limit <= cntT3), true, "t3:" + t3);
				Assertions.assertEquals((avg + limit >= cntT4) && (avg - limit <= cntT4), true, "t4:" + t4);
				Assertions.assertEquals((avg + limit >= cntT5) && (avg - limit <= cntT5), true, "t5:" + t5);
				Assertions.assertEquals((avg + limit >= cntT6) && (avg - limit <= cntT6), true, "t6:" + t6);
				Assertions.assertEquals((avg + limit >= cntT7) && (avg - limit <= cntT7), true, "t7:" + t7);
				Assertions.assertEquals((avg + limit >= cntT8) && (avg - limit <= cntT8), true, "t8:" + t8);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			Assertions.fail("");
		}
		connectionPool.releaseAll();
	}


	/**
	 * Parses a flat JSON object into a HashMap through Jackson, with the TypeReference carrying
	 * the generic type. Malformed input throws, and the exception reaches the caller's catch,
	 * which fails the test.
	 */
	private static Map<String, Object> convMap(String str) throws Exception {
		TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {};
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> map = mapper.readValue(str, typeRef);
		return map;
	}
}
