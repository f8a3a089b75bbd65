package com.briverix.lerist.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串相关方法类
 */
public class StringUtils
{
    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(CharSequence text)
    {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text)
    {
        return !isEmpty(text);
    }

    /**
     * 时间戳转字符串 in the default time zone, e.g. pattern "yyyy.MM.dd HH:mm"
     *
     * @param millis  milliseconds since 1970
     * @param pattern SimpleDateFormat pattern
     */
    public static String toTime(long millis, String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
