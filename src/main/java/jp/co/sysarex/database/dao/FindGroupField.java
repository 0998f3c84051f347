package jp.co.sysarex.database.dao;

public interface FindGroupField {

	/**
	 * グループ化検索でのフィールド名を取得<br>
	 * 
	 * @return フィールド名
	 */
	String getGroupFieldName();
}
