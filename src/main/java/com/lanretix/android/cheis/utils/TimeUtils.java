/*
 * Time helpers built on a Japanese-locale Calendar and SimpleDateFormat, both in the default time
 * zone. A day length taken from DebugConfig sets where getDayStartTime periods begin. Each format
 * call makes its own SimpleDateFormat.
 */
package com.lanretix.android.cheis.utils;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.debug.DebugConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
  private static final String TAG = TimeUtils.class.getSimpleName();

  private static final int HOURS_OF_A_DAY_DEFAULT = 24;

  public static long getDayStartTime(long millisec) {

    Calendar calendar = Calendar.getInstance(Locale.JAPAN);
    calendar.setTimeInMillis(millisec);

    int hoursOfADay = getHoursOfADay();
    // Rounds the hour down to a multiple of the day length. With 6, 14:37 becomes 12:00; with the
    // default 24, every time becomes midnight.
    calendar.set(Calendar.HOUR_OF_DAY, (calendar.get(Calendar.HOUR_OF_DAY) / hoursOfADay) * hoursOfADay);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    return calendar.getTimeInMillis();
  }

  private static int getHoursOfADay() {
    int hoursOfADay = DebugConfig.getHoursOfADay();
    // A custom value is used only when it is positive and divides 24: 8 is kept, while 5 or 0
    // falls back to 24.
    if (hoursOfADay > 0 && HOURS_OF_A_DAY_DEFAULT % hoursOfADay == 0) {
      Log.d(TAG, "getHoursOfADay(): Use customized value. " + hoursOfADay);
    } else {
      hoursOfADay = HOURS_OF_A_DAY_DEFAULT;
    }
    return hoursOfADay;
  }

  public static int getSecondsOfADay() {
    // With the default of 24 hours this gives 86400.
    return getHoursOfADay() * 3600;
  }

  public static String getTimeFormatDebug(long millisec) {
    String timeString = "";

    // Returns an empty string outside debug builds.
    if (AppOption.isDebug()) {
      // 時刻フォーマットの変換
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);

      // 時刻フォーマットを文字列に変換
      timeString = sdf.format(new Date(millisec));
    }

    return timeString;
  }

  public static String getTimeStringFlatHundredMillis(long timeMillis) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN);
    // Keeps 15 of the 17 digits, dropping the last two millisecond digits, so a time of
    // 12:34:56.789 ends in 1234567.
    return sdf.format(new Date(timeMillis)).substring(0, 15);
  }

  /**
   * ファイル保存時のファイル名用文字列の取得
   *
   * @param timeMillis
   * @return ファイル名用文字列
   */
  public static String getTimeStringForFileName(long timeMillis) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.JAPAN);
    return sdf.format(new Date(timeMillis));
  }

  public static String getTimeStringFlatMillis(long timeMillis) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN);
    return sdf.format(new Date(timeMillis));
  }
}
