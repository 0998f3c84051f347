/*
 * Declares two connection type constants, TYPE_LOW and TYPE_HIGH, with no extra state.
 */
package jp.co.sysarex.database;

/**
 * コネクションタイプ.
 *
 */
public enum XCEnumConnectionType {
	TYPE_LOW, TYPE_HIGH
}
