/*
 * FindGroupParam variant whose getLogOp reports "or" as the logical operator for its grouped
 * conditions.
 */
package jp.co.sysarex.database.dao;

/**
 * 
 *
 * 論理和の指定用構造体
 */
public class FindOrParam extends FindGroupParam {
	public FindOrParam(){
		super();
	}
	
	@Override
	public String getLogOp() {
		return "or";
	}
}
