// Stand-in for OkGo 3's HttpHeaders (com.lzy.okgo.model), written for this project.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) headers.put(key, value);
    }

    public void putAll(HttpHeaders other) {
        if (other != null) headers.putAll(other.headers);
    }

    public Map<String, String> toMap() {
        return headers;
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
