package jp.co.sysarex.database;

import java.util.concurrent.ConcurrentHashMap;

/**
* スレッド単位でトランザクションを管理するためのクラスです。<br>
* トランザクションスタックをThreadごとに保管します。
*/
class XCTransactionThreadLocal {
  private ConcurrentHashMap<Thread, XCTransactionStack> thMap = new ConcurrentHashMap<Thread, XCTransactionStack>();
  
  /**
   * 現在のスレッドのトランザクションスタックを返します。<br>
   * @return XCTransactionStack
   */
  public XCTransactionStack get() {
    Thread t = Thread.currentThread();
    XCTransactionStack value = thMap.get(t);
    return value;
  }
  
  /**
  * 現在のスレッドにトランザクションスタックをセットします。<br>
  *
  * @param stack XCTransactionStack
  */
  public void set(XCTransactionStack stack) {
    Thread t = Thread.currentThread();
    thMap.put(t, stack);
  }
  
  /**
  * 現在のスレッドのトランザクションスタックを削除します。<br>
  */
  public void remove() {
    Thread t = Thread.currentThread();
    thMap.remove(t);
  }
  
 /**
  * スレッドを指定して、トランザクションスタックを取得します。<br>
  *
  * @param t Thread
  * @return XCTransactionStack
  * 
  *  <pre>
  * 【注意事項】
  *  t=nullの場合は、現在動作しているスレッドを適用します。
  *  </pre>
  */
  public XCTransactionStack get(Thread t) {
    Thread thread = Thread.currentThread();
    if( t != null ) {
      thread = t;
    }
    XCTransactionStack value = thMap.get(thread);
    return value;
  }
  
  /**
  * スレッドを指定して、トランザクションスタックをセットします。<br>
  *
  * @param t Thread
  * @param stack XCTransactionStack
  * 
  *  <pre>
  * 【注意事項】
  *  t=nullの場合は、現在動作しているスレッドを適用します。
  *  </pre>
  */
  public void set(Thread t, XCTransactionStack stack) {
    Thread thread = Thread.currentThread();
    if( t != null ) {
      thread = t;
    }
    thMap.put(thread, stack);
  }

  /**
  * スレッドを指定して、トランザクションスタックを削除します。<br>
  *
  * @param t Thread
  * 
  *  <pre>
  * 【注意事項】
  *  t=nullの場合は、現在動作しているスレッドを適用します。
  *  </pre>
  */
  public void remove(Thread t) {
    Thread thread = Thread.currentThread();
    if( t != null ) {
      thread = t;
    }
    thMap.remove(thread);
  }
}
