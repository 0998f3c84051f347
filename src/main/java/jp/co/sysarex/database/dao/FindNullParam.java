package jp.co.sysarex.database.dao;

/**
 * 
 *
 * NULLの指定用構造体
 */
public class FindNullParam extends FindUnitParam {
	private String fieldName = null;

	/**
	 * コンストラクタ
	 * 
	 * @param fieldName
	 *            フィールド名
	 */
	public FindNullParam(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param field
	 *            フィールド名
	 */
	public FindNullParam(FindGroupField field) {
		this(field.getGroupFieldName());
	}

	/**
	 * コンストラクタ
	 */
	public FindNullParam() {
		
	}

	/**
	 * フィールド名を取得する
	 * 
	 * @return フィールド名
	 */
	public String getFieldName() {
		return fieldName;
	}


	
	/**
	 * パラメータを区切る文字列を返す
	 * @return パラメータを区切る文字列
	 */
	public String getOp(){
		return !isNot ? " is " : " is not ";
	}

	public String toString(){
		if(fieldName == null){
			return "null";
		}else{
			return fieldName+getOp()+"null";
		}
	}
}
