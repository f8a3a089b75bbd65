package com.briverix.lerist.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Local key-value store: each value is kept as JSON under its key, in the SharedPreferences file
 * named by the store's name, so stores with different names never share keys.
 */
public class LLocalData
{
    private final SharedPreferences sharedPreferences;

    /**
     * Opens the store named after the application's package.
     */
    public LLocalData(Context context)
    {
        this(context, context.getPackageName());
    }

    /**
     * @param name name of the store
     */
    public LLocalData(Context context, String name)
    {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value as JSON; a later get in this process sees it at once.
     */
    public void put(String key, Object value)
    {
        sharedPreferences.edit().putString(key, JSON.toJSONString(value)).apply();
    }

    /**
     * @return the value under the key, or null when there is none
     */
    public <T> T get(String key, Class<T> clazz)
    {
        String json = sharedPreferences.getString(key, null);
        return json == null ? null : JSON.parseObject(json, clazz);
    }

    /**
     * @return a new modifiable list of the array under the key, or null when there is none
     */
    public <T> List<T> getArray(String key, Class<T> clazz)
    {
        String json = sharedPreferences.getString(key, null);
        return json == null ? null : JSON.parseArray(json, clazz);
    }

    public void remove(String key)
    {
        sharedPreferences.edit().remove(key).apply();
    }
}
