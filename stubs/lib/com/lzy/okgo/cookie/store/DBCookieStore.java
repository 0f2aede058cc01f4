/* Stand-in for OkGo's cookie store (see com.lzy.okgo.OkGo): keeps cookies by host for the process. */
package com.lzy.okgo.cookie.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public DBCookieStore(Context context) {
    }

    public synchronized void save(HttpUrl url, List<Cookie> list) {
        List<Cookie> kept = cookies.computeIfAbsent(url.host(), h -> new ArrayList<>());
        for (Cookie c : list) {
            kept.removeIf(old -> old.name().equals(c.name()));
            kept.add(c);
        }
    }

    /**
     * Expired cookies are still returned, where OkGo's store drops them when loading.
     */
    public synchronized List<Cookie> load(HttpUrl url) {
        List<Cookie> kept = cookies.get(url.host());
        return kept == null ? new ArrayList<>() : new ArrayList<>(kept);
    }
}
