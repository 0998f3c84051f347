package jp.co.sysarex.database.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>
 * resultSetの各レコードとBeanオブジェクトをマッピングする。
 * </p>
 *
 */
public interface ResultSetRowMapper {

	/**
	 * <p>ResultSetの現在のレコードからBeanオブジェクトを作成する。</p>
	 * @param resultSet ロードするdata rowのResultSet。
	 * @return Beanオブジェクト。
	 * @throws SQLException
	 */
	public abstract Object createObject(ResultSet resultSet)throws SQLException;
}
