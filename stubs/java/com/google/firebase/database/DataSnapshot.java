// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database client):
// an immutable node (key + value). Values are String, Long, Double, Boolean, or a Map (nested
// node, keys in Firebase order: integer-like keys first by number, then the rest lexicographically).
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value; // null, String, Long, Double, Boolean or Map<String, Object>

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /** org.json value -> the Java value Firebase hands out (maps sorted in Firebase key order). */
    static Object toJava(Object json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            List<String> keys = new ArrayList<>();
            Iterator<String> it = object.keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (String k : sortKeys(keys)) {
                Object v = toJava(object.opt(k));
                if (v != null) {
                    map.put(k, v);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            // Firebase stores arrays as nodes keyed "0", "1", ...
            JSONArray array = (JSONArray) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                Object v = toJava(array.opt(i));
                if (v != null) {
                    map.put(String.valueOf(i), v);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof Integer || json instanceof Long || json instanceof Short || json instanceof Byte) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json; // String or Boolean
    }

    private static List<String> sortKeys(List<String> keys) {
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Integer ia = asInt(a);
                Integer ib = asInt(b);
                if (ia != null && ib != null) {
                    int c = ia.compareTo(ib);
                    return c != 0 ? c : Integer.compare(a.length(), b.length());
                }
                if (ia != null) {
                    return -1;
                }
                if (ib != null) {
                    return 1;
                }
                return a.compareTo(b);
            }
        });
        return keys;
    }

    /** The key as a 32-bit integer when it is written like one ("0", "7", "-12"), else null. */
    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }
}
