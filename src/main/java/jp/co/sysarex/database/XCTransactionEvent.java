/*
 * Declares callbacks that implementers receive at transaction lifecycle points: thread begin and
 * release, then begin, commit and rollback.
 */
package jp.co.sysarex.database;

public interface XCTransactionEvent {
  /**
   * トランザクションスレッドBEGINイベントです。
   */
  public void beginTransactionEvent();

  /**
   * トランザクションRELEASEイベントです。
   */
  public void releaseTransactionEvent();
  
  public void beginEvent();
  public void commitEvent();
  public void rollbackEvent();
}
