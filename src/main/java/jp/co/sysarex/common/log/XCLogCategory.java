/*
 * Contract letting each log category expose its identifying string code.
 */
package jp.co.sysarex.common.log;

/**
 * ログカテゴリ (ログ出力カテゴリ)
 */
public interface XCLogCategory {

    /**
     * Format and uniqueness of the code are left to implementations.
     */
    public abstract String getCategoryCd();

}
