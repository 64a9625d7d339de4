/*
 * Formats Dates and millisecond times into fixed text patterns, parses such text back, and
 * compares two Dates by calendar day or week. Every format or parse call builds a new
 * SimpleDateFormat, which uses the default locale and time zone, so no formatter is shared between
 * threads. The comparison methods load both Dates into Calendars cloned from one default instance.
 * They compare calendar fields rather than raw milliseconds, apart from the one-week bound in
 * isInOneWeek.
 */
package com.obrator.knownall.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转换工具类
 * 
 */
public final class JDateUtil {
    /**
     * SimpleDateFormat treats non-ASCII characters as literal text, so only the letters here are
     * fields and the Chinese characters print as they stand between them.
     */
    private static final String PATTERN_yyyy_MM_dd = "yyyy年MM月dd日";
    private static final String PATTERN_HH_mm = "HH:mm";
    /**
     * EEEE gives the full weekday name in the default locale.
     */
    private static final String PATTERN_EEEE = "EEEE";
    private static final String PATTERN_MM_dd = "MM月dd日";
    private static final String PATTERN_MM_dd_HH_mm = "MM-dd HH:mm";
    private static final String PATTERN_MM_dd_2 = "MM-dd";
    private static final String PATTERN_MM_dd_3 = "MM.dd";
    private static final String PATTERN_DETAIL = "yyyy-MM-dd HH:mm:ss";
    private static final String PATTERN_DEFAULT = "yyyy-MM-dd";
    private static final String PATTERN_CN = "yyyy年MM月dd日 EEEE";
    
	/**
	 * These three values are the possible results of getRelativeTimeType.
	 */
	public static final int TYPE_TODAY = 0;//今天
	public static final int TYPE_YESTERDAY = -1;//昨天

	public static final int TYPE_OTHER = -2;

    private JDateUtil() {
    }

    public static String getMM_dd_HH_mmFormmatedTime(final Date time) {
        return getFormmatedTime(time, PATTERN_MM_dd_HH_mm);
    }

    public static String getyyyy_MM_ddFormmatedTime(final Date time) {
        return getFormmatedTime(time, PATTERN_yyyy_MM_dd);
    }

    public static String getEEEEFormmatedTime(final Date time) {
        return getFormmatedTime(time, PATTERN_EEEE);
    }

    public static String getMMddFormmatedTime(final Date time) {
        return getFormmatedTime(time, PATTERN_MM_dd);
    }
    
    public static String getMMdd2FormmatedTime(final Date time) {
        return getFormmatedTime(time, PATTERN_MM_dd_2);
    }

    public static String getHHmmFormmatedTime(final Date time) {
        return getFormmatedTime(time, PATTERN_HH_mm);
    }

    public static String getDefaultFormmatedTime(final long time) {
        return getFormmatedTime(time, PATTERN_DEFAULT);
    }

    public static String getDefaultFormmatedTime(final Date time) {
        return getFormmatedTime(time, PATTERN_DEFAULT);
    }

    public static String getDefaultFormmatedCNTime(final long time) {
        return getFormmatedTime(time, PATTERN_CN);
    }

    public static String getFormmatedTime(final Date time, final String pattern) {
        // A new formatter is built on each call. format throws NullPointerException for a null
        // Date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        final String formmatedTime = simpleDateFormat.format(time);
        return formmatedTime;
    }

    public static String getFormmatedTime(final long time, final String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        final String formmatedTime = simpleDateFormat.format(new Date(time));
        return formmatedTime;
    }

    public static String getFormmatedCurrentDate() {
        return getDefaultFormmatedTime(System.currentTimeMillis());
    }

    public static String getFormmatedCurrentTime() {
        return getFormmatedTime(System.currentTimeMillis(), PATTERN_DETAIL);
    }

    public static String getFormmatedDetailTypeTime(final Date time) {
        return getFormmatedTime(time, PATTERN_DETAIL);
    }

    public static Date parseDate(final String time, final String pattern) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // parse reads from the start of the text and may leave trailing characters unread. It is
        // lenient by default, so month 13 rolls into the next year instead of failing; text that
        // does not match at its start throws ParseException.
        final Date date = simpleDateFormat.parse(time);
        return date;
    }

    public static Date parseDateDetailType(final String time) throws ParseException {
        return parseDate(time, PATTERN_DETAIL);
    }
    public static Date parseDefault(final String time) throws ParseException {
        return parseDate(time, PATTERN_DEFAULT);
    }
    public static boolean isInOneWeek(Date date, Date theDate) {
        Calendar currentDate = Calendar.getInstance();
        // Cloning gives both Calendars the same locale, time zone and first-day-of-week rules, so
        // their WEEK_OF_YEAR values are comparable.
        Calendar theNewDate = (Calendar) currentDate.clone();
        currentDate.setTime(date);
        theNewDate.setTime(theDate);
        // Week numbers repeat each year, so dates a week or more apart are never in one week.
        if (Math.abs(date.getTime() - theDate.getTime()) >= 7L * 24 * 60 * 60 * 1000) {
            return false;
        }
        // subYear is positive when date falls in the later year.
        int subYear = currentDate.get(Calendar.YEAR) - theNewDate.get(Calendar.YEAR);
        // Past that check this compares week numbers, so dates a few days apart in different
        // weeks give false.
        if(subYear == 0){
            return currentDate.get(Calendar.WEEK_OF_YEAR) == theNewDate.get(Calendar.WEEK_OF_YEAR);
        }else if(subYear == 1 && Calendar.DECEMBER == theNewDate.get(Calendar.MONTH)){
            return currentDate.get(Calendar.WEEK_OF_YEAR) == theNewDate.get(Calendar.WEEK_OF_YEAR);
        }else if(-1 == subYear && Calendar.DECEMBER == currentDate.get(Calendar.MONTH)){
            return currentDate.get(Calendar.WEEK_OF_YEAR) == theNewDate.get(Calendar.WEEK_OF_YEAR);
        }else{
            return false;
        }
    }

    public static String parseDetailToMM_dd(String time) throws ParseException{
        // Null or empty text gives the empty string instead of a parse error; any other text must
        // match yyyy-MM-dd HH:mm:ss.
        if(TextUtils.isEmpty(time)){
            return "";
        }else{
            return getMMddFormmatedTime(parseDateDetailType(time));
        }
    }
    
    public static String parseDetailToMM_dd_2(String time) throws ParseException{
        if(TextUtils.isEmpty(time)){
            return "";
        }else{
            return getMMdd2FormmatedTime(parseDateDetailType(time));
        }
    }
    
    public static boolean isToday(Date date){
		// Compares year, month and day of month with the current time in the default time zone, so
		// the time of day does not matter.
		boolean result = true;
		Calendar nowCalendar = Calendar.getInstance();
		Calendar targetCalendar = (Calendar) nowCalendar.clone();
		targetCalendar.setTime(date);
		int nowY = nowCalendar.get(Calendar.YEAR);
		int targetY = targetCalendar.get(Calendar.YEAR);
		if(nowY != targetY){
			result = false;
		}else{
			int nowM = nowCalendar.get(Calendar.MONTH);
			int targetM = targetCalendar.get(Calendar.MONTH);
			if(nowM != targetM){
				result = false;
			}else{
				int nowD = nowCalendar.get(Calendar.DAY_OF_MONTH);
				int targetD = targetCalendar.get(Calendar.DAY_OF_MONTH);
				if(nowD != targetD){
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Compares day-of-year numbers. Equal days give TYPE_TODAY (0). When theDate is the day right
	 * after date, the result is TYPE_YESTERDAY: date on day 40 and theDate on day 41 of one year
	 * give -1, and day 40 against day 42 gives -2.
	 */
	public static int getRelativeTimeType(Date date, Date theDate) {
        Calendar currentDate = Calendar.getInstance();
        Calendar theNewDate = (Calendar)currentDate.clone();
        currentDate.setTime(date);
        theNewDate.setTime(theDate);
        int subYear = currentDate.get(Calendar.YEAR) - theNewDate.get(Calendar.YEAR);
        int dayX = currentDate.get(Calendar.DAY_OF_YEAR);
        int dayY = theNewDate.get(Calendar.DAY_OF_YEAR);
        if(subYear == 0){
        	if(dayX == dayY){
        		return TYPE_TODAY;
        	}else if(dayY - dayX == 1){
        		return TYPE_YESTERDAY;
        	}else{
        		return TYPE_OTHER;
        	}
        }else if(-1 == subYear && Calendar.DECEMBER == currentDate.get(Calendar.MONTH)){
        	// When the year changes, date on the last day of its December and theDate on day 1 of
        	// the next year also count as one day apart. getActualMaximum returns 365 or 366, so
        	// leap years work.
        	int maxDayOfYear = currentDate.getActualMaximum(Calendar.DAY_OF_YEAR);
        	if(dayX == maxDayOfYear && dayY == 1){
        		return TYPE_YESTERDAY;
        	}else{
        		return TYPE_OTHER;
        	}
        }else{
        	return TYPE_OTHER;
        }
	}
	
	/**
	 * Returns false only when date's calendar day comes before theDate's; the same day or a later
	 * one gives true. For example, date on the 5th and theDate on the 6th of one month give false,
	 * while both on the 6th give true.
	 */
	public static boolean isOutOfDate(Date date, Date theDate) {
		boolean result = true;
		Calendar currentDate = Calendar.getInstance();
        Calendar theNewDate = (Calendar) currentDate.clone();
        currentDate.setTime(date);
        theNewDate.setTime(theDate);
        int currentYear = currentDate.get(Calendar.YEAR);
        int theYear = theNewDate.get(Calendar.YEAR);
        if(currentYear < theYear){
        	result =  false;
        }else if(currentYear == theYear){
        	int currentMonth = currentDate.get(Calendar.MONTH);
        	int theMonth = theNewDate.get(Calendar.MONTH);
        	if(currentMonth < theMonth){
        		result = false;
        	}else if(currentMonth == theMonth){
        		int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
        		int theDay = theNewDate.get(Calendar.DAY_OF_MONTH);
        		if(currentDay < theDay){
        			result = false;
        		}
        	}
        }
        return result;
	}
}
