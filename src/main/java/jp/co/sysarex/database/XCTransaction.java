/*
 * Tracks nested transaction blocks on one XCConnection by setting a JDBC savepoint for each begin,
 * and issues a real commit only when the outermost block ends. Each beginTransaction pushes a
 * scope, and begin, commit and rollback push and pop blocks in the top scope. trxNum counts open
 * blocks across all scopes, and useNum counts scopes. beginTransaction must run before any block
 * call, because every block method peeks the scope stack. releaseTransaction rolls back the top
 * scope's leftover blocks before popping that scope.
 */
package jp.co.sysarex.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Stack;

import jp.co.sysarex.database.exception.XCDBException;

/**
* データベース接続上のトランザクションを管理するクラスです。<br>
* トランザクションの排他管理と、タイムアウト値の提供も行います。
*
* <pre>
* 処理内容詳細
* このクラスは、トランザクションのBEGIN/COMMIT/ROLLBACKの排他制御を行います。
* beginごとにjava.sql.Savepointを設定し、多重にトランザクションブロックを開始できるようにします。
* rollbackではそのブロックのセーブポイントまでロールバックし、
* commitでは最も外側のブロックが終了した時点でのみコミットを発行します。
* </pre>
*/
public class XCTransaction implements AutoCloseable {
  /**
  * クラス名取得用です。
  */
  private static String CLASSNAME = XCTransaction.class.getName();

  /**
   * コネクション。
   */
  private XCConnection connection = null;

  /**
   * トランザクション管理するスコープ管理スタック。
   */
  private Stack<XCTransactionScope> scopeStack =new Stack<XCTransactionScope>();
  
  /**
   * 利用数です。
   */
  private int useNum = 0;
  
  /**
   * トランザクションの多重度です。
   * beginのたびにインクリメントされ、commit/rollbackごとにデクリメントされます。
   */
  private int trxNum = 0;

  /**
   * コネクションを取得するデータベース名です。
   */
  private String dbName   = null;
  
  /**
   * RLS(行レベルセキュリティ)を設定するためのカンパニーコードです。
   */
  private String companyCd = null;
  
  
  /**
   * コネクションタイプです。
   */
  private XCEnumConnectionType connectionType = null;
  
  /**
   * SQLのタイムアウトのエラー判定コードです。
   */
  private String sqlTimeoutErrorCd = null;
  
  /**
   * SQLのロック獲得エラーのエラー判定コードです。
   */
  private String sqlLockNotAvailableCode = null;

  /**
   * ユニーク制約違反のエラーのエラー判定コードです。
   */
  private String sqlUniqueErrorCode = null;
  
  /**
   * トランザクションブロックのスコープです。
   * （このインナークラスはprivateにします）
   */
  private class XCTransactionScope {
    /**
     * トランザクションブロックスタックです。
     *
     */
    public Stack<XCTransactionBlock> blockStack = new Stack<XCTransactionBlock>();
  
    public void push( XCTransactionBlock block ) {
      blockStack.push(block);
    }
    public XCTransactionBlock peek() {
      return blockStack.peek();
    }
    public XCTransactionBlock pop() {
      return blockStack.pop();
    }
    public int size() {
      return blockStack.size();
    }
  }

  /**
   * トランザクションブロックです。
   * これはスコープ内の処理ブロックです。
   * （このクラスは、privateにします）
   */
  private class XCTransactionBlock {
    /**
     * セーブポイント
     */
    public Savepoint savepoint = null;
    
    /**
     * Sqlのタイムーアウト時間です。
     */
    public int sqlTimeout = 0;
    
    /**
     * セーブポイントのIdです。
     */
    public int spId = -1;
    
    /**
     * Caller class, method and line captured by begin; they are used only in the begin, commit and
     * rollback log lines.
     */
    public String className = null;
    public String methodName = null;
    public int lineNo = 0;
  }
  
  
  /**
  * コンストラクタです。<br>
  *
  * @param connection XCConnection
  * @param dbParam XCDBParameterInterface
  * 
  *  <pre>
  * 【処理概要】
  *   クラスを生成します。
  *  </pre>
  */
  protected XCTransaction(XCConnection connection, XCDBParameterInterface dbParam) {
    // The DB name and company code are read from dbParam once; begin later binds companyCd into
    // the row-level-security setting.
    this.dbName = dbParam.getDBName();
    this.companyCd = dbParam.get(XCDBEnumParamKey.COMPANY_CD);
    this.connection = connection;
    this.connectionType = connection.getConnectionType();
  }
  
  /**
  * コネクションタイプを取得します。<br>
  *
  * @return XCEnumConnectionType
  */
  protected synchronized XCEnumConnectionType getConnectionType() {
    return this.connectionType;
  }
  
  /**
  * DB名を取得します。<br>
  *
  * @return String
  */
  protected String getDBName() {
    return this.dbName;
  }
  
  /**
   * コネクションを返します。
   * コネクションのクローズは行いません。
   * @return XCConnection
   */
  protected synchronized XCConnection getConnection() {
    return this.connection;
  }
  
  /**
   * プリペアードステートメントを生成します。<br>
   * 
   *  <pre>
   * 【処理概要】
   *  コネクションからプリペアードステートメントを生成します。
   * 【注意事項】
   *  クローズは呼び出し側で行ってください。
   *  </pre>
   */
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return this.connection.prepareStatement(sql);
  }
  
  /**
   * ステートメントを生成します。<br>
   * 
   *  <pre>
   * 【処理概要】
   *  コネクションからステートメントを生成します。
   * 【注意事項】
   *  クローズは呼び出し側で行ってください。
   *  </pre>
   */
  public Statement createStatement() throws SQLException {
    return this.connection.createStatement(); 
  }
  
  /**
   * SQLのタイムアウトエラーコードをセットします。<br>
   * @param sqlTimeoutErrorCd
   */
  protected void setSqlTimeoutErrorCd(String sqlTimeoutErrorCd) {
    this.sqlTimeoutErrorCd = sqlTimeoutErrorCd;
  }
  
  /**
   * SQLのタイムアウトエラーコードを取得します。<br>
   * @return String
   */
  public String getSqlTimeoutErrorCd() {
    return this.sqlTimeoutErrorCd;
  }
  
  /**
   * SQLのロック獲得失敗エラーコードを取得します。<br>
   * @return String
   */
  public String getSqlLockNotAvailableCode() {
    return this.sqlLockNotAvailableCode;
  }
  
  /**
   * SQLのユニーク制約違反コードを取得します。<br>
   * @return String
   */
  public String getSqlUniqueErrorCode() {
    return this.sqlUniqueErrorCode;
  }
  
  /**
   * SQLのロック獲得失敗エラーコードをセットします。<br>
   * @param sqlLockNotAvailableCode
   */
  public void setSqlLockNotAvailableCode(String sqlLockNotAvailableCode) {
    this.sqlLockNotAvailableCode = sqlLockNotAvailableCode;
  }
  
  /**
   * SQLのユニーク制約違反コードをセットします。<br>
   * @param sqlUniqueErrorCode
   */
  public void setSqlUniqueErrorCode(String sqlUniqueErrorCode) {
    this.sqlUniqueErrorCode = sqlUniqueErrorCode;
  }

  
  /**
  * 利用数を取得します。<br>
  *
  * @return 利用数
  * 
  *  <pre>
  * 【処理概要】
  *   利用数を取得します。
  * 【注意事項】
  *  beginTransactionでインクリメントされ、
  *  releaseTransactionでデクリメントされます。
  *  </pre>
  */
  protected int getUseNum() {
    return this.useNum;
  }
  
 /**
  * 現在のトランザクションブロックのSQLタイムアウト値を取得します。<br>
  *
  * @return SQLタイムアウト値（秒）
  * 
  *  <pre>
  * 【処理概要】
  *   現在のスコープで最後に開始したトランザクションブロックのSQLタイムアウト値を返します。
  * 【注意事項】
  *   トランザクションブロックが存在しない場合は例外となります。
  *  </pre>
  * @throws XCDBException 
  */
  protected synchronized int getSqlTimeout() throws XCDBException {
    // Reads the top scope; if no beginTransaction has run, peek throws EmptyStackException rather
    // than the XCDBException below.
    XCTransactionScope scope = scopeStack.peek();
    if( scope.size() == 0 ) {
      throw new XCDBException( XCDBException.XCEnumDBError.ERR_DB_TRX_BEGINTRX,
          "getSqlTimeout\u3067\u7570\u5e38\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3\u30d6\u30ed\u30c3\u30af\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002");
    }
    // Example: begin(30) then begin() leaves 5 on top, so 5 is returned until the inner block ends
    // and 30 shows again.
    return scope.blockStack.peek().sqlTimeout; 
  }
  
  /**
  * トランザクションのインクリメント処理です。<br>
  * 
  *  <pre>
  * 【処理概要】
  *   利用数をインクリメントし、新しいトランザクションスコープを積みます。
  *  </pre>
  */
  protected synchronized void beginTransaction() {
    final String METHODNAME = "beginTransaction";
    
    // useNum moves in step with the size of scopeStack, rising here and falling in
    // releaseTransaction.
    this.useNum++;
    XCDBLog.debug( CLASSNAME, METHODNAME, "BEGIN:{0}", toString());
    
    // A fresh scope hides the blocks of earlier scopes, so commit and rollback only see blocks
    // begun after this call. trxNum is not reset and still counts those outer blocks.
    XCTransactionScope scope = new XCTransactionScope(); 
    this.scopeStack.push(scope);
  }

  /**
  * コネクションをリリースします。<br>
  * 
  *  <pre>
  * 【処理概要】
  *   コネクションをリリース(返却)します。
  *   
  *   未終了のトランザクションブロックが残っている場合はロールバックします。
  * 【注意事項】
  *  コネクションをプールに返す時に、未コミットを全部クリアします。
  *  </pre>
  */
  protected synchronized void releaseTransaction() {
    final String METHODNAME = "releaseTransaction";
    
    // Only the top scope is cleaned, so it must be the one pushed by the matching
    // beginTransaction.
    XCTransactionScope scope = scopeStack.peek();
    Stack<XCTransactionBlock> blockStack = scope.blockStack;
    
    if( blockStack.size() != 0 ) {
      XCDBLog.error( CLASSNAME, METHODNAME, "AUTO-ROLLBACK:{0}", toString());
      // The loop ends because rollback pops the block before it touches the connection and reduces
      // SQLExceptions to a log line. It throws XCDBException only for an empty scope, which the
      // loop condition excludes.
      while( blockStack.size() > 0 ) {
        XCTransactionBlock block = blockStack.peek();
        XCDBLog.error( CLASSNAME, METHODNAME, "  AUTO-ROLLBACK:[{0}]:{1}", toString(), block.spId );
        try {
          rollback();
        } catch (XCDBException e) {
          ;
        }
      }
    }
    
    // The scope is popped only after the rollbacks, because rollback() peeks this same scope.
    scopeStack.pop();
    useNum--;
    XCDBLog.debug( CLASSNAME, METHODNAME, "RELEASE:{0}", toString());
  }
  
  /**
  * トランザクションを開始します。<br>
  *
  * @return 成功時true、失敗時false
  */
  public synchronized boolean begin() {
    // A block begun this way gets a default SQL timeout of 5 seconds.
    return begin(5);
  }

  /**
   * トランザクションを開始します。<br>
   * （タイムアウト時間指定）
   * @param seconds タイムアウト時間（秒）
   * @return 成功時true、失敗時false
   */
  public  synchronized boolean begin(int seconds) {
    final String METHODNAME = "begin";

    boolean result = false;
    try {
      // Only a begin made while no block is open in any scope switches off auto-commit and sets
      // the RLS parameter; nested begins reuse the open transaction.
      if( trxNum == 0 ) {
        this.connection.setAutoCommit(false);
        if (connection.isRls()) {
          // With true as its last argument, set_config makes app.company_cd local to the current
          // transaction. It must therefore be set again each time trxNum returns to zero and a new
          // transaction starts.
          String sql = "select set_config('app.company_cd', ?, true)";

          try (PreparedStatement pstmt = this.connection.prepareStatement(sql)) {
            pstmt.setString(1, companyCd);
            pstmt.execute();
          }
        }
      }
      // A savepoint is taken even for the outermost block, so rolling that block back returns to
      // the state just after the RLS setting.
      Savepoint sp = this.connection.setSavepoint();
      // trxNum rises only after setSavepoint succeeds, so a begin that fails leaves the count
      // unchanged.
      trxNum++;

      XCTransactionScope scope = scopeStack.peek();

      XCTransactionBlock block = new XCTransactionBlock();
      block.savepoint = sp;
      block.sqlTimeout = seconds;
      block.spId = sp.getSavepointId();
      // 呼び出し元の位置を記録する
      StackTraceElement[] stack = Thread.currentThread().getStackTrace();
      // Entered through begin(), index 3 skips getStackTrace, begin(int) and begin() and names the
      // caller. A direct call to begin(int) records one frame further out. With a shorter trace
      // the fields keep null and 0.
      if( stack.length > 3 ) {
        block.className = stack[3].getClassName();
        block.methodName = stack[3].getMethodName();
        block.lineNo = stack[3].getLineNumber();
      }
      
      // The block is pushed last, so an SQLException earlier in the try never leaves a block
      // without a savepoint.
      scope.push(block);

      result = true;
    } catch (SQLException e) {
      XCDBLog.error( CLASSNAME, METHODNAME, "{0}", e);
    }

    // This runs after a failure too, and then logs whatever block is on top, possibly an older
    // one.
    XCTransactionScope scope = scopeStack.peek();
    if( scope.size() > 0 ) {
      XCTransactionBlock block = scope.peek();
      XCDBLog.info( CLASSNAME, METHODNAME,
          "begin[" + block.className + ":" + block.methodName + ":" + block.lineNo + "] trx:" + toString() );
    }
    
    // The result is false only when an SQLException was caught; no block was pushed then, so a
    // following commit or rollback would end an older block.
    return result;
  }


  /**
   * コミットします。<br>
   * これは、セーブポイントを使って疑似的にトランザクションの階層文を提供します。<br>
   * つまり、トランザクションの途中では、コミットさせません。<br>
   * 
   * @return 成功時true
   * @throws XCDBException 
   * 
   *            <pre>
   * 【処理概要】
   *   トランザクションブロックを終了します。
   *   （最後にtrxNumが０になった場合のみコミットを発行します。）
   *  </pre>
   */
  public synchronized boolean commit() throws XCDBException {
    final String METHODNAME = "commit";

    boolean result = false;

    try {
      XCTransactionScope scope = scopeStack.peek();
      // A commit with no block in the top scope is rejected before any counter changes.
      if( scope.size() == 0 ) {
        throw new XCDBException( XCDBException.XCEnumDBError.ERR_DB_TRX_COMMIT,
            "COMMIT\u7570\u5e38\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3\u30d6\u30ed\u30c3\u30af\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002");
      }
      
      // An inner block only loses its stack entry; its savepoint stays and its work remains
      // pending in the outer transaction.
      XCTransactionBlock block = scope.pop();
      XCDBLog.info( CLASSNAME, METHODNAME,
          "commit[beginpoint:" + block.className + ":" + block.methodName + ":" + block.lineNo + "] trx:" + toString() );
      
      // Example: begin, begin, commit takes trxNum from 2 to 1 with no database commit; the next
      // commit takes it to 0 and commits everything.
      trxNum--;
      if (trxNum <= 0) {
        connection.commit();
        // Clamped to zero so the next begin sees trxNum == 0 and redoes the auto-commit and RLS
        // setup.
        trxNum = 0;
      }
  
      result = true;
    } catch (XCDBException e) {
      XCDBLog.error( CLASSNAME, METHODNAME, "{0}", e);
      throw e;
    } catch (SQLException e) {
      XCDBLog.error( CLASSNAME, METHODNAME, "{0}", e);
      // SQL failures are wrapped with ERR_DB_TRX_COMMIT; by then the block is already popped and
      // trxNum already lowered.
      throw new XCDBException( XCDBException.XCEnumDBError.ERR_DB_TRX_COMMIT, "COMMIT ERROR:" + e.getMessage() );
    }
    
    return result;
  }

  /**
   * セーブポイントまでの間をrollbackします。<br>
   * これは、セーブポイントを使って疑似的にトランザクションの階層文を提供します。<br>
   * つまり、トランザクションの途中で、セーブポイントにロールバックさせます。<br>
   * 
   * @return 常にfalse
   * @throws XCDBException 
   * 
   *            <pre>
   * 【処理概要】
   *   トランザクションブロックを終了し、そのブロックのセーブポイントまでロールバックします。
   * 【注意事項】
   *   ロールバック時のSQLExceptionはログ出力のみ行います。
   *  </pre>
   */
  public synchronized boolean rollback() throws XCDBException {
    final String METHODNAME = "rollback";

    try {
      XCTransactionScope scope = scopeStack.peek();
  
      if (scope.size() == 0) {
        throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_TRX_ROLLBACK,
            "ROLLBACK\u7570\u5e38\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3\u30d6\u30ed\u30c3\u30af\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002");
      }
      // The counter drops and the block is popped before the database call, so even a failed
      // rollback ends the block.
      trxNum--;
      
      XCTransactionBlock block = scope.pop();
      XCDBLog.info( CLASSNAME, METHODNAME,
          "rollback[beginpoint:" + block.className + ":" + block.methodName + ":" + block.lineNo + "] trx:" + toString() );
      
      Savepoint sp = block.savepoint;
      // Rolling back to this savepoint also discards the work of inner blocks that were already
      // committed, since it was only held in the open transaction. When this is the outermost
      // block, trxNum reaches 0 and no commit is issued.
      connection.rollback(sp);
    } catch (XCDBException e) {
      XCDBLog.error( CLASSNAME, METHODNAME, "{0}", e);
      throw e;
    } catch (SQLException e) {
      // Logged and swallowed, so the method returns false whether or not the database rollback
      // worked.
      XCDBLog.error( CLASSNAME, METHODNAME, "{0}", e);
    }

    return false;
  }
  
  /**
  * コネクションをリリースします。<br>
  * 
  *  <pre>
  * 【処理概要】
  * トランザクション(コネクション)のリリース（返却処理）を実行します。
  *  </pre>
  * @throws Exception 
  */
  @Override
  public void close() throws Exception {
    // try-with-resources calls this, which hands the transaction to
    // XCDatabaseManager.releaseTransaction.
    XCDatabaseManager.releaseTransaction(this);
  }
  
  /**
   * トランザクションブロックを持っているかどうかを判定します。<br>
   * 
   * @return 現在のスコープにトランザクションブロックがあればtrue
   */
  protected boolean hasTransactionBlock() {
    // Only the top scope counts; blocks begun before the latest beginTransaction are not seen
    // here.
    XCTransactionScope scope = scopeStack.peek();
    if( scope.size() > 0 ) {
      return true;
    }
    
    return false;
  }
  
  /**
  * コネクションのトランザクションIDを出力します。<br>
  *
  * @return コネクションのトランザクションID（コネクションがない場合は空文字）
  */
  @Override
  public String toString() {
    // The connection's transaction id is what every log line in this class appends.
    StringBuilder sb = new StringBuilder();
    
    if( connection != null ) {
      sb.append( connection.getTxId() );
    }
    
    return sb.toString();
  }
}
