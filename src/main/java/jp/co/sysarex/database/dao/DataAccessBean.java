package jp.co.sysarex.database.dao;

import java.io.Serializable;
import java.util.HashMap;

/**
 * DBアクセスに使用するBean.Baseクラス.
 * <br><br>XCDBからアクセスするBeanのBaseクラスとして使用する．
 * このクラスはHashMapを保有しており、Beanにsetterのないカラムの値は
 * setStringValueで保持し、getStringValueで取得する．
 */
public abstract class DataAccessBean implements Serializable {
	
	private static final long serialVersionUID = 1291278840733348015L;

	private HashMap<String,String> hashMap = new HashMap<String,String>();
	
	
	/**
	 * @param name カラム名
	 * @param value 値
	 */
	protected void setStringValue(String name, String value){
		hashMap.put(name, value);
	}
	/**
	 * @param name カラム名
	 * @return value
	 */
	public String getStringValue(String name){
		return hashMap.get(name);
	}
	
	
}
