// Stand-in for OkGo 3's HttpParams (com.lzy.okgo.model), written for this project.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) params.put(key, value);
    }

    public Map<String, String> toMap() {
        return params;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
