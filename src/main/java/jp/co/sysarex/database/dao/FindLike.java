/*
 * Holds a string search value and returns it cast back to String.
 */
package jp.co.sysarex.database.dao;

public class FindLike {
	private Object value = null;
	public FindLike(String value){
		this.value = value;
	}
	public String getStringValue(){
		return (String)value;
	}
}
