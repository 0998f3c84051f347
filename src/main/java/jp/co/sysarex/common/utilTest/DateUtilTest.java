/*
 * Runs DateUtil's three string parsers for date, time and date-time against a group of inputs that
 * should parse and a group that should be rejected, and prints the outcome to the console instead
 * of asserting. main runs the groups in order: date, then time, then date-time. One try wraps all
 * three groups, so an exception that escapes one group prints a stack trace and skips the groups
 * after it. Each input is printed with its parsed Date, and a wrong outcome shows only as an
 * "ERROR:" line that the reader must spot in the output.
 */
package jp.co.sysarex.common.utilTest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.sysarex.common.util.DateUtil;

public class DateUtilTest {

    public static void main(String[] args) {
        try {
			testParseStrDate();
	        System.out.println("==================================================================================================================");
			testParseStrTime();
	        System.out.println("==================================================================================================================");
			testParseStrDateTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Parses one input with parseStrDate and prints the expected text next to the result,
     * reformatted so the two can be compared by eye. For example, "2022年03月27日" with expected
     * "2022/03/27" should print the same string on both sides. A null result prints as "Actual:
     * null".
     */
    private static void test(String input, String expected) throws ParseException {
        System.out.println("Input: " + input);
        Date date = DateUtil.parseStrDate(input);
        if (date == null) {
            System.out.println("Expected:" + expected + " | Actual: null");
        } else {
            // The yyyy/MM/dd pattern drops the time of day and pads month and day to two digits,
            // so the output matches expected strings of that shape.
            String actual = new SimpleDateFormat("yyyy/MM/dd").format(date);
            System.out.println("Expected:" + expected + " | Actual: " + actual);
        }
        System.out.println("=====================");
    }

    /**
     * Valid dates mix the separators -, /, 年月日 and ., and use four-, two- and one-digit years plus
     * one-digit month and day, as in "2-3-7". Invalid dates cover truncation, a three-digit day,
     * missing separators, null, years 5000 and 1000, month 0 or 13, day 0 or 32, non-digits and
     * trailing characters.
     */
    private static void testParseStrDate() throws ParseException {
        // 1. 正常な時のテスト (varを使わず String[] で定義)
        String[] validDates = {
            "2-03-27",
            "2-3-7",
            "02-03-27",
            "2022-03-27",
            "2022/03/27",
            "2022年03月27日",
            "2022.03.27",
            "22-03-27",
            "22/03/27",
            "22年03月27日",
            "22.03.27",
            "2000-01-01",
            "2000/01/01",
            "2000年01月01日",
            "2000.01.01"
        };

        // 2. 異常な時のテスト
        String[] invalidDates = new String[] {
            // 長さが不足/多すぎる
            "202-03-",
            "2022-03-",
            "2022/03/",
            "2022年03月",
            "2022.03.",
            "22-03",
            "22/03",
            "22年03月",
            "22.03.",

            // 日が3桁
            "2022-03-271",
            "2022/03/271",
            "2022年03月271日",
            "2022.03.271",

            // 区切り文字が足りない
            "2203-27",
            "2203/27",
            "2203年27月",
            "2203.27.",

            "2203-271",
            "2203/271",
            "2203年271月",
            "2203.271.",

            null,

            // 範囲外
            "5000-01-01",
            "1000-01-01",
            "2022-00-01", // 月が無効
            "2022-13-01", // 月が無効
            "2022-01-00", // 日が無効
            "2022-01-32", // 日が無効
            "abcde",      // 数値以外の文字
            "2022-03-27a", // 末尾に無効な文字
            "2022/03/27a",
            "2022年03月27日a",
            "2022.03.27a"
        };

        // --- 実行とテストロジック (for文) ---

        // 1. 正常な時のテスト実行
        for (String input : validDates) {
            // Valid inputs are parsed outside any try. A ParseException here leaves the method and
            // reaches main's catch, which skips the time and date-time groups. Only a null return
            // is reported as an ERROR.
            Date date = DateUtil.parseStrDate(input);
            System.out.println(input + " : " + date);
            
            if (date == null) {
                System.out.println("  ERROR: Failed to parse valid input: " + input);
            }
        }
        
        System.out.println("-----------------------------------------------------------");

        // 2. 異常な時のテスト実行
        for (String input : invalidDates) {
            try {
                // A rejected input passes whether it throws ParseException, which the empty catch
                // absorbs, or returns null. Only a non-null Date is flagged. Any other exception
                // type is not caught here and ends the run through main.
                Date date = DateUtil.parseStrDate(input);
                System.out.println(input + " : " + date);
                
                if (date != null) {
                    System.out.println("  ERROR: Successfully parsed invalid input: " + input);
                }
            } catch (ParseException e) {
                // 予期通りの例外
            }
        }
    }

    /**
     * Follows the same pattern for parseStrTime. Valid inputs use the colon form or the 時分秒 form,
     * including single-digit fields such as "1時2分3秒". Rejected inputs include the empty string,
     * null, a missing or extra field, hour 25 and unrelated text.
     */
    private static void testParseStrTime() throws ParseException {
        // 1. 正常な時のテスト (時:分:秒 / HH:MM:SS)
        String[] validInputs = new String[] {
            "12:00:00",       // 12時00分00秒
            "23:59:59",       // 23時59分59秒
            "1時2分3秒",         // 時分秒 (日本語)
            "12時3分45秒"        // 時分秒 (日本語二桁)
        };

        // 2. 異常な時のテスト
        String[] invalidInputs = new String[] {
            // フォーマットが間違っている
            "",               // 空文字列
            null,
            "12:00",          // 秒が不足
            "12:00:00:00",    // 時刻が長すぎる
            "25:00:00",       // 時が無効 (24以上)
            "abc",            // 時刻と無関係な文字列
            "12時00分",       // 秒が不足
        };

        // --- 実行とテストロジック (for文) ---

        // 1. 正常な時のテスト実行
        for (String input : validInputs) {
            // Date.toString also prints whatever date part parseStrTime put in, but the check is
            // only for a non-null result.
            Date date = DateUtil.parseStrTime(input);
            System.out.println(input + " : " + date);
            
            if (date == null) {
                System.out.println("  ERROR: Failed to parse valid input: " + input);
            }
        }
        
        System.out.println("-----------------------------------------------------------");

        // 2. 異常な時のテスト実行
        for (String input : invalidInputs) {
            try {
                Date date = DateUtil.parseStrTime(input);
                System.out.println(input + " : " + date);
                
                if (date != null) {
                    System.out.println("  ERROR: Successfully parsed invalid input: " + input);
                }
            } catch (ParseException e) {
                // 予期通りの例外
            }
        }
    }

    /**
     * Valid inputs join a hyphen, slash or 年月日 date to a colon or 時分秒 time, with or without a
     * space between. Rejected inputs include trailing spaces, hour 24, minute or second 60,
     * 2022/02/30, a truncated time, one-digit seconds and milliseconds. A lenient parse that
     * rolled Feb 30 over to 2022/03/02 would show up as an ERROR line.
     */
    private static void testParseStrDateTime() throws ParseException {
        // 1. 正常な時のテスト (日付と時刻)
        String[] validInputs = new String[] {
            "2022-12-31 23:59:59",       // ハイフン区切り
            "2022/12/31 23:59:59",       // 標準スラッシュ
            "2022年12月31日 23時59分59秒", // 日本語
            "2022年12月31日23時59分59秒"
        };

        // 2. 異常な時のテスト
        String[] invalidInputs = new String[] {
            // フォーマットが間違っている
            null,
            "",                          // 空文字列
            "2022/12/31 23:59:59 ",         // 末尾にスペース
            "2022-12-31 23:59:59 ",         // 末尾にスペース
            "2022年12月31日 23時59分59秒 ", // 末尾にスペース
            "2022年12月31日23時59分59秒 ", // 末尾にスペース
            "2022-12-31 24:00:00",       // 時が無効 (24時00分00秒)
            "2022-12-31 23:60:00",       // 分が無効 (60分)
            "2022-12-31 23:59:60",       // 秒が無効 (60秒)
            "2022/02/30 23:59:59",       // 存在しない日付 (2月30日)
            "2022年02月30日 23時59分59秒", // 存在しない日付 (2月30日)
            "2022年12月31日 24時00分00秒", // 時が無効 (24時)
            "2022年12月31日 23時60分00秒", // 分が無効 (60分)
            "2022年12月31日 23時59分60秒", // 秒が無効 (60秒)
            "2022-12-31 23:59:",         // 時刻が不足
            "2022-12-31 23:59:1",         // 秒が1桁
            "2022-12-31 23:59:59.123",   // ミリ秒は非対応
            "2022/12/31 23:59",          // 時刻が不足 (分まで)
            "2022/12/31 23:59.",         // 時刻が不足 (分まで)
            "2022/12/31 23:",         // 時刻が不足 (時まで)
            "2022/12/31 23:59:59.123",   // ミリ秒は非対応
            "2022年12月31日 23時59分",      // 秒が不足
            "2022年12月31日 23時59分.",      // 秒が不足
            "2022年12月31日 23時",      // 分以下が不足
            "2022年12月31日 23時59分59.123",   // ミリ秒は非対応
        };

        // --- 実行とテストロジック (for文) ---

        // 1. 正常な時のテスト実行
        for (String input : validInputs) {
            Date date = DateUtil.parseStrDateTime(input);
            System.out.println(input + " : " + date);
            
            if (date == null) {
                System.out.println("  ERROR: Failed to parse valid input: " + input);
            }
        }
        
        System.out.println("-----------------------------------------------------------");

        // 2. 異常な時のテスト実行
        for (String input : invalidInputs) {
            try {
                // The same pass rule as the other rejected groups applies: an absorbed
                // ParseException or a null result passes, and only a non-null Date prints an
                // ERROR.
                Date date = DateUtil.parseStrDateTime(input);
                System.out.println(input + " : " + date);
                
                if (date != null) {
                    System.out.println("  ERROR: Successfully parsed invalid input: " + input);
                }
            } catch (ParseException e) {
                // 予期通りの例外
            }
        }
    }
}
