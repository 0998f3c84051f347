/*
 * Converts between Date or Time values and spreadsheet-style serial numbers, where the integer
 * part counts days with 1900/01/01 as day 1 and the fraction is the part of a day elapsed. The
 * date conversions walk years and months with the leap-year tables and the two helpers below.
 * Serial 60 is kept as a fictitious 1900/02/29, so every later date is shifted by one day. Fields
 * are read through a Calendar in the default time zone, and results are rebuilt as formatted
 * strings parsed by SimpleDateFormat or Time.valueOf. Conversions that include a time of day round
 * the BigDecimal to a given or default scale.
 */
package jp.co.sysarex.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Time;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.sysarex.common.log.XCLog;

public class SerialUtil {

	/**
	 * Demo round trip: parses 2014/02/28, converts it to serial 41698 and back, and converts
	 * 10:16:11 to a time serial; all results are discarded.
	 */
	public static void main(String[] args) {
		String value = "2014/02/28";
		BigDecimal serial = null;
		Date date = SerialUtil.parseDateValid(value);
		if( date != null ){
			serial = SerialUtil.dateToSerial(date);
		}
		SerialUtil.serialToDate(serial);
		SerialUtil.timeToSerial( Time.valueOf( "10:16:11"));
	}


	/**
	 * Indexed by the 0/1 result of isLeapYear: index 0 is a common year, index 1 a leap year.
	 */
	private static int[] __ydays= {365, 366}; //平年、閏年の年間日数
	private static int[] __noUruu = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 }; //平年の各月の日数
	private static int[] __uruu = { 0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };   //閏年の各月の日数
	/**
	 * isLeapYear picks the row and the month 1..12 picks the column; slot 0 is unused so months
	 * index directly.
	 */
	private static int[][] __mdays = { __noUruu, __uruu }; //各月の日数



	/**
	 * One millisecond as a fraction of a day, 1 / (24*60*60*1000).
	 */
	private static double milliSecondSerial = 1.15740740740741e-08; //1ミリ秒分のシリアル値


	/**
	 * シリアル値からTimeへ
	 * @param serial
	 * @return
	 */
	public static Time serialToTime( BigDecimal serial ){
		if( serial == null ) return null;
		//小数点以下を0-1としてそのまま1で割って要素を抜き出す
		DecimalFormat df = new DecimalFormat("######################.########################");
		String st = df.format(serial);
		float n = 0;
		if( st.indexOf(".") >= 0 ){
			String ans = st.split("\\.")[1];
			n = Float.parseFloat("0."+ans);
		}
		// Seconds of the day, e.g. a fraction of 0.5 gives 43200, which splits into 12, 0, 0;
		// parsing as float keeps only about seven significant digits of the fraction.
		int sec = Math.round( 24f*60f*60f * n );//四捨五入
		int h = sec / 60 / 60;
		int m = sec % 3600 / 60;
		int s = sec % 3600 % 60;

		String strH = Integer.toString( h );
		String strM = Integer.toString( m );
		String strS = Integer.toString( s );

		// Left-pads each part to two digits by prefixing zeros and keeping the last two
		// characters, the hh:mm:ss form Time.valueOf expects.
		strH = "00"+strH;strM = "00"+strM;strS = "00"+strS;
		strH = strH.substring( strH.length()-2 , strH.length() );
		strM = strM.substring( strM.length()-2 , strM.length() );
		strS = strS.substring( strS.length()-2 , strS.length() );

		String timeValue = strH + ":" + strM + ":" + strS;
		Time time = Time.valueOf( timeValue );
		return time;
	}

	/**
	 * Timeからシリアル値へ
	 * @param time
	 * @return
	 */
	public static BigDecimal timeToSerial( Time time ){
		// Delegates with a default scale of 11 decimal places.
		return timeToSerial( time, 11 ); //小数点11桁
	}

	/**
	 * Timeからシリアル値へ
	 * @param time
	 * @param scale
	 * @return
	 */
	public static BigDecimal timeToSerial( Time time, int scale ){
		if( time == null ) return null;
		// Only hour, minute and second are read, so the date part and any milliseconds are
		// ignored.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( time.getTime() );
		int h = cal.get( Calendar.HOUR_OF_DAY ) ;
		int m = cal.get( Calendar.MINUTE ) ;
		int s = cal.get( Calendar.SECOND ) ;
		// Example: 10:16:11 gives 10/24 + 16/1440 + 11/86400, about 0.42790509259.
		double serialVal = h / 24.0 + m / 60.0 / 24.0 + s / 3600.0 / 24.0;

		// Built from the exact binary value of the double, then rounded half-up to the requested
		// scale.
		BigDecimal decimal = new BigDecimal( serialVal );
		decimal = decimal.setScale( scale , RoundingMode.HALF_UP );
		return decimal;
	}

	/**
	 * Dateの時刻部分からシリアル値へ
	 * @param time
	 * @return
	 */
	public static BigDecimal timeToSerial( Date time ){
		return timeToSerial( time , 11 ); //小数点11桁
	}

	/**
	 * Dateの時刻部分からシリアル値へ
	 * @param time
	 * @param scale
	 * @return
	 */
	public static BigDecimal timeToSerial( Date time, int scale ){
		// Same computation as the Time overload; the calendar date of the Date is dropped, leaving
		// only the fraction of its day.
		if( time == null ) return null;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( time.getTime() );
		int h = cal.get( Calendar.HOUR_OF_DAY ) ;
		int m = cal.get( Calendar.MINUTE ) ;
		int s = cal.get( Calendar.SECOND ) ;
		double serialVal = h / 24.0 + m / 60.0 / 24.0 + s / 3600.0 / 24.0;

		BigDecimal decimal = new BigDecimal( serialVal );
		decimal = decimal.setScale( scale , RoundingMode.HALF_UP );
		return decimal;
	}

	/**
	 * Timeからシリアル値へ(ミリ秒単位)
	 * @param time
	 * @return
	 */
	public static BigDecimal timeMillisToSerial( Time time ){
		return timeMillisToSerial( time , 11 ); //小数点11桁
	}

	/**
	 * Timeからシリアル値へ(ミリ秒単位)
	 * @param time
	 * @param scale
	 * @return
	 */
	public static BigDecimal timeMillisToSerial( Time time, int scale ){
		if( time == null ) return null;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( time.getTime() );
		int h = cal.get( Calendar.HOUR_OF_DAY ) ;
		int m = cal.get( Calendar.MINUTE ) ;
		int s = cal.get( Calendar.SECOND ) ;
		int ss = cal.get( Calendar.MILLISECOND ) ;
		// Milliseconds add ss/86,400,000, so 500 ms contributes about 0.0000057870.
		double serialVal = h / 24.0 + m / 60.0 / 24.0 + s / 3600.0 / 24.0 + ss / 3600.0 / 24.0 / 1000.0;

		BigDecimal decimal = new BigDecimal( serialVal );
		decimal = decimal.setScale( scale , RoundingMode.HALF_UP );
		return decimal;
	}

	/**
	 * シリアル値からDateへ
	 * @param serial
	 * @return
	 */
	public static Date serialToDate( BigDecimal serial ){
		if( serial == null ) return null;
		double x = serial.doubleValue();

		int y = 1900;
		int m = 1;
		int d = 0;

		// Serials of 60 and above move back one day to drop the fictitious 1900/02/29, so 59 and
		// 60 both land on 1900/02/28 and 61 becomes 1900/03/01.
		if( x >= 60 ) x -= 1;
		// Strict less-than keeps a remainder equal to the year length in that year, ending on
		// December 31; afterwards x is a 1-based day of year.
		while( __ydays[ isLeapYear(y) ] < x ){
			x -= __ydays[ isLeapYear(y) ];
			++y;
		}
		// The same walk over the months of year y; what remains is the day of month.
		while( __mdays[ isLeapYear(y) ][m] < x ){
			x -= __mdays[ isLeapYear(y) ][m];
			++m;
		}
		// The compound assignment narrows the double to int, dropping any time fraction, e.g.
		// 28.75 becomes day 28.
		d += x;

		String strY = Integer.toString( y );
		String strM = Integer.toString( m );
		String strD = Integer.toString( d );

		strY = "0000"+strY;strM = "00"+strM;strD = "00"+strD;
		// Year padded to four digits the same way as month and day.
		strY = strY.substring( strY.length()-4 , strY.length() );
		strM = strM.substring( strM.length()-2 , strM.length() );
		strD = strD.substring( strD.length()-2 , strD.length() );

		String ymd = strY + "/" + strM+ "/" + strD;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date date = null;
		try {
			date = sdf.parse(ymd);
		} catch (Exception e) {
			// On a parse failure the error is logged and null is returned.
			XCLog.fwerror(e);
		}
		return date;
	}

	/**
	 * Dateからシリアル値へ
	 * @param date
	 * @return
	 */
	public static BigDecimal dateToSerial( Date date ){
		if( date == null ) return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime( date );
		int y = cal.get( Calendar.YEAR );
		int m = cal.get( Calendar.MONTH ) + 1;//+1
		int d = cal.get( Calendar.DAY_OF_MONTH );

		// Counts leap years from 1900 through y-1; leapYearCount(1899) is 460, so for 2014 this is
		// 488 - 460 = 28.
		double uruu = leapYearCount(y-1) - leapYearCount(1899);
		// Days in the whole years before y; for 2014 that is 365*86 + 366*28 = 41638.
		double total = __ydays[0] * ( y-1900 - uruu ) + __ydays[1] * uruu;

		// Adds the months before m in year y; for February 2014 that is January's 31 days.
		for( int i = 1; i < m ; ++i ){
			total +=  __mdays[ isLeapYear(y) ][i];
		}

		total +=  d;
		// Adds the fictitious 1900/02/29 for dates from 1900/03/01 on, so no date maps to 60;
		// 2014/02/28 gives 41638 + 31 + 28 + 1 = 41698.
		if( total >= 60 ){
			total += 1;
		}
		return new BigDecimal( total );
	}

	/**
	 * Serial値からDateTimeへ
	 * @param serial
	 * @return
	 */
	public static Date serialToDateTime( BigDecimal serial ){
		if( serial == null ) return null;
		double x = serial.doubleValue();

		int y = 1900;
		int m = 1;
		int d = 0;

		// The date part is decoded as in serialToDate and the time part follows with the same
		// fraction logic as serialToTime.
		if( x >= 60 ) x -= 1;


		while( __ydays[ isLeapYear(y) ] < x ){
			x -= __ydays[ isLeapYear(y) ];
			++y;
		}
		while( __mdays[ isLeapYear(y) ][m] < x ){
			x -= __mdays[ isLeapYear(y) ][m];
			++m;
		}
		d += x;

		String strY = Integer.toString( y );
		String strM = Integer.toString( m );
		String strD = Integer.toString( d );

		strY = "0000"+strY;strM = "00"+strM;strD = "00"+strD;
		strY = strY.substring( strY.length()-4 , strY.length() );
		strM = strM.substring( strM.length()-2 , strM.length() );
		strD = strD.substring( strD.length()-2 , strD.length() );



		//小数点以下を0-1としてそのまま1で割って要素を抜き出す
		DecimalFormat df = new DecimalFormat("######################.########################");
		String st = df.format(serial);
		float n = 0;
		if( st.indexOf(".") >= 0 ){
			String ans = st.split("\\.")[1];
			n = Float.parseFloat("0."+ans);
		}
		int sec = Math.round( 24f*60f*60f * n );//四捨五入
		int h = sec / 60 / 60;
		int mi = sec % 3600 / 60;
		int s = sec % 3600 % 60;

		String strH = Integer.toString( h );
		String strMI = Integer.toString( mi );
		String strS = Integer.toString( s );

		strH = "00"+strH;strMI = "00"+strMI;strS = "00"+strS;
		strH = strH.substring( strH.length()-2 , strH.length() );
		strMI = strMI.substring( strMI.length()-2 , strMI.length() );
		strS = strS.substring( strS.length()-2 , strS.length() );

		// Date and time are combined into one string so SimpleDateFormat builds the result in the
		// default time zone.
		String ymdhms = strY + "/" + strM+ "/" + strD + " " + strH + ":" + strMI + ":" + strS;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(ymdhms);
		} catch (Exception e) {
			XCLog.fwerror(e);
		}
		return date;
	}

	/**
	 * DateTimeからSerial値時刻まで
	 * @param dateTime
	 * @return
	 */
	public static BigDecimal dateTimeToSerial( Date dateTime ){
		return dateTimeToSerial( dateTime, 11 );//小数点以下11桁
	}

	/**
	 * DateTimeからSerial値時刻まで
	 * @param dateTime
	 * @param scale
	 * @return
	 */
	public static BigDecimal dateTimeToSerial( Date dateTime, int scale ){
		if( dateTime == null ) return null;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( dateTime.getTime() );
		int y = cal.get( Calendar.YEAR );
		int m = cal.get( Calendar.MONTH ) + 1;//+1
		int d = cal.get( Calendar.DAY_OF_MONTH );

		// The date part follows dateToSerial; the time fraction is then added as in timeToSerial.
		double uruu = leapYearCount(y-1) - leapYearCount(1899);
		double dblYMD = __ydays[0] * ( y-1900 - uruu ) + __ydays[1] * uruu;

		for( int i = 1; i < m ; ++i ){
			dblYMD +=  __mdays[ isLeapYear(y) ][i];
		}
		dblYMD +=  d;
		if( dblYMD >= 60 ){ //シリアル値60(1900/02/29扱い)以降は1日加算
			dblYMD += 1;
		}

		int h = cal.get( Calendar.HOUR_OF_DAY ) ;
		int mi = cal.get( Calendar.MINUTE ) ;
		int s = cal.get( Calendar.SECOND ) ;
		double dblHMS = h / 24.0 + mi / 60.0 / 24.0 + s / 3600.0 / 24.0;

		// Each double is converted exactly before adding, so only the final setScale rounds.
		BigDecimal bdDateTime = new BigDecimal(dblYMD).add( new BigDecimal(dblHMS) );
		bdDateTime = bdDateTime.setScale( scale , RoundingMode.HALF_UP );
		return bdDateTime;
	}

	/**
	 * DateTimeからSerial値時刻まで(ミリ秒単位)
	 * @param dateTime
	 * @return
	 */
	public static BigDecimal dateTimeMillisToSerial( Date dateTime ){
		// Default of 15 decimal places, rounded half-up.
		return dateTimeMillisToSerial( dateTime, 15, RoundingMode.HALF_UP );//小数点以下15桁
	}

	/**
	 * DateTimeからSerial値時刻まで(ミリ秒単位)
	 * @param dateTime
	 * @param scale
	 * @param mode
	 * @return
	 */
	public static BigDecimal dateTimeMillisToSerial( Date dateTime, int scale, RoundingMode mode ){
		if( dateTime == null ) return null;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( dateTime.getTime() );
		int y = cal.get( Calendar.YEAR );
		int m = cal.get( Calendar.MONTH ) + 1;//+1
		int d = cal.get( Calendar.DAY_OF_MONTH );

		double uruu = leapYearCount(y-1) - leapYearCount(1899);
		double dblYMD = __ydays[0] * ( y-1900 - uruu ) + __ydays[1] * uruu;

		for( int i = 1; i < m ; ++i ){
			dblYMD +=  __mdays[ isLeapYear(y) ][i];
		}
		dblYMD +=  d;
		if( dblYMD >= 60 ){ //シリアル値60(1900/02/29扱い)以降は1日加算
			dblYMD += 1;
		}

		int h = cal.get( Calendar.HOUR_OF_DAY ) ;
		int mi = cal.get( Calendar.MINUTE ) ;
		int s = cal.get( Calendar.SECOND ) ;
		int ss = cal.get( Calendar.MILLISECOND );
		double dblHMS = h / 24.0 + mi / 60.0 / 24.0 + s / 3600.0 / 24.0 + ss / 3600.0 / 24.0 / 1000.0;

		// The two doubles are summed before conversion; the millisecond snap below absorbs the
		// small error of that sum.
		BigDecimal bdDateTime = new BigDecimal(dblHMS + dblYMD);

		//1ミリ秒単位に丸めてズレを修正
		bdDateTime = bdDateTime.divide(BigDecimal.valueOf(milliSecondSerial), 0, RoundingMode.HALF_UP);
		bdDateTime = bdDateTime.multiply(BigDecimal.valueOf(milliSecondSerial));

		bdDateTime = bdDateTime.setScale( scale , mode );
		return bdDateTime;
	}

	/**
	 * 西暦1年から指定年までの閏年の数を求める。
	 * @param y 西暦年
	 * @return 閏年の数
	 */
	private static int leapYearCount(int y){
		// Gregorian count of leap years from year 1 to y: multiples of 4, minus multiples of 100,
		// plus multiples of 400; 1899 gives 474 - 18 + 4 = 460.
		int c4 = y / 4;
		int c100 = y / 100;
		int c400 = y / 400;
		return c4 - c100 + c400;
	}
	/**
	 * 閏年かを判定する。
	 * @param y 西暦年
	 * @return 閏年なら1、平年なら0
	 */
	private static int isLeapYear(int y){
		// Returns a table index rather than a boolean; 1900 gives 0 and 2000 gives 1.
		return (y % 4 == 0 && y % 100 != 0) || (y % 400 == 0)?1:0;
	}

	/**
	 * Dateに変換します。<br>
	 * 日付として妥当でない場合はnullを返します。<br>
	 *
	 * @param value yyyy/MM/dd形式の文字列
	 * @return
	 */
	public static Date parseDateValid( String value ) {
			if( value == null ) return null;

			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd" );

			Date date = null;
			try {
				date = sdf.parse( value );
			} catch ( ParseException e) {
				// A ParseException is logged and date stays null, so the method returns null
				// below.
				XCLog.fwerror(e);
			}
			if( date != null ){
				// Round-trip check: the input must format back identically, so a lenient roll-over
				// such as 2014/02/30 (parsed as 2014/03/02) or an unpadded 2014/2/28 returns null.
				String value2 = sdf.format( date );
				if( value.equals( value2 ) ){
					return date;
				} else {
					return null;
				}
			} else {
				return null;
			}
	}

}
