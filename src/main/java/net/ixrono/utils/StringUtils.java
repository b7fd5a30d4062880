package net.ixrono.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	/**
	 * True for null, "" and text of spaces only.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Milliseconds as "HH:mm:ss".
	 */
	public static String formatTime(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * Milliseconds as "mm:ss", with hours in front ("H:mm:ss") from one hour on.
	 */
	public static String formatTime2(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCurTimeStr() {
		return getDataTime("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * The current time as "yyyyMMddHHmmss", usable in a file name.
	 */
	public static String getCurTimeStr2() {
		return getDataTime("yyyyMMddHHmmss");
	}

	/**
	 * The current time in the given pattern.
	 */
	public static String getDataTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
