package com.elnodor.one.screen.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesUtils {

    private final Context mContext;
    private final String mName;

    public SharedPreferencesUtils(Context context, String name) {
        mContext = context;
        mName = name;
    }

    /**
     * 保存字符串
     *
     * @param key   键
     * @param value 值
     */
    public void putValue(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    /**
     * 获取字符串
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public String getValue(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    /**
     * 保存整数
     *
     * @param key   键
     * @param value 值
     */
    public void putValue(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    /**
     * 获取整数
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public int getValue(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    /**
     * 保存布尔值
     *
     * @param key   键
     * @param value 值
     */
    public void putValue(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    /**
     * 获取布尔值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public boolean getValue(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    /**
     * 保存浮点数
     *
     * @param key   键
     * @param value 值
     */
    public void putValue(String key, float value) {
        getEditor().putFloat(key, value).apply();
    }

    /**
     * 获取浮点数
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 浮点数
     */
    public float getValue(String key, float defaultValue) {
        return getSharedPreferences().getFloat(key, defaultValue);
    }

    /**
     * 获取长整型
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 长整型
     */
    public long getValue(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    /**
     * 保存长整型
     *
     * @param key   键
     * @param value 长整型
     */
    public void putValue(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 保存 Set<String>
     */
    public void putValue(String key, Set<String> set) {
        SharedPreferences.Editor editor = getEditor();
        editor.putStringSet(key, set);
        editor.apply();
    }

    /**
     * 获取 Set<String>
     */
    public Set<String> getValue(String key, Set<String> set) {
        return getSharedPreferences().getStringSet(key, set);
    }

    public void remove(String key) {
        getEditor().remove(key).apply();
    }

    public void clear() {
        getEditor().clear().apply();
    }

    public boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public Map<String, ?> getAll() {
        return getSharedPreferences().getAll();
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }
}
