/*
 * Keeps cookies in two places: mStore answers all lookups, and mEntries mirrors what add and
 * remove do to it so that save can write the whole set as one JSON array string under COOKIES_KEY.
 * The constructor calls load, which rebuilds both from that string. The mutating methods are
 * synchronized and rewrite the saved string in full on each change.
 */
package by.dalviria.net.http.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie store kept on the device. The cookies are matched in memory by java.net's own store and
 * written to SharedPreferences after every change, so they outlive the process. A cookie's expiry
 * is kept as a point in time, and cookies that expired meanwhile are not loaded again.
 */
public class AndroidCookieStore implements CookieStore {

    private static final String PREFERENCES_NAME = "cookie_store";
    private static final String COOKIES_KEY = "cookies";

    private static final String FIELD_URI = "uri";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_VALUE = "value";
    private static final String FIELD_DOMAIN = "domain";
    private static final String FIELD_PATH = "path";
    private static final String FIELD_VERSION = "version";
    private static final String FIELD_SECURE = "secure";
    private static final String FIELD_EXPIRES = "expires";

    private final SharedPreferences mPreferences;

    /**
     * A fresh CookieManager's store, used only in memory; get, getCookies and getURIs read it
     * directly and never touch mEntries.
     */
    private final CookieStore mStore = new CookieManager().getCookieStore();

    /**
     * The stored cookies with the URI each was added for, by name, domain and path, which is how
     * HttpCookie.equals tells cookies apart.
     */
    private final Map<String, Entry> mEntries = new LinkedHashMap<>();

    public AndroidCookieStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        load();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        mStore.add(uri, cookie);
        // A max-age of 0 deletes the cookie, as the in-memory store does
        if (cookie.getMaxAge() == 0) {
            mEntries.remove(key(cookie));
        } else {
            // put replaces an entry with the same key, so a cookie added again is saved once, with
            // its latest URI and expiry.
            mEntries.put(key(cookie), new Entry(uri, cookie, expiresAt(cookie)));
        }
        // Runs on every add, including a max-age 0 cookie that was never stored.
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = mStore.remove(uri, cookie);
        // Saving is skipped when mEntries held no such cookie, whatever mStore returned.
        if (mEntries.remove(key(cookie)) != null) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = mStore.removeAll();
        mEntries.clear();
        save();
        return removed;
    }

    private static String key(HttpCookie cookie) {
        // The name and domain are lowercased but the path is not; a cookie "SID" with a null
        // domain and path "/" gives "sid;null;/".
        return cookie.getName().toLowerCase() + ";" + lowerCase(cookie.getDomain()) + ";" + cookie.getPath();
    }

    private static String lowerCase(String text) {
        return text == null ? null : text.toLowerCase();
    }

    /**
     * -1 for a session cookie, which keeps no expiry.
     */
    private static long expiresAt(HttpCookie cookie) {
        // The max-age is in seconds and the result in milliseconds: 3600 at time T gives T +
        // 3600000.
        return cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
    }

    private void load() {
        String saved = mPreferences.getString(COOKIES_KEY, null);
        if (saved == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            long now = System.currentTimeMillis();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                long expires = object.getLong(FIELD_EXPIRES);
                // -1 marks a session cookie, which is reloaded on every start.
                if (expires != -1 && expires <= now) {
                    continue;
                }
                HttpCookie cookie = new HttpCookie(object.getString(FIELD_NAME), object.optString(FIELD_VALUE, null));
                cookie.setDomain(object.optString(FIELD_DOMAIN, null));
                cookie.setPath(object.optString(FIELD_PATH, null));
                cookie.setVersion(object.getInt(FIELD_VERSION));
                cookie.setSecure(object.getBoolean(FIELD_SECURE));
                // The remaining life is rounded down to whole seconds: 90500 ms left gives a
                // max-age of 90.
                cookie.setMaxAge(expires == -1 ? -1 : (expires - now) / 1000);
                // The uri field is absent when the cookie was added with a null URI.
                URI uri = object.has(FIELD_URI) ? new URI(object.getString(FIELD_URI)) : null;

                mStore.add(uri, cookie);
                // A missing field or bad URI throws out of this loop, and the catch discards every
                // cookie loaded so far.
                mEntries.put(key(cookie), new Entry(uri, cookie, expires));
            }
        } catch (Exception e) {
            // Unreadable saved cookies are dropped; the store starts empty
            mStore.removeAll();
            mEntries.clear();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Entry entry : mEntries.values()) {
                JSONObject object = new JSONObject();
                // putOpt skips null values, and the optString calls in load turn the missing
                // fields back into null.
                if (entry.mUri != null) {
                    object.put(FIELD_URI, entry.mUri.toString());
                }
                object.put(FIELD_NAME, entry.mCookie.getName());
                object.putOpt(FIELD_VALUE, entry.mCookie.getValue());
                object.putOpt(FIELD_DOMAIN, entry.mCookie.getDomain());
                object.putOpt(FIELD_PATH, entry.mCookie.getPath());
                object.put(FIELD_VERSION, entry.mCookie.getVersion());
                object.put(FIELD_SECURE, entry.mCookie.getSecure());
                object.put(FIELD_EXPIRES, entry.mExpires);
                array.put(object);
            }
        } catch (JSONException e) {
            // JSONObject.put throws here only for invalid values, which strings, ints, booleans
            // and longs are not.
            throw new IllegalStateException(e);
        }
        // apply writes the preferences asynchronously, while mPreferences shows the new string at
        // once.
        mPreferences.edit().putString(COOKIES_KEY, array.toString()).apply();
    }

    private static class Entry {
        private final URI mUri;
        private final HttpCookie mCookie;
        private final long mExpires;

        Entry(URI uri, HttpCookie cookie, long expires) {
            mUri = uri;
            mCookie = cookie;
            mExpires = expires;
        }
    }
}
