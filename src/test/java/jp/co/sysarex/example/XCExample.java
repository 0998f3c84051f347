/*
 * Runs the library end to end: it initializes the application from a folder, opens a user
 * transaction on a named database, creates a word table if needed, inserts the given words, prints
 * every row by id and commits. WordDAO builds each SQL text in an SQLStringBuffer and hands it to
 * inherited XCBaseDAO methods, with Word as the bean rows map to. Shutdown runs after the
 * transaction block whether or not it throws.
 */
package jp.co.sysarex.example;

import java.io.File;
import java.util.Arrays;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.database.XCBaseDAO;
import jp.co.sysarex.database.XCDBParameter;
import jp.co.sysarex.database.XCDatabaseManager;
import jp.co.sysarex.database.XCTransaction;
import jp.co.sysarex.database.dao.DataAccessBean;
import jp.co.sysarex.database.dao.SQLStringBuffer;
import jp.co.sysarex.database.dao.StatementParameters;
import jp.co.sysarex.database.exception.XCDBException;

/**
 * ライブラリの利用例.
 * <p>
 * Webアプリケーションと同じ手順で、アプリケーションを初期化し、
 * ユーザトランザクションの中で DAO を使って単語を登録・検索して表示し、コミットしてシャットダウンする。
 * <pre>
 * 引数: [アプリケーションフォルダ(既定: カレント)] [DB名(既定: C1000)] [登録する単語...]
 * </pre>
 */
public class XCExample {

	/** 単語テーブルの Bean */
	public static class Word extends DataAccessBean {
		private static final long serialVersionUID = 1L;
		private int id;
		private String word;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getWord() { return word; }
		public void setWord(String word) { this.word = word; }
	}

	/** 単語テーブルの DAO */
	public static class WordDAO extends XCBaseDAO {

		/** テーブルが無ければ作る */
		public void createTable() throws XCDBException {
			SQLStringBuffer sql = new SQLStringBuffer();
			// With "if not exists", a second run reuses the table and its rows, and serial lets
			// the database number id.
			sql.add("create table if not exists example_word(id serial primary key, word varchar(100) not null)");
			executeUpdateSQL(sql, new StatementParameters());
		}

		/** 単語を1行ずつ登録する (id は採番に任せる) */
		public int insert(String[] words) throws XCDBException {
			Word[] beans = new Word[words.length];
			for (int i = 0; i < words.length; i++) {
				beans[i] = new Word();
				beans[i].setWord(words[i]);
			}
			// Only the word is set on each bean, so id is left for the database to number.
			return insertSQL(beans, "example_word", new String[] { "id" });
		}

		/** 全行を登録順に読む */
		public DataAccessBean[] selectAll() throws XCDBException {
			SQLStringBuffer sql = new SQLStringBuffer();
			// Because serial ids rise with each insert, ordering by id gives registration order.
			sql.add("select id, word from example_word order by id");
			// Word.class picks the bean type rows become, which is why main can cast each result
			// to Word.
			return executeSelectSQL(sql, new StatementParameters(), Word.class);
		}
	}

	public static void main(String[] args) throws Exception {
		String appDir = args.length > 0 ? args[0] : new File(".").getAbsolutePath();
		String dbName = args.length > 1 ? args[1] : "C1000";
		// For arguments "dir DB2 a b", words becomes {a, b}; with two or fewer arguments the
		// defaults hello and world are used.
		String[] words = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[] { "hello", "world" };

		XCAppManager.init(appDir, "/example");
		// The transaction is closed on leaving this block even when an exception skips the commit.
		try (XCTransaction trx = XCDatabaseManager.getUserTransaction(XCDBParameter.getParameter(dbName), 3000)) {
			trx.begin();
			WordDAO dao = new WordDAO();
			dao.createTable();
			dao.insert(words);
			for (DataAccessBean bean : dao.selectAll()) {
				Word word = (Word)bean;
				System.out.println("ROW: " + word.getId() + " " + word.getWord());
			}
			trx.commit();
		}
		finally {
			XCAppManager.shutdown();
		}
	}
}
