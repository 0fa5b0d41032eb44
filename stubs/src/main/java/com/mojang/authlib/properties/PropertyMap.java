// Stand-in for authlib's com.mojang.authlib.properties.PropertyMap: profile properties, several per key.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    public boolean put(String key, Property property) {
        return map.computeIfAbsent(key, k -> new ArrayList<>()).add(property);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public Collection<Property> get(String key) {
        List<Property> list = map.get(key);
        return list == null ? List.of() : List.copyOf(list);
    }
}
