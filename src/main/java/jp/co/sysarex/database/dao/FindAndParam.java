package jp.co.sysarex.database.dao;

/**
 * Where句の条件をAND演算子で結合するグループを表すクラス
 */
public class FindAndParam extends FindGroupParam{
	
	/**論理演算子andを返却*/
	@Override
	public String getLogOp(){return "and";}
	
}
