package jp.co.sysarex.database.dao;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * XCDBeniumによるファインド結果保持クラス
 */

public class FindResult implements Serializable
{
	/** Serialバージョン。 */
	private static final long serialVersionUID = 2356315488904275874L;
	/** ファインドレコードリスト */
	private DataAccessBean[] recordList = null;
	/** ファインド可否フラグ */
	private boolean isSuccess = false;
	/** 検索ヒット件数 */
	private int recordCount = 0;
	/** 検索結果レコード件数 */
	public int length=0;
	/** ファインド結果の型の情報 */
	private Class<?> recordClass = null;
	
	/**
	 * コンストラクタ
	 * @param cls Beanクラス
	 */
	public FindResult(Class<?> cls){
		recordClass = cls;
		recordList = (DataAccessBean[])Array.newInstance(recordClass, 0);
		isSuccess = false;
	}
	
	/**
	 * ファインド可否フラグを返す。
	 * @return ファインド可否フラグ
	 */
	public boolean isSuccess(){
		return isSuccess;
	}
	
	/**
	 * ファインド可否フラグをセットする。
	 * @param isSuccess ファインド可否フラグ
	 */
	public void setSuccess(boolean isSuccess){
		this.isSuccess = isSuccess;
	}
	
	/**
	 * ファインドレコードリストを返す。
	 * @return ファインドレコードリスト
	 */
	public DataAccessBean[] getRecordList(){
		return recordList;
	}
	
	/**
	 * ファインドレコードリストをセットし、検索結果レコード件数を更新する。
	 * @param recordList ファインドレコードリスト
	 */
	public void setRecordList(DataAccessBean[] recordList){
		this.recordList = recordList;
		this.length = recordList.length;
	}
	
	/**
	 * ファインド結果の型の情報を返す。
	 * @return ファインド結果の型の情報
	 */
	public Class<?> getRecordClass(){
		return recordClass;
	}
	
	/**
	 * ファインド結果の型の情報をセットする。
	 * @param recordClass ファインド結果の型の情報
	 */
	public void setRecordClass(Class<?> recordClass){
		this.recordClass = recordClass;
	}
	
	/**
	 * 指定位置のファインドレコードを返す。
	 * @param index レコードの位置
	 * @return ファインドレコード
	 */
	public DataAccessBean getRecord(int index){
		return recordList[index];
	}

	/**
	 * ファインドレコード件数(ヒット件数)を返す。
	 * @return ファインドレコード件数(ヒット件数)
	 */
	public int getRecordCount() {
		return recordCount;
	}

	/**
	 * ファインドレコード件数(ヒット件数)をセットする。
	 * @param recordCount ファインドレコード件数(ヒット件数)
	 */
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
	
	/**
	 * 検索結果レコード件数を返す。
	 * @return 検索結果レコード件数
	 */
	public int getLength(){
		return length;
	}
	
	/**
	 * 検索結果レコード件数をセットする。
	 * @param length 検索結果レコード件数
	 */
	public void setLength(int length){
		this.length=length;
	}
}
