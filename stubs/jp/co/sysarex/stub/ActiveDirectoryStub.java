/*
 * Starts an in-memory LDAP server with a root DSE carrying defaultNamingContext and one user whose
 * memberOf lists two group DNs, for tests of code that reads directory users.
 */
package jp.co.sysarex.stub;

import java.net.InetAddress;
import java.util.List;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/**
 * Active Directory のスタンドイン (テスト用. ライブラリの jar には入らない).
 * <p>
 * LoginUtils が読むものだけを持つ、UnboundID のインメモリ LDAP サーバ:
 * defaultNamingContext を持つ root DSE、user@domain の simple bind (そのユーザのエントリのパスワードで確認)、
 * ユーザエントリ 1 件 (userPrincipalName, displayName, mail, objectGUID (バイナリ), memberOf (グループ 2 つ),
 * title, department, sn, givenName, description, cn)。127.0.0.1 の指定ポート (0 は空きポート) で待ち受ける。
 */
public class ActiveDirectoryStub {

	/** GUID のバイト列 */
	public static final byte[] OBJECT_GUID = { 0x01, 0x23, 0x45, 0x67, (byte)0x89, (byte)0xab, (byte)0xcd, (byte)0xef,
			0x10, 0x32, 0x54, 0x76, (byte)0x98, (byte)0xba, (byte)0xdc, (byte)0xfe };

	/** サーバ */
	private InMemoryDirectoryServer server = null;

	/**
	 * ディレクトリを作って待ち受けを始める.
	 *
	 * @param port ポート (0 は空きポート)
	 * @param domainName ドメイン名 (例: example.local)
	 * @param userId ユーザID (sAMAccountName)
	 * @param password パスワード
	 * @throws Exception 起動に失敗した場合
	 */
	public ActiveDirectoryStub(int port, String domainName, String userId, String password) throws Exception {
		String baseDN = "DC=" + domainName.replace(".", ",DC=");
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
		// Schema checking is switched off, so attributes such as sAMAccountName are accepted
		// without definitions, unlike Active Directory, which enforces its schema.
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getByName("127.0.0.1"), port, null));
		config.setCustomRootDSEAttributes(List.of(new Attribute("defaultNamingContext", baseDN)));
		// user@domain の bind を、userPrincipalName が一致するエントリの DN での bind に置き換える
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				String bindName = request.getRequest().getBindDN();
				if (bindName.contains("@")) {
					List<com.unboundid.ldap.sdk.SearchResultEntry> entries = server.search(baseDN, SearchScope.SUB,
							"(userPrincipalName=" + bindName + ")").getSearchEntries();
					String dn = entries.size() == 1 ? entries.get(0).getDN() : "CN=nobody," + baseDN;
					request.setRequest(new SimpleBindRequest(dn, request.getRequest().getPassword().getValue()));
				}
			}
		});
		server = new InMemoryDirectoryServer(config);

		String usersDN = "OU=Users," + baseDN;
		String groupsDN = "OU=Groups," + baseDN;
		server.add(new Entry(baseDN, new Attribute("objectClass", "top", "domain")));
		server.add(new Entry(usersDN, new Attribute("objectClass", "top", "organizationalUnit")));
		server.add(new Entry(groupsDN, new Attribute("objectClass", "top", "organizationalUnit")));
		String cn = "Taro Yamada";
		server.add(new Entry("CN=" + cn + "," + usersDN,
				new Attribute("objectClass", "top", "person", "organizationalPerson", "user"),
				new Attribute("cn", cn),
				new Attribute("sAMAccountName", userId),
				new Attribute("userPrincipalName", userId + "@" + domainName),
				new Attribute("userPassword", password),
				new Attribute("displayName", "山田 太郎"),
				new Attribute("mail", userId + "@" + domainName),
				new Attribute("objectGUID", OBJECT_GUID),
				new Attribute("memberOf", "CN=Sales," + groupsDN, "CN=Managers," + groupsDN),
				new Attribute("title", "Manager"),
				new Attribute("department", "Sales"),
				new Attribute("sn", "Yamada"),
				new Attribute("givenName", "Taro"),
				new Attribute("description", "AD stand-in user")));
		server.startListening();
	}

	/**
	 * 待ち受けているポートを返す.
	 *
	 * @return ポート
	 */
	public int getPort() {
		return server.getListenPort();
	}

	/**
	 * 停止する.
	 */
	public void shutdown() {
		server.shutDown(true);
	}

	/**
	 * 単独で起動する.
	 * <pre>
	 * 引数: [ポート(既定: 10389)] [ドメイン(既定: example.local)] [ユーザID(既定: taro)] [パスワード(既定: secret)]
	 * </pre>
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10389;
		String domainName = args.length > 1 ? args[1] : "example.local";
		String userId = args.length > 2 ? args[2] : "taro";
		String password = args.length > 3 ? args[3] : "secret";
		ActiveDirectoryStub stub = new ActiveDirectoryStub(port, domainName, userId, password);
		System.out.println("AD stand-in: ldap://127.0.0.1:" + stub.getPort() + " domain=" + domainName + " user=" + userId);
		Thread.currentThread().join();
	}
}
