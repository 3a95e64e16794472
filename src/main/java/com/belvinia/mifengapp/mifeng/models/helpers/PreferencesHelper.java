/*
 * Stores objects as JSON strings in two SharedPreferences files: a public one named after the
 * package plus "_preferences", and a private one named after the current user's phone number,
 * which getPrivatePref opens lazily. Reads go through one in-memory map per store that holds
 * parsed values by key, and each save or remove first drops its key from that map so the next read
 * parses storage again. Change listeners are kept in a list so renamePrivateName can attach them
 * to the renamed private store, and clean resets caches, listeners and the private store so the
 * next access reopens it for whichever user is then known. The static methods give raw boolean and
 * long access to the same public file, with no JSON and no caching.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.qualeto.common.json.JacksonMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesHelper {

    private static final Logger logger = LoggerFactory.getLogger(PreferencesHelper.class);

    private SharedPreferences publicPref;
    private SharedPreferences privatePref;

    private JacksonMapper jacksonMapper;

    // 管理共有区域的缓存
    private Map<String, Object> publicPrefCache;
    // 管理私有区域的缓存
    private Map<String, Object> privatePrefCache;

    /**
     * Holds one TypeReference per Class, so the class-based getters reuse the object that
     * JacksonMapper.createTypeReference built the first time.
     */
    private Map<Class<?>, TypeReference<?>> typeRefCache;

    // 保存已注册的 listeners，切换私有区域时重新注册
    private List<SharedPreferences.OnSharedPreferenceChangeListener> listeners;

    /**
     * Listeners are only dropped from the list, so a later renamePrivateName will not attach them
     * again; privatePref set to null makes getPrivatePref look up the user again on the next
     * access.
     */
    public void clean() {
        publicPrefCache.clear();
        privatePrefCache.clear();
        listeners.clear();

        privatePref = null;
    }

    /**
     * Moves the private store's file on disk to the new name and falls back to copying entries
     * through the SharedPreferences API when renameTo fails. It then points privatePref at the new
     * name and attaches every listener in the list to it.
     */
    public void renamePrivateName(String oldName, String newKey) {
        // For example, oldName "a" gives the path ".../shared_prefs/a.xml", which is the file the
        // framework keeps for the store named "a".
        File oldPref = new File(getSharedPreferencePath() + oldName + ".xml");
        File newPref = new File(getSharedPreferencePath() + newKey + ".xml");
        if (!oldPref.renameTo(newPref)) {
            logger.warn("Rename of " + oldName + " failed, copying entries into " + newKey);
            copyEntries(MainApplication.getInstance().getSharedPreferences(oldName, Context.MODE_MULTI_PROCESS),
                    MainApplication.getInstance().getSharedPreferences(newKey, Context.MODE_MULTI_PROCESS));
        }
        // Reopened after either the rename or the copy, so that later reads and writes use the new
        // name.
        privatePref = MainApplication.getInstance().getSharedPreferences(newKey, Context.MODE_MULTI_PROCESS);
        for (SharedPreferences.OnSharedPreferenceChangeListener listener : listeners) {
            privatePref.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private static void copyEntries(SharedPreferences from, SharedPreferences to) {
        SharedPreferences.Editor editor = to.edit();
        for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            }
        }
        editor.commit();
    }

    /**
     * The private store is not opened here; getPrivatePref opens it on first use, once a user is
     * known.
     */
    public PreferencesHelper() {
        jacksonMapper = AppFacade.instance().getJacksonMapper();

        publicPref = MainApplication.getInstance().getSharedPreferences(
                MainApplication.getInstance().getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS);

        publicPrefCache = new HashMap<>();
        privatePrefCache = new HashMap<>();

        typeRefCache = new HashMap<>();

        listeners = new ArrayList<>();
    }

    /**
     * Does nothing except log an error when no user is known. A serialization failure is rethrown
     * unchecked, and the saved object is not cached, so the next getPrivate parses it from
     * storage.
     */
    public void savePrivate(Object object, String key) {

        if (getPrivatePref() == null) {
            logger.error("Save failed, privatePref is null");
            return;
        }

        String result = null;

        try {
            // Dropped before serializing, so even when toJson throws, the cache no longer returns
            // the previous value.
            privatePrefCache.remove(key);

            result = jacksonMapper.toJson(object);
            SharedPreferences.Editor editor = getPrivatePref().edit();
            editor.putString(key, result).commit();
        } catch (JacksonMapper.JsonParseException e) {
            throw new RuntimeException(e);
        }
    }

    public void savePublic(Object object, String key) {
        String result = null;

        try {
            publicPrefCache.remove(key);

            result = jacksonMapper.toJson(object);
            publicPref.edit().putString(key, result).commit();
        } catch (JacksonMapper.JsonParseException e) {
            throw new RuntimeException(e);
        }
    }

    public void removePublic(String key) {
        publicPrefCache.remove(key);
        // apply updates the in-memory store at once and writes to disk asynchronously, unlike the
        // commit calls used elsewhere in this class.
        publicPref.edit().remove(key).apply();
    }

    public void removePrivate(String key) {

        if (getPrivatePref() == null) {
            logger.error("Remove failed, privatePref is null");
            return;
        }

        privatePrefCache.remove(key);
        getPrivatePref().edit().remove(key).commit();
    }

    public <V> V getPublic(Class<V> classType, String key, V defVal) {
        return getPublic(getTypeRef(classType), key, defVal);
    }

    @SuppressWarnings("unchecked")
    public <V> V getPublic(final TypeReference<V> jacksonTypeRef, String key, V defVal) {

        V result = defVal;

        Object cachedValue = publicPrefCache.get(key);

        if (cachedValue != null) {
            // The cast is unchecked, so each key must always be read with the same type; the cache
            // hands back whatever object the first read stored.
            result = (V) cachedValue;
        } else {
            try {
                String strValue = publicPref.getString(key, null);
                if (strValue != null) {
                    V valueFromJson = jacksonMapper.fromJson(strValue, jacksonTypeRef);
                    publicPrefCache.put(key, valueFromJson);
                    result = valueFromJson;
                }
            } catch (Exception ex) {
                logger.warn("Fail to get value by key=" + key + ", trash the old value.", ex);
                removePublic(key);
            }
        }
        return result;
    }

    public <V> V getPrivate(Class<V> classType, String key, V defVal) {
        return getPrivate(getTypeRef(classType), key, defVal);
    }

    @SuppressWarnings("unchecked")
    public <V> V getPrivate(final TypeReference<V> jacksonTypeRef, String key, V defVal) {

        V result = defVal;

        Object cachedValue = privatePrefCache.get(key);

        if (cachedValue != null) {
            result = (V) cachedValue;
        } else {

            if (getPrivatePref() == null) {
                return result;
            }

            String strValue = getPrivatePref().getString(key, null);

            // For example, if key "x" exists only in the public file, the first call copies its
            // JSON text unchanged into the private file, deletes it from the public file, and then
            // parses it.
            if (strValue == null) {
                try {
                    // 尝试读取旧的公共区域值，并将值存入到新的私有区域中，删除旧的公共区域值
                    strValue = publicPref.getString(key, null);
                } catch (Exception ex) {
                    // getString throws ClassCastException when the key holds a non-string value;
                    // that public entry is then removed and strValue stays null.
                    removePublic(key);
                }

                if (strValue != null) {
                    getPrivatePref().edit().putString(key, strValue).commit();
                    removePublic(key);
                }
            }

            if (strValue != null) {
                try {
                    V valueFromJson = jacksonMapper.fromJson(strValue, jacksonTypeRef);
                    privatePrefCache.put(key, valueFromJson);
                    result = valueFromJson;
                } catch (JacksonMapper.JsonParseException ex) {
                    logger.warn("Fail to get value by key=" + key + ", trash the old value.", ex);
                    removePrivate(key);
                }
            }
        }
        return result;
    }

    /**
     * Memoizes TypeReferences per class; later lookups of the same class return the same instance.
     */
    private <T> TypeReference<T> getTypeRef(Class<T> classType) {
        @SuppressWarnings("unchecked")
        TypeReference<T> ref = (TypeReference<T>) typeRefCache.get(classType);

        if (ref == null) {
            ref = JacksonMapper.createTypeReference(classType);
            typeRefCache.put(classType, ref);
        }

        return ref;
    }

    /**
     * A listener added before any user is known is not attached to the private store when
     * getPrivatePref opens it later; only renamePrivateName attaches the listed listeners.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        listeners.add(listener);
        publicPref.registerOnSharedPreferenceChangeListener(listener);
        if (getPrivatePref() != null) {
            getPrivatePref().registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
        publicPref.unregisterOnSharedPreferenceChangeListener(listener);
        if (getPrivatePref() != null) {
            getPrivatePref().unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    /**
     * 支持多进程读取sharedPreference值
     */
    @SuppressLint("WrongConstant")
    private static SharedPreferences getMultiProcessPreferences() {
        // The same file that publicPref uses, so the static methods and the instance methods share
        // one key space.
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(MainApplication.getInstance().getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        return pref;
    }

    /**
     * 写入boolean变量至sp中
     *
     * @param key 存储节点名称
     * @param value 存储节点值（boolean）
     */
    public static void put(Context ctx, boolean value, String key) {
        SharedPreferences pref = getMultiProcessPreferences();
        pref.edit().putBoolean(key, value).commit();

    }

    /**
     * 读取boolean标志项
     *
     * @param key 存储节点名称
     * @param defValue  默认值
     * @return      存储节点boolean值
     */
    public static boolean get(String key, boolean defValue) {

        SharedPreferences pref = getMultiProcessPreferences();
        return pref.getBoolean(key, defValue);

    }

    /**
     * 写入long变量至sp中
     *
     * @param key 存储节点名称
     * @param value 存储节点值（long）
     */
    public static void putLong(Context ctx, long value, String key) {
        SharedPreferences pref = getMultiProcessPreferences();
        pref.edit().putLong(key, value).commit();

    }

    /**
     * 读取long标志项
     *
     * @param key 存储节点名称
     * @param defValue  默认值
     * @return      存储节点long值
     */
    public static Long getLong(String key, long defValue) {
        // The primitive result is boxed into a Long on return.
        SharedPreferences pref = getMultiProcessPreferences();
        return pref.getLong(key, defValue);
    }

    /**
     * 清除保存的数据
     */
    public static void remove(String key) {
        SharedPreferences pref = getMultiProcessPreferences();
        pref.edit().remove(key).commit();
    }

    /**
     * Opens the private store named after the user's phone number. It returns null when there is
     * no user info or no phone number, or when the lookup throws (which is logged). A null result
     * is not remembered, so each call tries again until it succeeds.
     */
    private SharedPreferences getPrivatePref() {
        if (privatePref == null) {
            try {
                UserService.AppUserInfo appUserInfo = AppFacade.instance().getUserService().getAppUserInfo();

                if (appUserInfo == null) {
                    return null;
                }

                String userId = appUserInfo.getPhoneNumber();

                if (userId == null) {
                    return null;
                }

                privatePref = MainApplication.getInstance().getSharedPreferences(userId, Context.MODE_MULTI_PROCESS);
            } catch (Exception ex) {
                logger.warn(ex.toString(), ex);
            }
        }

        return privatePref;
    }

    /**
     * Built from the package name, e.g. "/data/data/<package>/shared_prefs/". renamePrivateName
     * adds the store name and ".xml" to it.
     */
    public static String getSharedPreferencePath() {
        return "/data/data/" + MainApplication.getInstance().getPackageName() + "/shared_prefs/";
    }
}
