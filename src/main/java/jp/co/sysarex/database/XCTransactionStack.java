package jp.co.sysarex.database;

import java.util.ArrayDeque;

/**
 * トランザクションスタックです。 
 *
 */
class XCTransactionStack {
  private Object lockObject = new Object();
  private ArrayDeque<XCTransaction> dequeue = new ArrayDeque<XCTransaction>();
  
  protected XCTransactionStack() {
  }
  
  public void push( XCTransaction trx ) {
    synchronized( lockObject ) {
      dequeue.addLast(trx);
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
      if( dequeue.size() == 0 ) {
        return null;
      }
      trx = dequeue.getLast();
      dequeue.removeLast();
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
      dequeue.removeLastOccurrence(trx);
    }
  }
  
  /**
   * 最後にスタックしたトランザクションを返します。<br>
   *
   * @return トランザクション（空の場合はnull）
   */
  public XCTransaction peek() {
    synchronized( lockObject ) {
      if( dequeue.size() == 0 ) {
        return null;
      }
      XCTransaction trx = dequeue.getLast();
      return trx;
    }
  }
  
  /**
   * スタックの大きさを返します。
   * @return スタックの大きさ
   */
  public int size() {
    synchronized( lockObject ) {
      return dequeue.size();
    }
  }
}
