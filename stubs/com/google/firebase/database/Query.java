// Stand-in for Firebase Realtime Database (see FirebaseDatabase): children of a path ordered by a child's value,
// between startAt and endAt. Listeners get what the tree holds when they are added.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {

    DatabaseReference ref;
    String orderBy;
    private String start;
    private String end;

    private Query copy(String start, String end) {
        Query query = new Query();
        query.ref = ref;
        query.orderBy = orderBy;
        query.start = start;
        query.end = end;
        return query;
    }

    public Query startAt(String value) {
        return copy(value, end);
    }

    public Query endAt(String value) {
        return copy(start, value);
    }

    private Map<String, Object> matches() {
        Map<String, Object> result = new LinkedHashMap<>();
        Object node = ref.get();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
                Object value = child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
                // Only string values match, in insertion order; Firebase also ranks other types
                // and sorts children by value.
                if (value instanceof String && (start == null || start.compareTo((String) value) <= 0)
                        && (end == null || end.compareTo((String) value) >= 0)) {
                    result.put((String) child.getKey(), child.getValue());
                }
            }
        }
        return result;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        for (Map.Entry<String, Object> child : matches().entrySet()) {
            listener.onChildAdded(new DataSnapshot(child.getKey(), child.getValue()), null);
        }
        return listener;
    }

    /**
     * Does nothing, unlike Firebase; listeners here never hear later changes anyway.
     */
    public void removeEventListener(ChildEventListener listener) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(ref.getKey(), orderBy == null ? ref.get() : matches()));
    }
}
