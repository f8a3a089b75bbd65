package com.briverix.lerist.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 时间相关方法类
 */
public class TimeUtils
{
    /**
     * Last time isTimeout said true, per interval.
     */
    private static final Map<Long, Long> lastTimes = new HashMap<>();

    /**
     * Throttle: true when the interval has passed since this call last said true for the same
     * interval (and on the first call). Each interval value has its own clock, so isTimeout(200)
     * and isTimeout(3000) never hold each other back.
     *
     * @param interval milliseconds
     */
    public static synchronized boolean isTimeout(long interval)
    {
        long now = System.currentTimeMillis();
        Long lastTime = lastTimes.get(interval);
        if (lastTime != null && now - lastTime < interval)
        {
            return false;
        }
        lastTimes.put(interval, now);
        return true;
    }
}
