/*
 * Keeps the app's settings in one private SharedPreferences file of the application context, with
 * named keys for the signed-in user's phone number and card id. getInstance builds a new wrapper
 * on each call, yet every wrapper shares that file, so a value set through one is read by the
 * next.
 */
package com.norbero.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置，保存在 SharedPreferences 里。
 */
public class PreferenceUtil {

    private static final String NAME = "norbero";
    private static final String KEY_USER_TEL = "userTel";
    private static final String KEY_USER_CARID = "userCARID";
    private final SharedPreferences sp;

    private PreferenceUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context) {
        return new PreferenceUtil(context);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // commit writes before returning, so a read made right after sees the new value.
        sp.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    /** 已登录用户的手机号 */
    public String getUserTel(String defValue) {
        return getString(KEY_USER_TEL, defValue);
    }

    public void setUserTel(String userTel) {
        setString(KEY_USER_TEL, userTel);
    }

    public void setUserCARID(String cardId) {
        setString(KEY_USER_CARID, cardId);
    }
}
