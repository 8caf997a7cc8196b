/*
 * Stand-in for com.google.firebase.database.Query of the Firebase Realtime Database (not served):
 * ordering by key or by a child, equalTo, limitToLast, and the value, single-value and child
 * listeners, over the in-memory tree of FirebaseDatabase.
 */
package com.google.firebase.database;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Answers queries from the in-memory tree kept by FirebaseDatabase: each builder call returns a
 * new Query, children() filters, sorts and trims the entries at the path, and registrations post
 * the results to listeners through a Handler.
 */
public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final Object equalTo;
    private final int limitToLast;

    Query(FirebaseDatabase database, String path, String orderBy, Object equalTo, int limitToLast) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, DatabaseReference.normalize(child), equalTo, limitToLast);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value, limitToLast);
    }

    /**
     * A limit of zero or less means no limit here, because children() only trims when the limit is
     * positive, whereas Firebase throws for a limit that is not a positive integer.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, equalTo, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new Registration(this, listener, true, false));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new Registration(this, listener, false, false));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new Registration(this, listener, false, true));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener);
    }

    /** The children this query selects, in its order. */
    List<DataSnapshot> children() {
        List<DataSnapshot> children = new ArrayList<>();
        Object node = database.read(path);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                DataSnapshot child = new DataSnapshot(getRef().child((String) entry.getKey()), entry.getValue());
                if (equalTo == null || Objects.equals(equalTo, orderValue(child))) {
                    children.add(child);
                }
            }
        }
        // Without orderByChild the children keep the stored map's iteration order and are not
        // sorted, while Firebase orders them by key, with keys that read as 32-bit integers first
        // in numeric order.
        if (orderBy != null) {
            // Ties are broken by plain string order of the keys, so "10" sorts before "9" here,
            // whereas Firebase would put both integer-like keys first and compare them as numbers.
            children.sort(Comparator.comparing(this::orderValue, Query::compareValues)
                    .thenComparing(DataSnapshot::getKey));
        }
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = new ArrayList<>(children.subList(children.size() - limitToLast, children.size()));
        }
        return children;
    }

    DataSnapshot snapshot() {
        if (orderBy == null && equalTo == null && limitToLast == 0) {
            return new DataSnapshot(getRef(), database.read(path));
        }
        Map<String, Object> value = new LinkedHashMap<>();
        for (DataSnapshot child : children()) {
            value.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(getRef(), value.isEmpty() ? null : value);
    }

    private Object orderValue(DataSnapshot child) {
        return orderBy == null ? child.getKey() : child.child(orderBy).getValue();
    }

    /** The database's order: null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    /** One listener on one query, with what it was last told. */
    static final class Registration {
        final Object listener;
        private final Query query;
        private final boolean single;
        private final boolean childEvents;
        boolean active = true;
        private boolean delivered;
        private String lastValue;
        private List<DataSnapshot> lastChildren = new ArrayList<>();

        Registration(Query query, Object listener, boolean single, boolean childEvents) {
            this.query = query;
            this.listener = listener;
            this.single = single;
            this.childEvents = childEvents;
        }

        /** Works out, now, what changed for this listener, and posts the events. */
        void deliver(Handler handler) {
            if (childEvents) {
                deliverChildEvents(handler, (ChildEventListener) listener);
                return;
            }
            DataSnapshot snapshot = query.snapshot();
            String value = FirebaseDatabase.GSON.toJson(snapshot.getValue());
            if (delivered && value.equals(lastValue)) {
                return;
            }
            delivered = true;
            lastValue = value;
            if (single) {
                query.database.remove(this);
            }
            handler.post(() -> {
                if (active) {
                    ((ValueEventListener) listener).onDataChange(snapshot);
                }
            });
        }

        private void deliverChildEvents(Handler handler, ChildEventListener childListener) {
            List<DataSnapshot> now = query.children();
            List<Runnable> events = new ArrayList<>();
            List<String> current = new ArrayList<>();
            for (DataSnapshot old : lastChildren) {
                if (find(now, old.getKey()) == null) {
                    events.add(() -> childListener.onChildRemoved(old));
                } else {
                    current.add(old.getKey());
                }
            }
            for (int i = 0; i < now.size(); i++) {
                DataSnapshot child = now.get(i);
                String previous = i == 0 ? null : now.get(i - 1).getKey();
                int index = current.indexOf(child.getKey());
                if (index < 0) {
                    current.add(i, child.getKey());
                    events.add(() -> childListener.onChildAdded(child, previous));
                    continue;
                }
                DataSnapshot old = find(lastChildren, child.getKey());
                String oldJson = FirebaseDatabase.GSON.toJson(old.getValue());
                if (!oldJson.equals(FirebaseDatabase.GSON.toJson(child.getValue()))) {
                    events.add(() -> childListener.onChildChanged(child, previous));
                }
                if (index != i) {
                    current.remove(index);
                    current.add(i, child.getKey());
                    events.add(() -> childListener.onChildMoved(child, previous));
                }
            }
            lastChildren = now;
            if (!events.isEmpty()) {
                handler.post(() -> {
                    for (Runnable event : events) {
                        if (active) {
                            event.run();
                        }
                    }
                });
            }
        }

        private static DataSnapshot find(List<DataSnapshot> children, String key) {
            for (DataSnapshot child : children) {
                if (child.getKey().equals(key)) {
                    return child;
                }
            }
            return null;
        }
    }
}
