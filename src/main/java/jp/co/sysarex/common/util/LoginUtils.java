/*
 * Binds to an Active Directory LDAP server with the user's own ID and password, searches for that
 * user and copies selected attributes into a CADUserInfo. getUserInfoThrows builds the JNDI
 * environment and reads the search base from the server. It puts the escaped user ID into the
 * filter, then walks every result, attribute and value. Attributes in binaryAttributes become hex
 * text through formatByteArray, with objectGUID dashed. memberOf values are reduced to their first
 * RDN value by getMemberName.
 */
package jp.co.sysarex.common.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingEnumeration;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import jp.co.sysarex.common.XCAppManager;

public class LoginUtils {

	/**
	 * The LDAP provider returns these attributes as byte arrays, and isBinaryAttr checks the same
	 * list, so a name added here is both fetched raw and printed as hex.
	 */
	private static String[] binaryAttributes = { "auditingPolicy", "objectGUID", "objectSid", "dSASignature",
			"msExchMailboxSecurityDescriptor", "replicationSignature", "extensionData", "userCertificate",
			"mSMQSignCertificates", "mSMQDigests", "msExchMailboxGuid", "userParameters", "msExchIMACL" };

	/**
	 * A field stays null when no such attribute comes back, and memberNames stays an empty array
	 * when there is no memberOf; getUserInfoThrows never fills userId or password.
	 */
	public static class CADUserInfo {
		public String userId = null;
		public String password = null;
		public String userPrincipalName = null;
		public String dn = null;
		public String displayName = null;
		public String name = null;
		public String mail = null;
		public String objectGUID = null;
		public String memberNames[] = new String[0];
		public String title = null;
		public String department = null;
		public String sn = null;
		public String givenName = null;
		public String description = null;
		public String cn = null;
	}

	/**
	 * A wrong password fails with a NamingException when the context is created, before any
	 * search. A null domainName or filter falls back to the xcg.ad.domainName or xcg.ad.filter
	 * setting.
	 */
	public static CADUserInfo getUserInfoThrows(
			String domainName, String ldapPath, String filter, String userId, String password) throws Exception
	{
		String METHODNAME = "getUserInfoThrows";

		// 環境情報の設定
		Hashtable<String, String> env = new Hashtable<String, String>();
		CADUserInfo userInfo = new CADUserInfo();

		// ADへの接続
		XCAppManager appMng = XCAppManager.getInstance();
		if (domainName == null) {
			domainName = appMng.getAppConfig("xcg.ad.domainName");
		}
		if (filter == null) {
			filter = appMng.getAppConfig("xcg.ad.filter");
		}
		String binaryAttrString = "";
		for (int i = 0; i < binaryAttributes.length; i++) {
			// Builds the space-separated name list that java.naming.ldap.attributes.binary
			// expects; the trailing space does no harm.
			binaryAttrString = binaryAttrString.concat(binaryAttributes[i]).concat(" ");
		}
		env.put(DirContext.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(DirContext.PROVIDER_URL, ldapPath);
		env.put(DirContext.SECURITY_AUTHENTICATION, "simple");
		env.put(DirContext.SECURITY_PRINCIPAL, userId + "@" + domainName);
		env.put(DirContext.SECURITY_CREDENTIALS, password);
		env.put("java.naming.ldap.attributes.binary", binaryAttrString);

		DirContext dirContext = new InitialDirContext(env);
		// Reads the attributes of the context's own name; its defaultNamingContext value becomes
		// the base DN of the subtree search.
		Attributes attributes = dirContext.getAttributes(dirContext.getNameInNamespace());
		Attribute attribute = attributes.get("defaultNamingContext");
		String baseDN = attribute.get().toString();
		// ユーザーIDはフィルタ用にエスケープしてから埋め込む
		String filterUserId = escapeLdapFilter(userId);
		// Every {:USER_CD} is replaced. quoteReplacement is needed because escaped IDs contain
		// backslashes that replaceAll would otherwise read as escapes, e.g.
		// (sAMAccountName={:USER_CD}) with ID a*b becomes (sAMAccountName=a\2ab).
		filter = filter.replaceAll("\\{:USER_CD\\}",
				filterUserId == null ? null : Matcher.quoteReplacement(filterUserId));
		ArrayList<String> memberArray = new ArrayList<String>();

		try {
			SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			NamingEnumeration<?> searchResultEnum = dirContext.search(baseDN, filter, searchControls);

			// If several entries match, each plain field keeps the last value seen, while memberOf
			// values from all entries gather in memberArray.
			while (searchResultEnum.hasMore()) {
				SearchResult searchResult = (SearchResult) searchResultEnum.next();
				NamingEnumeration<?> attrs = searchResult.getAttributes().getAll();

				while (attrs.hasMore()) {
					Attribute attr = (Attribute) attrs.nextElement();
					String attrId = attr.getID();
					Enumeration<?> attrValEnum = attr.getAll();


					while (attrValEnum.hasMoreElements()) {
						Object object = ((NamingEnumeration<?>) attrValEnum).next();
						String value = null;

						if (isBinaryAttr(attrId)) {
							// バイナリデータの場合
							byte[] b = null;
							if (object instanceof String) {
								b = ((String) object).getBytes("ASCII");
							} else if (object instanceof byte[]) {
								b = (byte[]) object;
							}
							if (b != null) {
								if ("objectGUID".equals(attrId)) {
									// objectGUID
									value = objectGuidToString(b);
								} else {
									// objectGUIDでない場合はフォーマット整形
									value = formatByteArray(b);
								}
							} else {
								value = null;
							}
						} else {
							// バイナリデータでない場合
							value = object.toString();
						}
						if ("userPrincipalName".equals(attrId)) {
							userInfo.userPrincipalName = value;
						}
						else if ("dn".equals(attrId)) {
							userInfo.dn = value;
						}
						else if ("displayName".equals(attrId)) {
							userInfo.displayName = value;
						}
						else if ("name".equals(attrId)) {
							userInfo.name = value;
						}
						else if ("mail".equals(attrId)) {
							userInfo.mail = value;
						}
						else if ("objectGUID".equals(attrId)) {
							userInfo.objectGUID = value;
						}
						else if ("memberOf".equals(attrId)) {
							String memberName = getMemberName(value);
							memberArray.add(memberName);
							// The array is rebuilt after each group so userInfo holds every group
							// collected so far.
							userInfo.memberNames = memberArray.toArray(new String[memberArray.size()]);
						}
						else if ("title".equals(attrId)) {
							userInfo.title = value;
						}
						else if ("department".equals(attrId)) {
							userInfo.department = value;
						}
						else if ("givenName".equals(attrId)) {
							userInfo.givenName = value;
						}
						else if ("sn".equals(attrId)) {
							userInfo.sn = value;
						}
						else if ("description".equals(attrId)) {
							userInfo.description = value;
						}
						else if ("cn".equals(attrId)) {
							userInfo.cn= value;
						}
					}
				}
			}
		} catch (PartialResultException ne) {
			// ADの参照(referral)の続きは読まない
		} catch (Exception ne) {
			// Closes before rethrowing, since the close below runs only on success or after a
			// PartialResultException, where the values already read are kept.
			dirContext.close();
			throw ne;
		}

		// CLOSE
		if (dirContext != null) {
			dirContext.close();
		}

		return userInfo;
	}

	// LDAPフィルタの特殊文字をエスケープする
	private static String escapeLdapFilter(String value) {
		// Turns the five LDAP filter special characters into backslash hex escapes so the ID
		// cannot add wildcards or filter terms, e.g. a(b becomes a\28b.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String getMemberName(String memberName) {

		if (memberName == null) {
			return null;
		}

		// Captures the first RDN value: CN=Sales,OU=Groups gives Sales. The ^ anchor lets find
		// match at most once, and text with no = gives null.
		Pattern pattern = Pattern.compile("^[^=]*?=([^,]*?)(?:,|$)");

		Matcher matcher = pattern.matcher(memberName);
		String name = null;
		while (matcher.find()) {
			name = matcher.group(1);
		}
		return name;
	}

	// 以下オレオレ整形
	private static String objectGuidToString(byte[] oguid) {
		// A dash goes before bytes 4, 6, 8 and 10, so 16 bytes print as 8-4-4-4-12 hex digits in
		// braces, in array order with no byte swapping.
		int[] dashes = { 4, 6, 8, 10 };
		return formatByteArray(oguid, dashes);
	}

	private static String formatByteArray(byte[] b) {
		return formatByteArray(b, null);
	}

	/**
	 * Without dashes the bytes are space-separated, e.g. {0x0A, 0xFF} gives {0a ff}; an empty
	 * array gives {}.
	 */
	private static String formatByteArray(byte[] b, int[] dashes) {
		boolean[] dashPosition = new boolean[b.length];
		if (dashes != null) {
			for (int i = 0; i < b.length; i++) {
				for (int j = 0; j < dashes.length; j++) {
					if (dashes[j] == i) {
						dashPosition[i] = true;
					}
				}
			}
		}

		StringBuffer sb1 = new StringBuffer("{");
		for (int i = 0; i < b.length; i++) {
			if (dashPosition[i]) {
				sb1.append("-");
			}
			// & 0xFF reads the signed byte as 0 to 255, so -1 prints as ff, and the leading 0
			// keeps values below 16 two digits wide.
			if ((b[i] & 0xFF) < 0x10) {
				sb1.append("0");
			}
			sb1.append(Long.toString((b[i] & 0xFF), 16));
			if ((dashes == null) && (i + 1 < b.length)) {
				sb1.append(" ");
			}
		}
		return sb1.append("}").toString();
	}

	private static boolean isBinaryAttr(String attrName) {
		for (int i = 0; i < binaryAttributes.length; i++) {
			if (attrName.equals(binaryAttributes[i])) {
				return true;
			}
		}
		return false;
	}


	/*************************************************************
	* 内部クラス
	*************************************************************/
	// セッションクラス
	private class XCSession {
		public String companyCd = null;
		public String userCd = null;
		public String token = null;
	}



}
