package jp.co.sysarex.database.dao;

/**
 * 
 *
 * 検索パラメータの基底クラス
 */
public abstract class FindParamBase {
	protected boolean isNot = false;

	FindParamBase(){

	}
	
	/**
	 * NOT指定があるかどうかを返す
	 * @return NOT指定があるならtrue,無ければfalse
	 */
	public boolean isNot(){
		return this.isNot;
	}
	
	/**
	 * NOT指定使用するかセットする
	 * @param isNot true:NOT指定使用する、false：NOT指定使用しない
	 */
	public void setNot(boolean isNot){
		this.isNot = isNot;
	}
};
