/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database, not
 * served): a small working in-memory database for the process. The data is a JSON-like tree of
 * maps, lists and values; listeners get their first events posted to the main looper in the order
 * they were added, and later events after every write. Only the members that the app and
 * FirebaseUI call are here.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Unlike the library, paths and keys are never checked for the characters it rejects, such as '.',
 * '#', '$', '[' and ']'. Lists are kept as lists: a write below one replaces the whole list with a
 * map instead of setting an index, and null items stay in place, whereas the library stores arrays
 * as index-keyed children and drops nulls.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    static final Gson GSON = new Gson();

    private Map<String, Object> root = new TreeMap<>();
    private final List<Query.Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Data is only kept in memory; accepted for the app's start-up call. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String part : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return copy(node);
    }

    /** Writes value (a model, map, list or plain value; null removes) at path, then notifies. */
    synchronized void write(String path, Object value) {
        put(path, toTree(value));
        changed();
    }

    synchronized void update(String path, Map<String, Object> children) {
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            put(DatabaseReference.join(path, entry.getKey()), toTree(entry.getValue()));
        }
        changed();
    }

    synchronized void register(Query.Registration registration) {
        registrations.add(registration);
        registration.deliver(mainHandler());
    }

    synchronized void unregister(Object listener) {
        registrations.removeIf(registration -> {
            if (registration.listener == listener) {
                registration.active = false;
                return true;
            }
            return false;
        });
    }

    synchronized void remove(Query.Registration registration) {
        registrations.remove(registration);
    }

    private void changed() {
        Handler handler = mainHandler();
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.deliver(handler);
        }
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @SuppressWarnings("unchecked")
    private void put(String path, Object value) {
        String[] parts = segments(path);
        if (parts.length == 0) {
            root = value instanceof Map ? (Map<String, Object>) value : new TreeMap<>();
            return;
        }
        List<Map<String, Object>> trail = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            trail.add(node);
            Object next = node.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(parts[parts.length - 1]);
            // Like the real database, a node left without children is gone too.
            for (int i = parts.length - 2; i >= 0 && node.isEmpty(); i--) {
                trail.get(i).remove(parts[i]);
                node = trail.get(i);
            }
        } else {
            node.put(parts[parts.length - 1], value);
        }
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** Models become maps of their fields (through Gson); numbers become Long or Double. */
    static Object toTree(Object value) {
        return value == null ? null : fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) primitive.getAsLong() : number;
        }
        return primitive.getAsString();
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                copy.put(entry.getKey(), copy(entry.getValue()));
            }
            return copy;
        }
        if (node instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) node) {
                copy.add(copy(item));
            }
            return copy;
        }
        return node;
    }
}
