package jp.co.sysarex.database.dao;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 読み取り専用の検索結果表.
 * <p>
 * {@link jp.co.sysarex.database.XCBaseDAO}.executeSelectSQL(sql, params) が返す。
 * 行の読み出しは {@link ResultBean} と同じく、next() で次の行に移り、項目名で値を取り出す。
 *
 */
public class ReadOnlyRowSet extends ResultBean {

	/** Serialバージョン。 */
	private static final long serialVersionUID = 2645066396305001744L;

	/**
	 * 検索結果を読み込む.
	 *
	 * @param resultSet 検索結果
	 * @param startRow 読み込みを始める行（1始まり、0又は1で先頭から）
	 * @param maxRows 読み込む最大行数（0で全行）
	 * @throws SQLException 読み込みに失敗した場合
	 */
	public void populate(ResultSet resultSet, int startRow, int maxRows) throws SQLException {
		for (int i = 1; i < startRow && resultSet.next(); i++) {
			// 開始行まで読み飛ばす
		}
		if (maxRows <= 0) {
			populate(resultSet);
			return;
		}
		int[] count = new int[] { 0 };
		populate((ResultSet)Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (proxy, method, args) -> {
			if ("next".equals(method.getName()) && count[0]++ >= maxRows) {
				return false;
			}
			try {
				return method.invoke(resultSet, args);
			}
			catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}
}
