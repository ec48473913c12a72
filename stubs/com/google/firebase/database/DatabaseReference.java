// Stand-in for Firebase Realtime Database (see FirebaseDatabase): a path in the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    final FirebaseDatabase database;
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
        ref = this;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, (path + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /**
     * At the root, whose path is empty, this gives an empty string, while Firebase's getKey gives
     * null there.
     */
    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Query orderByChild(String child) {
        Query query = new Query();
        query.ref = this;
        query.orderBy = child;
        return query;
    }

    public void setValue(Object value) {
        setValue(value, null, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value, null, listener);
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value, Object priority, CompletionListener listener) {
        String[] keys = path.split("/");
        Map<String, Object> node = database.root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) {
                node.put(keys[i], new LinkedHashMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(keys[i]);
        }
        Object tree = toTree(value);
        if (tree == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], tree);
        }
        if (listener != null) {
            listener.onComplete(null, this);
        }
    }

    Object get() {
        Object node = database.root;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static Object toTree(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toTree(((JSONObject) value).opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toTree(((JSONArray) value).opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
