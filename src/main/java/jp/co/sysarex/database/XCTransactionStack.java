/*
 * Holds XCTransaction objects in last-in, first-out order, with every operation locking one shared
 * object so several threads can use the same stack. pop and peek return null on an empty stack
 * instead of throwing.
 */
package jp.co.sysarex.database;

import java.util.ArrayDeque;

/**
 * トランザクションスタックです。 
 *
 */
class XCTransactionStack {
  private Object lockObject = new Object();
  private ArrayDeque<XCTransaction> deque = new ArrayDeque<XCTransaction>();
  
  protected XCTransactionStack() {
  }
  
  public void push( XCTransaction trx ) {
    synchronized( lockObject ) {
      deque.addLast(trx);
    }
  }
  
  /**
  * 最後にスタックしたトランザクションを返します。（同時に削除します）<br>
  *
  * @return トランザクション（空の場合はnull）
  */
  public XCTransaction pop() {
    XCTransaction trx = null;
    synchronized( lockObject ) {
      if( deque.size() == 0 ) {
        return null;
      }
      // Reading and removing happen under the same lock, so no other thread can act between them.
      trx = deque.getLast();
      deque.removeLast();
    }
    return trx;
  }
  
  /**
   * 指定したトランザクションを削除します。<br>
   *
   * @param trx トランザクション
   */
  public void remove( XCTransaction trx ) {
    synchronized( lockObject ) {
      // Removes only the newest entry equal to trx, so an instance pushed twice keeps one entry;
      // nothing changes if trx is absent.
      deque.removeLastOccurrence(trx);
    }
  }
  
  /**
   * 最後にスタックしたトランザクションを返します。<br>
   *
   * @return トランザクション（空の場合はnull）
   */
  public XCTransaction peek() {
    synchronized( lockObject ) {
      if( deque.size() == 0 ) {
        return null;
      }
      XCTransaction trx = deque.getLast();
      return trx;
    }
  }
  
  /**
   * スタックの大きさを返します。
   * @return スタックの大きさ
   */
  public int size() {
    synchronized( lockObject ) {
      return deque.size();
    }
  }
}
