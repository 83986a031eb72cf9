/*
 * Fetches the site's city data by HTTP GET and turns it into callbacks. Each public method builds
 * a URL on getServerUrl and calls get. get connects on a new thread, parses the body as one JSON
 * object, and posts either that object or an HNError to the main looper. getAllSiteCity then
 * unwraps the server's state and info fields, while verifyLocationCity passes the object through
 * unchanged.
 */
package cn.calsaza.nativeui.server.client;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.resp.SiteCityResp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The site server's HTTP client. Requests run off the main thread; callbacks run on it. */
public class HNClientFactory {

    /** The system property that gives the site server's address. */
    public static final String SERVER_PROPERTY = "cn.calsaza.server";

    public static String getServerUrl() {
        // The property is read on every call, so setting it redirects later requests, as the test
        // does for its local server.
        return System.getProperty(SERVER_PROPERTY, "http://localhost:8080");
    }

    /** 获取全站城市列表; a state other than 100 fails with the server's message. */
    public void getAllSiteCity(HNCallback<List<SiteCityResp>, HNError> callback) {
        get(getServerUrl() + "/city/all", obj -> {
            if (obj.get("state").getAsInt() == 100) {
                // On state 100, info is an array of cities read by Gson; Arrays.asList wraps it as
                // a fixed-size list.
                callback.onSuccess(Arrays.asList(new Gson().fromJson(obj.get("info"), SiteCityResp[].class)));
            } else {
                callback.onFail(new HNError(obj.get("state").getAsInt(), obj.get("info").getAsString()));
            }
        }, callback);
    }

    /** 校验定位城市: the server's whole answer goes to onSuccess. */
    public void verifyLocationCity(String province, String city, String district,
                                   HNCallback<JsonObject, HNError> callback) {
        get(getServerUrl() + "/city/verify?province=" + Uri.encode(province) + "&city=" + Uri.encode(city)
                + "&district=" + Uri.encode(district), callback::onSuccess, callback);
    }

    private static void get(String url, Consumer<JsonObject> answer, HNCallback<?, HNError> callback) {
        // Bound to the main looper, so every post lands on the main thread whichever thread called
        // get.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    HNError error = new HNError(conn.getResponseCode(), conn.getResponseMessage());
                    mainHandler.post(() -> callback.onFail(error));
                    return;
                }
                // A body that is not a JSON object throws here and, like an unreachable server,
                // fails with code -1.
                JsonObject obj = JsonParser.parseReader(
                        new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
                conn.disconnect();
                mainHandler.post(() -> answer.accept(obj));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onFail(new HNError(-1, e.toString())));
            }
        }).start();
    }
}
