/*
 * Marker value passed as a condition to request a NULL match, which a plain null cannot express.
 */
package jp.co.sysarex.database.dao;

/**
 * NULLの存在を表すクラス<br>
 * NULLの判定が必要な条件にnullを指定しても該当項目がnullである事を表せないため、<br>
 * 判定が必要なところにこのクラスを指定する。<br>
 */
public class FindNull {
	public FindNull() {

	}
}
