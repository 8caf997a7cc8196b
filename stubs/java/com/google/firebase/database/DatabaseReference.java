/*
 * Stand-in for com.google.firebase.database.DatabaseReference of the Firebase Realtime Database
 * (not served): a location in the in-memory tree of FirebaseDatabase, with the writes the app
 * makes and push keys that are unique and sort in creation order.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCounter = new Random().nextLong() >>> 24;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, join(this.path, path));
    }

    /** A child with a new key: 8 characters of time, then 12 of a counter, so keys sort by age. */
    public DatabaseReference push() {
        String key;
        synchronized (DatabaseReference.class) {
            lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
            key = encode(lastPushTime, 8) + encode(pushCounter++, 12);
        }
        return child(key);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    public void updateChildren(Map<String, Object> update) {
        database.update(path, update);
    }

    /** Everything is kept in memory already. */
    public void keepSynced(boolean keepSynced) {
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }

    static String normalize(String path) {
        return String.join("/", path.replaceAll("/+", "/").replaceAll("^/|/$", "").split("/"));
    }

    static String join(String parent, String child) {
        String normalized = normalize(child);
        return parent.isEmpty() ? normalized : parent + "/" + normalized;
    }
}
