/*
 * Stand-in for the Firebase Realtime Database SDK's DataSnapshot over a node of the parsed
 * database.json: getKey, exists, child (a "/"-separated path), getChildren (in the database's key
 * order: integer keys first, numerically, then the others as strings; a JSON array's children are
 * keyed "0", "1", ...) and getValue (String, Boolean, Long or Double; Map or List for a node with
 * children; null when absent).
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    // A JSONObject, JSONArray, String, Number or Boolean; null when the node does not exist.
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        DataSnapshot node = this;
        for (String k : path.split("/")) {
            if (k.isEmpty())
                continue;
            Object v = null;
            if (node.value instanceof JSONObject)
                v = ((JSONObject) node.value).opt(k);
            else if (node.value instanceof JSONArray && index(k) != null)
                v = ((JSONArray) node.value).opt(index(k));
            node = new DataSnapshot(k, v);
        }
        return node;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<String> keys = new ArrayList<>();
        if (value instanceof JSONObject)
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); )
                keys.add(it.next());
        else if (value instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) value).length(); i++)
                keys.add(String.valueOf(i));
        keys.sort((a, b) -> index(a) != null && index(b) != null ? index(a).compareTo(index(b))
                : index(a) != null ? -1 : index(b) != null ? 1 : a.compareTo(b));
        List<DataSnapshot> children = new ArrayList<>();
        for (String k : keys)
            if (child(k).exists())
                children.add(child(k));
        return children;
    }

    public Object getValue() {
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (DataSnapshot c : getChildren())
                list.add(c.getValue());
            return list;
        }
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (DataSnapshot c : getChildren())
                map.put(c.getKey(), c.getValue());
            return map;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        return value;
    }

    private static Integer index(String k) {
        try {
            return Integer.valueOf(k);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
