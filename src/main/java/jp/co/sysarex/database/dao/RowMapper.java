package jp.co.sysarex.database.dao;

import java.sql.SQLException;

import javax.sql.RowSet;

/**
 * <p>
 * dataのrow sets の各レコードとBeanオブジェクトをマッピングする。
 * </p>
 *
 */
public interface RowMapper {

	/**
	 * <p>RowSetの現在のレコードからBeanオブジェクトを作成する。</p>
	 *
	 * @param rs ロードするdata rowのRowSet。
	 * @return Beanオブジェクト。
	 * @throws SQLException
	 */
	public abstract Object createObject(RowSet rs)throws SQLException;
}
