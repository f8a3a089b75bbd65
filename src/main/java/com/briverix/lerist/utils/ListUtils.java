package com.briverix.lerist.utils;

import java.util.Collection;

/**
 * 集合相关方法类
 */
public class ListUtils
{
    /**
     * @return true for null or an empty collection
     */
    public static boolean isEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection)
    {
        return !isEmpty(collection);
    }
}
