/*
 * Keeps the app's settings and session in one private SharedPreferences file named "koinbazar",
 * read and written through thin wrappers around a private get and set for strings, and through
 * direct calls for ints and booleans. Every setter opens its own editor and applies it, so later
 * reads see a write at once while the disk write runs in the background. Missing keys read as null
 * for strings, 0 for ints and false for booleans. getToken(), getAuthid and getUserId turn a
 * missing string into "" instead.
 */
package com.application.koinbazar.controller

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preference store. The accessor names only group the callers' keys: every pair
 * reads and writes the same file, so a key set through one accessor is seen through any other.
 */
class SharedPreference(context: Context?) {

    /**
     * A null context throws here through !!, so callers must pass a live one. MODE_PRIVATE keeps
     * the file to this app.
     */
    private val prefs: SharedPreferences = context!!.getSharedPreferences("koinbazar", Context.MODE_PRIVATE)
    /**
     * Created once. The setters below never use it, so anything put through it persists only when
     * the caller applies or commits it.
     */
    val editor: SharedPreferences.Editor = prefs.edit()

    /**
     * Throws ClassCastException if the key holds a non-string value, such as one written by
     * setIntData or setischecked.
     */
    private fun get(key: String): String? = prefs.getString(key, null)
    /**
     * Passing null removes the key, so a later get returns null.
     */
    private fun set(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getPreferenz(key: String) = get(key)
    fun setPreferenz(key: String, value: String?) = set(key, value)
    fun getthme(key: String) = get(key)
    fun setthme(key: String, value: String?) = set(key, value)
    fun getChart(key: String) = get(key)
    fun setChart(key: String, value: String?) = set(key, value)
    fun getserver(key: String) = get(key)
    fun setserver(key: String, value: String?) = set(key, value)
    fun getintrostatus(key: String) = get(key)
    fun setintrostatus(key: String, value: String?) = set(key, value)
    fun getloginstatus(key: String) = get(key)
    fun setloginstatus(key: String, value: String?) = set(key, value)
    fun getStringData(key: String) = get(key)
    fun setStringData(key: String, value: String?) = set(key, value)
    fun getIp(key: String) = get(key)
    fun setIp(key: String, value: String?) = set(key, value)
    fun getID(key: String) = get(key)
    fun setID(key: String, value: String?) = set(key, value)
    fun getToken(key: String) = get(key)
    /**
     * With no "token" stored, this gives "" where getToken("token") gives null.
     */
    fun getToken() = get("token") ?: ""
    fun setToken(key: String, value: String?) = set(key, value)
    fun getemail(key: String) = get(key)
    fun setemail(key: String, value: String?) = set(key, value)
    fun getuserinfo(key: String) = get(key)
    fun setuserinfo(key: String, value: String?) = set(key, value)
    fun gettabs(key: String) = get(key)
    fun settabs(key: String, value: String?) = set(key, value)
    fun getCurrency(key: String) = get(key)
    fun setCurrency(key: String, value: String?) = set(key, value)
    fun getFav(key: String) = get(key)
    fun setFav(key: String, value: String?) = set(key, value)
    fun getFiatstatus(key: String) = get(key)
    fun setFiatstatus(key: String, value: String?) = set(key, value)
    fun getSwitchData(key: String) = get(key)
    fun setSwitchData(key: String, value: String?) = set(key, value)
    fun getUserid(key: String) = get(key)
    fun setUserid(key: String, value: String?) = set(key, value)
    fun getfcmToken(key: String) = get(key)
    fun setfcmToken(key: String, value: String?) = set(key, value)
    fun getotptag(key: String) = get(key)
    fun setotptag(key: String, value: String?) = set(key, value)
    fun getpaytype(key: String) = get(key)
    fun setpaytype(key: String, value: String?) = set(key, value)
    fun getprofile(key: String) = get(key)
    fun setprofile(key: String, value: String?) = set(key, value)
    fun setPrefix(key: String, value: String?) = set(key, value)
    fun setupistatus(key: String, value: String?) = set(key, value)
    fun setPriceDot(key: String, value: String?) = set(key, value)

    /** The session of the signed-in user: the token and the id stored at login. */
    fun getAuthid() = get("token") ?: ""
    /**
     * Not the same as getUserid(key): this one always reads the key "loginId".
     */
    fun getUserId() = get("loginId") ?: ""

    fun setIntData(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    /**
     * A stored 0 and a missing key both read as 0. getIntDatass reads the same way.
     */
    fun getIntDatas(key: String) = prefs.getInt(key, 0)
    fun getIntDatass(key: String) = prefs.getInt(key, 0)

    fun getischecked(key: String) = prefs.getBoolean(key, false)
    fun setischecked(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getIsloggedout(key: String): Boolean? = prefs.getBoolean(key, false)
    fun setIsloggedout(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
