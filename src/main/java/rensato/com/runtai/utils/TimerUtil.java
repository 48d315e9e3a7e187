/*
 * Formats digit-only strings as epoch milliseconds in the device time zone; anything else, null
 * included, is returned unchanged.
 */
package rensato.com.runtai.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerUtil {

    /**
     * 毫秒时间戳转成 yyyy-MM-dd HH:mm:ss；不是纯数字的（已是格式化的时间）原样返回
     */
    public static String getStringTime(String time) {
        if (time == null || !time.matches("\\d+")) {
            return time;
        }
        // A digit string too long for a long throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(time)));
    }
}
