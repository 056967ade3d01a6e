/*
 * Lazily creates one shared key-to-object map on the first getInstance call. The static
 * synchronized getInstance locks the class, so concurrent first calls still make only one
 * instance. get and push lock the instance, so a push on one thread is seen by a later get on
 * another.
 */
package valbedor.weather.forecast.database;

import java.util.HashMap;

/**
 * Process-wide in-memory cache; entries live until the process ends. push replaces any entry
 * under the same key; get returns null for a missing key.
 */
public class DataCache {

    private static DataCache instance;
    private final HashMap<String, Object> entries = new HashMap<>();

    private DataCache() {
    }

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public synchronized Object get(String key) {
        return entries.get(key);
    }

    public synchronized void push(String key, Object value) {
        entries.put(key, value);
    }
}
