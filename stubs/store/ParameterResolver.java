// Stand-in for Firebase Remote Config (not served here): typed reads of a key, the activated value
// first, then the default.
package store;

import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Boolean reads match the stored string against case-insensitive true and false patterns (an empty
 * string counts as false); a value matching neither is treated as absent, so it falls through to
 * the default. A key found nowhere logs a warning and gives false or "".
 */
public class ParameterResolver {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    public final ConfigCache activatedCache;
    public final ConfigCache defaultsCache;

    public ParameterResolver(ConfigCache activatedCache, ConfigCache defaultsCache) {
        this.activatedCache = activatedCache;
        this.defaultsCache = defaultsCache;
    }

    public boolean getBoolean(String key) {
        Boolean value = getBoolean(activatedCache, key);
        if (value != null) {
            onValueRead(key, getContainer(activatedCache));
            return value;
        }
        value = getBoolean(defaultsCache, key);
        if (value != null) {
            return value;
        }
        logMissing(key, "Boolean");
        return false;
    }

    public String getString(String key) {
        String value = getCachedString(activatedCache, key);
        if (value != null) {
            onValueRead(key, getContainer(activatedCache));
            return value;
        }
        value = getCachedString(defaultsCache, key);
        if (value != null) {
            return value;
        }
        logMissing(key, "String");
        return "";
    }

    /** Nothing listens for reads of activated values here. */
    public void onValueRead(String key, ConfigData container) {
    }

    public static String getCachedString(ConfigCache cache, String key) {
        ConfigData data = cache.data;
        return data == null ? null : data.configs.get(key);
    }

    /** Null when the key is absent or its value is not a whole number. */
    public static Long getLong(ConfigCache cache, String key) {
        String value = getCachedString(cache, key);
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Boolean getBoolean(ConfigCache cache, String key) {
        String value = getCachedString(cache, key);
        if (value == null) {
            return null;
        }
        if (TRUE.matcher(value).matches()) {
            return true;
        }
        return FALSE.matcher(value).matches() ? Boolean.FALSE : null;
    }

    public static Set<String> getKeys(ConfigCache cache) {
        ConfigData data = cache.data;
        return data == null ? Collections.<String>emptySet() : data.configs.keySet();
    }

    public static ConfigData getContainer(ConfigCache cache) {
        return cache.data;
    }

    public static void logMissing(String key, String type) {
        Log.w("RemoteConfig", "no " + type + " value (activated or default) for key " + key);
    }
}
