/*
 * Writes cookies into the WebView CookieManager, and reads them back, under the server address
 * that HNClientFactory gives at call time.
 */
package cn.calsaza.function.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import cn.calsaza.nativeui.server.client.HNClientFactory;

/**
 * The site's cookies in the WebView CookieManager; the site is the server HNClientFactory talks to.
 */
public class CookieUtils {

    // Puts the chosen city, as JSON, into the site's cookie "city".
    public static void syncCookieByCity(Context context, String city) {
        // Uri.encode percent-encodes the name, so Chinese characters and separators fit in the
        // cookie value.
        CookieManager.getInstance().setCookie(HNClientFactory.getServerUrl(), "city=" + Uri.encode(city));
    }

    public static String getCookie() {
        return CookieManager.getInstance().getCookie(HNClientFactory.getServerUrl());
    }

    // Writes the account's cookie back into the site's cookies and flushes them.
    public static void syncCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = AccountUtils.getHNCookie();
        if (cookie != null) {
            // setCookie takes one cookie per call, so the stored list is split and trimmed: "a=1;
            // b=2" sets "a=1" and "b=2". A null cookie sets nothing.
            for (String pair : cookie.split(";")) {
                cookieManager.setCookie(HNClientFactory.getServerUrl(), pair.trim());
            }
        }
        cookieManager.flush();
    }
}
