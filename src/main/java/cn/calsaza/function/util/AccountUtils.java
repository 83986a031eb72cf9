/*
 * Keeps the account's site cookie in one static field for the whole process, and reads app
 * settings from the private SharedPreferences file APP_CONFIGS. The cookie lives only in memory
 * and is null until updateHNCookie is called. CookieUtils.syncCookie copies it into the WebView.
 */
package cn.calsaza.function.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.calsaza.R;

public class AccountUtils {

    /** The SharedPreferences file that holds the app's configs. */
    public static final String APP_CONFIGS = "app_configs";

    private static String sHNCookie;

    public static AppConfigs getAppConfigs(Context context) {
        return new AppConfigs(context);
    }

    public static void updateHNCookie(String cookie) {
        sHNCookie = cookie;
    }

    public static String getHNCookie() {
        return sHNCookie;
    }

    public static class AppConfigs {

        /** Which map SDK locates: "baidu", "amap" or "google". */
        public static final String KEY_CURRENT_MAP_TYPE = "current_map_type";

        private final Context mContext;

        AppConfigs(Context context) {
            mContext = context;
        }

        /** The configured map type, else the one shipped in R.string.default_map_type. */
        public String getCurrentMapType() {
            // Preferences are read anew on every call, so a value just written, such as "amap",
            // applies at once.
            SharedPreferences prefs = mContext.getSharedPreferences(APP_CONFIGS, Context.MODE_PRIVATE);
            return prefs.getString(KEY_CURRENT_MAP_TYPE, mContext.getString(R.string.default_map_type));
        }
    }
}
