/*
 * Converts between millisecond durations, minute/second or hour/minute/second int arrays, and text
 * like "m:ss" or "h:mm:ss". Parsing runs string to getMMSS(String, delim) to
 * getMMSSTimeInMillis(int, int). Formatting runs millis to getMMSS or getHHMMSS, then to
 * getStringMMSS or getStringHHMMSS, joined by a delimiter that defaults to ':'. All methods are
 * static and share no state.
 */
package com.dorranix.android;

public class TimeUtil {

	/**
	 * All constants are in milliseconds.
	 */
	public static final int ONE_SECOND = 1000;
	public static final int FIVE_SECONDS = 5 * ONE_SECOND;
	public static final int TEN_SECONDS = 10 * ONE_SECOND;
	public static final int THIRTY_SECONDS = 30 * ONE_SECOND;
	public static final int ONE_MINUTE = 60 * ONE_SECOND;
	public static final int TWO_MINUTES = 2 * ONE_MINUTE;

	/**
	 * Converts the stringTime to milliseconds
	 * @param stringTime string in format mm:ss to convert
	 * @return milliseconds represented by stringTime
	 * @throws NumberFormatException
	 */
	public static long getMMSSTimeInMillis(String stringTime, char delim) throws NumberFormatException {
		int[] min_sec = getMMSS(stringTime, delim);
		return getMMSSTimeInMillis(min_sec[0], min_sec[1]);
	}

	public static long getMMSSTimeInMillis(String stringTime) throws NumberFormatException {
		return getMMSSTimeInMillis(stringTime, ':');
	}
	
	/**
	 * Converts millis to integer array of format [min, sec]
	 * @param millis milliseconds to convert
	 * @return int[] of [min, sec]
	 */
	public static int[] getMMSS(long millis) {
		int[] min_sec = new int[2];
		// Leftover milliseconds are dropped and minutes are not wrapped: 125500 gives 125 seconds,
		// [2, 5], and 3725000 gives [62, 5].
		int intTime = (int) (millis / ONE_SECOND);
		min_sec[0] = intTime / 60;
		min_sec[1] = intTime % 60;
		return min_sec;

	}

	public static int[] getMMSS(String stringTime) throws NumberFormatException {
		return getMMSS(stringTime, ':');
	}
	
	public static int[] getMMSS(String stringTime, char delim) throws NumberFormatException {
		int[] min_sec = new int[2];
		// "1:30" has the delimiter at index 1 and gives [1, 30]; "1:" reaches parseInt("") and
		// throws NumberFormatException.
		int i = stringTime.indexOf(delim);
		
		if (i != -1  && i != 0) {
			min_sec[0] = Integer.parseInt(stringTime.substring(0, i));
			min_sec[1] = Integer.parseInt(stringTime.substring(i + 1));
		} else { // Allow input with only seconds, e.g. ":05" or "05"
			min_sec[0] = 0;
			min_sec[1] = Integer.parseInt(i != -1 ? 
					stringTime.substring(i + 1) : stringTime);
		}

		// Minutes above 60 are rejected, and so are seconds above 59 after minutes ("1:60"). Bare
		// seconds may be 60.
		if (min_sec[0] > 60 || min_sec[1] > (i > 0 ? 59 : 60))
			throw new NumberFormatException("Minutes or seconds too large");
		
		return min_sec;
	}
	
	
	/**
	 * Converts time from millis to string [min, sec]
	 * @param millis
	 * @param pad true if numbers less than ten should be 
	 * padded with a leading 0
	 * @return String[] of [min, sec]
	 */
	public static String[] getStringMMSS(long millis, boolean pad) {
		int[] min_sec = getMMSS(millis);

		return getStringMMSS(min_sec[0], min_sec[1], pad);
	}
	
	public static String[] getStringMMSS(int min, int sec, boolean pad) {

		String s_min;
		String s_sec;
		
		if (pad) {
			// Padding applies only to minutes; seconds always get two digits, so (5, 7) gives
			// ["5", "07"] unpadded and ["05", "07"] padded.
			s_min = min < 10 ? "0" + min : "" + min;
		} else {
			s_min = "" + min;
		}
		
		s_sec = sec < 10 ? "0" + sec : "" + sec;
		
		return new String[] { s_min, s_sec };
	}

	public static String getFormattedTimeMMSS(long millis, boolean pad) {
		return getFormattedTimeMMSS(millis, pad, ':');
	}
	
	/**
	 * For 65000 ms unpadded this gives "1:05".
	 */
	public static String getFormattedTimeMMSS(long millis, boolean pad, char delim) {
		String[] stringTime = getStringMMSS(millis, pad);
		return stringTime[0] + delim + stringTime[1];
	}
	
    public static String getFormattedTimeMMSS(int min, int sec, boolean pad) {
    	return getFormattedTimeMMSS(min, sec, pad, ':');
    }

    public static String getFormattedTimeMMSS(int min, int sec, boolean pad, char delim) {
		String[] stringTime = getStringMMSS(min, sec, pad);
		return stringTime[0] + delim + stringTime[1];
    }
    
	/**
	 * Minutes come straight from millis and are reduced mod 60; for 3725000 ms that is 1 hour, 62
	 * % 60 = 2 minutes, 5 seconds, and hours never wrap at 24.
	 */
	public static int[] getHHMMSS(long millis) {
		int[] hhmmss = new int[3];
		int intTime = (int) (millis / ONE_SECOND);
		hhmmss[0] = intTime / 3600;
		hhmmss[1] = (int) (millis / ONE_MINUTE) % 60;
		hhmmss[2] = intTime % 60;
		return hhmmss;
	}

	public static String[] getStringHHMMSS(long millis, boolean pad) {
		int[] hhmmss = getHHMMSS(millis);
		return getStringHHMMSS(hhmmss[0], hhmmss[1], hhmmss[2], 
				pad);
	}

	public static String[] getStringHHMMSS(int hour, int min, int sec, boolean pad) {
		String s_hour;
		String s_min;
		String s_sec;
		
		// As in getStringMMSS, only the leading field depends on pad.
		if (pad) {
			s_hour = hour < 10 ? "0" + hour : "" + hour;
		} else {
			s_hour = "" + hour;
		}
		
		s_min = min < 10 ? "0" + min : "" + min;
		s_sec = sec < 10 ? "0" + sec : "" + sec;
		
		return new String[] { s_hour, s_min, s_sec };
	}

	public static String getFormattedTimeHHMMSS(long millis, boolean pad) {
		return getFormattedTimeHHMMSS(millis, pad, ':');
	}
	
	public static String getFormattedTimeHHMMSS(long millis, boolean pad, char delim) {
		String[] stringTime = getStringHHMMSS(millis, pad);
		return stringTime[0] + delim + stringTime[1] + delim + stringTime[2];
	}

	public static String getFormattedTimeHHMMSS(int hour, int min, int sec, boolean pad) {
		return getFormattedTimeHHMMSS(hour, min, sec, pad, ':');
	}

    public static String getFormattedTimeHHMMSS(int hour, int min, int sec, boolean pad, char delim) {
		String[] stringTime = getStringHHMMSS(hour, min, sec, pad);
		return stringTime[0] + delim + stringTime[1] + delim + stringTime[2];
    }
    
	/**
	 * 2 minutes 5 seconds gives 120000 + 5000 = 125000.
	 */
	public static long getMMSSTimeInMillis(int min, int sec) {
		return (long) (min * ONE_MINUTE) + sec * ONE_SECOND;
	}
		
}
