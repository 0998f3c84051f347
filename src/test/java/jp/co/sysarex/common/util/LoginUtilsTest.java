/*
 * Starts an in-process directory server on a port it picks itself, then logs in through LoginUtils
 * and checks the user attributes and groups read back, a rejected password and a malformed search
 * filter.
 */
package jp.co.sysarex.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.stub.ActiveDirectoryStub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * LoginUtils の AD ログイン (stubs/ の Active Directory スタンドインに対して).
 */
class LoginUtilsTest {

	private static ActiveDirectoryStub ad = null;

	@BeforeAll
	static void init() throws Exception {
		// The manager is initialised with the working directory and an empty context path before
		// the server is started.
		XCAppManager.init(new File(".").getAbsolutePath(), "");
		// Port 0 is passed, so the tests read the actual port back with getPort.
		ad = new ActiveDirectoryStub(0, "example.local", "taro", "secret");
	}

	@AfterAll
	static void shutdown() {
		ad.shutdown();
		XCAppManager.shutdown();
	}

	@Test
	void loginReadsUserAttributesAndGroups() throws Exception {
		LoginUtils.CADUserInfo info = LoginUtils.getUserInfoThrows(null, "ldap://127.0.0.1:" + ad.getPort(), null, "taro", "secret");
		assertEquals("taro@example.local", info.userPrincipalName);
		assertEquals("山田 太郎", info.displayName);
		assertEquals("taro@example.local", info.mail);
		assertEquals("{01234567-89ab-cdef-1032-547698badcfe}", info.objectGUID);
		// The group names must match in this exact order.
		assertArrayEquals(new String[] { "Sales", "Managers" }, info.memberNames);
		assertEquals("Manager", info.title);
		assertEquals("Sales", info.department);
		assertEquals("Yamada", info.sn);
		assertEquals("Taro", info.givenName);
		assertEquals("AD stand-in user", info.description);
		assertEquals("Taro Yamada", info.cn);

		// AuthenticationException is a subclass of NamingException, so this is the narrower of the
		// two failure checks.
		assertThrows(AuthenticationException.class,
				() -> LoginUtils.getUserInfoThrows(null, "ldap://127.0.0.1:" + ad.getPort(), null, "taro", "wrong"));
		// 検索に失敗した場合は空のユーザ情報を返さない
		assertThrows(NamingException.class,
				() -> LoginUtils.getUserInfoThrows(null, "ldap://127.0.0.1:" + ad.getPort(), "(&(sAMAccountName={:USER_CD})", "taro", "secret"));
	}
}
